/*
 * Lists users for an email-share picker, each row showing the name, email, a selection checkbox
 * and a default image, grouped under letter headers. The constructor computes one header letter
 * per row once, and getView compares a row's letter with its neighbours. That comparison decides
 * whether the row shows a letter header above it and whether it shows a divider below it.
 */
package com.zaltalix.bowerchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.List;

public class ShareWithEmailAdapter extends ArrayAdapter<UserDetail> {
    private List<UserDetail> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Uppercased first character of each trimmed name, indexed by list position, so getView can
     * compare neighbours without re-reading names.
     */
    private String[] ilkHarf;

    public ShareWithEmailAdapter(LayoutInflater inflater, List<UserDetail> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.list = list;
        this.inflater = inflater;
        this.context = context;
        // Sized from the list at construction, so headers reflect the list as it was passed in
        // here.
        ilkHarf=new String[list.size()];
        for (int i = 0; i <list.size() ; i++) {
            try {
                ilkHarf[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
            }catch (Exception e){
                e.printStackTrace();
                ilkHarf[i]="#";
            }

        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in its tag, so child views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_user_list_share_with_email, null);

            holder.ivImage = ((ImageView) convertView.findViewById(R.id.iv_user_image));
            holder.tvName = ((TextView) convertView.findViewById(R.id.tv_user_name));
            holder.tvEmail=(TextView)convertView.findViewById(R.id.tv_email);
            holder.chbIsSelected = ((CheckBox) convertView.findViewById(R.id.chb_user_is_selected));

            holder.tvLetter = convertView.findViewById(R.id.tvLetter);
            holder.rlLetterUp = convertView.findViewById(R.id.letterUp);
            holder.viewChatItemDivider=convertView.findViewById(R.id.viewChatItemDivider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is reset on each bind because recycled rows still carry the previous row's
        // state.
        holder.tvName.setTextColor(context.getResources().getColor(R.color.primary));
        UserDetail userDetail = list.get(position);

        holder.ivImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        holder.tvName.setText(userDetail.getName());
        holder.chbIsSelected.setChecked(userDetail.isSelected());
        holder.tvEmail.setText(userDetail.getEmail());

        String bfAlpha = null;
        // For row 0 bfAlpha stays null, so the header branch below shows the letter.
        if (position > 0) {
            bfAlpha = ilkHarf[position - 1];
        }


        // Letter header only where the first letter changes
        if (bfAlpha != null && ilkHarf[position].equals(ilkHarf[position - 1])) {
            holder.rlLetterUp.setVisibility(View.GONE);
        } else {
            holder.rlLetterUp.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(ilkHarf[position]);
        }
        if (position == 0) {
            holder.rlLetterUp.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(ilkHarf[position]);

        }

        // The last row never shows a divider.
        if (position == list.size() - 1) {
            holder.viewChatItemDivider.setVisibility(View.GONE);
        } else {
            holder.viewChatItemDivider.setVisibility(View.VISIBLE);
        }

        // No divider before the next letter group
        if (position != ilkHarf.length-1) {
            // For example, with rows "Ann" then "Bob", row 0 has letter A and the next row has B,
            // so the divider under "Ann" is hidden and the B header takes its place.
            if (!ilkHarf[position].equals(ilkHarf[position + 1]))
                holder.viewChatItemDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvStatus;
        CheckBox chbIsSelected;
        RelativeLayout rlLetterUp;
        TextView tvLetter;
        TextView tvEmail;
        View viewChatItemDivider;
    }

}
