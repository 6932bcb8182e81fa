/*
 * Process-wide singleton that shares one android.hardware.Camera among callers. openCamera either
 * opens the requested id, first closing a camera with a different id, or reconnects to the camera
 * already open and restores the parameters saved at open. Each successful open increments
 * refCount. release decrements it, stops preview and frees the device, or defers that through a
 * message to a background HandlerThread while releaseTime is still in the future. Public state
 * changes are synchronized on the holder, and the handler takes the same lock before acting.
 */
package cn.com.prinofen.mvclip.record;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public final class CameraHolder {
    private static CameraHolder instance;
    private final Handler handler;
    private int refCount = 0;
    private int cameraCount;

    private Camera.CameraInfo[] cameraInfos;

    private Camera camera;
    private Camera.Parameters parameters;

    private int openCameraId = -1;
    private int backCameraId = -1;
    private int frontCameraId = -1;
    private long releaseTime = 0;

    /**
     * Scans every camera once and keeps the first back-facing and first front-facing ids; for
     * cameras [back, front, back] that gives back 0 and front 1, and a missing direction stays -1.
     */
    private CameraHolder() {
        HandlerThread thread = new HandlerThread("CameraHolder");
        thread.start();
        handler = new CameraHandler(thread.getLooper());

        cameraCount = Camera.getNumberOfCameras();
        cameraInfos = new Camera.CameraInfo[cameraCount];

        for (int i = 0; i < cameraCount; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
            if (backCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
            if (frontCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build only one holder and one
     * HandlerThread.
     */
    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public final int getNumberOfCameras() {
        return cameraCount;
    }

    public final synchronized Camera openCamera(int cameraId) throws CameraOpenException {
        // Only one Camera is held, so asking for a different id releases the current device before
        // opening the new one.
        if (camera != null && openCameraId != cameraId) {
            camera.release();
            camera = null;
            openCameraId = -1;
        }
        if (camera == null) {
            try {
                Log.v("CameraHolder", "open camera " + cameraId);
                camera = Camera.open(cameraId);
                openCameraId = cameraId;
                // Parameters are captured here so a later reconnect to the same id can restore
                // them.
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                // All fields are cleared before wrapping the error, so the next call starts again
                // with a fresh open.
                Log.e("CameraHolder", "fail to connect Camera", e);
                openCameraId = -1;
                parameters = null;
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                throw new CameraOpenException(e);
            }
        } else {
            try {
                // The same id is already open, so the holder reattaches to it and reapplies the
                // saved parameters instead of opening a second instance.
                camera.reconnect();
                camera.setParameters(parameters);
            } catch (IOException e) {
                Log.e("CameraHolder", "reconnect failed.");
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                throw new CameraOpenException(e);
            } catch (RuntimeException e) {
                Log.e("CameraHolder", "reconnect failed.");
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                throw new CameraOpenException(e);
            }
        }
        // Only successful opens reach this point. Dropping message 1 cancels any pending delayed
        // release, so the camera just handed out is not freed behind the caller.
        refCount++;
        // cancel any pending delayed release
        handler.removeMessages(1);
        releaseTime = 0;
        return camera;
    }

    public final int getBackCameraId() {
        return backCameraId;
    }

    public final int getFrontCameraId() {
        return frontCameraId;
    }

    /**
     * Must follow a successful openCamera, because camera is dereferenced directly.
     */
    public final synchronized void release() {
        refCount--;
        camera.stopPreview();
        releaseIfIdle();
    }

    // releases the camera now, or schedules a retry if releaseTime has not yet passed
    private synchronized void releaseIfIdle() {
        long t = System.currentTimeMillis();
        // Example: with releaseTime 500 ms ahead, message 1 is sent after 500 ms and the handler
        // checks again.
        if (t < releaseTime) {
            handler.sendEmptyMessageDelayed(1, releaseTime - t);
        } else {
            camera.release();
            camera = null;
            parameters = null;
            openCameraId = -1;
        }
    }

    private final class CameraHandler
            extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            synchronized (CameraHolder.this) {
                // The handler frees the camera only when no caller holds it (refCount 0) and the
                // message is the delayed-release code 1.
                if ((refCount == 0) && (msg.what == 1)) {
                    releaseIfIdle();
                }
            }
        }
    }
}
