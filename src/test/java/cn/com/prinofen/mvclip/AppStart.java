package cn.com.prinofen.mvclip;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import stubs.server.StubServer;

/**
 * The README's start command (mvn ... -Dtest=AppStart): starts the stub API server on loopback and points
 * the app at it, then runs the app from its launcher activity through the splash to the main screen,
 * showing each screen it reaches. -Dscreen=NAME then opens the activity of that simple class name, or
 * -Dscreen=0|1|2 selects that main tab. Not one of the tests (its name keeps it out of them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@BeforeClass
	public static void startServer() throws Exception {
		System.out.println("stub API server: " + StubServer.startForApp());
	}

	@Test
	public void start() throws Exception {
		Activity splash = AppHost.launch();
		AppHost.show(splash);
		AppHost.run(2500);
		Intent next = AppHost.nextStarted();
		Activity main = AppHost.open(next);
		AppHost.run(2500);
		AppHost.show(main);
		String screen = System.getProperty("screen", "");
		if (screen.matches("\\d")) {
			AppHost.tap(main.findViewById(new int[] { R.id.ll_switch_view_page_self, R.id.ll_switch_view_page_homepage,
					R.id.ll_switch_view_page_find }
					[Integer.parseInt(screen)]));
			AppHost.run(1000);
			AppHost.show(main.getClass().getSimpleName() + "-tab" + screen, main.getWindow().getDecorView());
			// Tapping the tab already shown may start a screen (create: recording); show it too.
			Intent started = AppHost.nextStarted();
			if (started != null) {
				Activity other = AppHost.open(started);
				AppHost.run(1500);
				AppHost.show(other);
			}
		} else if (!screen.isEmpty()) {
			Activity other = AppHost.open(new Intent().setClassName(main, "cn.com.prinofen.mvclip.activity." + screen));
			AppHost.run(1500);
			AppHost.show(other);
		}
	}
}
