/*
 * Supplies a bitmap that ExtraAwareDecoder returns when one is passed as the download extra.
 */
package cn.com.prinofen.mvclip.image;

import android.graphics.Bitmap;

public interface BitmapProvider {

    Bitmap getBitmap();
}
