/*
 * Sets up a shader pair that pulls mesh vertices near the line from a start point to an end point
 * along that line, smearing the drawn texture; the fragment shader only samples the texture.
 * setAttributeHandles and setUniformVariableHandles look up GL locations in the inherited program
 * and store them in the int fields. The setters and updateUniformVariablesFromParent then feed
 * data through those locations, so the lookups must run first. Any missing location throws a
 * RuntimeException instead of leaving -1 in place.
 */
package com.velneza;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class SmearEffectShader extends EffectShader
{
	private final static int VERTEX_DIMENSIONS=3;
	private final static int FLOAT_SIZE_BYTES=4;
	private final static int TEXTURE_DIMENSIONS=2;
	
	/**
	 * Attribute locations, filled by setAttributeHandles.
	 */
	private int position;
	private int texture;
	private int mvpMatrix;
	/**
	 * Uniform locations, filled by setUniformVariableHandles.
	 */
	private int startPoint;
	private int endPoint;
	private int radius;
	
	
 public SmearEffectShader(VelneZaRenderer parentRenderer)
 {
	 super(parentRenderer);
 }
	
	
	

	@Override
	public void setVertexAttributes(FloatBuffer vertices) {
		// FLOAT_SIZE_BYTES*VERTEX_DIMENSIONS is the byte offset between vertices. Since there aren't any other attributes this
		// is just 3 times the size of a float (for the x,y,z coordinate values).
		GLES20.glVertexAttribPointer(position, VERTEX_DIMENSIONS, GLES20.GL_FLOAT, false, FLOAT_SIZE_BYTES * VERTEX_DIMENSIONS,  vertices);
		// checkGlError throws on any pending GL error, so a failed pointer setup stops before the
		// array is enabled.
		Util.checkGlError(getTAG(), "glVertexAttribPointer position");          
		GLES20.glEnableVertexAttribArray(position);


	}

	@Override
	public void setTextureAttributes(FloatBuffer vertices) {
		// The stride is 4*2 = 8 bytes, so the buffer must hold tightly packed (s,t) pairs with
		// nothing between them.
		GLES20.glVertexAttribPointer(texture, TEXTURE_DIMENSIONS, GLES20.GL_FLOAT, false, FLOAT_SIZE_BYTES*TEXTURE_DIMENSIONS,  vertices);
		Util.checkGlError(getTAG(), "glVertexAttribPointer texture");           
		GLES20.glEnableVertexAttribArray(texture);                                               
	}

	/**
	 * Returns the uniform location of uMVPMatrix, not the matrix values.
	 */
	@Override
	public int getMvpMatrix() {
		return mvpMatrix;
	}

	/**
	 * glUniformMatrix4fv writes to the program currently in use, so this program must be active
	 * when this is called.
	 */
	public void setMvpMatrix(float[] mvpMatrix) {
		GLES20.glUniformMatrix4fv(this.mvpMatrix, 1, false, mvpMatrix, 0);
        
	}

	/**
	 * Used as the log tag for the GL error checks in this class.
	 */
	public String getTAG() {
		return "GrowEffectShader";
	}

	public String getVertexsource() {
		return vertexSource;
	}

	public String getFragmentsource() {
		return fragmentSource;
	}
	
	
	
	
	@Override
	public void initProgramSources()
	{
		
		// The start and end uniforms arrive in the range 0..2 and have 1.0 subtracted, moving them
		// into clip space -1..1. Each vertex is then put in polar form about the start point and
		// rotated by smearAngle. The check compares the rotated coordinates with radius and
		// smearDistance. Vertices that pass get a new angle shifted by a sine term, are rotated
		// back and re-offset, and all others keep their position.
		vertexSource=
				"precision highp float;\n"
				
				+" uniform vec2 startPoint; \n"
				
				+" uniform vec2 endPoint; \n"
				
				

				// model, view, projection matrix.
				+ " uniform mat4 uMVPMatrix;\n"
				
				+" uniform float radius; \n"
				
				// this will be passed unchanged to the fragment shader to allow the texture2D
				// function to do the sampling using the texture size and the parameters for
				// how the texture is wrapped at edges.
				+" varying vec2 varyingTextureCoordinate; \n"
				
				+" attribute vec4 position; \n"

				// texture coordinates carry through from the vertex to the fragment shader.
				+" attribute vec2 textureCoordinate; \n"
										
				// begin main function
				+" void main(void) \n"
				+" { \n"
				
 				+"   vec2 startPointTranslatedToOrigin=vec2(startPoint.x-1.0,startPoint.y-1.0); \n"
				+"   vec2 endPointTranslatedToOrigin=vec2(endPoint.x-1.0,endPoint.y-1.0); \n"
				+"   vec2 radialVectorFromStartPoint = position.xy - startPointTranslatedToOrigin; \n" 
				+"   float r=length(radialVectorFromStartPoint); \n"
				+"   float theta=atan(radialVectorFromStartPoint.y, radialVectorFromStartPoint.x); \n"
				+"   vec2 vectorFromStartPointToEndPoint = endPointTranslatedToOrigin-startPointTranslatedToOrigin; \n"
				+"   float smearDistance = length(vectorFromStartPointToEndPoint); \n"
				+"   float smearAngle=3.14-atan(vectorFromStartPointToEndPoint.y,vectorFromStartPointToEndPoint.x);\n"
				+"   float translatedTheta=theta+smearAngle; \n"
				+"   float translatedX=r*cos(translatedTheta);\n"
				+"   float translatedY=r*sin(translatedTheta);\n"
				+"   if(abs(translatedY)<radius && abs(translatedX) < smearDistance && abs(translatedY)< (radius-translatedX) ) \n"
				+"   { \n"
				+"       float newTheta=atan(translatedY,(translatedX)-sin(0.2*(radius-abs(translatedY))*abs(smearDistance-(translatedX)))); \n"
				+"       float rn; \n"
				+"       rn=translatedY/sin(newTheta); \n"
				+"       vec2 resultPoint=vec2((rn*cos(newTheta-smearAngle))+startPointTranslatedToOrigin.x,rn*sin(newTheta-smearAngle)+startPointTranslatedToOrigin.y); \n"
				+"     gl_Position = vec4(resultPoint,position.z,position.w); \n"
				+"   } \n"
				+"   else{ \n"
				+"     gl_Position = position; \n"
				+"   } \n"
				+"   gl_Position = uMVPMatrix * gl_Position;\n"
				+"      varyingTextureCoordinate=textureCoordinate;\n"
				+" }";
		// NOTE: the varying variable names in the fragment shader must match the varying variable names in the vertex shader.
		fragmentSource=
				// this header seems to be required for all fragment shaders.
				"precision highp float;\n"
				+"varying vec2 varyingTextureCoordinate;\n"
				+"uniform sampler2D texture;\n"
				+"void main() {\n"
				+"gl_FragColor = texture2D(texture, varyingTextureCoordinate);\n"
				+ " }";
		
	}



	@Override
	public int getProgram() {
		return program;
	}
	
	
	@Override
	protected void setUniformVariableHandles() throws RuntimeException
	{
		// glGetUniformLocation returns -1 for a name that is not an active uniform, for example
		// one the shader compiler dropped as unused. Each of the four lookups in this method
		// throws in that case.
		mvpMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");        
		Util.checkGlError(getTAG(), "glGetUniformLocation uMVPMatrix");
		if (mvpMatrix == -1) {
			throw new RuntimeException("Could not get attrib location for uMVPMatrix");
		}
		startPoint=GLES20.glGetUniformLocation(program,"startPoint");
		Log.d("startPoint",""+startPoint);
		Util.checkGlError(getTAG(), "glGetUniformLocation startPoint");
		if (startPoint == -1) {
			throw new RuntimeException("Could not get attrib location for startPoint");
		}
		
		endPoint=GLES20.glGetUniformLocation(program,"endPoint");
		Log.d("endPoint",""+endPoint);
		Util.checkGlError(getTAG(), "glGetUniformLocation endPoint");
		if (endPoint == -1) {
			throw new RuntimeException("Could not get attrib location for endPoint");
		}		
		radius=GLES20.glGetUniformLocation(program,"radius");
		Log.d("radius",""+radius);
		Util.checkGlError(getTAG(), "glGetUniformLocation radius");
		if (radius == -1) {
			throw new RuntimeException("Could not get attrib location for radius");
		}

	}

	@Override
	protected void setAttributeHandles()throws RuntimeException
	{
		// handle for the "position" parameter.
		position = GLES20.glGetAttribLocation(program, "position");        
		Util.checkGlError(getTAG(), "glGetAttribLocation position");
		if (position == -1) {
			throw new RuntimeException("Could not get attrib location for position");
		}
		// handle for the "textureCoordinate" parameter.
		texture = GLES20.glGetAttribLocation(program, "textureCoordinate");        
		Util.checkGlError(getTAG(), "glGetAttribLocation textureCoordinate");
		if (texture == -1) {
			throw new RuntimeException("Could not get attrib location for textureCoordinate");
		}
		
	
	}
	
	@Override
	public void updateUniformVariablesFromParent()
	{
		// Pixel coordinates are scaled to 0..2 by dividing by the window size. For example, a
		// start point of (360,640) in a 720x1280 window gives (1.0,1.0), which the shader moves to
		// the clip-space origin.
		GLES20.glUniform2f(startPoint,parentRenderer.getStartPointX()*2.0f/(parentRenderer.getWindowWidth()),parentRenderer.getStartPointY()*2.0f/(parentRenderer.getWindowHeight()));
		GLES20.glUniform2f(endPoint,parentRenderer.getEndPointX()*2.0f/(parentRenderer.getWindowWidth()),parentRenderer.getEndPointY()*2.0f/(parentRenderer.getWindowHeight()));
		// The radius is fixed at 0.2 in clip-space units, which is a tenth of the full -1..1
		// width.
		GLES20.glUniform1f(radius,0.2f);
		// The parent's MVP matrix is uploaded on every update, so later changes to the renderer's
		// matrix reach the shader on the next update.
		GLES20.glUniformMatrix4fv(mvpMatrix, 1, false, parentRenderer.getMvpMatrix(), 0);
		
	}

}
