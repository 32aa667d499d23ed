/*
 * Shows the user's current status and a list of saved statuses kept in Realm, seeding the defaults
 * from the DEFAULT_STATUS array when fewer than five are stored. Picking an item, and every
 * resume, sends the status to the server through editProfile. The activity is its own
 * RequestCallback, and only a successful reply saves the detail to preferences and refreshes the
 * label and adapter. The Realm instance opened in onCreate is closed in onDestroy.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalix.bowerchat.adapter.StatusAdater;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.List;

public class StatusActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RequestCallback {
    private static final String TAG = StatusActivity.class.getSimpleName();
    private TextView tvCurrentStatus;
    private UserDetail myDetail;
    private List<String> list;
    private StatusAdater mStatusAdater;
    Realm realm ;

    /**
     * this method is fired when activity started
     * @param savedInstanceState Bundle item
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status, 4, savedInstanceState);
        manageActionBar();
        // Opened before updateUi, which reads the status list through it.
        realm = Realm.getDefaultInstance();
        updateUi();
    }

    /**
     * this method set data to UI
     */
    private void updateUi() {
        myDetail = new MyPreference(this).getDetail();

        list = RealmAdapter.getStatusList(realm);

        // With fewer than five stored rows, every string in the default array is inserted and the
        // list reloaded. For example, 3 stored rows lead to inserting the whole array, not just 2
        // entries.
        if (list.size() < 5){
            insertAllDefaultStatus();
            list = RealmAdapter.getStatusList(realm);
        }
        AppLog.Log(TAG, "updateUi", "size" + list.size());

        // The adapter receives the current status so it can mark the matching row;
        // onReqestComplete updates that marker after a change.
        mStatusAdater = new StatusAdater(myDetail.getStatus(), StatusActivity.this, list);
        ListView lvStatus = (ListView)findViewById(R.id.lv_status_screen);
        lvStatus.setAdapter(mStatusAdater);
        lvStatus.setOnItemClickListener(this);

        tvCurrentStatus = (TextView) findViewById(R.id.tv_current_status);
        tvCurrentStatus.setText(myDetail.getStatus());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list and adapter from Realm, so statuses added in AddStatusActivity appear
        // on return.
        updateUi();
        // Resends the shown status to the server on every resume, using the detail just reloaded
        // from preferences.
        setStatus(tvCurrentStatus.getText().toString());
    }
    private void insertAllDefaultStatus(){
        for (int i=0;i<getResources().getStringArray(R.array.DEFAULT_STATUS).length;i++){
            RealmAdapter.insertStatus(getResources().getStringArray(R.array.DEFAULT_STATUS)[i], realm);
        }
    }
    /**
     * this method is fired where a item in list is clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        setStatus(list.get(position));
    }

    /**
     * The new status is set on myDetail at once, but it is saved to preferences only when
     * onReqestComplete sees a successful reply.
     */
    private void setStatus(String status) {
        setProgressBarIndeterminateVisibility(true);
        myDetail.setStatus(status);
        AHttpRequest request = new AHttpRequest(this, this);
        request.editProfile(""+ myDetail.getUserId(), myDetail.getName(),
                myDetail.getStatus(), null, null, null,
                myDetail.getCode());
    }

    /**
     * this method run with callback of server
     * @param response response from server
     */
    @Override
    public void onReqestComplete(AHttpResponse response) {
        setProgressBarIndeterminateVisibility(false);
        // On failure the label and adapter keep the old status, while myDetail holds the new one
        // until updateUi reloads it from preferences.
        if (response.isSuccess){
            new MyPreference(this).saveDetail(myDetail);
            tvCurrentStatus.setText(myDetail.getStatus());
            mStatusAdater.setCurrentStatus(myDetail.getStatus());
            mStatusAdater.notifyDataSetChanged();
        }
    }

    /**
     * this method manage UI
     */
    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.status));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.status_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.action_add_new_status:
                Intent intent = new Intent(this, AddStatusActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to any caller that started this screen for a result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    /**
     * this method is fired when the server request fails
     */
    @Override
    public void onReqestError() {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate, guarding against a second close.
        if (realm != null && !realm.isClosed()){
            realm.close();
        }
        super.onDestroy();
    }
}
