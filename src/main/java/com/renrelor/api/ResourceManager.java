package com.renrelor.api;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renrelor.cache.FileCache;
import com.renrelor.error.ApiException;
import com.renrelor.error.PlainException;
import com.renrelor.model.Resource;
import com.renrelor.response.FileResponseHandler;
import com.renrelor.signing.DownloadContext;
import com.renrelor.signing.Request;
import com.renrelor.signing.TaskDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;

/**
 * Keeps remote Resources as files in the FileCache under Resource.getPath() and downloads them
 * through the dispatcher. While a download runs, preferences hold the resource url, so an
 * interrupted download resumes from the bytes already in the file. The resource's mode is 3 while
 * it downloads and 2 once its file is complete.
 */
public final class ResourceManager {
	private final FileCache cache;
	private final TaskDispatcher dispatcher;
	private final SharedPreferences preferences;
	private final Map<Resource, Integer> tasks = new ConcurrentHashMap<Resource, Integer>();

	public ResourceManager(FileCache cache, TaskDispatcher dispatcher, SharedPreferences preferences) {
		this.cache = cache;
		this.dispatcher = dispatcher;
		this.preferences = preferences;
	}

	/**
	 * Decodes a local image, such as a video thumbnail.
	 */
	public static Bitmap decodeThumbnail(Uri uri) throws ApiException {
		return decode(uri.getPath());
	}

	private static Bitmap decode(String path) throws ApiException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new PlainException(5001, null);
		}
		return bitmap;
	}

	/**
	 * The cached bitmap of a remote resource, or the file of a local one.
	 */
	public Bitmap loadBitmap(Resource resource) throws ApiException {
		return isLocal(resource) ? decodeLocal(resource) : decodeCached(resource);
	}

	public long getCacheSize() {
		return cache.getSize();
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * Whether the cached file of a remote resource is there and not being downloaded.
	 */
	public boolean isCached(Resource resource) {
		return cache.getFile(resource.getPath()).exists() && !tasks.containsKey(resource);
	}

	/**
	 * Whether the remote resource is completely downloaded.
	 */
	public boolean isDownloaded(Resource resource) {
		return isCached(resource) && !preferences.contains(resource.getUrl());
	}

	/**
	 * Whether a local resource (one whose url is a file path) exists.
	 */
	public boolean isLocal(Resource resource) {
		return resource.getUrl() != null && new File(resource.getUrl()).exists();
	}

	/**
	 * Whether a download of the resource is running.
	 */
	public boolean isDownloading(Resource resource) {
		return tasks.containsKey(resource);
	}

	/**
	 * Where the cached file of a remote resource is, or will be once downloaded.
	 */
	public File getFile(Resource resource) {
		return cache.getFile(resource.getPath());
	}

	/**
	 * The cached file's content, or null when there is none.
	 */
	public InputStream openCachedFile(Resource resource) {
		try {
			return new FileInputStream(cache.getFile(resource.getPath()));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Decodes a local resource.
	 */
	public Bitmap decodeLocal(Resource resource) throws ApiException {
		return decode(resource.getUrl());
	}

	/**
	 * Decodes the cached file of a remote resource.
	 */
	public Bitmap decodeCached(Resource resource) throws ApiException {
		return decode(cache.getFile(resource.getPath()).getPath());
	}

	/**
	 * Fetches the resource into the cache with no listener.
	 */
	public void download(Resource resource) throws URISyntaxException {
		download(resource, null);
	}

	/**
	 * Cancels the running download of the resource, if any.
	 */
	public void cancel(Resource resource) {
		Integer id = tasks.get(resource);
		if (id != null) {
			dispatcher.cancel(id);
		}
	}

	/**
	 * Starts downloading the resource and returns the task id; while it runs, the same resource
	 * gets the same id. The context gets the progress and the result.
	 */
	public synchronized int download(final Resource resource, final DownloadContext context)
			throws URISyntaxException {
		Integer running = tasks.get(resource);
		if (running != null) {
			return running;
		}
		URI uri = resource.toUri();
		if (uri == null) {
			throw new URISyntaxException(String.valueOf(resource.getUrl()), "not a remote resource");
		}
		final String key = resource.getUrl();
		File file = cache.getFile(resource.getPath());
		// Only a listener gets the appending save, so only then is a partial file resumed.
		final long offset = context != null && preferences.contains(key) && file.exists() ? file.length() : 0;
		preferences.edit().putLong(key, 1).commit();
		Request<File> request = new Request<File>(uri) {
			@Override
			public void onStart(HttpRequest req) {
				if (offset > 0) {
					req.addHeader("Range", "bytes=" + offset + "-");
				}
			}

			@Override
			public void onSuccess(File downloaded) {
				preferences.edit().remove(key).commit();
				tasks.remove(resource);
				resource.setProgress(1.0f);
				resource.setMode((byte) 2);
				if (context != null) {
					context.onComplete(getId(), downloaded);
				}
			}

			@Override
			public void onError(ApiException ex) {
				tasks.remove(resource);
				resource.setMode((byte) 1);
				if (context != null) {
					context.onError(getId(), ex);
				}
			}
		};
		FileResponseHandler handler = new FileResponseHandler(resource, cache);
		handler.setRangeStart(offset);
		handler.setProgressId(request.getId());
		request.setEntityReader(handler);
		if (context != null) {
			request.setListener(context);
		}
		tasks.put(resource, request.getId());
		resource.setMode((byte) 3);
		return dispatcher.enqueue(request);
	}
}
