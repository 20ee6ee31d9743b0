package com.velneza;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that forwards edits to the renderer on the GL thread and blocks the caller until one
 * frame has been drawn.
 */
public class VelneZaView extends GLSurfaceView {

	float radius = 80.0f;  
	float centerX;  
	float centerY;  
	VelneZaRenderer renderer;
	private static final String TAG = "VelneZaRenderer";
	/** Given to setRenderer; hands each call on to the renderer that the view holds now. */
	private final GLSurfaceView.Renderer currentRenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			renderer.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			renderer.onDrawFrame(gl);
		}
	};

	public VelneZaView(Context context) {
		super(context);
		//TODO: need to check if its required to be 3 instead of 2
		this.setEGLContextClientVersion(2);
		//TODO: this use case to be fixed
		renderer = new VelneZaRenderer(context);
		this.setRenderer(currentRenderer);
		// Frames render only on requestRender, which waitForRender issues.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		Log.d(TAG,"view");
	}

	public VelneZaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setEGLContextClientVersion(2);
		
		renderer = new VelneZaRenderer(context);
		Log.d(TAG,"setting the renderer");
		this.setRenderer(currentRenderer);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**  
	 * will solely be used to add the rendering object to this view in case it is programatically created 
	 * @param renderer
	 * */
	public void setRendererObject( VelneZaRenderer renderer){
		// GLSurfaceView draws through currentRenderer, so frames from now on go to this renderer.
		this.renderer = renderer;
	}

	public void setEllipseWithDistortion(
			final float distortionFactor,
			final Point centerPoint,
			final float xRadius,
			final float yRadius,
			final float radiansOfRotation) {

		// Runs on the GL thread, so the values reach the renderer in order with drawing.
		queueEvent(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG,"setting the effect");
				renderer.setEllipseParams(distortionFactor, centerPoint,xRadius,yRadius,radiansOfRotation);
			}
		});
		waitForRender();

	}
	
	public void setImage(String imageToBeDistorted){
		
		Log.d(TAG,"setting the image and creating the surface");
		renderer.setImageToLoad(imageToBeDistorted);
		SurfaceHolder currentSurface = this.getHolder();
		// Resends the surface-created notice. The renderer builds its textures only when
		// imageToLoad is non-null.
		this.surfaceCreated(currentSurface);
		waitForRender();
	}
	public void saveImage(final String fileName){

		queueEvent(new Runnable() {

			@Override
			public void run() { 
				Log.d(TAG,"saving an image");

				renderer.requestSave(fileName);
			}
		});
		waitForRender();
	}

	public int getImageWidth(){
		return renderer.getImageWidth();
	}

	public int getImageHeight(){
		return renderer.getImageHeight();
	}

	public void applyEffect() {
		queueEvent(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG,"applying an effect");
				renderer.rendering = true;
				renderer.commitEffect();
			}

		});
		waitForRender();
	}

	/**
	 * Busy-waits in 1 ms sleeps until onDrawFrame clears rendering, or until the calling thread is
	 * interrupted, which it leaves interrupted. It blocks the calling thread for that time.
	 */
	private void waitForRender(){
		this.renderer.rendering = true; 
		this.requestRender();

		while(this.renderer.rendering && !Thread.currentThread().isInterrupted()){ 
			try { 
				Thread.sleep(1); 
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} 


		}
	}
}
