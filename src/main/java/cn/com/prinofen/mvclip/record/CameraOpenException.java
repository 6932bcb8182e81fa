/*
 * Checked exception wrapping failures CameraHolder hits while opening or reconnecting.
 */
package cn.com.prinofen.mvclip.record;

/**
 * 相机开启异常
 */

public final class CameraOpenException extends Exception {
    public CameraOpenException(Throwable throwable) {
        super(throwable);
    }
}
