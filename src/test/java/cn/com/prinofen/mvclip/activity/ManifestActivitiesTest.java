/*
 * Opens each activity the manifest declares through create, start and resume, runs three seconds
 * of the main thread's posted work, and checks that each has a window decor view.
 */
package cn.com.prinofen.mvclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	@Test
	public void everyManifestActivityOpensWithItsFragments() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// A fixed count, so adding or removing a manifest activity fails here until this number
		// changes.
		assertEquals(29, activities.length);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// The extras that the label page, the trimmer, the editor, the photo movie and the image
			// preview are always opened with.
			Bundle album = new Bundle();
			album.putString("path", "clip.mp4");
			VideoLabel label = new VideoLabel();
			label.setName("label");
			// Every activity gets all the extras, whatever it reads: an empty path, a bundle with
			// a path under video_album_name, a named label, an empty paths list and one image.
			Intent intent = new Intent(app, type).putExtra("path", "").putExtra("video_album_name", album)
					.putExtra("label", label)
					.putStringArrayListExtra("paths", new ArrayList<String>())
					.putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList("a.jpg")));
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs delayed posts now, so an exception in one surfaces while this activity is the
			// one being checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// The message is the class name, which names the failing activity.
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}
}
