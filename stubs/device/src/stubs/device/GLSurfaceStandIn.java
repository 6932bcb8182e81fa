// Stand-in for the device's GL display surface (Robolectric has no EGL, so GLSurfaceView's render thread never starts).
package stubs.device;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * A GLSurfaceView whose surface comes into being once the view is attached and laid out: its render thread then
 * calls the renderer's onSurfaceCreated and onSurfaceChanged with the view's size and runs the queued events until
 * the view is detached. Nothing is shown, so render requests draw no frame. Registered in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceStandIn extends ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final java.util.concurrent.BlockingQueue<Runnable> events = new java.util.concurrent.LinkedBlockingQueue<Runnable>();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				render();
			}
		}, "GLSurfaceStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		events.add(r);
	}

	/** The render thread: creates the surface once the view is attached and laid out, runs events until detached. */
	private void render() {
		try {
			while (!view.isAttachedToWindow() || view.getWidth() == 0) {
				Thread.sleep(20);
			}
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			while (view.isAttachedToWindow()) {
				Runnable event = events.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				if (event != null) {
					event.run();
				}
			}
		} catch (InterruptedException e) {
			// the surface is gone
		}
	}
}
