/*
 * Receives the registry, command, component offset, new status and extra object.
 */
package cn.com.prinofen.mvclip.common;

public interface StatusObserver {
    void onStatusChanged(ObserverRegistry registry, int command, byte component, byte status, Object extra);
}
