// Stand-in for the device's video decoder: Robolectric's MediaPlayer plays a data source only once told its length.
package stubs.device;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Lets android.media.MediaPlayer "play" any data source the app hands it (the app checks that the file exists): it
 * prepares at once and runs for a fixed six seconds (Robolectric decodes nothing). AppHost.launch() installs it.
 */
public final class MediaPlayerStandIn {
	private static final int LENGTH_MS = 6000;

	private MediaPlayerStandIn() {
	}

	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
	}
}
