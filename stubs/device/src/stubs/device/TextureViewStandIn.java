// Stand-in for the device's hardware-drawn texture surface (Robolectric draws no frames into a TextureView).
package stubs.device;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A TextureView whose frame can be read back: getBitmap gives a black frame of the asked size, as the screen shows
 * with no video decoded into it. Registered in robolectric.properties.
 */
@Implements(TextureView.class)
public class TextureViewStandIn extends org.robolectric.shadows.ShadowView {

	@Implementation
	protected Bitmap getBitmap(int width, int height) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF000000);
		return frame;
	}
}
