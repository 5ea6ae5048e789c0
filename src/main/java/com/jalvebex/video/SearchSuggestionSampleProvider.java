/*
 * Keeps recent-search suggestions under the given authority, saving only the query text of each
 * search.
 */
package com.jalvebex.video;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider
{
	public SearchSuggestionSampleProvider()
	{
		setupSuggestions("com.jalvebex.video.SuggestionProvider", DATABASE_MODE_QUERIES);
	}
}
