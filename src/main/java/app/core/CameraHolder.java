/*
 * Keeps at most one android.hardware.Camera open for the whole process, behind a synchronized
 * singleton. Construction starts a HandlerThread for delayed release messages and caches the
 * CameraInfo of every camera. open and close must strictly alternate: open needs useCount 0 and
 * close needs 1, and anything else throws AssertionError. open reuses the held camera for the same
 * id through reconnect and reapplies its saved parameters, while a different id releases the old
 * camera first.
 */
package app.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

public final class CameraHolder {

	private Camera camera;

	private Camera.Parameters parameters;

	private long releaseTime = 0l;

	public int numberOfCameras;

	public Camera.CameraInfo[] cameraInfos;

	private static CameraHolder instance;

	int useCount = 0;

	private int cameraId = -1;

	private final CameraHandler handler;

	private CameraHolder() {
		HandlerThread handlerThread = new HandlerThread("CameraHolder");
		handlerThread.start();
		this.handler = new CameraHandler(handlerThread.getLooper());
		this.numberOfCameras = Camera.getNumberOfCameras();
		this.cameraInfos = new Camera.CameraInfo[this.numberOfCameras];
		for (int i = 0; i < this.numberOfCameras; i = i + 1) {
			this.cameraInfos[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, this.cameraInfos[i]);
		}
	}

	public final static synchronized CameraHolder getInstance() {
		if (instance == null) {
			instance = new CameraHolder();
		}
		return instance;
	}

	final class CameraHandler extends Handler {

		private CameraHolder holder;

		CameraHandler(final Looper looper) {
			super(looper);
			this.holder = CameraHolder.this;
		}

		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
				case 1: {
					synchronized (this.holder) {
						// The release message acts only when nobody holds the camera at the moment
						// it is delivered.
						if (this.holder.useCount == 0) {
							this.holder.releaseCamera();
						}
					}
					break;
				}
			}
		}
	}

	public final synchronized Camera open(final int cameraId) throws CameraException {
		if (this.useCount != 0) {
			throw new AssertionError();
		}
		// Requesting another id releases the held camera first, since only one is kept.
		if ((this.camera != null) && (this.cameraId != cameraId)) {
			this.camera.release();
			this.camera = null;
			this.cameraId = -1;
		}
		
		if (this.camera == null) {
			try {
				this.camera = Camera.open(cameraId);
				this.cameraId = cameraId;
			} catch (final RuntimeException ex) {
				throw new CameraException(ex);
			}
			// Parameters saved on a fresh open are reapplied after each later reconnect.
			this.parameters = this.camera.getParameters();
		} else {
			try {
				this.camera.reconnect();
			} catch (final IOException ex) {
				throw new CameraException(ex);
			}
			this.camera.setParameters(this.parameters);
		}
		this.useCount++;
		// Cancels any pending release message, so a delayed release cannot close the camera just
		// handed out.
		this.handler.removeMessages(1);
		this.releaseTime = 0l;
		return this.camera;
	}

	public final synchronized void close() {
		if (this.useCount != 1) {
			throw new AssertionError();
		}
		this.useCount--;
		this.camera.stopPreview();
		this.releaseCamera();
	}

	final synchronized void releaseCamera() {
		if (this.useCount != 0) {
			throw new AssertionError();
		}
		if (this.camera == null) {
			throw new AssertionError();
		}
		long now = System.currentTimeMillis();
		if (now < 0l) {
			this.handler.sendEmptyMessageDelayed(1, 0l - now);
		} else {
			this.camera.release();
			this.camera = null;
			this.cameraId = -1;
		}
	}
}
