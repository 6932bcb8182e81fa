package cn.com.prinofen.mvclip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.User;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import stubs.device.CameraStandIn;
import stubs.device.MediaStoreStandIn;
import stubs.server.StubServer;

/**
 * What the host does for the app under Robolectric: starts the manifest's launcher activity, opens the
 * activities that the app starts, lets the main thread run while time passes, and shows a screen (its
 * visible texts, and a PNG under target/screens/).
 */
public final class AppHost {

	private AppHost() {
	}

	/** A caller that stays open, for the app's logic calls that a test makes directly. */
	public static final Cancellable OPEN = () -> false;

	/**
	 * Starts the activity that the manifest names as MAIN/LAUNCHER, as the launcher does, on the stand-in device
	 * (media store, cameras, microphone, mounted external storage, the share SDKs' clients installed).
	 */
	public static Activity launch() throws ClassNotFoundException {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		stubs.device.MediaPlayerStandIn.install();
		CameraStandIn.install();
		Application app = RuntimeEnvironment.getApplication();
		for (String client : new String[] { "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo" }) {
			android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
			installed.packageName = client;
			shadowOf(app.getPackageManager()).installPackage(installed);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return open(intent.setClassName(app, info.activityInfo.name));
	}

	/** Starts the app from its launcher and opens the screen the splash leads to: the main screen. */
	public static Activity toMain() throws ClassNotFoundException {
		launch();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = nextStarted();
		}
		return open(next);
	}

	/** Creates, starts and resumes the activity an intent names. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new ArrayList<>();

	/**
	 * Destroys every activity that open() started, as when the app's process ends (the app's singletons outlive a
	 * test in one JVM, and would otherwise still report to earlier tests' screens).
	 */
	public static void closeAll() {
		for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : opened) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already paused, stopped or destroyed by the app itself
			}
		}
		opened.clear();
	}

	/** Creates a service of the app, as Android does on a bind, so that bindService() connects to it. */
	public static void serve(Class<? extends android.app.Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, type);
		android.os.IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type), binder);
	}

	/** Lets the main thread run for the given time, while background threads post to it. */
	public static void run(long millis) {
		// At least that long on both clocks: the main thread's, and the wall clock of the threads
		// that talk to the server, however slow the machine.
		long end = System.currentTimeMillis() + millis;
		for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Taps a view as a finger does: down, then up. */
	public static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** Drags a finger up across a view (a list scrolls on), then lifts it. */
	public static void swipeUp(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = view.getHeight() * 0.9f, to = view.getHeight() * 0.1f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, to, 0));
		run(300);
	}

	/** Picks an item of the list a dialog shows, as a tap on it does. */
	public static void pickItem(android.app.Dialog dialog, int index) {
		android.widget.ListView list = first(dialog.getWindow().getDecorView(), android.widget.ListView.class);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getAdapter().getItemId(index));
		run(100);
	}

	/** The first view of a type in a view tree, or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses Back on an activity: key down, then up. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** Holds a finger on a view for the given time while the app runs and its screen is redrawn, then lifts it. */
	public static void press(View view, long millis) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		View root = view.getRootView();
		Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			run(50);
			root.draw(new Canvas(screen));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs a user in through MobileLoginActivity, as a user does; returns once the app is logged in. */
	public static void signIn(String mobile) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		signIn(open(new Intent().setClassName(app, "cn.com.prinofen.mvclip.activity.MobileLoginActivity")), mobile);
	}

	/** Fills in an open MobileLoginActivity: asks for the SMS code, enters it and logs in. */
	public static void signIn(Activity mobileLogin, String mobile) {
		EditText phone = mobileLogin.findViewById(R.id.activity_mobile_login_num);
		phone.setText(mobile);
		tap(mobileLogin.findViewById(R.id.activity_mobile_login_get_password));
		for (int i = 0; i < 200 && phone.isEnabled(); i++) {
			run(50);
		}
		EditText code = mobileLogin.findViewById(R.id.activity_mobile_login_message);
		code.requestFocus();
		shadowOf(mobileLogin).setCurrentFocus(code); // Robolectric's activity reports only the focus set here
		code.setText(StubServer.sentCode(mobile));
		tap(mobileLogin.findViewById(R.id.activity_mobile_login_button));
		LoginLogic login = AppContext.getInstance().getAccountManager().getLoginLogic();
		for (int i = 0; i < 200 && !(login.isLoggedIn() && mobileLogin.isFinishing()); i++) {
			run(50);
		}
		if (!login.isLoggedIn()) {
			throw new IllegalStateException("not logged in as " + mobile);
		}
	}

	/** The text of the last toast the app showed (its own toast view, or a plain one), or null. */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
		return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Prints the visible texts of a screen and saves a PNG of it; returns the texts. */
	public static List<String> show(String name, View root) throws IOException {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + name + " ==");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return texts;
	}

	public static List<String> show(Activity activity) throws IOException {
		return show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The last finished step (2 done, 3 failed) of one proc of a manager. */
	public static final class Outcome implements StatusObserver {
		final int proc;
		byte step;
		Object result;

		public Outcome(int proc) {
			this.proc = proc;
		}

		@Override
		public void onStatusChanged(ObserverRegistry registry, int command, byte component, byte status, Object extra) {
			if (component == proc && (status == 2 || status == 3)) {
				step = status;
				result = extra;
			}
		}
	}

	/** Lets the app run until the outcome has its last step (at most about 20 s); asserts it is done (2). */
	public static Object await(ObserverRegistry manager, Outcome outcome) {
		for (int i = 0; i < 500 && outcome.step == 0; i++) {
			run(20);
		}
		manager.unregister(outcome);
		assertEquals("proc " + outcome.proc + " result " + outcome.result, 2, outcome.step);
		return outcome.result;
	}

	/** Logs a user in through the app's own login logic with the SMS code the stub server sent (no screens). */
	public static User logIn(Activity activity, String mobile) {
		LoginLogic login = AppContext.getInstance().getAccountManager().getLoginLogic();
		Outcome sent = new Outcome(6);
		login.addObserver(sent);
		login.sendSmsCode(mobile, OPEN);
		await(login, sent);
		PrinofenLogic credentials = new PrinofenLogic(activity);
		credentials.setCredentials(mobile, StubServer.sentCode(mobile));
		Outcome loggedIn = new Outcome(0);
		login.addObserver(loggedIn);
		login.login(credentials, OPEN);
		return (User) await(login, loggedIn);
	}

	/** The view of the shown fragment of this class, or null when it is gone or hidden. */
	public static View shown(Activity activity, Class<?> type) {
		run(300);
		Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getName());
		return fragment != null && fragment.isVisible() ? fragment.getView() : null;
	}

	/** Taps a list row as the list reports it. */
	public static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		run(500);
	}
}
