/*
 * Stand-in for the device's OpenGL ES surface under Robolectric, the host. A GLSurfaceView gets no
 * surface and no EGL there, so its renderer would never be called. This shadow keeps the renderer
 * that setRenderer gives and, when a render is requested, runs the queued events in order, then
 * onSurfaceCreated (once after each surfaceCreated), onSurfaceChanged with the view's size and
 * onDrawFrame, on the caller's thread. As on a device, nothing is drawn while the view is paused,
 * and a render requested then is done on resume. GLES20 stays Robolectric's, whose calls draw
 * nothing.
 */
package stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private final List<Runnable> events = new ArrayList<Runnable>();
	private boolean surfaceCreated;
	private boolean paused;
	private boolean renderRequested;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected synchronized void onPause() {
		paused = true;
	}

	@Implementation
	protected synchronized void onResume() {
		paused = false;
		if (renderRequested) {
			requestRender();
		}
	}

	@Implementation
	protected synchronized void queueEvent(Runnable event) {
		events.add(event);
	}

	@Implementation
	protected synchronized void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Implementation
	protected synchronized void requestRender() {
		renderRequested = paused;
		if (paused) {
			return;
		}
		while (!events.isEmpty()) {
			events.remove(0).run();
		}
		if (surfaceCreated) {
			surfaceCreated = false;
			renderer.onSurfaceCreated(null, null);
		}
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		renderer.onDrawFrame(null);
	}
}
