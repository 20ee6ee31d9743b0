package com.velneza;

/**
 * A frame buffer object with the texture it reads from (source) and the texture attached to it as
 * its render target (target).
 */
public class VelneZaFrameBuffer {

	private final int frameBufferObjectId;
	private final int sourceTextureId;
	private final int targetTextureId;

	public VelneZaFrameBuffer(int frameBufferId, int sourceTextureId, int targetTextureId) {
		this.frameBufferObjectId = frameBufferId;
		this.sourceTextureId = sourceTextureId;
		this.targetTextureId = targetTextureId;
	}

	public int getFrameBufferObjectId() {
		return frameBufferObjectId;
	}

	public int getSourceTextureId() {
		return sourceTextureId;
	}

	public int getTargetTextureId() {
		return targetTextureId;
	}
}
