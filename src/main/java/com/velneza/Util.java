package com.velneza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;

public class Util {

	private static final float MAX_MEGA_PIXEL_VALUE=3.0f;
	private static final float MIN_MEGA_PIXEL_VALUE=1.5f;
	private static final float ONE_MEGA_PIXEL=1024.0f*1024.0f;

	
	/*
	 * Takes a texture and creates a frame buffer which can be
	 * used as a render target. 
	 */
	public static int createFrameBuffer(int sourceTextureName) 
	{
		// frame buffer is a rendering target object.
		// 1 is the number of frame buffers to generate. The frameBuffer variable is then the
		// name of the frame buffer that was just created.
		int[] frameBuffer=new int[1];            
		// The framebuffer must be bound before the attach below, since glFramebufferTexture2D acts
		// on the bound framebuffer.
		GLES20.glGenFramebuffers(1,frameBuffer, 0);
		//bind the newly created frame buffer to a valid render target in order to consider it
		// complete in glCheckFrameBufferStatus
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);

		// Attach the given texture to the newly created FrameBuffer.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, sourceTextureName, 0);
         
		int frameBufferCreationResult=GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

		// An incomplete framebuffer is only logged; its name is still returned.
		if(frameBufferCreationResult!=GLES20.GL_FRAMEBUFFER_COMPLETE)
		{
			Log.d("OnDraw","failed to make complete framebuffer object "+frameBufferCreationResult);
		}
		
		//We need to unbind this so it isn't the current framebuffer object.
		// otherwise the framebuffer object can continue to be drawn to unexpectedly for example
		// by later glClear calls.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return frameBuffer[0];		
	}

	/*
	 * Generate an int for referencing the texture and load pixel data from the bitmap.
	 */
	public static int createTextureFromImage(Bitmap bitmap) 
	{
		// -1 is returned for a null bitmap, and the unbind below runs either way.
		int texture = -1;
		if (bitmap != null){ 
			texture=genTexture();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			setDefaultTextureParams();
		}   

		// reset this so an error is generated when some sort of unintended reference to texture can be found.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		return texture;
	}

	/*
	 * Create a bitmap from the source file and also scale it down to a sensible (though perhaps hardcoded)
	 * size so that we free up some memory.
	 */
	public static Bitmap createBitmapFromSourceByScalingDownIfRequired(String imagePath)
	{
		 BitmapFactory.Options options=setScaleDownIfRequired(imagePath);
		  // The first decode only read bounds. This one allocates pixels with the chosen
		  // inSampleSize, and decodeFile returns null if the file cannot be decoded.
		  options.inJustDecodeBounds = false;
		  return BitmapFactory.decodeFile(imagePath, options);
	}
	
	/*
	 * Create a new texture and load the given RGBA pixel data into it.
	 */
	public static int createEmptyTexture(int width, int height, ByteBuffer processedPixelBufferRGBA_FF)
	{
		  int texture = genTexture();
	      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	      // The buffer must hold width*height*4 bytes. A null buffer allocates storage without
	      // contents.
	      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,width ,
	              height , 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, processedPixelBufferRGBA_FF);
	      setDefaultTextureParams();
	      // reset this so an error is generated when some sort of unintended reference to texture can be found.
	      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	      return texture;
	}
	
	/**
	 * Acts on the texture bound at call time, so call it after glBindTexture. Without mipmaps the
	 * min filter must not use them, and ES 2.0 needs clamp-to-edge for non-power-of-two sizes.
	 */
	public static void setDefaultTextureParams()
	{
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
 		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
 
	}
	
	// create a new texture name and return it.
	public static int genTexture()
	{
		int [] textures=new int[1];
	    GLES20.glGenTextures(1,textures, 0 );
	    return textures[0];
	}
	
	public static void checkGlError(String TAG, String op) {
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e(TAG, op + ": glError " + error);
	        // Throws on the first error read, so only that one is logged.
	        throw new RuntimeException(op + ": glError " + error);
	    }
	}
	
	  /*
	   * Set the option parameters for a new Bitmap to be constructed from the specified file path
	   * imagePath. The sample size is chosen from the image's pixel count.
	   */
	public static BitmapFactory.Options setScaleDownIfRequired(String imagePath)
	{
	  BitmapFactory.Options options=createDefaultBitmapOptions();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(imagePath, options);
	  // For example, 4000x3000 is 12,000,000/1,048,576 ≈ 11.4 megapixels, so inSampleSize 4
	  // decodes it at 1000x750. 2048x1536 is exactly 3.0 and gets 2. Sizes of 1.5 or less keep the
	  // default of 1.
	  float size=(options.outHeight*options.outWidth)/(ONE_MEGA_PIXEL);
	  Log.d("velneza", "Size is "+size);
	  // arbitrarily set to 3 megapixels, 
	  if(size>MAX_MEGA_PIXEL_VALUE)
	  {
		  options.inSampleSize=4;
	  }
	  else if(size>MIN_MEGA_PIXEL_VALUE)
	  {
		  options.inSampleSize=2;
	  }
	  return options;
	}
	
	public static BitmapFactory.Options createDefaultBitmapOptions()
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		// 16 KB scratch buffer used by the decoder.
		options.inTempStorage = new byte[16 * 1024];
		options.inDither=false; 
        options.inPurgeable=true;
        options.inInputShareable=true;
        return options;
	}
}
