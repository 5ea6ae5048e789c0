/*
 * Singleton that holds rendering state for the native paint call. renderFrame paints with the
 * stored surface width and height, and only while rendering is enabled. The size is set and read
 * under the instance lock, so paint always receives a width and height from the same
 * setSurfaceSize call.
 */
package com.sohu.player;

public class ValsaRoRender {
	
	/**
	 * Render sub-type codes, numbered 0 to 3.
	 */
	public static final int SOHUVIDEORENDER_SUB_TYPE_NOMAL_YUV   = 0;
	public static final int SOHUVIDEORENDER_SUB_TYPE_SHARPEN_YUV = 1;
	public static final int SOHUVIDEORENDER_SUB_TYPE_NOMAL_RGB   = 2;
	public static final int SOHUVIDEORENDER_SUB_TYPE_SHARPEN_RGB = 3;
	
	public interface RenderCallback {
		void requestRender();
	}
	
	private static class SingletonContainer {
		private static ValsaRoRender instance = new ValsaRoRender();
	}

	public static ValsaRoRender getInstance() {
		return SingletonContainer.instance;
	}

	private ValsaRoRender() {}

	//JAVA_CALLBACK
	private RenderCallback cb;

	private int surfaceWidth  = 0;
	private int surfaceHeight = 0;
	/**
	 * Marked volatile because setEnableRender writes it without taking the lock that renderFrame
	 * holds while reading it.
	 */
	private volatile boolean enableRender = false;
	
	static native boolean paint(int immersionMode, int videoMode);
	
	void renderFrame() {
		synchronized (this) {
		    if (enableRender) {
		    	paint(surfaceWidth, surfaceHeight);
		    }
		}
	}
	
	void setSurfaceSize(int width, int height) {
		synchronized (this) {
		    surfaceWidth  = width ;
		    surfaceHeight = height;
		}
	}
	
	void setRenderCallback(RenderCallback cb) {
		this.cb = cb;
	}

	void setEnableRender(boolean enable) {
		enableRender = enable;
	}
}
