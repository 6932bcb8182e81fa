/*
 * Sets up the shared Universal Image Loader once and shows images in ImageViews with placeholder
 * drawables. The first getInstance call builds the option presets and a loader configuration whose
 * decoder turns content URIs into video thumbnails and can take bitmaps from a BitmapProvider. The
 * presets live in static fields, and the static helpers use the loader stored by the constructor,
 * so getInstance must run before any of them. The display calls show only the failure drawable
 * while external storage is not mounted.
 */
package cn.com.prinofen.mvclip.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;

public final class ImageLoaderHelper {
    private Context context;

    private static DisplayImageOptions defaultOptions;

    private static DisplayImageOptions thumbOptions;
    private static DisplayImageOptions diskThumbOptions;
    /**
     * Edge cap in pixels shared by both thumbnail preprocessors.
     */
    private static int maxThumbSize = 100;

    private static DisplayImageOptions noCacheOptions;

    private static ImageLoader imageLoader;

    private static File cacheDir;

    private static ImageLoaderHelper instance;

    /**
     * The first caller's context is kept for good, and contexts passed later are ignored.
     */
    public static ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context);
        }
        
        return instance;
    }
    
    private ImageLoaderHelper(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Runs only while the shared loader is not yet initialized; if other code initialized it
        // first, the option fields here stay null.
        if (!imageLoader.isInited()) {

            cacheDir = new File(AppContext.getInstance().getImgCacheDir());

            // Base preset: memory and disk caching, EXIF orientation applied, and RGB_565 decoding
            // at two bytes per pixel with no alpha.
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .build();

            thumbOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                    .cacheOnDisk(false)
                    .preProcessor(new BitmapProcessor() {

                        @Override
                        public final Bitmap process(Bitmap bmp) {
                            // A bitmap with an edge over the cap is center-cropped to a square
                            // whose side is the smaller capped edge. For example, 400x300 gives
                            // min(100, 100), so 100x100; 80x300 gives min(80, 100), so 80x80; and
                            // 50x60 passes through unchanged.
                            if (bmp != null && (bmp.getWidth() > maxThumbSize || bmp.getHeight() > maxThumbSize)) {
                                int min = Math.min(bmp.getWidth() > maxThumbSize ? maxThumbSize : bmp.getWidth(), bmp.getHeight() > maxThumbSize ? maxThumbSize : bmp.getHeight());
                                bmp = ThumbnailUtils.extractThumbnail(bmp, min, min);
                            }
                            return bmp;
                        }
                    })
                    .build();

            // Same crop as thumbOptions, but the result is also cached on disk.
            diskThumbOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                    .cacheOnDisk(true)
                    .preProcessor(new BitmapProcessor() {

                        @Override
                        public final Bitmap process(Bitmap bmp) {
                            if (bmp != null && (bmp.getWidth() > maxThumbSize || bmp.getHeight() > maxThumbSize)) {
                                int min = Math.min(bmp.getWidth() > maxThumbSize ? maxThumbSize : bmp.getWidth(), bmp.getHeight() > maxThumbSize ? maxThumbSize : bmp.getHeight());
                                bmp = ThumbnailUtils.extractThumbnail(bmp, min, min);
                            }
                            return bmp;
                        }
                    })
                    .build();

            // Memory-only copy of the base preset with no preprocessing.
            noCacheOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                    .cacheOnDisk(false)
                    .build();

            ExtraAwareDecoder decoder = new ExtraAwareDecoder();
            // Three loader threads; LIFO order runs the most recently queued requests first, and
            // disk files older than 604800 seconds count as expired.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .imageDecoder(decoder)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCache(new LimitedAgeDiscCache(cacheDir, 604800L)) // 7 days
                    .build();
            imageLoader.init(config);
        }
    }

    public final class ExtraAwareDecoder extends BaseImageDecoder {

        public ExtraAwareDecoder() {
            // Passing true enables the base decoder's logging.
            super(true);
        }

        @Override
        public final Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
            // An empty key goes straight to the base decoder.
            if (!TextUtils.isEmpty(decodingInfo.getImageKey())) {
                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(decodingInfo.getImageKey());
                if (scheme == ImageDownloader.Scheme.CONTENT) {
                	 Bitmap thumb = loadVideoThumbnail(ImageDownloader.Scheme.CONTENT.crop(decodingInfo.getOriginalImageUri()));
                	 return thumb;
                } else if (scheme == ImageDownloader.Scheme.UNKNOWN && decodingInfo.getExtraForDownloader() instanceof BitmapProvider) {
                    BitmapProvider bitmapProvider = (BitmapProvider) decodingInfo.getExtraForDownloader();
                    String key = decodingInfo.getImageKey();
                    return bitmapProvider.getBitmap();
                }
            }
            return super.decode(decodingInfo);
        }
    }

    /**
     * Removes every memory entry stored for this URI, whatever size it was decoded at.
     */
    public static void removeFromMemoryCache(String key) {
        MemoryCacheUtils.removeFromCache(key, imageLoader.getMemoryCache());
    }

    /**
     * Uses the transparent drawable for the empty, failed and loading states, with the base
     * preset.
     */
    public final void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, R.drawable.transparent, R.drawable.transparent, defaultOptions, null);
    }

    /**
     * The given drawable is used for the empty, failed and loading states.
     */
    public final void displayImage(String uri, ImageView imageView, int defaultResId, DisplayImageOptions defaultOptions) {
        displayImage(uri, imageView, defaultResId, defaultResId, defaultOptions, null);
    }

    /**
     * Uses image_empty for every placeholder and passes the listener on.
     */
    public final void displayImage(String uri, ImageView imageView, DisplayImageOptions defaultOptions, ImageLoadingListener listener) {
        displayImage(uri, imageView, R.drawable.image_empty, R.drawable.image_empty, defaultOptions, listener);
    }

    /**
     * Placeholders are applied to a copy, so the shared presets are left unchanged.
     */
    private void displayImage(String uri, ImageView imageView, int defaultResId, int loadingResId, DisplayImageOptions defaultOptions, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .showImageOnLoading(loadingResId)
                .build();

        // Without mounted external storage nothing is loaded, not even from memory, and the
        // listener is not called; only the failure drawable is set, when one is configured.
        boolean isCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isCardExist) {
            imageLoader.displayImage(uri, imageView, options, listener, null);
        } else {
            if (options.shouldShowImageOnFail()) {
                imageView.setImageDrawable(options.getImageOnFail(context.getResources()));
            }
        }
    }

    public static Bitmap loadVideoThumbnail(String filePath) throws IOException {
    	// MICRO_KIND asks the platform for a small square thumbnail. When it returns null,
    	// VideoRecordUtil is tried, and the result can still be null.
    	Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
        if (bitmap == null) {
        	bitmap = VideoRecordUtil.getVideoThumbnail(filePath);
        }
        return bitmap;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
    
    public static DisplayImageOptions getThumbOptions() {
        return thumbOptions;
    }
    
    public static DisplayImageOptions getDiskThumbOptions() {
        return diskThumbOptions;
    }
    
    public static DisplayImageOptions getNoCacheOptions() {
        return noCacheOptions;
    }

    /**
     * Stops running tasks and empties the memory cache, leaving the disk cache in place.
     */
    public static void shutdown() {
        imageLoader.stop();
        imageLoader.clearMemoryCache();
    }

    public static void clearMemory() {
        imageLoader.clearMemoryCache();
    }
}
