/*
 * Compiles a vertex and fragment shader into one GL program. For each draw, the caller binds the
 * program and its two attributes with setup, then loads the uniforms from the renderer. The
 * constructor calls overridable methods, so a subclass's overrides run before the subclass's own
 * field initialisers. A subclass field given an initialiser would be reset after its override set
 * the field. Call setup before updateUniformVariablesFromParent, because glUniform calls apply to
 * the program in use.
 */
package com.velneza;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * The plain pass: draws the texture unchanged through the MVP matrix. The constructor asks for the
 * sources, builds the program and then asks for the handles, so a subclass sets its own through
 * its overrides.
 */
public class EffectShader
{
	private static final String TAG = "EffectShader";
	/**
	 * Strides are floats per vertex times this: 12 bytes for packed xyz positions and 8 for packed
	 * uv coordinates.
	 */
	private final static int FLOAT_SIZE_BYTES = 4;
	private final static int VERTEX_DIMENSIONS = 3;
	private final static int TEXTURE_DIMENSIONS = 2;

	protected VelneZaRenderer parentRenderer;
	protected String vertexSource;
	protected String fragmentSource;
	/**
	 * The linked program handle. Subclasses look their own uniforms up in it.
	 */
	protected int program;

	/**
	 * Locations that are valid only for program.
	 */
	private int position;
	private int texture;
	private int mvpMatrix;

	public EffectShader(VelneZaRenderer parentRenderer)
	{
		this.parentRenderer = parentRenderer;
		// Must run before createProgram, which compiles whatever vertexSource and fragmentSource
		// hold at that moment.
		initProgramSources();
		program = createProgram();
		setAttributeHandles();
		setUniformVariableHandles();
	}

	public void initProgramSources()
	{
		vertexSource =
				"uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 position;\n"
				+ "attribute vec2 textureCoordinate;\n"
				+ "varying vec2 varyingTextureCoordinate;\n"
				+ "void main() {\n"
				+ "  gl_Position = uMVPMatrix * position;\n"
				+ "  varyingTextureCoordinate = textureCoordinate;\n"
				+ "}";
		fragmentSource =
				"precision highp float;\n"
				+ "varying vec2 varyingTextureCoordinate;\n"
				+ "uniform sampler2D texture;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(texture, varyingTextureCoordinate);\n"
				+ "}";
	}

	/**
	 * Compiles one stage. On failure it deletes the shader and throws with its info log, so the
	 * constructor fails before linking.
	 */
	private int loadShader(int shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			Log.e(TAG, "Could not compile shader " + shaderType + ": " + log);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + shaderType + ": " + log);
		}
		return shader;
	}

	private int createProgram()
	{
		// Both stages compile before a program object is created, so a compile error leaves no
		// program behind.
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int newProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(newProgram, vertexShader);
		Util.checkGlError(TAG, "glAttachShader vertex");
		GLES20.glAttachShader(newProgram, fragmentShader);
		Util.checkGlError(TAG, "glAttachShader fragment");
		GLES20.glLinkProgram(newProgram);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(newProgram, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(newProgram);
			Log.e(TAG, "Could not link program: " + log);
			GLES20.glDeleteProgram(newProgram);
			throw new RuntimeException("Could not link program: " + log);
		}
		return newProgram;
	}

	protected void setAttributeHandles() throws RuntimeException
	{
		position = GLES20.glGetAttribLocation(program, "position");
		Util.checkGlError(TAG, "glGetAttribLocation position");
		// -1 means the name is not an active attribute, which includes one that is declared but
		// never read by the shader.
		if (position == -1) {
			throw new RuntimeException("Could not get attrib location for position");
		}
		texture = GLES20.glGetAttribLocation(program, "textureCoordinate");
		Util.checkGlError(TAG, "glGetAttribLocation textureCoordinate");
		if (texture == -1) {
			throw new RuntimeException("Could not get attrib location for textureCoordinate");
		}
	}

	protected void setUniformVariableHandles() throws RuntimeException
	{
		mvpMatrix = getUniformLocation("uMVPMatrix");
	}

	/** The uniform's handle in the program; throws when the program has no such uniform in use. */
	protected int getUniformLocation(String name)
	{
		int location = GLES20.glGetUniformLocation(program, name);
		Util.checkGlError(TAG, "glGetUniformLocation " + name);
		// Unused uniforms are not active and also give -1, so every uniform a subclass looks up
		// must really be read in its source.
		if (location == -1) {
			throw new RuntimeException("Could not get attrib location for " + name);
		}
		return location;
	}

	/** Uses the program and hands it the grid and its texture coordinates. */
	public void setup(FloatBuffer uvCoords, FloatBuffer vertices)
	{
		// The attribute pointers set next and any later uniform calls act on the current program,
		// so this comes first.
		GLES20.glUseProgram(program);
		Util.checkGlError(TAG, "glUseProgram");
		setVertexAttributes(vertices);
		setTextureAttributes(uvCoords);
	}

	public void setVertexAttributes(FloatBuffer vertices)
	{
		// The buffer is client-side, so GL reads it directly from the FloatBuffer, with three
		// floats per vertex.
		GLES20.glVertexAttribPointer(position, VERTEX_DIMENSIONS, GLES20.GL_FLOAT, false,
				FLOAT_SIZE_BYTES * VERTEX_DIMENSIONS, vertices);
		Util.checkGlError(TAG, "glVertexAttribPointer position");
		GLES20.glEnableVertexAttribArray(position);
	}

	public void setTextureAttributes(FloatBuffer uvCoords)
	{
		GLES20.glVertexAttribPointer(texture, TEXTURE_DIMENSIONS, GLES20.GL_FLOAT, false,
				FLOAT_SIZE_BYTES * TEXTURE_DIMENSIONS, uvCoords);
		Util.checkGlError(TAG, "glVertexAttribPointer texture");
		GLES20.glEnableVertexAttribArray(texture);
	}

	public int getMvpMatrix()
	{
		return mvpMatrix;
	}

	public int getProgram()
	{
		return program;
	}

	public void updateUniformVariablesFromParent()
	{
		// One matrix, not transposed. It is read from offset 0 of the renderer's array in GL's
		// column-major order.
		GLES20.glUniformMatrix4fv(mvpMatrix, 1, false, parentRenderer.getMvpMatrix(), 0);
	}
}
