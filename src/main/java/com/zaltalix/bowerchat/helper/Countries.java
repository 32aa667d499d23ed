/*
 * Maps the device's country to its telephone calling code through a fixed table of country-code
 * pairs. GetCountryZipCode takes the country from the SIM, then from the network, then from the
 * default locale. It returns the calling code of the first table entry that matches.
 */
package com.zaltalix.bowerchat.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The phone's country calling code, for the registration screen.
 */
public class Countries {

    private static final String TAG = Countries.class.getSimpleName();

    /**
     * ISO 3166 country code and calling code; CountryCodesActivity lists the same countries.
     */
    public static final String[][] CALLING_CODES = {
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

    private final Context context;

    public Countries(Context context) {
        this.context = context;
    }

    /**
     * The calling code as digits (e.g. "90"), found from the SIM's country, else the network's,
     * else the locale's. "" when the country is unknown.
     */
    public String GetCountryZipCode() {
        String iso = null;
        // The telephony service can come back null, and then only the locale is consulted.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            iso = manager.getSimCountryIso();
            // A null or empty SIM country falls through to the network's country.
            if (iso == null || iso.equals("")) {
                iso = manager.getNetworkCountryIso();
            }
        }
        // Also reached when there is no TelephonyManager. The locale's country can itself be
        // empty, and an empty country matches no entry.
        if (iso == null || iso.equals("")) {
            iso = Locale.getDefault().getCountry();
        }
        AppLog.Log(TAG, "GetCountryZipCode", "country :: " + iso);
        // Compares without regard to case, so "tr" and "TR" both match {"TR", "90"} and give "90".
        // The first match wins; countries that share a code, like US and CA with "1", give the
        // same result either way.
        for (String[] entry : CALLING_CODES) {
            if (entry[0].equalsIgnoreCase(iso.trim())) {
                return entry[1];
            }
        }
        // The empty string, not null, means the country is unknown or not in the table.
        return "";
    }
}
