/*
 * Shows one contact's name, number, email and picture with a send-or-save button and a call
 * button. With no fragment arguments, the contact comes from the host activity (a chat or
 * broadcast screen) as a comma-separated message plus a bitmap, and the first button sends it
 * through that host and then closes the fragment. With arguments, the fields come from the bundle
 * keys name, image, email and phone, the picture is downloaded with AQuery, and the first button
 * opens the system add-contact screen instead. The call button in both modes dials whatever number
 * the view shows. onCreateView must resolve the host, the model and every view before init runs,
 * since init reads them all.
 */
package com.zaltalix.bowerchat.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.models.MessageModel;
import com.androidquery.AQuery;

public class ContactFragment extends Fragment {
    private static final String TAG = AgreementFragment.class.getSimpleName();
    View view;
    /**
     * Set when the host is a ChatActivity; otherwise cbAct holds the host, and the null check on
     * cAct decides which one later code calls.
     */
    ChatActivity cAct;
    ChatBroadcastActivity cbAct;
    Button btn_send_contact, btn_call_contact;
    TextView tv_contact_number, tv_contact_name, tv_contact_email;
    ImageView iv_contact_image;
    /**
     * Contact supplied by the host; init reads it only when there are no arguments.
     */
    MessageModel model;
    Bitmap bitmap;
    /**
     * A non-null bundle switches init into the mode that saves a contact rather than sending it.
     */
    Bundle arguments;
    /**
     * Row holding the email, hidden when the email is the same text as the number.
     */
    LinearLayout llEmailField;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_contact, container, false);
        arguments = getArguments();
        llEmailField = (LinearLayout) view.findViewById(R.id.ll_email_field);

        // The host is either the chat screen or the broadcast screen
        try {
            // A failed cast leaves cAct null, so the catch falls back to treating the host as the
            // broadcast screen.
            cAct = (ChatActivity) getActivity();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            cbAct = (ChatBroadcastActivity) getActivity();
        }

        if (cAct != null) {
            model = cAct.getModelContact();
            bitmap = cAct.getBitmapContact();
        } else {
            model = cbAct.getModelContact();
            bitmap = cbAct.getBitmapContact();
        }
        tv_contact_name = (TextView) view.findViewById(R.id.tv_contact_name);
        tv_contact_number = (TextView) view.findViewById(R.id.tv_contact_number);
        tv_contact_email = (TextView) view.findViewById(R.id.tv_contact_email);
        iv_contact_image = (ImageView) view.findViewById(R.id.iv_contact_image);
        btn_send_contact = (Button) view.findViewById(R.id.btn_send_contact);
        btn_call_contact = (Button) view.findViewById(R.id.btn_call_contact);

        // Runs last because it reads the model, the bitmap, the arguments and every view found
        // above.
        init();
        return view;
    }

    void init() {
        if (arguments == null) {
            if (bitmap != null) {
                iv_contact_image.setImageBitmap(bitmap);
            }
            // The message is read as name, number, email in that order; parts after the third are
            // ignored, and with fewer than three parts the views keep their layout text and the
            // email row is left as it is.
            String[] temp = model.getMessage().split(",");
            if (temp.length > 2) {
                tv_contact_name.setText(temp[0]);
                tv_contact_number.setText(temp[1]);
                tv_contact_email.setText(temp[2]);
                // With the message "Ann,555,555" the number and email are both "555", so the email
                // row is hidden rather than repeating the number.
                if (temp[1].equals(temp[2]))
                    llEmailField.setVisibility(View.GONE);
                else
                    llEmailField.setVisibility(View.VISIBLE);
            }

            btn_send_contact.setText(getResources().getString(R.string.btn_send_contact));
            btn_send_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the model, bitmap and image name to whichever host is set, then pops
                    // the back stack so this fragment closes after sending.
                    if (cAct != null) {
                        String contactImageName = cAct.getContactImageNameContact();
                        cAct.sendContact(model, bitmap, contactImageName);
                        cAct.getSupportFragmentManager().popBackStack();
                    } else {
                        String contactImageName = cbAct.getContactImageNameContact();
                        cbAct.sendContact(model, bitmap, contactImageName);
                        cbAct.getSupportFragmentManager().popBackStack();
                    }
                }
            });
            btn_call_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the number as displayed; ACTION_CALL places the call directly and needs
                    // the call-phone permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_contact_number.getText().toString()));
                    startActivity(intent);
                }
            });
        } else {
            try {

                // A key missing from the bundle gives null, and setText then shows empty text.
                final String name = arguments.getString("name");
                String image = arguments.getString("image");
                final String email = arguments.getString("email");
                final String phone = arguments.getString("phone");

                // The picture is fetched only when the name is non-blank and is not the literal
                // text null; AQuery downloads it from the server's image folder into the view.
                if (!(image == null || image.trim().length() == 0 || image.equals("null"))) {
                    AQuery aQuery = new AQuery(getActivity());

                    aQuery.id(iv_contact_image).image(
                            "https://messenger.example/images/" + image);
                }

                tv_contact_name.setText(name);
                tv_contact_number.setText(phone);
                tv_contact_email.setText(email);

                // A missing phone is compared without throwing, so both buttons still get
                // listeners.
                if (phone == null ? email == null : phone.equals(email))
                    llEmailField.setVisibility(View.GONE);
                else
                    llEmailField.setVisibility(View.VISIBLE);


                // In this mode the first button is relabelled to save the contact instead of
                // sending it.
                btn_send_contact.setText(getResources().getString(R.string.btn_save_contact));
                btn_send_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system add-contact screen with name, phone and email filled
                        // in; the locals are final so the listener can capture them.
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType("vnd.android.cursor.dir/contact");

                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

                        getActivity().startActivity(intent);
                    }
                });
                btn_call_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_contact_number.getText().toString()));
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {

            }
        }
    }
}
