/*
 * Drives the app's create flows end to end under Robolectric, against a stub server started once
 * for the class. It covers recording and merging camera segments, saving segments as a draft,
 * importing and trimming a video placed in external storage, and building a photo movie from
 * chosen images. Each test enters through main(), which recorder() and chooseImages() build on. A
 * test finds each screen it opened through AppHost.nextStarted and AppHost.open. Fixture files are
 * written before the screens that list them open, and produced files are checked by reading their
 * MP4 boxes with mp4parser's IsoFile.
 */
package cn.com.prinofen.mvclip.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.renrelor.video.record.MediaRecorder;
import com.renrelor.video.view.VideoSurfaceView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import stubs.server.StubServer;

/** The create jobs: record a clip, import and trim a phone video, make a photo movie. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server runs for every test of the class, and the online templates of the photo movie
		// test are fetched from it.
		StubServer.startForApp();
	}

	/** Starts the app and opens the main screen, on its create tab. */
	private static Activity main() throws Exception {
		Activity main = AppHost.toMain();
		// Half a second of run time lets the main screen finish loading before a test taps its
		// buttons.
		AppHost.run(500);
		return main;
	}

	/** Opens the record screen from the create tab and waits for the camera preview. */
	private static Activity recorder() throws Exception {
		Activity main = main();
		AppHost.tap(main.findViewById(R.id.video_record_btn));
		Activity record = AppHost.open(AppHost.nextStarted());
		// The second of run time covers the camera opening and the preview starting, so the first
		// press records.
		AppHost.run(1000);
		return record;
	}

	/**
	 * Counts the samples of each track of the MP4 at path, in the order of its track boxes; a
	 * track whose sample size box reports zero gives 0. The file is closed in finally even when
	 * reading a box fails.
	 */
	private static int[] trackSamples(String path) throws Exception {
		IsoFile iso = new IsoFile(path);
		try {
			List<TrackBox> tracks = iso.getMovieBox().getBoxes(TrackBox.class);
			int[] samples = new int[tracks.size()];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = tracks.get(i).getSampleTableBox().getSampleSizeBox().getSampleCount() > 0 ? (int) tracks.get(i)
						.getSampleTableBox().getSampleSizeBox().getSampleCount() : 0;
			}
			return samples;
		} finally {
			iso.close();
		}
	}

	@Test
	public void recordClipsThenMergeIntoTheEditor() throws Exception {
		Activity record = recorder();
		View button = record.findViewById(R.id.video_record_btn), next = record.findViewById(R.id.video_record_next);
		// Holding the button 2.5 s records one segment, and 2.5 s is under the minimum, so next
		// stays disabled.
		AppHost.press(button, 2500);
		assertFalse("below the 4 s minimum", next.isEnabled());
		assertFalse(record.findViewById(R.id.video_save).isEnabled());
		AppHost.tap(record.findViewById(R.id.video_menu));
		AppHost.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.video_light));
		// The camera is read from the activity's field by reflection, so the test can check the
		// flash mode that the light item of the popup menu set.
		Camera camera = getField(record, "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		AppHost.tap(record.findViewById(R.id.video_record_camera_change));
		AppHost.run(500);
		// Switching cameras must reopen the camera with id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// A second 2.5 s segment brings the total to 5 s, past the 4 s minimum.
		AppHost.press(button, 2500);
		assertTrue("past the minimum", next.isEnabled());
		View delete = record.findViewById(R.id.video_record_back_delete);
		// Two taps on delete remove the last segment, leaving 2.5 s, so next is disabled again.
		AppHost.tap(delete);
		AppHost.tap(delete);
		assertFalse("the last segment is gone", next.isEnabled());
		// Recording again brings the total back to 5 s.
		AppHost.press(button, 2500);
		assertTrue(next.isEnabled());
		AppHost.tap(next);
		Intent edit = null;
		// The merge finishes later, so the loop polls up to 50 times with 100 ms of run time each,
		// about 5 s, for the editor's intent.
		for (int i = 0; i < 50 && edit == null; i++) {
			AppHost.run(100);
			edit = AppHost.nextStarted();
		}
		assertEquals("cn.com.prinofen.mvclip.activity.VideoEditActivity", edit.getComponent().getClassName());
		int[] samples = trackSamples(edit.getStringExtra("path"));
		// The merged file must have two tracks: track 0 needs any samples and track 1 more than
		// 100.
		assertEquals("sound and video", 2, samples.length);
		assertTrue(samples[0] > 0 && samples[1] > 100);
	}

	@Test
	public void recordedClipsSaveAsDraft() throws Exception {
		Activity record = recorder();
		// Two segments of 2.2 s each are recorded before saving.
		AppHost.press(record.findViewById(R.id.video_record_btn), 2200);
		AppHost.press(record.findViewById(R.id.video_record_btn), 2200);
		AppHost.tap(record.findViewById(R.id.video_save));
		AppHost.run(1500);
		List<LocalVideo> drafts = AppContext.getInstance().getAccountManager().getLocalVideoManager().getVideoList();
		assertEquals(1, drafts.size());
		// The draft keeps its clips as one string of paths joined by semicolons, one per recorded
		// segment; each must lie under the draft directory and be non-empty.
		String[] clips = drafts.get(0).getVideopath().split(";");
		assertEquals(2, clips.length);
		for (String clip : clips) {
			assertTrue(clip, clip.startsWith(AppContext.getInstance().getDrafDir()) && new File(clip).length() > 0);
		}
		assertFalse("a new session starts", record.findViewById(R.id.video_record_next).isEnabled());
	}

	/**
	 * A phone video as the camera app leaves it under DCIM/Camera: 640x480, video track first, 12 s (a 3 s recording
	 * four times over).
	 */
	private static File phoneVideo() throws Exception {
		File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
		// The app's own recorder writes a 3 s source clip into the cache directory: 75 frames
		// pushed 40 ms apart, 75 × 40 ms = 3000 ms.
		MediaRecorder camera = new MediaRecorder();
		camera.init();
		camera.setFormat(640, 480, 0, 0, 640, 480);
		camera.start(take.getPath());
		// One YUV 4:2:0 frame is 640 × 480 luma bytes plus half as many chroma bytes: 307200 +
		// 153600 = 460800.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 75; i++) {
			// Only the luma plane is refilled, with a brightness that steps by 3 each frame, so
			// successive frames differ.
			java.util.Arrays.fill(frame, 0, 640 * 480, (byte) (i * 3));
			camera.pushYuvFrame(frame, 640, 480);
			Thread.sleep(40);
		}
		camera.stop();
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_0001.mp4");
		video.getParentFile().mkdirs();
		Movie phone = new Movie();
		// Each track is appended to itself four times, so the 3 s source becomes a 12 s video; the
		// tracks keep the source's order.
		for (Track track : MovieCreator.build(take.getPath()).getTracks()) {
			phone.addTrack(new AppendTrack(track, track, track, track));
		}
		FileOutputStream out = new FileOutputStream(video);
		// The built movie is written through the output stream's channel before the stream is
		// closed.
		new DefaultMp4Builder().build(phone).writeContainer(out.getChannel());
		out.close();
		return video;
	}

	/**
	 * Returns the movie header's duration divided by its timescale; for example, 12000 over a
	 * timescale of 1000 gives 12.0 s.
	 */
	private static double seconds(String path) throws Exception {
		IsoFile iso = new IsoFile(path);
		try {
			return (double) iso.getMovieBox().getMovieHeaderBox().getDuration() / iso.getMovieBox().getMovieHeaderBox()
					.getTimescale();
		} finally {
			iso.close();
		}
	}

	/**
	 * Runs first so the list lays out its rows, since getChildAt returns only laid-out children,
	 * then clicks the row at position with its own view and id.
	 */
	private static void click(AdapterView<?> list, int position) {
		AppHost.run(500);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		AppHost.run(100);
	}

	@Test
	public void importTrimAndCropAPhoneVideo() throws Exception {
		Activity main = main();
		// The video is written after the main screen is up but before the album screen opens, so
		// the album scan finds it.
		phoneVideo();
		AppHost.tap(main.findViewById(R.id.video_beautify_btn));
		Activity albums = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		// The one album is listed by its folder name with a count of one video.
		assertTrue(AppHost.show(albums).contains("Camera (1)"));
		click((AdapterView<?>) albums.findViewById(R.id.local_album_listview), 0);
		Activity videos = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		click((AdapterView<?>) videos.findViewById(R.id.local_video_gridview), 0);
		Activity decoder = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		// The title's right button confirms the trim with the screen's defaults, and the 12 s
		// video must come out as its first 10 s, within 0.5 s.
		AppHost.tap(decoder.findViewById(R.id.common_title_right_btn));
		Intent edit = null;
		for (int i = 0; i < 50 && edit == null; i++) {
			AppHost.run(100);
			edit = AppHost.nextStarted();
		}
		assertEquals("cn.com.prinofen.mvclip.activity.VideoEditActivity", edit.getComponent().getClassName());
		// The editor gets 3 as its CANNELACTIVIT extra here; the photo movie test expects 2, and
		// the drafts box test in the other class expects 4.
		assertEquals(3, edit.getIntExtra("CANNELACTIVIT", 0));
		assertEquals("the first 10 s", 10, seconds(edit.getStringExtra("path")), 0.5);
	}

	@Test
	public void importWithoutVideosShowsAnEmptyAlbum() throws Exception {
		Activity main = main();
		AppHost.tap(main.findViewById(R.id.video_beautify_btn));
		Activity albums = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		assertEquals(View.VISIBLE, albums.findViewById(R.id.empty_view).getVisibility());
		assertEquals(0, ((AdapterView<?>) albums.findViewById(R.id.local_album_listview)).getCount());
	}

	/** Photos as a phone keeps them, under Pictures/Trip. */
	private static void photos(int count) throws Exception {
		// Each photo is a 64 × 48 black JPEG with one white pixel at (i, i), so no two files hold
		// the same image.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(64, 48,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			photo.setRGB(i, i, 0xFFFFFF);
			javax.imageio.ImageIO.write(photo, "jpg", new File(dir, "IMG_" + i + ".jpg"));
		}
	}

	/** Opens the images of the one album from the create tab and ticks the first count of them. */
	private static Activity chooseImages(int count) throws Exception {
		Activity main = main();
		// Five photos are written whatever count is, so with a count of 4 the fifth stays
		// unticked.
		photos(5);
		AppHost.tap(main.findViewById(R.id.video_album_btn));
		Activity albums = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		click((AdapterView<?>) albums.findViewById(R.id.local_album_listview), 0);
		Activity images = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		AdapterView<?> grid = (AdapterView<?>) images.findViewById(R.id.local_image_gridview);
		for (int i = 0; i < count; i++) {
			// Each image is chosen by tapping the checkbox inside its grid cell, not by clicking
			// the cell.
			AppHost.tap(grid.getChildAt(i).findViewById(R.id.item_image_checkbox));
		}
		return images;
	}

	/** Selects a template in the movie screen's list and returns the template file its preview plays. */
	private static String template(Activity movie, int position) {
		// The template list is reached by a touch at the item's centre through tapAt, and the
		// preview's XML path names the template that is now playing.
		ViewGroup templates = (ViewGroup) movie.findViewById(R.id.audiolistview);
		View item = templates.getChildAt(position);
		tapAt(templates, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
		AppHost.run(1000);
		return ((VideoSurfaceView) movie.findViewById(R.id.video_preview_videoview)).getXmlPath();
	}

	@Test
	public void photoMovieFromChosenImages() throws Exception {
		Activity images = chooseImages(4);
		AppHost.tap(images.findViewById(R.id.local_image_complete_btn));
		Activity movie = AppHost.open(AppHost.nextStarted());
		AppHost.run(2000);
		List<String> texts = AppHost.show(movie);
		// Both a bundled template title and an online one served by the stub server must be
		// listed.
		assertTrue("bundled and online templates", texts.contains("相册") && texts.contains("Album"));
		assertTrue(template(movie, 0).endsWith("/1/materials/DEFAULT.XML"));
		// The first selection of template 1 starts its download; after 2 s, a second selection
		// plays the downloaded file.
		template(movie, 1); // downloads it through resource/get
		AppHost.run(2000);
		assertTrue(template(movie, 1).endsWith("/2011/album/album.xml"));
		AppHost.tap(movie.findViewById(R.id.common_title_right_btn));
		Intent edit = null;
		for (int i = 0; i < 50 && edit == null; i++) {
			AppHost.run(100);
			edit = AppHost.nextStarted();
		}
		assertEquals("cn.com.prinofen.mvclip.activity.VideoEditActivity", edit.getComponent().getClassName());
		// The editor gets 2 as its CANNELACTIVIT extra for a photo movie.
		assertEquals(2, edit.getIntExtra("CANNELACTIVIT", 0));
		assertTrue(new File(edit.getStringExtra("path")).length() > 0);
	}

	@Test
	public void photoMovieNeedsFourImages() throws Exception {
		Activity images = chooseImages(3);
		// With three images chosen, the done button is disabled and a tap on it starts nothing.
		assertFalse(images.findViewById(R.id.local_image_complete_btn).isEnabled());
		AppHost.tap(images.findViewById(R.id.local_image_complete_btn));
		assertEquals(null, AppHost.nextStarted());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop decodes the JPEG as a device does
	public void photoMovieImagesPreviewAndCrop() throws Exception {
		Activity images = chooseImages(4);
		// Clicking cell 4, the fifth photo, opens the preview at 5 of 5 while that photo stays
		// unticked.
		click((AdapterView<?>) images.findViewById(R.id.local_image_gridview), 4);
		Activity preview = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		assertTrue(AppHost.show(preview).contains("5/5"));
		assertFalse("the fifth is not chosen", ((android.widget.CheckBox) preview
				.findViewById(R.id.CheckBox_activity_image_preview_checkBox)).isChecked());
		// The preview button of the images screen opens the crop list over the four chosen images.
		AppHost.tap(images.findViewById(R.id.local_image_preview_btn));
		Activity crops = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		assertTrue(AppHost.show(crops).contains("1/4"));
		android.widget.ImageView page = AppHost.first(crops.findViewById(R.id.image_crop_preview_viewpager),
				android.widget.ImageView.class);
		// A height of 48 matches the 64 × 48 photo, so the real image was loaded.
		assertEquals("the photo, not the placeholder", 48,
				((android.graphics.drawable.BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
		AppHost.tap(crops.findViewById(R.id.common_title_right_btn));
		Intent request = AppHost.nextStarted();
		Activity crop = AppHost.open(request);
		AppHost.run(1000);
		AppHost.tap(crop.findViewById(R.id.common_title_right_btn));
		AppHost.run(1000);
		assertTrue(crop.isFinishing());
		// The crop screen's result code is handed back to the crop list by hand, with no data
		// intent.
		shadowOf(crops).receiveResult(request, shadowOf(crop).getResultCode(), null);
		AppHost.tap(crops.findViewById(R.id.image_crop_preview_ok));
		List<String> paths = AppHost.nextStarted().getStringArrayListExtra("paths");
		assertEquals(4, paths.size());
		// The first path must be the output path named in the crop request, and a square image
		// there shows that the crop took effect.
		assertEquals("the cropped first image", request.getStringExtra("image_crop_path"), paths.get(0));
		java.awt.image.BufferedImage cropped = javax.imageio.ImageIO.read(new File(paths.get(0)));
		assertEquals("a square crop", cropped.getWidth(), cropped.getHeight());
	}

	/**
	 * Sends a down event and, 50 ms later by event time, an up event at (x, y) in the view's
	 * coordinates, then runs 100 ms so click handlers act.
	 */
	private static void tapAt(View view, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppHost.run(100);
	}

	@SuppressWarnings("unchecked")
	private static <T> T getField(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}
}
