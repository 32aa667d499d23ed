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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of country calling codes RegisterFragment opens from its code field. The chosen code
 * goes back with RESULT_OK in the extra "codes" as "+NN", the form RegisterFragment sends.
 */
public class CountryCodesActivity extends AppCompatActivity {

    private static final String TAG = CountryCodesActivity.class.getSimpleName();

    /**
     * ISO 3166 country code and calling code, the countries helper.Countries detects.
     */
    private static final String[][] CALLING_CODES = {
            {"TR", "90"}, {"AZ", "994"}, {"CY", "357"}, {"GR", "30"}, {"BG", "359"}, {"GE", "995"},
            {"IR", "98"}, {"IQ", "964"}, {"SY", "963"}, {"RU", "7"}, {"UA", "380"}, {"DE", "49"},
            {"NL", "31"}, {"BE", "32"}, {"FR", "33"}, {"ES", "34"}, {"PT", "351"}, {"IT", "39"},
            {"AT", "43"}, {"CH", "41"}, {"GB", "44"}, {"IE", "353"}, {"DK", "45"}, {"SE", "46"},
            {"NO", "47"}, {"FI", "358"}, {"PL", "48"}, {"CZ", "420"}, {"HU", "36"}, {"RO", "40"},
            {"RS", "381"}, {"BA", "387"}, {"MK", "389"}, {"AL", "355"}, {"US", "1"}, {"CA", "1"},
            {"MX", "52"}, {"BR", "55"}, {"AR", "54"}, {"CN", "86"}, {"JP", "81"}, {"KR", "82"},
            {"IN", "91"}, {"PK", "92"}, {"SA", "966"}, {"AE", "971"}, {"QA", "974"}, {"KW", "965"},
            {"EG", "20"}, {"IL", "972"}, {"JO", "962"}, {"LB", "961"}, {"KZ", "7"}, {"UZ", "998"},
            {"TM", "993"}, {"KG", "996"}, {"AU", "61"}, {"NZ", "64"}, {"ZA", "27"}, {"NG", "234"}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_codes);

        // Country names in the device language, e.g. "Turkey (+90)".
        List<String> rows = new ArrayList<>();
        for (String[] entry : CALLING_CODES) {
            rows.add(new Locale("", entry[0]).getDisplayCountry() + " (+" + entry[1] + ")");
        }

        ListView lvCountryCodes = (ListView) findViewById(R.id.lv_country_codes);
        lvCountryCodes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvCountryCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = "+" + CALLING_CODES[position][1];
                AppLog.Log(TAG, "onItemClick", "code :: " + code);
                Intent data = new Intent();
                data.putExtra(Constant.Extra.CODES, code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
