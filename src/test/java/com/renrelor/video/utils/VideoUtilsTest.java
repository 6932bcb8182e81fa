/*
 * Checks that VideoUtils.beginMovieEncoding, given one source file, reports percentages and then
 * signals the end through its listener. It also checks that the written output is byte for byte
 * the source.
 */
package com.renrelor.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void movieEncodingReportsProgressAndWritesTheOutput() throws Exception {
		File source = folder.newFile("clip.mp4");
		// Four bytes give the final byte comparison some content to match.
		Files.write(source.toPath(), new byte[] { 1, 2, 3, 4 });
		File output = new File(folder.getRoot(), "out.mp4");
		// Callbacks may arrive on another thread, so the percentages go into a thread-safe list.
		final List<Integer> percents = new CopyOnWriteArrayList<Integer>();
		// onVideoGeneratingOver counts this down once, releasing the wait below.
		final CountDownLatch over = new CountDownLatch(1);

		VideoUtils.beginMovieEncoding(RuntimeEnvironment.getApplication(), output.getPath(), null, null, "scene",
				"scene.xml", new String[] { source.getPath() }, null, 5, 0, 0, new VideoConvert.VideoGenerateListener() {
					@Override
					public void onVideoPercentChanged(int percentage) {
						percents.add(percentage);
					}

					@Override
					public void onVideoGeneratingOver() {
						over.countDown();
					}
				});

		// A false result after ten seconds fails the test instead of letting it hang.
		assertTrue(over.await(10, TimeUnit.SECONDS));
		// A reported 100 is expected among the percentages.
		assertTrue(percents.contains(100));
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(output.toPath()));
	}
}
