/*
 * Keeps decoded bitmaps for Resource keys in a size-bounded MemoryCache, holding each bitmap only
 * through a WeakReference registered with one shared ReferenceQueue. Each bitmap's byte size (row
 * bytes times height) is stored in the Resource's timestamp field, and sizeOf reads that field
 * back as the entry's weight. Most lookups first refresh flag slot 3 through checkResource. They
 * then return a live reference, reload from the ResourceManager's cached or local file, or, in
 * create, start a download.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.renrelor.api.ResourceManager;
import com.renrelor.error.ApiException;
import com.renrelor.model.Resource;
import com.renrelor.model.MemoryCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

public class BitmapResourceCache extends MemoryCache<Resource, WeakReference<Bitmap>> {
	/**
	 * Every WeakReference made here is registered on this queue, so isEnqueued marks a reference
	 * whose bitmap the collector has cleared and queued.
	 */
	private ReferenceQueue<Bitmap> mQueue;

	private ResourceManager mResourceManager;

	public BitmapResourceCache(int maxSize, ResourceManager resourceManager) {
		super(maxSize);
		mResourceManager = resourceManager;
		mQueue = new ReferenceQueue();
	}

	/**
	 * Sets slot 6 only while it reads 0: to 2 when the cached file opens as a GIF, otherwise to 1,
	 * so later calls leave it unchanged.
	 */
	private final void checkExt(Resource resource) {
		if ((resource != null) && (resource.readFlag((byte) 6) == 0)) {
			if (com.renrelor.util.DisplayUtils.isGif(mResourceManager.openCachedFile(resource))) {
				Log.d("checkExt", "IS_GIF");
				resource.writeFlag((byte) 6, ((byte) 2));
			} else {
				resource.writeFlag((byte) 6, ((byte) 1));
			}
		}
	}

	/**
	 * Slot 3 is rewritten only while it reads 0 or 2, so a resource at 2 drops to 1 if isCached
	 * now fails, but one reading 1 is not rechecked here.
	 */
	private final void checkResource(Resource resource) {
		if ((resource != null)
				&& ((resource.readFlag((byte) 3) == 0) || (resource.readFlag((byte) 3) == 2))) {
			if (mResourceManager.isCached(resource)) {
				resource.writeFlag((byte) 3, ((byte) 2));
			} else {
				resource.writeFlag((byte) 3, ((byte) 1));
			}
		}
	}

	/**
	 * Returns null when loading fails or slot 3 is not 2. The not-2 case goes through
	 * mResourceManager.download instead.
	 */
	@Override
	protected WeakReference<Bitmap> create(Resource resource) {
		WeakReference reference = null;
		// checkResource has to run first so that the slot-3 test below sees the current cache
		// state.
		this.checkResource(resource);
		if (resource.readFlag((byte) 3) == 2) {
			try {
				this.checkExt(resource);
				Bitmap bitmap = mResourceManager.decodeCached(resource);
				if (bitmap != null) {
					// Storing the byte size here lets sizeOf read it back without touching the
					// bitmap.
					resource.setTimestamp(((long) (bitmap.getRowBytes() * bitmap
							.getHeight())));
				}

				if (bitmap != null) {
					reference = new WeakReference(bitmap, mQueue);
				}
			} catch (ApiException exception) {
				Log.e(this.getClass().getName(), exception.getMessage());
			}
		} else {
			try {
				// Nothing is decoded on this path, so the method returns null.
				mResourceManager.download(resource);
			} catch (URISyntaxException exception) {
				Log.e(this.getClass().getName(), exception.getMessage());
			}
		}

		return reference;
	}

	/**
	 * A live entry is returned as it stands. A missing entry gives null. An enqueued entry is
	 * dropped and reloaded only when getMode() is 2.
	 */
	public Bitmap getBitmap(Resource resource) {
		this.checkResource(resource);
		Bitmap bitmap = null;
		WeakReference reference = (WeakReference) this.get(resource);
		if ((reference != null) && (!reference.isEnqueued())) {
			return (Bitmap) reference.get();
		}

		// Both branches remove the key; only an enqueued reference falls through to the reload
		// below.
		if ((reference != null) && (reference.isEnqueued())) {
			this.remove(resource);
		} else {
			this.remove(resource);
			return null;
		}

		// The reload happens only for mode 2, and a decoded bitmap is put back under a new weak
		// reference.
		if (resource.getMode() == 2) {
			try {
				bitmap = mResourceManager.decodeCached(resource);
				if (bitmap != null) {
					resource.setTimestamp(((long) (bitmap.getRowBytes() * bitmap
							.getHeight())));
					this.put(resource, new WeakReference(bitmap, mQueue));
				}
			} catch (ApiException exception) {
				exception.printStackTrace();
			}

			return bitmap;
		}

		return null;
	}

	/**
	 * Reloads through decodeCached when the bitmap is gone or recycled, unless getMode() is 3 or
	 * mResourceManager.isCached refuses.
	 */
	public Bitmap getCachedBitmap(Resource resource) {
		this.checkResource(resource);
		WeakReference cached = (WeakReference) this.getCached(resource);
		Bitmap bitmap;
		if ((cached != null) && (!cached.isEnqueued())) {
			bitmap = (Bitmap) cached.get();
		} else {
			bitmap = null;
		}

		// For example, a recycled bitmap with mode 1 and a cached file is decoded again and
		// replaces the entry, while with mode 3 the recycled bitmap itself is returned.
		if (((bitmap == null) || (bitmap.isRecycled()))
				&& ((resource.getMode() != 3) && (mResourceManager.isCached(resource)))) {
			try {
				bitmap = mResourceManager.decodeCached(resource);
				if (bitmap != null) {
					resource.setTimestamp(((long) (bitmap.getRowBytes() * bitmap
							.getHeight())));
					this.put(resource, new WeakReference(bitmap, mQueue));
				}
			} catch (ApiException exception) {
				exception.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Like getCachedBitmap, but loads through isLocal and decodeLocal and skips checkResource.
	 */
	public Bitmap getCachedLocalBitmap(Resource resource) {
		WeakReference cached = (WeakReference) this.getCached(resource);
		Bitmap bitmap;
		if ((cached != null) && (!cached.isEnqueued())) {
			bitmap = (Bitmap) cached.get();
		} else {
			bitmap = null;
		}

		if (((bitmap == null) || (bitmap.isRecycled()))
				&& ((resource.getMode() != 3) && (mResourceManager.isLocal(resource)))) {
			try {
				bitmap = mResourceManager.decodeLocal(resource);
				if (bitmap != null) {
					resource.setTimestamp(((long) (bitmap.getRowBytes() * bitmap
							.getHeight())));
					this.put(resource, new WeakReference(bitmap, mQueue));
				}
			} catch (ApiException exception) {
				exception.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * The size is worked out once, while getTimestamp() is still 0. The long is cast to int, so sizes over
	 * Integer.MAX_VALUE wrap.
	 */
	@Override
	protected int sizeOf(Resource resource, WeakReference<Bitmap> reference) {
		// An entry whose timestamp is still 0 and whose bitmap is already gone weighs 0.
		if ((resource.getTimestamp() == 0) && (reference != null)
				&& (reference.isEnqueued() == false)) {
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				resource.setTimestamp(((long) (bitmap.getRowBytes() * bitmap.getHeight())));
			}
		}

		return ((int) resource.getTimestamp());
	}
}
