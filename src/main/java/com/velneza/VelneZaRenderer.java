/*
 * Applies a shader distortion to one image on the GL thread by bouncing it between two
 * framebuffers. onSurfaceCreated decodes the image into one texture, creates an empty working
 * texture and builds FBO1 and FBO2 over the same two textures with their roles crossed.
 * onDrawFrame either previews, drawing the current source through the grow shader into the current
 * framebuffer and then that result to the screen, or commits, copying the other way with the plain
 * shader. The setters store ellipse values under this object's lock, and each frame ends by
 * clearing rendering, which the view polls.
 */
package com.velneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VelneZaRenderer implements GLSurfaceView.Renderer {

	private boolean saveImage;
	private String saveImageFileName;
	private static final  String TAG = "VelneZaRenderer";
	private float[] viewMatrix = new float[16];
	private float[] modelMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] mvpMatrix = new float[16];
	private static boolean effect = false;
	/**
	 * Only used to number frames in the log.
	 */
	private int renderCount = 0;

	private EffectShader nilEffectShader = null;
	private EffectShader growEffectShader = null;
	private EffectShader currentShader = null;

	// Application blit frame buffer
	private VelneZaFrameBuffer FBO1;
	private VelneZaFrameBuffer FBO2;
	private VelneZaFrameBuffer currentFBO;

	/**
	 * Defaults used until onSurfaceChanged reports a size, which it does only once an image is
	 * set.
	 */
	private int windowHeight = 483;
	private int windowWidth = 320;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set to true by the view before it requests a frame; cleared only when onDrawFrame runs with
	 * imageToLoad set.
	 */
	public Boolean rendering = false;
	private String imageToLoad ;
	/**
	 * Static, so shared by every renderer: set by commitEffect and cleared by the next frame.
	 */
	public static boolean commit = false;
	/**
	 * Set by setEllipseParams and cleared after each preview frame.
	 */
	public static boolean setEffect = false;
	private Context context;

	//Ellipse parameters
	private float centerX = 0.0f;
	private float centerY = 0.0f;
	private float semiMajorAxis = 0.5f;
	private float semiMinorAxis = 0.5f;
	private float rotationAngle = 3.14f;
	private float startPointX = 0.0f;
	private float startPointY = 0.0f;
	private float endPointX = 0.0f;
	private float endPointY = 0.0f;
	private float smearRadius = 0.0f;
	private float intensity;

	public VelneZaRenderer(Context context) {
		this.context = context ;
	}

	public  VelneZaRenderer(Context context,String imageToLoad)  {
		this.context = context;
		this.imageToLoad = imageToLoad;
	}

	public float[] getMvpMatrix() {
		return mvpMatrix;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public float getSemiMajorAxis() {
		return semiMajorAxis;
	}

	public void setSemiMajorAxis(float semiMajorAxis) {
		this.semiMajorAxis = semiMajorAxis;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public String getImageToLoad() {
			return imageToLoad;
	}
	public void setImageToLoad(String imageToLoad) {
		this.imageToLoad = imageToLoad;
	}

	public float getStartPointX() {
		return startPointX;
	}

	public void setStartPointX(float startPointX) {
		this.startPointX = startPointX;
	}

	public float getStartPointY() {
		return startPointY;
	}

	public void setStartPointY(float startPointY) {
		this.startPointY = startPointY;
	}

	public float getEndPointX() {
		return endPointX;
	}

	public void setEndPointX(float endPointX) {
		this.endPointX = endPointX;
	}

	public float getEndPointY() {
		return endPointY;
	}

	public void setEndPointY(float endPointY) {
		this.endPointY = endPointY;
	}

	public float getSmearRadius() {
		return smearRadius;
	}

	public void setSmearRadius(float smearRadius) {
		this.smearRadius = smearRadius;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public float getSemiMinorAxis() {
		return semiMinorAxis;
	}

	public void setSemiMinorAxis(float semiMinorAxis) {
		this.semiMinorAxis = semiMinorAxis;
	}

	public float getIntensity() {
		return intensity;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	/**
	 * Sized width * height * 4 bytes for RGBA, e.g. 320 x 483 gives 618,240 bytes; it first fills
	 * the working texture, then later receives glReadPixels output.
	 */
	ByteBuffer pixels;

	@Override
	public void onDrawFrame(GL10 unused) {
		// Same lock as the setters and surface callbacks, so one frame never sees half-applied
		// ellipse values.
		synchronized (this) {
			if (imageToLoad != null) {
				// Commit: switch to the other framebuffer, copy at image size with the plain
				// shader, then switch back so currentFBO is left unchanged.
				if (commit) {
					Log.d(TAG,"commiting some change");
					swapFBO();
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentFBO.getSourceTextureId());
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFBO.getFrameBufferObjectId());
					FloatBuffer uvcoords = VelneZaModel.getUvCoordinates();
					currentShader = nilEffectShader;
					draw(this.imageWidth, this.imageHeight,uvcoords);
					swapFBO();
					GLES20.glFlush();
					commit = false;
				
				} else {
					Log.d(TAG,"drawing some thing");
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,currentFBO.getFrameBufferObjectId());
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentFBO.getSourceTextureId());
					FloatBuffer uvcoords = VelneZaModel.getUvCoordinates();
					currentShader = growEffectShader;
					draw(this.imageWidth, this.imageHeight,uvcoords);
					// Second pass targets the default framebuffer (0) at window size; the flipped
					// set maps V to 1 - V, so y = -1 samples V = 1 instead of 0.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,currentFBO.getTargetTextureId());
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					uvcoords = VelneZaModel.getUvCoordinatesFlipped();
					currentShader = nilEffectShader;
					draw(this.windowWidth, this.windowHeight,uvcoords);
					GLES20.glFlush();
					setEffect = false;

				}
				// Runs after the draw so the read sees this frame's result.
				if (saveImage) {
					Log.d(TAG,"save image");
					getUpdatedImage(saveImageFileName);
					saveImage = false;
				}
				rendering = false;
			}else{
				Log.d(TAG,"image not loaded");
				return;
			}
		}
		Log.d(TAG,"executing render count:"+renderCount++);

	}

	public void requestSave(String fileName){
		synchronized (this) {
			saveImage = true;
			saveImageFileName = fileName;
			Log.d(TAG,"save image filename "+fileName);
		}
	}

	/**
	 * Note the swap: yRadius becomes the semi-major axis and xRadius the semi-minor; the integer
	 * center is widened to float.
	 */
	public void  setEllipseParams(float distortionFactor, Point centerPoint,float xRadius ,float  yRadius,float radiansOfRotation){
		synchronized (this) {
			setEffect = true;
			this.setSemiMajorAxis(yRadius);
			this.setSemiMinorAxis(xRadius);
			this.setRotationAngle(radiansOfRotation);
			this.setIntensity(distortionFactor);
			this.setCenterX(centerPoint.x);
			this.setCenterY(centerPoint.y);

		}
	}

	/**
	 * Only raises the flag; the copy happens in the next onDrawFrame.
	 */
	void commitEffect() {
		synchronized (this) {
			GLES20.glFlush();
			commit = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		synchronized (this) {
			if (imageToLoad != null) {
				this.windowHeight = height;
				this.windowWidth = width;
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		synchronized (this) {
			if (imageToLoad != null) {
				nilEffectShader = new EffectShader(this);
				growEffectShader = new GrowEffectShader(this);

				Log.d(TAG,"After creating surface");
				effect = !effect;
				// Alignment 1 lets bitmaps whose row byte count is not a multiple of 4 upload
				// without padding.
				GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
				Bitmap bmp = Util.createBitmapFromSourceByScalingDownIfRequired(imageToLoad);
				imageWidth= bmp.getWidth();
				imageHeight= bmp.getHeight();
				Log.d(TAG,"Image width:"+imageWidth+"imageHeight"+imageHeight);
				pixels = ByteBuffer
						.allocateDirect(imageWidth * imageHeight * 4);


				int targetTextureId = Util.createTextureFromImage(bmp);
				Util.checkGlError(TAG,"loading image to be distorted in to bitmap");
				int workingTextureId = Util.createEmptyTexture(imageWidth, imageHeight,pixels);
				Util.checkGlError(TAG,"creating empty textures");
				// Freed only after both textures are created from it.
				bmp.recycle();
				int frameBufferId1 = Util.createFrameBuffer(workingTextureId);
				int frameBufferId2 = Util.createFrameBuffer(targetTextureId);
				// FBO1 pairs the framebuffer built on the working texture with the image texture
				// as the other id; FBO2 reverses both roles.
				FBO1 = new VelneZaFrameBuffer(frameBufferId1, targetTextureId, workingTextureId);
				FBO2 = new VelneZaFrameBuffer(frameBufferId2, workingTextureId, targetTextureId);
				setCurrentFBO(FBO1);
			}
		}
	}

	private void setCurrentFBO(VelneZaFrameBuffer FBO) {
		this.currentFBO = FBO;
	}

	/**
	 * getIndices returns indexCount / 3, the vertex count: 50 columns * 51 steps * 2 vertices =
	 * 5100 drawn as one strip.
	 */
	public  void draw(int width,int height,FloatBuffer uvCoords) {
		clearScreen();
		GLES20.glViewport(0, 0, width,height);
		setUpMVP();
		currentShader.setup(uvCoords, VelneZaModel.getVertices());
		currentShader.updateUniformVariablesFromParent();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,VelneZaModel.getIndices());
	}

	private void clearScreen() {
		GLES20.glClearColor(1f,1f,1f,1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * The grid lies at z = 0, five units from the eye at z = -5, inside the 3 to 7 clip range;
	 * looking toward +z with +y up maps world +x to view -x.
	 */
	private void setUpMVP() {
		// Set the camera position (View matrix)
		float near   = 3.0f;
		float far    = 7.0f;

		Matrix.orthoM(projectionMatrix, 0, -1,1, -1, 1,near,far);
		Matrix.setLookAtM(viewMatrix, 0,0,0,-5,0f,0f,0f,0f,1.0f,0f);
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0,projectionMatrix , 0, mvpMatrix, 0);
	}


	/**
	 * Compares by framebuffer id, so it toggles between exactly FBO1 and FBO2.
	 */
	public void swapFBO(){
		if(currentFBO.getFrameBufferObjectId() == FBO1.getFrameBufferObjectId()){
			setCurrentFBO(FBO2);
		}else{
			setCurrentFBO(FBO1);
		}
	}

	/**
	 * Always reads FBO2's framebuffer, whichever one is current, and writes a quality-100 JPEG;
	 * any failure is only logged.
	 */
	public void getUpdatedImage(String fileName){
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FBO2.getFrameBufferObjectId());
		// copyPixelsFromBuffer leaves the position at the end; each save reads from the start.
		pixels.rewind();
		GLES20.glReadPixels(0, 0, imageWidth, imageHeight,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(pixels);
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos );
			fos.flush();
			fos.close();
			bmp.recycle();
		} catch (Exception e) {
			Log.d(TAG,"error:"+e.getLocalizedMessage());
		}

		// Restores the default framebuffer so the next draw does not land in FBO2.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

	}

}
