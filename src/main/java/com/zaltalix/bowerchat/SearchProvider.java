/*
 * Stores recent search queries as suggestions under an authority equal to this class's fully
 * qualified name; MODE 1 is DATABASE_MODE_QUERIES.
 */
package com.zaltalix.bowerchat;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = SearchProvider.class.getName();
    public static final int MODE = 1;

    public SearchProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
