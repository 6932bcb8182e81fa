// Stand-in for the device's asset listing (Robolectric's AssetManager.list returns every file below a folder).
package stubs.device;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Lists the direct children of an assets folder, as a device does: a file or subfolder name once each, where
 * Robolectric gives the relative path of every file below it. Registered in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 29)
public class AssetListStandIn extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
		if (files == null) {
			return null;
		}
		Set<String> children = new LinkedHashSet<String>();
		for (String file : files) {
			int slash = file.indexOf('/');
			children.add(slash < 0 ? file : file.substring(0, slash));
		}
		return children.toArray(new String[children.size()]);
	}
}
