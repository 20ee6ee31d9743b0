package com.velneza;

import android.opengl.GLES20;

/**
 * The bulge: inside the renderer's ellipse the picture swells out from the centre by the
 * intensity, fading to nothing at the rim; outside it is unchanged. A negative intensity shrinks.
 * The vertex shader moves the grid in image pixels (the texture's v grows with the image's y); the
 * fragment shader samples.
 */
public class GrowEffectShader extends EffectShader
{
	private int center;
	private int imageSize;
	private int axes;
	private int rotation;
	private int intensity;

	public GrowEffectShader(VelneZaRenderer parentRenderer)
	{
		super(parentRenderer);
	}

	@Override
	public void initProgramSources()
	{
		super.initProgramSources();
		vertexSource =
				"precision highp float;\n"
				+ "uniform mat4 uMVPMatrix;\n"
				// ellipse centre and the image size, in image pixels
				+ "uniform vec2 center;\n"
				+ "uniform vec2 imageSize;\n"
				// semi-major and semi-minor axis in pixels; the semi-major lies along rotation
				+ "uniform vec2 axes;\n"
				+ "uniform float rotation;\n"
				+ "uniform float intensity;\n"
				+ "attribute vec4 position;\n"
				+ "attribute vec2 textureCoordinate;\n"
				+ "varying vec2 varyingTextureCoordinate;\n"
				+ "void main() {\n"
				+ "  vec2 pixel = (position.xy + 1.0) * 0.5 * imageSize;\n"
				+ "  vec2 fromCenter = pixel - center;\n"
				+ "  vec2 major = vec2(cos(rotation), sin(rotation));\n"
				+ "  vec2 minor = vec2(-major.y, major.x);\n"
				// 0 at the centre, 1 on the rim
				+ "  float r = length(vec2(dot(fromCenter, major) / axes.x, dot(fromCenter, minor) / axes.y));\n"
				+ "  if (r < 1.0) {\n"
				+ "    pixel = center + fromCenter * (1.0 + intensity * (1.0 - r) * (1.0 - r));\n"
				+ "  }\n"
				+ "  gl_Position = uMVPMatrix * vec4(pixel / imageSize * 2.0 - 1.0, position.z, position.w);\n"
				+ "  varyingTextureCoordinate = textureCoordinate;\n"
				+ "}";
	}

	@Override
	protected void setUniformVariableHandles() throws RuntimeException
	{
		super.setUniformVariableHandles();
		center = getUniformLocation("center");
		imageSize = getUniformLocation("imageSize");
		axes = getUniformLocation("axes");
		rotation = getUniformLocation("rotation");
		intensity = getUniformLocation("intensity");
	}

	@Override
	public void updateUniformVariablesFromParent()
	{
		super.updateUniformVariablesFromParent();
		GLES20.glUniform2f(center, parentRenderer.getCenterX(), parentRenderer.getCenterY());
		GLES20.glUniform2f(imageSize, parentRenderer.getImageWidth(), parentRenderer.getImageHeight());
		GLES20.glUniform2f(axes, parentRenderer.getSemiMajorAxis(), parentRenderer.getSemiMinorAxis());
		GLES20.glUniform1f(rotation, parentRenderer.getRotationAngle());
		GLES20.glUniform1f(intensity, parentRenderer.getIntensity());
	}
}
