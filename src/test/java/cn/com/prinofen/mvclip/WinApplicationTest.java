/*
 * Checks that under Robolectric the manifest's application is WinApplication and that the
 * AppContext singleton is built on it, with an open local-video database, the API URI DAO, a
 * thread pool, a protocol manager and a local video manager.
 */
package cn.com.prinofen.mvclip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.prinofen.mvclip.common.AppContext;

@RunWith(RobolectricTestRunner.class)
public class WinApplicationTest {

	@Test
	public void manifestApplicationBuildsTheAppContext() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WinApplication);

		AppContext app = AppContext.getInstance();
		// assertSame demands the very application object as base context.
		assertSame(RuntimeEnvironment.getApplication(), app.getBaseContext());
		assertTrue(app.getDbManager().getLocalVideoDao().getDatabase().isOpen());
		assertNotNull(app.getDbManager().getApiUriDao());
		assertNotNull(app.getThreadPool());
		assertNotNull(app.getProtocolManager());
		assertNotNull(app.getAccountManager().getLocalVideoManager());
	}
}
