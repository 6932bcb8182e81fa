/*
 * Sets up the beautify feature. init records the context and checks external storage. It then
 * reads saved preferences to decide whether the bundled effect assets must be copied to the
 * effects root, starts that copy on a background thread, and asks the theme, material and
 * decorator managers to refresh. The copy walks a resource array of asset paths, creating each
 * target folder and streaming each asset to disk, and records completion in the same preferences
 * that init reads. parseEffectList separately reads an effect-config XML from assets into
 * VideoInfo items with decoded icons. initStatus and configVersion are instance state shared by
 * init, the copy and saveInitResult.
 */
package cn.com.prinofen.mvclip.beautify;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.ModelRegistry;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.util.DecoratorManager;
import cn.com.prinofen.mvclip.util.MaterialManager;
import cn.com.prinofen.mvclip.util.TemplateUtil;
import cn.com.prinofen.mvclip.util.ThemeResourceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class BeautifyInitializer implements InitMessages {

	/**
	 * Running total of bytes written by copyAsset. It is static, so it accumulates across all
	 * copies in the process.
	 */
	private static long copiedBytes = 0L;
	private static long totalBytes = 0L;
	private Context appContext = null;
	/**
	 * Index into messages. It starts at 3; init sets it to 0, or to 1 when there is no external
	 * files dir; a failed copy sets it to 4.
	 */
	private int initStatus = 3;
	/**
	 * Read from videoeffectsconfig.xml during init and saved by copyAllAssets at its last entry.
	 * "0" stands for an unreadable version and is never saved.
	 */
	private String configVersion = "0";
	private static BeautifyInitializer instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	public static BeautifyInitializer getInstance() {

		if (null == instance) {
			instance = new BeautifyInitializer();
		}
		return instance;
	}

	/**
	 * Returns 0 once the setup has been started, or 1 when getExternalFilesDir(null) is null, in
	 * which case the copy and the manager refreshes are skipped. The copy runs asynchronously, so
	 * the returned status does not reflect its outcome.
	 */
	public int init(final Context context) {
		appContext = context;
		ModelRegistry.getInstance().init(appContext);
		initStatus = 0;
		if (context.getExternalFilesDir(null) == null) {
			initStatus = 1;
			Log.e("init", messages[initStatus]);
			return initStatus;
		}

		// copyResult is 1 after a completed copy and 0 before one. initVersion is the config
		// version saved with it and defaults to "1.0".
		SharedPreferences prefs = context.getSharedPreferences(
				"VideoBeautifyInitResult", Context.MODE_PRIVATE);
		int copyResult = prefs
				.getInt("assertresult", 0);
		String initVersion = prefs.getString(
				"versionresult", "1.0");
		configVersion = TemplateUtil.readTemplateVersion(appContext,
				"videoeffectsconfig.xml");
		// A missing version becomes "0". Since "0" is never saved, it never equals the stored
		// version, so the copy repeats on every init.
		configVersion = configVersion == null ? "0" : configVersion;

		// copy the bundled assets again when never copied or the config version changed
		if (copyResult == 0
				|| (configVersion != null && !configVersion.equals(initVersion))) {
			// The copy runs on its own thread so that init returns without waiting. Any exception
			// escaping copyAllAssets is caught and dropped here; copyAllAssets logs its own
			// failures.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						copyAllAssets(context, CachePaths.getRootPath(), "");
					} catch (Exception e) {
						e.toString();
					}

				}
			}).start();
		}

		// These refreshes start regardless of whether the asset copy ran or has finished.
		ThemeResourceManager.getInstance(context).requestVersionCheck();

		MaterialManager materialManager = MaterialManager.getInstance(context);
		materialManager.refreshConfig();
		
		DecoratorManager decoratorMan = DecoratorManager.getInstance(context);
		decoratorMan.requestConfigs();

		return initStatus;
	}

	/**
	 * Opens url with HttpURLConnection and decodes the response body with BitmapFactory. Returns
	 * null on an IOException or when the data does not decode. It blocks on the network, so
	 * Android forbids calling it on the main thread.
	 */
	public static Bitmap downloadBitmap(String url) {
		final HttpURLConnection urlConnection;
		Bitmap bitmap = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * Parses the items of the given effect type from an XML file in the
	 * assets and loads each item's icon.
	 */
	public static List<VideoInfo> parseEffectList(Context appContext,
			String assectPath, String configPath) {
		InputStream is = null;

		// Stays null until an items element whose type attribute equals configPath is met, so null
		// means no matching block was found. An exception after that point still returns the items
		// collected so far.
		List<VideoInfo> infoList = null;
		VideoInfo info = null;
		Log.d("tag", "AssetsPath======" + configPath);
		if (TextUtils.isEmpty(assectPath)) {
			return infoList;
		}
		int eventType;
		// True only inside the matching items block; child tags outside that block are ignored.
		boolean isParseItems = false;
		try {
			AssetManager am = appContext.getAssets();
			is = am.open(assectPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// Only the first attribute of items is examined, and it must be named type.
					// When a non-matching block follows a matching one, the method returns the
					// collected list at once.
					if (parser.getName().equals("items")) {

						String attributeName = parser
								.getAttributeName(0);
						String attributeValue = parser
								.getAttributeValue(0);
						Log.d("tag", "attributeValue==" + attributeValue
								+ ">>>>>>>>>>>");
						if (!TextUtils.isEmpty(attributeName)
								&& attributeName.equals("type")) {
							if (!TextUtils.isEmpty(attributeValue)
									&& attributeValue.equals(configPath)) {
								isParseItems = true;
								infoList = new ArrayList<VideoInfo>();
							} else {
								isParseItems = false;
								if (infoList != null) {
									return infoList;
								}
							}
						}
						break;
					} else if (isParseItems
							&& parser.getName().equals("item")) {
						info = new VideoInfo();

					} else if (isParseItems
							&& parser.getName().equals("index")) {
						// Each child's text is read by stepping one event to its text node. The
						// values go into VideoInfo fields under different names: index to title,
						// name to author, icon to url, applicability to duration, audio to
						// coverUrl, configxml to tag, images to both labels and videoId, and
						// videos to actors.
						parser.next();
						info.setTitle(parser.getText());
					} else if (isParseItems
							&& parser.getName().equals("name")) {
						parser.next();
						info.setAuthor(parser.getText());
					} else if (isParseItems
							&& parser.getName().equals("icon")) {
						parser.next();
						info.setUrl(parser.getText());
					} else if (isParseItems
							&& parser.getName().equals(
									"applicability")) {
						parser.next();
						// Integer.valueOf throws on non-numeric text, and the outer catch then
						// ends the whole parse.
						info.setDuration(Integer.valueOf(parser.getText()));
					} else if (isParseItems
							&& parser.getName().equals("audio")) {
						parser.next();
						info.setCoverUrl(parser.getText());
					} else if (isParseItems
							&& parser.getName().equals("configxml")) {
						parser.next();

						info.setTag(parser.getText());
					} else if (isParseItems
							&& parser.getName().equals("images")) {
						parser.next();
						String imageString = parser.getText();
						info.setLabels(imageString);
						info.setVideoId(imageString);
					} else if (isParseItems
							&& parser.getName().equals("videos")) {
						parser.next();
						info.setActors(parser.getText());
					}

					break;
				case XmlPullParser.END_TAG:

					// When an item closes, its icon is loaded from assets and the item is appended
					// to the list.
					if (isParseItems
							&& parser.getName().equals("item")) {
						String url = info.getUrl();
						if (!TextUtils.isEmpty(url)) {
							// Icons for watermark and frame sit under
							// videoeffects/decorator/<type>/<title>/<icon>; all other types sit
							// under videoeffects/<type>/<title>/<icon>. For example, type filter,
							// index 3 and icon a.png give videoeffects/filter/3/a.png.
							String tmp = ("watermark".equals(configPath) || "frame"
									.equals(configPath)) ? "videoeffects/decorator/"
									+ configPath
									+ "/"
									+ info.getTitle()
									+ "/" + url
									: "videoeffects/"
											+ configPath
											+ "/"
											+ info.getTitle()
											+ "/"
											+ url;
							InputStream iconIs = appContext.getAssets().open(tmp);
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(iconIs);
							} finally {
								iconIs.close();
							}
							// If the icon fails to decode, the item is still added, just without
							// an image.
							if (bitmap != null) {
								info.setImage(bitmap);
							}
						}
						infoList.add(info);
						info = null;

					}
					break;
				}

				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, so it also closes the stream when an exception skipped the close
			// above.
			closeQuietly(is);
		}

		return infoList;
	}

	/**
	 * copy the listed beautify assets to the target directory
	 * 
	 * @param context
	 *            application object
	 * @param directory
	 *            target directory
	 * @param subDirectory
	 *            empty to copy all, else only missing assets containing it
	 * @return 0 on success, otherwise the error status
	 */

	public int copyAllAssets(final Context context, String directory,
			String subDirectory) {
		int result = 0;
		initStatus = 0;
		// Each entry of beautify_categories is an asset path, used both to open the asset and,
		// relative to directory, as its copy target.
		String[] res = context.getResources().getStringArray(
				R.array.beautify_categories);

		try {
			for (int i = 0; i < res.length; i++) {
				// An entry containing a slash gets its parent folder created under directory. For
				// example, "videoeffects/filter/a.xml" with directory "/x/" gives
				// "/x//videoeffects/filter". An entry with no slash uses directory itself.
				String target = (res[i].indexOf("/") == -1) ? directory
						: (directory + "/" + res[i].substring(0,
								res[i].lastIndexOf("/")));

				File file = new File(target);
				if (!file.exists()) {
					file.mkdirs();

				}
				TemplateUtil.createNoMediaFile(file);

				if (subDirectory == "") {
					copyAsset(res[i], context, directory);
				} else if ((res[i].indexOf(subDirectory) != -1)
						&& (!(new File(directory + "/" + res[i]).exists()))) {
					copyAsset(res[i], context, directory);
				}
				// A failed copyAsset sets initStatus but does not stop the loop, so the completion
				// flag is still saved at the last entry. An exception escaping this loop skips
				// saving it.
				if (i == res.length - 1) {
					saveInitResult(1, configVersion);
				}

			}

		} catch (Exception e) {

			// Reached only for exceptions raised in this loop outside copyAsset, because copyAsset
			// catches its own.
			initStatus = 4;
			Log.e("init", messages[initStatus], e);
			result = initStatus;
		}

		return result;
	}

	/**
	 * copy one asset file to the target path
	 * 
	 * @return 0 on success, otherwise the error status
	 */
	private int copyAsset(String directory, Context context, String path) {
		int result = 0;
		InputStream in = null;
		OutputStream out = null;
		AssetManager assets = context.getAssets();

		try {

			in = assets.open(directory);
			// path is the root and directory is the asset path, and no separator is added between
			// them. This relies on the root ending in "/", as getRootPath's value does.
			String target = path + directory;
			File file = new File(target);
			// Any existing file is removed first, so the copy replaces it rather than keeping the
			// old file.
			if (file.exists())
				file.delete();
			out = new FileOutputStream(target);

			// Copies in 1024-byte chunks and adds each chunk's length to copiedBytes.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				copiedBytes += len;
			}
			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {

			initStatus = 4;
			Log.e("init", messages[initStatus], e);
			result = initStatus;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return result;
	}

	/**
	 * Closes c when it is non-null; an IOException is printed rather than thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * status is always stored. version is stored only when it is non-empty and not "0", so an
	 * unreadable version keeps the previously saved one. commit writes synchronously. init must
	 * run first to set appContext.
	 */
	public void saveInitResult(int status, String version) {
		final SharedPreferences prefs = appContext.getSharedPreferences(
				"VideoBeautifyInitResult", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("assertresult", status);
		if (!TextUtils.isEmpty(version) && !version.equals("0"))
			editor.putString("versionresult", version);
		editor.commit();
	}

}
