package cn.com.prinofen.mvclip.activity;

import android.hardware.Camera;

/**
 * Base of the capture screens: holds the open camera, which the subclass opens, configures and
 * releases itself.
 */
public abstract class VideoBaseActivity extends BaseFragmentActivity {

	protected Camera camera;
}
