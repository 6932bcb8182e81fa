/*
 * Runs SearchHistoryManager against the app's search history provider. Entries come back per
 * category newest first, with a repeated term kept once at its latest time. A search for "do"
 * finds dogs, and clearHistory empties the list. A term repeated in category 0 leaves its copy in
 * another category.
 */
package cn.com.prinofen.mvclip.db.provider;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import cn.com.prinofen.mvclip.protocol.models.SearchHistory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryManagerTest {

	@Test
	public void historyGoesThroughTheProviderNewestFirstAndClears() {
		SearchHistoryManager manager = new SearchHistoryManager(RuntimeEnvironment.getApplication());
		manager.loadHistory(SearchHistory.SEARCH_PROJECT);
		manager.addHistory(new SearchHistory("cats", 1000, SearchHistory.SEARCH_PROJECT));
		manager.addHistory(new SearchHistory("dogs", 2000, SearchHistory.SEARCH_PROJECT));
		// The repeat replaces the 1000 entry, so the project list holds cats at 3000 and dogs: two
		// entries.
		manager.addHistory(new SearchHistory("cats", 3000, SearchHistory.SEARCH_PROJECT));
		// The same term under SEARCH_USER must not count in the project list.
		manager.addHistory(new SearchHistory("cats", 4000, SearchHistory.SEARCH_USER));

		List<SearchHistory> projects = manager.loadHistory(SearchHistory.SEARCH_PROJECT);
		assertEquals(2, projects.size());
		assertEquals("cats", projects.get(0).search_content);
		assertEquals(3000, projects.get(0).search_time);
		assertEquals(1, manager.searchHistory("do", SearchHistory.SEARCH_PROJECT).size());

		manager.clearHistory();
		assertEquals(0, manager.loadHistory(SearchHistory.SEARCH_PROJECT).size());
	}

	@Test
	public void aRepeatedGeneralSearchKeepsTheOtherCategories() {
		SearchHistoryManager manager = new SearchHistoryManager(RuntimeEnvironment.getApplication());
		manager.loadHistory(SearchHistory.SEARCH_PROJECT);
		manager.loadHistory(0);
		manager.addHistory(new SearchHistory("cats", 1000, SearchHistory.SEARCH_PROJECT));
		manager.addHistory(new SearchHistory("cats", 2000, 0));
		// Category 0 ends with one cats entry, and the project copy at 1000 stays.
		manager.addHistory(new SearchHistory("cats", 3000, 0));

		assertEquals(1, manager.loadHistory(0).size());
		assertEquals(1, manager.loadHistory(SearchHistory.SEARCH_PROJECT).size());
	}
}
