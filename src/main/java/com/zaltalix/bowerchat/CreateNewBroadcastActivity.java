/*
 * Handles the first step of creating a broadcast. The user enters a name, and the next button
 * passes it, trimmed, as the "NAME" extra to SelectBroadcastUserList, which is started for a
 * result. When that screen returns RESULT_OK under REQUEST_ADD_NEW_BROADCAST, this screen reports
 * RESULT_OK to its own caller and finishes. The whole creation flow therefore ends in one step
 * back to the caller. Cancel, back and the home item all close the screen, and back reports result
 * code 0.
 */
package com.zaltalix.bowerchat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;

public class CreateNewBroadcastActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "CreateNewBroadcastActivity";
  private EditText etBroadcastName;
  private UserDetail groupDetail;
  @SuppressWarnings("unused")
  private SharedPreferences prefs;
  @SuppressWarnings("unused")
  private ProgressDialog pd;
  /**
   * Request code that onActivityResult matches to recognise the return from the member selection
   * screen.
   */
  int REQUEST_ADD_NEW_BROADCAST = 110;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_new_broadcast_activity, 2, savedInstanceState);
    manageActionBar();
    ImageButton btnCancel = (ImageButton) findViewById(R.id.btnGroupCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });

    new MyPreference(CreateNewBroadcastActivity.this).getDetail();
    ImageButton btnNext = (ImageButton) findViewById(R.id.btnGroupNext);
    btnNext.setOnClickListener(this);
    etBroadcastName = (EditText) findViewById(R.id.et_broadcast_name);
  }

  private void manageActionBar() {
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.create_new_broadcast));
  }

  @Override
  protected void onResume() {
    super.onResume(); // Always call the superclass method first
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        break;
    }

    // After finish() for home, the event still goes to the superclass, and the superclass's return
    // value is what gets reported.
    return super.onOptionsItemSelected(item);

  }

  private void goToNext() {
    // A blank or whitespace-only name shows a toast and keeps the user on this screen.
    if (etBroadcastName.getText().toString().trim().length() == 0) {
      Utils.showToast(getResources().getString(R.string.text_please_enter_broadcast_name),
          CreateNewBroadcastActivity.this);
    } else {
      Intent mIntent = new Intent(CreateNewBroadcastActivity.this, SelectBroadcastUserList.class);
      mIntent.putExtra("NAME", etBroadcastName.getText().toString().trim());
      startActivityForResult(mIntent, REQUEST_ADD_NEW_BROADCAST);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnGroupNext:
        goToNext();
        break;

      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // 0 equals RESULT_CANCELED, so the caller sees a cancel.
    setResult(0);
    super.onBackPressed();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_ADD_NEW_BROADCAST) {
      // Any other result code, such as a cancel from the selection screen, leaves this screen open
      // for another try.
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
    }

  }
}
