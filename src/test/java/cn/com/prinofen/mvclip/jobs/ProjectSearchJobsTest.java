/*
 * Drives the app end to end under Robolectric, from the launcher through the main screen, to check
 * project management under More and the project and user search with its stored history. Each test
 * logs in its own mobile number through main, so the projects and names it makes on the stub
 * server don't collide with another test's. Helpers chain the navigation: projectSetting opens
 * More's project list, create and modify push fragments onto it, search opens the search screen
 * whose popup panel find fills in, and results picks a result list by its page's fragment class.
 */
package cn.com.prinofen.mvclip.jobs;

import static cn.com.prinofen.mvclip.AppHost.click;
import static cn.com.prinofen.mvclip.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.activity.ProjectDetailActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.activity.fragment.CreateProjectFragment;
import cn.com.prinofen.mvclip.activity.fragment.ModifyProjectFragment;
import cn.com.prinofen.mvclip.activity.fragment.ModifyProjectNameFragment;
import cn.com.prinofen.mvclip.activity.fragment.ProjectSettingFragment;
import cn.com.prinofen.mvclip.activity.fragment.SearchProjectFragment;
import cn.com.prinofen.mvclip.activity.fragment.SearchUserFragment;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.db.provider.PrinofenMediaContract.SearchHistoryTable;
import stubs.server.StubServer;

/**
 * The project and search jobs: managing one's projects from More, and searching projects and users
 * with the search history, driven from the launcher against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSearchJobsTest {
	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class, before any test reaches the launcher; login, project and
		// search replies all come from it.
		StubServer.startForApp();
	}

	@After
	public void close() {
		// Runs after each test, before the next one starts again from the launcher.
		AppHost.closeAll();
	}

	/** Runs the app from its launcher to the main screen and logs in with this mobile number. */
	private static Activity main(String mobile) throws Exception {
		Activity main = AppHost.toMain();
		// The main screen gets 300 ms of looper time before the sign-in.
		AppHost.run(300);
		AppHost.signIn(mobile);
		return main;
	}

	/** Main screen, "me" tab, More, project management: the MoreActivity showing the list. */
	private static Activity projectSetting(Activity main) throws Exception {
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.tap(main.findViewById(R.id.scroll_title_view_more));
		// Robolectric does not launch a started activity by itself, so More's intent is taken from
		// nextStarted and opened here.
		Activity more = AppHost.open(AppHost.nextStarted());
		AppHost.tap(more.findViewById(R.id.LinearLayout_hundred_fragment_more_project_setting));
		// A second of looper time lets the project list load before callers read it.
		AppHost.run(1000);
		return more;
	}

	/** Taps "new" in the project list, types the name and taps done. */
	private static View create(Activity more, String name) {
		// The title's right button opens the create form; shown returns that fragment's view by
		// class.
		AppHost.tap(shown(more, ProjectSettingFragment.class).findViewById(R.id.common_title_right_btn));
		View create = shown(more, CreateProjectFragment.class);
		((TextView) create.findViewById(R.id.create_project_edit_info)).setText(name);
		AppHost.tap(create.findViewById(R.id.common_title_right_btn));
		AppHost.run(1500);
		// The create view is returned so a caller can check it stays shown after a refused name,
		// empty or taken.
		return create;
	}

	/** Opens the first running project of the list for editing. */
	private static View modify(Activity more) {
		// Row 0 of the running-projects list; with several projects, whichever the list puts first
		// is edited.
		click((ListView) shown(more, ProjectSettingFragment.class).findViewById(R.id.hundred_projcet_setting_doing), 0);
		return shown(more, ModifyProjectFragment.class);
	}

	@Test
	public void projectIsCreatedRenamedAndDeletedFromMore() throws Exception {
		Activity more = projectSetting(main("13900000141"));
		// A fresh user on this number has no running projects, so the list shows its empty text.
		assertTrue(AppHost.show(more).contains(more.getString(R.string.hundred_project_setting_doing_none)));

		create(more, "百日跑步");
		assertTrue(AppHost.show(more).contains("百日跑步"));

		View modify = modify(more);
		AppHost.tap(modify.findViewById(R.id.hundred_modify_project_name_rl));
		View rename = shown(more, ModifyProjectNameFragment.class);
		((TextView) rename.findViewById(R.id.hundred_modify_project_name_et)).setText("百日长跑");
		AppHost.tap(rename.findViewById(R.id.common_title_right_btn));
		// The rename screen hands the new name back to the edit screen at once; the list shows it
		// only after leaving the edit screen and waiting.
		assertEquals("百日长跑", ((TextView) modify.findViewById(R.id.hundred_modify_project_name_et)).getText().toString());
		AppHost.tap(modify.findViewById(R.id.common_title_left_btn));
		AppHost.run(1500);
		List<String> texts = AppHost.show(more);
		assertTrue(texts.contains("百日长跑"));
		assertFalse(texts.contains("百日跑步"));

		AppHost.tap(modify(more).findViewById(R.id.common_title_right_btn));
		// Deletion takes the title's right button, item 0 of the dialog that follows, then button2
		// of the next dialog; the toast and the empty text confirm it.
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		AppHost.run(1500);
		assertEquals(more.getString(R.string.hundred_delete_project_success), AppHost.toast());
		texts = AppHost.show(more);
		assertFalse(texts.contains("百日长跑"));
		assertTrue(texts.contains(more.getString(R.string.hundred_project_setting_doing_none)));
	}

	@Test
	public void emptyAndTakenProjectNamesAreRefused() throws Exception {
		Activity main = main("13900000142");
		Activity more = projectSetting(main);
		create(more, "晨读");

		// An empty name gives the name-null toast and the same form view stays on screen.
		View create = create(more, "");
		assertEquals(more.getString(R.string.hundred_create_project_name_null), AppHost.toast());
		assertTrue(shown(more, CreateProjectFragment.class) == create);
		((TextView) create.findViewById(R.id.create_project_edit_info)).setText("晨读");
		AppHost.tap(create.findViewById(R.id.common_title_right_btn));
		AppHost.run(1500);
		// The user already owns "晨读", so the refusal shows as this toast and the form stays open
		// for another try.
		assertEquals("名称已存在", AppHost.toast());
		assertTrue(shown(more, CreateProjectFragment.class) == create);
		// Leaves the form; the next create reopens it from the list.
		AppHost.tap(create.findViewById(R.id.common_title_left_btn));
		create(more, "晚读");

		// Opens the first running project; which of the two that is depends on the list's order.
		View modify = modify(more);
		AppHost.tap(modify.findViewById(R.id.hundred_modify_project_name_rl));
		View rename = shown(more, ModifyProjectNameFragment.class);
		((TextView) rename.findViewById(R.id.hundred_modify_project_name_et)).setText("");
		AppHost.tap(rename.findViewById(R.id.common_title_right_btn));
		assertEquals(more.getString(R.string.hundred_create_project_name_null), AppHost.toast());
		assertTrue(shown(more, ModifyProjectNameFragment.class) == rename);
		((TextView) rename.findViewById(R.id.hundred_modify_project_name_et)).setText("晚读");
		AppHost.tap(rename.findViewById(R.id.common_title_right_btn));
		// A name the user already has passes the rename screen and is refused only when leaving
		// the edit screen, which then stays shown with the taken-name toast.
		AppHost.tap(modify.findViewById(R.id.common_title_left_btn));
		AppHost.run(1500);
		assertEquals("名称已存在", AppHost.toast());
		assertTrue(shown(more, ModifyProjectFragment.class) == modify);
		// The list is reached again from main, and it must still hold both names unchanged.
		List<String> texts = AppHost.show(projectSetting(main));
		assertTrue(texts.contains("晨读"));
		assertTrue(texts.contains("晚读"));
	}

	/** Main screen, "discover" tab, search: the SearchActivity with its search panel open. */
	private static Activity search(Activity main) throws Exception {
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		AppHost.tap(main.findViewById(R.id.discovery_search));
		Activity search = AppHost.open(AppHost.nextStarted());
		AppHost.run(500);
		return search;
	}

	private static PopupWindow panel() {
		// The application's latest popup must be showing, so a call made after the panel closed
		// fails here rather than reading a hidden view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Types a keyword into the open search panel, under the given kind, and taps search. */
	private static void find(int kind, String keyword) {
		View panel = panel().getContentView();
		// kind is the id of the panel's project or user radio button, tapped before typing so the
		// search goes to that page.
		AppHost.tap(panel.findViewById(kind));
		((TextView) panel.findViewById(R.id.hundred_search_et)).setText(keyword);
		AppHost.tap(panel.findViewById(R.id.hundred_search_button_search));
		AppHost.run(1500);
	}

	/** The result list of the search page (projects or users) of this class. */
	private static ListView results(Activity search, Class<?> page) {
		// The search screen's first fragment holds the result pages as children; each page is
		// matched by class and its list found by the shared search_tab_listview id, or null when
		// no child of that class exists.
		Fragment searchFragment = ((FragmentActivity) search).getSupportFragmentManager().getFragments().get(0);
		for (Fragment fragment : searchFragment.getChildFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return fragment.getView().findViewById(R.id.search_tab_listview);
			}
		}
		return null;
	}

	@Test
	public void searchFindsAProjectOpensItAndKeepsTheKeyword() throws Exception {
		Activity main = main("13900000143");
		// The project is made through the manager, not the UI, and a second of looper time lets it
		// reach the server before searching.
		AppContext.getInstance().getAccountManager().getProjectManager().createProject(1, "晨跑百日", "", 100, 1, null);
		AppHost.run(1000);
		Activity search = search(main);

		// A keyword of only a space counts as empty and gives the search-null toast.
		find(R.id.find_search_radiobtn_project, " ");
		assertEquals(search.getString(R.string.hundred_search_null), AppHost.toast());
		find(R.id.find_search_radiobtn_project, "夜游");
		assertTrue(AppHost.show(search).contains(search.getString(R.string.hundred_search_no_result)));
		// A search that ran closes the panel, so the search button reopens it before the next
		// find.
		AppHost.tap(search.findViewById(R.id.find_search_btn));
		find(R.id.find_search_radiobtn_project, "晨跑");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		ListView results = results(search, SearchProjectFragment.class);
		assertTrue(AppHost.show(search).contains("晨跑百日"));
		// List positions count header rows, so the first result sits at getHeaderViewsCount.
		click(results, results.getHeaderViewsCount());
		Intent detail = AppHost.nextStarted();
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("晨跑百日", detail.getStringExtra("project_name"));
		// The owner's name is the mobile number masked to its first three and last four digits:
		// 13900000143 gives 139****0143.
		assertEquals("139****0143", detail.getStringExtra("project_user_name"));

		AppHost.tap(search.findViewById(R.id.find_search_btn));
		View panel = panel().getContentView();
		ListView history = panel.findViewById(R.id.hunderd_search_result_listview);
		((TextView) panel.findViewById(R.id.hundred_search_et)).setText("");
		// With the keyword cleared the panel lists the history, and row 0 holds "晨跑", the latest
		// keyword searched.
		assertEquals("晨跑", ((TextView) history.getAdapter().getView(0, null, history)
				.findViewById(R.id.hundred_item_search_history_view)).getText().toString());
		// The clear control is tapped through its parent view.
		AppHost.tap((View) panel.findViewById(R.id.view_footer_search_history_clear).getParent());
		// The history list still counts one row while the provider's table has none left.
		assertEquals(1, history.getCount());
		Cursor rows = search.getContentResolver().query(SearchHistoryTable.contentUri, null, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void searchFindsUsersAndOpensTheirSpaceOrMine() throws Exception {
		Activity main = main("13900000144");
		// User 0144 now exists on the server; signing in as 0145 gives one user to find and a
		// different searcher.
		AppContext.getInstance().getAccountManager().getLoginLogic().logout(false);
		AppHost.signIn("13900000145");
		Activity search = search(main);

		find(R.id.find_search_radiobtn_user, "0144");
		ListView users = results(search, SearchUserFragment.class);
		assertTrue(AppHost.show(search).contains("139****0144"));
		click(users, users.getHeaderViewsCount());
		Intent space = AppHost.nextStarted();
		assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
		// Another user's result opens UserSpaceActivity with the masked name.
		assertEquals("139****0144", space.getStringExtra("user_name"));

		AppHost.tap(search.findViewById(R.id.find_search_btn));
		find(R.id.find_search_radiobtn_user, "0145");
		// The same list view is reused; the new search has refilled it with the searcher's own
		// entry.
		click(users, users.getHeaderViewsCount());
		Intent mine = AppHost.nextStarted();
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(0, mine.getIntExtra("jump_menu", -1));
		// One's own result goes to MainActivity with jump_menu 0 and finishes the search screen
		// instead of opening a user space.
		assertTrue(search.isFinishing());
	}
}
