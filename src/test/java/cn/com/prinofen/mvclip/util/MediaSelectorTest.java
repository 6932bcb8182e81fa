/*
 * Checks that MediaSelector's image scan, with a content provider registered under the media store
 * authority, groups images under their folder's absolute path. It also checks that the scan leaves
 * out GIF and zero-byte files.
 */
package cn.com.prinofen.mvclip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import cn.com.prinofen.mvclip.protocol.models.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.device.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSelectorTest {

	@Test
	public void imagesAreGroupedByFolderWithoutGifsOrEmptyFiles() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// a.jpg and b.gif each hold one byte, so only the extension tells them apart.
		Files.write(new File(camera, "a.jpg").toPath(), new byte[] { 1 });
		Files.write(new File(camera, "b.gif").toPath(), new byte[] { 1 });
		// empty.png is left at zero bytes, so the scan should skip it.
		new File(camera, "empty.png").createNewFile();
		// The provider is registered before loadImages runs.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

		MediaSelector selector = MediaSelector.getInstance();
		assertTrue(selector.loadImages(RuntimeEnvironment.getApplication()));

		LinkedHashMap<String, LinkedHashMap<String, MediaModel>> folders = selector.getImageFolders();
		// Of the three files, only a.jpg should remain: one folder holding one entry, keyed by its
		// absolute path.
		assertEquals(1, folders.size());
		LinkedHashMap<String, MediaModel> images = folders.get(camera.getAbsolutePath());
		assertEquals(1, images.size());
		assertTrue(images.containsKey(new File(camera, "a.jpg").getAbsolutePath()));
	}
}
