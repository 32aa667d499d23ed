/*
 * Lets the user type a new status and saves it in two places: a Realm record through RealmAdapter
 * and the user detail kept by MyPreference. The keyboard's Go action and the add button both lead
 * to the same save routine, which then closes the screen. The action bar's home item closes the
 * screen without saving. One Realm instance is opened in onCreate, used for the insert and closed
 * in onDestroy.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

public class AddStatusActivity extends BaseActivity {
    private static final String TAG = AddStatusActivity.class.getSimpleName();
    private EditText etStatus;
    /**
     * Opened in onCreate and closed in onDestroy; addNewStatus needs it open for the insert.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_status,100,savedInstanceState);
        realm = Realm.getDefaultInstance();
        manageActionBar();
        etStatus = (EditText) findViewById(R.id.edtNewStatus);
        etStatus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    addNewStatus();
                    handled = true;
                }
                return handled;
            }
        });

        final Button btnAddStatus = (Button) findViewById(R.id.btnAddStatus);
        if (btnAddStatus != null) {
            btnAddStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewStatus();
                }
            });
        }
    }

    private void manageActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.addNewStatus));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addNewStatus() {
        final String status = etStatus.getText().toString().trim();
        // Whitespace-only input trims to an empty string, so nothing is saved and the screen stays
        // open.
        if (status.length() == 0)
            return;
        RealmAdapter.insertStatus(status, realm);
        // The stored detail is read, its status replaced and written back, so the other fields
        // saved in preferences keep their values.
        final UserDetail detail = new MyPreference(this).getDetail();
        detail.setStatus(status);
        new MyPreference(this).saveDetail(detail);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        super.onDestroy();
    }
}
