package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Countries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of country calling codes RegisterFragment opens from its code field. The chosen code
 * goes back with RESULT_OK in the extra "codes" as "+NN", the form RegisterFragment sends.
 */
public class CountryCodesActivity extends AppCompatActivity {

    private static final String TAG = CountryCodesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_codes);

        // Country names in the device language, e.g. "Turkey (+90)".
        List<String> rows = new ArrayList<>();
        for (String[] entry : Countries.CALLING_CODES) {
            rows.add(new Locale("", entry[0]).getDisplayCountry() + " (+" + entry[1] + ")");
        }

        ListView lvCountryCodes = (ListView) findViewById(R.id.lv_country_codes);
        lvCountryCodes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvCountryCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = "+" + Countries.CALLING_CODES[position][1];
                AppLog.Log(TAG, "onItemClick", "code :: " + code);
                Intent data = new Intent();
                data.putExtra(Constant.Extra.CODES, code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
