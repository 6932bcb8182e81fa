package cn.com.prinofen.mvclip.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoDraftTest {

	@Test
	public void draftSavedThroughTheManagerIsReadBackFromSqlite() {
		// LogicManager is built once per process and keeps the first test's database, so the
		// manager is started here on this test's AppContext, as LogicManager starts it.
		LocalVideoManager manager = new LocalVideoManager();
		manager.start(AppContext.getInstance());
		LocalVideo draft = new LocalVideo();
		draft.setVideopath("/draft/a.mp4;/draft/b.mp4;");
		draft.setRecordtime(1400000000000L);
		draft.setLastmodifytime(1400000000500L);
		manager.addVideo(draft);

		draft.setDescription("first day");
		manager.updateVideo(draft);

		Cursor cursor = AppContext.getInstance().getDbManager().getLocalVideoDao().getDatabase().rawQuery(
				"SELECT VIDEOPATH, DESCRIPTION, UID, PUBLISHSTATUS FROM LOCAL_VIDEO WHERE RECORDTIME = ?",
				new String[] { "1400000000000" });
		try {
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			assertEquals("/draft/a.mp4;/draft/b.mp4;", cursor.getString(0));
			assertEquals("first day", cursor.getString(1));
			// A draft saved while logged out belongs to uid 0, which the drafts box lists.
			assertEquals(0, cursor.getInt(2));
			assertEquals(0, cursor.getInt(3));
		} finally {
			cursor.close();
		}
		assertEquals(1, manager.countUnpublished());
	}
}
