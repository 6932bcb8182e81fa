/*
 * Exposes one yes-or-no cancellation flag through isCancelled.
 */
package cn.com.prinofen.mvclip.common;

public interface Cancellable {
    boolean isCancelled();
}
