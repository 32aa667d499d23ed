/*
 * Runs the phone-number step of registration: the user picks a dialing prefix, types a local
 * number, confirms it in a popup, and a register request is sent. onCreateView fills the prefix
 * from the device country or locale and forces the keyboard open. onClick checks the input and
 * shows the confirmation popup, whose buttons route back into onClick. onRegisterClick sends the
 * request through AHttpRequest, with this fragment as the callback. onReqestComplete then stores
 * the returned email, marks step 1 done and pushes VerifyFragment through the hosting
 * RegisterActivity.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.CountryCodesActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.RegisterActivity;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Countries;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisterFragment extends BaseRegisterFragment implements RequestCallback {

	private static final String TAG = "RegisterFragment";
	private EditText et_no_register;

	/**
	 * Progress dialog opened just before the request is sent; both request callbacks dismiss it on
	 * the UI thread if it is showing.
	 */
	private ProgressDialog pd;

	private JSONArray responseArray = null;

	/**
	 * Request code for the country-code picker; onActivityResult reads a result only when this
	 * value comes back with RESULT_OK.
	 */
	private static final int PHONE_CODE_INT = 100;

	/**
	 * Confirmation popup; it stays null until the first valid press of the register button, and
	 * each valid press builds a new one.
	 */
	DialogPlus dialog ;

	TextView et_phone_code;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView =  inflater.inflate(R.layout.register, container, false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViewById(R.id.btn_register).setOnClickListener(this);

		et_phone_code=(TextView) findViewById(R.id.et_phone_code);

		et_no_register =(EditText) findViewById(R.id.et_no_register);

		et_phone_code.setOnClickListener(this);

        //-------------------------------get country code ------------------------------
        Countries ctry = new Countries(getActivity().getApplicationContext());
		// An empty result leaves the field with whatever text the layout gives it, so the
		// select_country check in onClick still applies.
		String code = ctry.GetCountryZipCode();

		if(!code.equals("")){
			et_phone_code.setVisibility(View.VISIBLE);
			et_phone_code.setText("+"+code); 
			et_phone_code.setText("+"+code); 		
		}else{
			et_phone_code.setVisibility(View.VISIBLE); 		
		}

		// A default locale language of "tr" overrides the detected prefix with "+90".
		if(Locale.getDefault().getLanguage().equals("tr")){
			et_phone_code.setVisibility(View.VISIBLE);
			et_phone_code.setText("+90");

		}

		et_no_register.requestFocus();
		// Replaces the hidden-keyboard mode set above, so the keyboard opens for the focused
		// number field.
		getActivity()
	    .getWindow()
	    .setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_register:
			// While the prefix field still shows the select_country text, pressing register does
			// nothing: no error and no popup.
			if(!et_phone_code.getText().toString().equals(getResources().getString(R.string.select_country))){

				 if(et_no_register.getText().toString().trim().length()==0){
						et_no_register.setError(getActivity().getString(R.string.error_message_no_no));
					 }else if(et_no_register.getText().toString().trim().length()<4||et_no_register.getText().toString().trim().length()>11){
						  et_no_register.setError(getActivity().getString(R.string.error_message_no_no));
					 }else{
						 if(!Utils.isOnline(getActivity())){
								Utils.showToast(getActivity().getResources().getString(R.string.no_internet_connections), getActivity());
								return;
							}	 
    				      // The length check runs before the leading zero is removed, so "0123"
    				      // passes and becomes "123". The text is written back so the popup shows
    				      // the stripped number.
    				      String phn = et_no_register.getText().toString().trim();
    				      if(phn.startsWith("0")){
    				    	  phn = phn.substring(1);
    				      }
    				      et_no_register.setText(phn);

    						dialog = DialogPlus.newDialog(getActivity())
    						        .setContentHolder(new ViewHolder(R.layout.dialog_onayla_devamet))
    								.setGravity(Gravity.CENTER)
    								.setMargin(0, 75, 0, 0)
    								.setCancelable(false)
    								.setExpanded(false) 
    								.create();
    						// Both popup buttons send their clicks to this fragment, so they are
    						// handled by the cases below.
    						dialog.findViewById(R.id.btn_register_popup).setOnClickListener(this);
    						dialog.findViewById(R.id.btn_change).setOnClickListener(this);
    						TextView tv_phone = (TextView) dialog.findViewById(R.id.tv_register_phone_no);
    						tv_phone.setText(getResources().getString(R.string.sms__will_be_sent_number_info)+"\n"+et_phone_code.getText()+et_no_register.getText());
    						dialog.show();
					 }
				}
				break;

		case R.id.btn_change:
	 			    if(dialog!=null)
	 				   dialog.dismiss();

				 break;
		case R.id.btn_register_popup:
			if(dialog!=null)
			dialog.dismiss();
			// The popup is closed first, so the progress dialog from onRegisterClick is the only
			// one showing.
			onRegisterClick();

			break;
		case R.id.et_phone_code:
			  onRegisterCodeClicked();
			break;
		}
	}

	private void onRegisterClick(){
		boolean pass = true ;
		 if(et_no_register.getText().toString().trim().length()==0){
			et_no_register.setError(getActivity().getString(R.string.error_message_no_no));
			pass = false;
		 }

		// Runs even after the empty check fails; an empty field fails both checks and gets the
		// same error twice.
		if(et_no_register.getText().toString().trim().length()<4||et_no_register.getText().toString().trim().length()>11){
			et_no_register.setError(getActivity().getString(R.string.error_message_no_no));
			pass = false;

		}

		if(pass){

			if(!Utils.isOnline(getActivity())){
				Utils.showToast(getActivity().getResources().getString(R.string.no_internet_connections), getActivity());
				return;
			}

			pd =ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));

			AHttpRequest r = new AHttpRequest(getActivity(), this);

		      String phn = et_no_register.getText().toString().trim();
		      // The field was already stripped once in onClick, so a typed "00123" reaches the
		      // request as "123".
		      if(phn.startsWith("0")){
		    	  phn = phn.substring(1);
		      }
		      // Sends the prefix text, the local number, the regid field of the hosting
		      // RegisterActivity and the default time zone ID.
		      r.userRegister(et_phone_code.getText().toString().trim(), phn, ((RegisterActivity)getActivity()).regid, TimeZone.getDefault().getID());
		      // Prefix and number are stored as soon as the request is sent, before any response
		      // arrives.
		      storePhoneCode(et_phone_code.getText().toString().trim());
		      storePhoneNumber(phn);
	 }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(resultCode == Activity.RESULT_OK){
	            if(requestCode ==   PHONE_CODE_INT){  
                    // The picker returns the new prefix in the "codes" extra, which replaces the
                    // current prefix text.
                    et_phone_code.setText(data.getExtras().getString("codes"));
                    et_phone_code.setText(data.getExtras().getString("codes"));
               }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onRegisterCodeClicked(){
		Intent i = new Intent(getActivity(),CountryCodesActivity.class);
		startActivityForResult(i, PHONE_CODE_INT);
	}

		@Override
		public void onReqestError() {
			// When the fragment is no longer attached, the callback does nothing and the progress
			// dialog is left as it is.
			if(getActivity() == null)return;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(pd!=null && pd.isShowing())pd.dismiss();
					Toast.makeText(getActivity(), getActivity().getString(R.string.error_general), Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onReqestComplete(AHttpResponse response) {
			if(getActivity() == null)return;
			// Only the dismissal is posted to the UI thread; the rest of this method runs on the
			// caller's thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(pd!=null && pd.isShowing())pd.dismiss();
				}
			});
			AppLog.Log(TAG, "onReqestComplete", "response: "+response.getRootJsonObject().toString());
			// A response that is not a success dismisses the progress dialog and nothing else, so
			// the user stays on this screen without a message.
			if(response!=null &&  response.isSuccess){
				try {
					// If "old_email" is missing, the JSONException is printed and registration
					// still moves on to verification.
					storeEmail(response.getRootJsonObject().getString("old_email"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Marks step 1 as done before VerifyFragment is added through
				// RegisterActivity.addFragment.
				setStepComplete(1);	
				showUserSuccessDialog(response.messgae);
				final RegisterActivity  ra = (RegisterActivity) getActivity();
				ra.addFragment( new VerifyFragment(), true);
			}
		}

		// Builds the success dialog; it is never shown, the caller moves on to verification itself
		private void  showUserSuccessDialog(String messgae){
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(messgae);
	        // Its OK button would add the same VerifyFragment that onReqestComplete already adds.
	        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {  
		                    dialog.dismiss();
		                    RegisterActivity  ra = (RegisterActivity) getActivity();
		                    ra.addFragment( new VerifyFragment(), true);
		            }
	        });
	    }

}
