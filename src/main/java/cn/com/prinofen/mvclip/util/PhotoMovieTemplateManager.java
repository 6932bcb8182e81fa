/*
 * Keeps the photo-movie template list in step between assets bundled with the app, an online
 * config and per-template downloads in the external template folder. initialize() comes first: it
 * may start a thread that copies the bundled assets into baseDir, and it asks DynamicTemplateLogic
 * for the online config, whose reply reaches MessageHandler as code 201 and sets config.
 * loadTemplates() and getAvailableTemplates() then build VideoInfo lists from the bundled XML and
 * the config entries. Replies about downloads start DownloadRunnable threads, which post further
 * messages to the same messenger. Results reach the PhotoMovieListener, and templates and config
 * are shared among callers, the handler and those threads.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ServerConfig;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.logic.DynamicTemplateLogic;
import cn.com.prinofen.mvclip.protocol.models.DownloadResConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 默认模板管理类
 * 
 */
public final class PhotoMovieTemplateManager {
	/**
	 * Computed once when the class loads and ends in "/"; copyAssets compares its target against
	 * this exact string so that it never wipes the root folder.
	 */
	public static final String baseDir = AppContext.getInstance().getAudioTemplateDir() + "/";
	
	/**
	 * Created on the first getInstance call; the context from that call is kept and any context
	 * passed later is ignored.
	 */
	private static PhotoMovieTemplateManager instance = null;
	
	/**
	 * Filled by loadTemplates; DownloadRunnable and handler case 302 look entries up here by a
	 * title that holds the index as text.
	 */
	List<VideoInfo> templates = null;
	
	private DownloadResConfig config = null;
	/**
	 * Set true when the handler stores a config and cleared again by loadTemplates.
	 */
	private boolean configLoaded = false;
	/**
	 * Set false in initialize while the config request is pending, and back to true when the
	 * handler finishes with the reply.
	 */
	private boolean ready = true;
	private int templateCount = 0;
	/**
	 * Version read from the bundled photomovieconfig.xml, or "0" when it can't be read.
	 */
	String version = "0";
	private DynamicTemplateLogic resourceLoader = AppContext.getInstance().getAccountManager().getDynamicTemplateLogic();
	
	/**
	 * Passed to the resource loader as the reply target and set as replyTo by DownloadRunnable, so
	 * every reply lands in MessageHandler on the Looper of the thread that created the manager.
	 */
	final Messenger messenger = new Messenger(new MessageHandler());
	
	PhotoMovieListener listener = null;
	
	private Context context;
	
	private PhotoMovieTemplateManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取实例，由于需要传入context，采用这种形式
	 * @param context
	 * @return
	 */
	public static PhotoMovieTemplateManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoMovieTemplateManager(context);
		}
		
		return instance;
	}
	
	/**
	 * 拷贝assets目录下的指定资源至目标路径
	 * @param path 指定资源所在路径
	 * @param destPath 目标路径
	 * @return -1：拷贝失败；否则为各文件拷贝结果之和
	 */
	private int copyAssets(String path, String destPath) {
		// Returns -1 when an argument is missing or the asset list fails; otherwise it returns the
		// sum of the nested results, and initialize treats a sum of 0 as success.
		int result = -1;
		
		if (null != path && !TextUtils.isEmpty(destPath)) {
			String[] assets = null;
			try {
				assets = context.getResources().getAssets().list(path);
			} catch (IOException e) {
				Log.e("AudioTemplateUtil", "getAssets().list error: path:" + path + ", error: " + e);
				return result;
			}
			
			File destDir = new File(destPath);
			// A stale subfolder is removed so no old files survive a re-copy, while baseDir itself
			// is kept because the downloaded index folders live there too.
			if (destDir.exists() && !destPath.equals(baseDir)) {
				TemplateUtil.deleteRecursively(destDir);
			}			
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			TemplateUtil.createNoMediaFile(destDir);
			
			result = 0;
			for (int i = 0; i < assets.length; i++) {
				String fileName = assets[i];
				//判断是否为目录，无可靠方法，采用判断有无后缀的文件来确定,也可以判断文件返回的length==0
				if (!fileName.contains(".")) {
					// An empty path is the assets root, so no slash is put in front; for example,
					// "photomovie" listing "3" recurses into copyAssets("photomovie/3", baseDir +
					// "3/").
					if (0 == path.length()) {
						result += copyAssets(fileName, destPath + fileName + "/");
					} else {
						result += copyAssets(path + "/" + fileName, destPath + fileName + "/");
					}
					
					continue;
				}
				result += TemplateUtil.copyAsset(path, destPath, fileName);
			}
		} else {
			Log.e("AudioTemplateUtil", "CopyAssets: destpath is null!");			
		}
		
		return result;
	}
	
	/**
	 * 解析模板配置文件
	 * @return
	 */
	private static List<VideoInfo> parseTemplates(Context context, String file) {
		// Returns null for an empty file name, missing assets or a wrong items type; after an IO
		// or parse error it returns whatever items were collected up to that point.
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		
		AssetManager assets = context.getAssets();
		if (null == assets) {
			return null;
		}
		
		List<VideoInfo> infos = null;
		InputStream in = null;
		try {		
			in = assets.open(file);
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
			
			VideoInfo template = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("items")) {
						// Only the first attribute is examined; if it isn't named "type", no type
						// check happens and parsing goes on.
						String attr = pullParser.getAttributeName(0);
						String tag = pullParser.getAttributeValue(0);
						if (!TextUtils.isEmpty(attr) && attr.equals("type")) {
							if (TextUtils.isEmpty(tag) || !tag.equals("photomovie")) {
								return null;
							}
						}
						infos = new ArrayList<VideoInfo>();
					} else if (pullParser.getName().equals("item")) {
						template = new VideoInfo();							
					} else if (pullParser.getName().equals("index")) {
						// Each field tag moves one event forward to read its text, so these tags
						// must appear inside an item, after template has been created.
						pullParser.next();
						template.setTitle(pullParser.getText());
					} else if (pullParser.getName().equals("name")) {
						pullParser.next();
						template.setAuthor(pullParser.getText());
					} else if (pullParser.getName().equals("icon")) {
						pullParser.next();
						template.setUrl(pullParser.getText());
					} else if (pullParser.getName().equals("applicability")) {
						pullParser.next();
						// The applicability text must be an integer.
						template.setDuration(Integer.valueOf(pullParser.getText()));
					} else if (pullParser.getName().equals("audio")) {
						pullParser.next();
						template.setCoverUrl(pullParser.getText());
					} else if (pullParser.getName().equals("configxml")) {
						pullParser.next();
						template.setTag(pullParser.getText());	
					} else if (pullParser.getName().equals("images")) {
						pullParser.next();
						template.setLabels(pullParser.getText());	
					} else if (pullParser.getName().equals("videos")) {
						pullParser.next();
						template.setActors(pullParser.getText());	
					}
					
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("item")) {
						String uri = template.getUrl();
						if (!TextUtils.isEmpty(uri)) {
							// The icon is looked up under the bundled folder of its index; for
							// example, index 3 with icon a.png opens "photomovie/3/a.png".
							uri = "photomovie/" + template.getTitle() + "/" + uri;
							InputStream iconIn = context.getAssets().open(uri);
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(iconIn);
							} finally {
								closeQuietly(iconIn);
							}
							if (null != bitmap) {
								template.setImage(bitmap);
							}
						}
						// The item is added even when it has no icon or the icon can't be decoded;
						// template is then reset for the next item.
						infos.add(template);
						template = null;
					}
				default:
					break;
				}
				eventType = pullParser.next();
			}

			in.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		
		return infos;
	}
	
	private static void closeQuietly(InputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes to the same preference file and key that initialize reads back as the template
	 * version; an empty version writes nothing.
	 */
	private static boolean saveVersion(Context context, String version) {
		if (TextUtils.isEmpty(version)) {
			return false;
		}
		
		final String SHARED_NAME = "downloadresource_pref";
		final String VERSION = "photomovie_version";
		
		SharedPreferences pref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(VERSION, version);
		editor.commit();
		
		return true;
	}
	
	/**
	 * Returns the nodata_icon resource when the url is empty, when the index folder is missing or
	 * when the file is absent; otherwise it decodes the file in baseDir/index/ named after the
	 * last part of the url.
	 */
	private static Bitmap loadPreviewBitmap(int index, String url) {
		if (TextUtils.isEmpty(url)) {
			return BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.nodata_icon);
		}
		
		Bitmap bitmap = null;
		
		String dir = baseDir + index + "/";
		File file = new File(dir);
		// The folder is made here with a .nomedia marker, so a later download for this index finds
		// it ready.
		if (!file.exists()) {
			file.mkdir();
			TemplateUtil.createNoMediaFile(file);
			
			return BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.nodata_icon);
		}
		String fileName = TemplateUtil.getFileName(url);
		String path = dir + fileName;
		try {
			FileInputStream previewIn = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(previewIn);
			} finally {
				closeQuietly(previewIn);
			}
		} catch (FileNotFoundException e) {
			bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.nodata_icon);
		}
		
		return bitmap;
	}
	
	public static String getBaseDir() {

		return baseDir;
	}
	
	public final void initialize() {
		
		//1. 判断SDCard状态
		//1.1 检查SDcard存在
		File externalFilesDir = context.getExternalFilesDir(null);
		if (null == externalFilesDir) {
			Log.e("AudioTemplateUtil", "no externalFilesDir!");
			
			return;
		}
		//1.2 检查SDcard剩余空间，至少2M
		boolean isSDCardEnoughSpace = TemplateUtil.getAvailableSdcardSpace() > 2 * 1024 * 1024;
		if (!isSDCardEnoughSpace) {
			Log.e("AudioTemplateUtil", "sdcard space is not enough!");
			
			return;
		}
		
		//1.3 检查assets目录是否需要Copy
		SharedPreferences sharedPreferences = context.getSharedPreferences("AudioTemplateInitResult", Context.MODE_PRIVATE);
		int result = sharedPreferences.getInt("assertresult", 0);//0-未拷贝，1-已拷贝
		String version = sharedPreferences.getString("version", "1.0");
		
		this.version = TemplateUtil.readTemplateVersion(context, "photomovieconfig.xml");
		if (null == this.version) {
			this.version = "0";
		}
		
		// The copy runs when it has never succeeded or when the stored version differs from the
		// bundled one; for example, a stored "1.0" and a bundled "1.2" start a new copy.
		if (0 == result || (null != this.version && !this.version.equals(version))) {
			//未拷贝，或者拷贝后版本不一致，则重新拷贝至SDCard
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			// The flag is cleared before the thread starts, so a copy that doesn't finish is
			// repeated on the next launch.
			editor.putInt("assertresult", 0);
			editor.commit();
			
			//启动一个线程去拷贝资源文件
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						int result = copyAssets("photomovie", baseDir);
						
						//保存状态
						if (0 == result) {
							// Only a total of exactly 0 marks the copy as done, together with the
							// bundled version.
							saveInitResult(1, PhotoMovieTemplateManager.this.version);//拷贝完成
						}
					} catch (Exception e) {
						e.toString();
					}
				}
			}).start();
		}
		
		//1.4 检查sdcard中是否存在线上配置文件
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		String templateVersion = "0";
		String localPath = ServerConfig.baseUrl + "/photomovieconfig.json";
		File file = new File(localPath);
		// Without a stored local copy of the online config, the saved version is reset to "0";
		// otherwise the last saved version is sent with the request.
		if (!file.exists()) {
			saveVersion(this.context, "0");
		} else {
			SharedPreferences pref = context.getSharedPreferences("downloadresource_pref", Context.MODE_PRIVATE);
			templateVersion = pref.getString("photomovie_version", "0");
		}
		
		//2. 读取配置文件结束
		this.ready = false;
		// The request maps key 201 to the known version; the reply comes back to MessageHandler as
		// code 201.
		map.put(201, templateVersion);
		resourceLoader.downloadConfig(map, messenger);
	}
	
	public final void downloadTemplate(int index, int id, String version) {
		// Returns without any request when index or id is not positive or the version is empty;
		// the reply arrives through messenger.
		if (index <= 0 || id <= 0 || TextUtils.isEmpty(version)) {
			return;
		}
		
		//结果需要使用message
		resourceLoader.downloadResource(id, index, messenger);
	}
	
	public final void saveInitResult(int result, String version) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AudioTemplateInitResult", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("assertresult", result);
		// An empty or "0" version keeps the version already stored, so a failed read of the
		// bundled XML doesn't overwrite it.
		if (!TextUtils.isEmpty(version) && !version.equals("0")) {
			editor.putString("version", version);
		}
		editor.commit();
	}
	
	public final void setListener(PhotoMovieListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns a new list on each call, holding only config entries with applicability 0 whose
	 * unzipped files are all present; with no config it is empty.
	 */
	public final List<VideoInfo> getAvailableTemplates() {
		List<VideoInfo> templates = new ArrayList<VideoInfo>();
		
		if (this.config == null) {
			return templates;
		}
		
		DownloadResConfig[] infos = this.config.getData();
		if (null == infos || infos.length <= 0) {
			return templates;
		}
		
		for (int i = 0; i < infos.length; i ++) {
			if (infos[i].getApplicability() != 0) {
				continue;
			}			
			String resName = infos[i].getResourceName();
			
			// For example, "rain.zip" becomes "rain"; a name that is exactly ".zip" is kept as it
			// is.
			if (resName.endsWith(".zip") && resName.length() > 4) {
				resName = resName.substring(0, resName.length() - 4);
			}			
			String target = baseDir + "/" + infos[i].getIndex() + "/";			
			if (!TextUtils.isEmpty(resName)) {
				target += resName;
			}
			
			String pics = infos[i].getPictureToString();
			ArrayList<String> picturesList = new ArrayList<String>();
			if (!TextUtils.isEmpty(pics)) {
				// Pictures and videos are lists separated by ";"; an empty string gives an empty
				// list.
				String[] array = pics.split(";");
				if (array != null && array.length > 0) {
					for (String str : array) {
						picturesList.add(str);
					}
				}
			}
			
			String videos = infos[i].getVideoToString();
			ArrayList<String> videoList = new ArrayList<String>();
			if (!TextUtils.isEmpty(videos)) {
				String[] array = videos.split(";");
				if (array != null && array.length > 0) {
					for (String str : array) {
						videoList.add(str);
					}
				}
			}		

			if (TemplateUtil.checkUnzipFilesExist(target, infos[i].getConfigXMLName(), infos[i].getMusicName(), infos[i].getWatermarkIcon(), picturesList, videoList)) {
				VideoInfo ti = new VideoInfo();
				ti.setDuration(0);
				ti.setTitle(String.valueOf(infos[i].getIndex()));
				ti.setAuthor(infos[i].getName());
				ti.setImage(loadPreviewBitmap(infos[i].getIndex(), infos[i].getIconUrl()));
				// Here Url holds only the icon file name, while loadTemplates stores the full icon
				// url.
				ti.setUrl(TemplateUtil.getFileName(infos[i].getIconUrl()));//头像图片
				ti.setCoverUrl(infos[i].getMusicName());
				ti.setPlayCount(infos[i].getId());
				ti.setSinger(infos[i].getResourceName());
				ti.setTag(infos[i].getConfigXMLName());
				ti.setVideoId(infos[i].getWatermarkIcon());//waterMarkPic
				ti.setLabels(infos[i].getPictureToString());
				ti.setActors(infos[i].getVideoToString());
				ti.setCommentCount(3);
				
				templates.add(ti);
			}
		}
		
		return templates;
	}
	
	public final List<VideoInfo> loadTemplates() {
		// The list is rebuilt from the bundled XML on each call, then config entries are inserted
		// after it.
		this.templates = parseTemplates(context, "photomovieconfig.xml");
		
		if (null != this.config && null != this.config.getData() && this.config.getData().length > 0) {
			this.templateCount = 0;
			int count = this.config.getData().length;
			DownloadResConfig[] infos = this.config.getData();
			int index = 1;
			for (int i = 0; i < count; i++) {
				//只处理有效的模板
				if (infos[i].getApplicability() != 0) {
					continue;
				}
				
				VideoInfo ti = new VideoInfo();
				ti.setDuration(0);
				ti.setTitle(String.valueOf(infos[i].getIndex()));
				ti.setAuthor(infos[i].getName());
				ti.setImage(loadPreviewBitmap(infos[i].getIndex(), infos[i].getIconUrl()));
				ti.setUrl(infos[i].getIconUrl());//头像图片Url
				ti.setCoverUrl(infos[i].getMusicName());
				ti.setPlayCount(infos[i].getId());
				ti.setSinger(infos[i].getResourceName());//zipName
				ti.setTag(infos[i].getConfigXMLName());
				ti.setVideoId(infos[i].getWatermarkIcon());//waterMarkPic
				ti.setLabels(infos[i].getPictureToString());//files
				ti.setActors(infos[i].getVideoToString());
				
				String resName = infos[i].getResourceName();
				if (resName.endsWith(".zip") && resName.length() > 4) {
					resName = resName.substring(0, resName.length() - 4);
				}			
				String target = baseDir + "/" + infos[i].getIndex() + "/";			
				if (!TextUtils.isEmpty(resName)) {
					target += resName;
				}
								
				if (TemplateUtil.checkUnzipFilesExist(target, infos[i].getConfigXMLName(), infos[i].getMusicName(), infos[i].getWatermarkIcon(), ti.getLabels(), ti.getActors())) {
					ti.setCommentCount(3);
				} else {
					// A status of 3 marks a template whose unzipped files are all present; 1 marks
					// one that still has to be downloaded.
					ti.setCommentCount(1);//1:未下载；3：下载完成                        
				}
				
				this.templateCount ++;
				// Entries are inserted from position 1 in config order, so bundled [A, B] with
				// config X, Y gives [A, X, Y, B]; templateCount counts only these config entries.
				this.templates.add(index ++, ti);
			}
		}

		this.configLoaded = false;
		
		return this.templates;
	}
	
	public final int getTemplateCount() {

		return this.templateCount;
	}
	
	public interface PhotoMovieListener {
		void onResult(int index, int result);
		void onError(int index, int result);
	}

	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
				case 201:
				{
					final String path = (String)msg.obj;
					JSONArray array = null;					
					// A freshly downloaded config is read only when arg1 is 0 and a path is given.
					if (msg.arg1 == 0 && !TextUtils.isEmpty(path)) {
						final String json = TemplateUtil.readFileToString(path);
						array = JSON.parseArray(json);
					}
					
					boolean found = false;
					final String url = ServerConfig.baseUrl + "/photomovieconfig.json";
					
					// Without a usable fresh download, the stored copy at ServerConfig.baseUrl +
					// "/photomovieconfig.json" is read; found records whether the fresh download
					// was used.
					if (array == null || array.size() <= 0) {
						
						String content = TemplateUtil.readFileToString(url);
						if (TextUtils.isEmpty(content)) {
							ready = true;
							return;
						}
						
						array = JSON.parseArray(content);
						if (null == array || array.size() <= 0) {
							ready = true;
							return;
						}
					} else {
						found = true;
					}

					for (int i = 0; i < array.size(); i ++) {
						DownloadResConfig config = array.getObject(i, DownloadResConfig.class);
						// Only the first entry whose id is 201 is kept; its version is saved and
						// it becomes config.
						if (config.getId() != 201) {
							continue;
						}
					
						//存储版本号
						saveVersion(context, config.getVersion());
						
						PhotoMovieTemplateManager.this.config = config;
						configLoaded = true;
						ready = true;	
						
						// A fresh download replaces the stored copy, and initialize later checks
						// for that copy before sending the saved version.
						if (found) {//copy downloaded files into specify dir;
							File src = new File(path);
							File dst = new File(url);
		
							if (dst.exists()) {
								dst.delete();
							}
							FileUtil.copyFile(src, dst);						
						}
						break;
					}
					// ready is set even when no entry matched, so the pending state always ends.
					ready = true;
				}
				break;
				case 402:
				{
					int index = msg.arg2;
					int status = msg.arg1;
					String path = (String)msg.obj;
					// Code 402 starts an unzip-mode DownloadRunnable and code 301 a notify-mode
					// one; each takes the status from arg1, the index from arg2 and the file path
					// from obj.
					new Thread(new DownloadRunnable(PhotoMovieTemplateManager.this, index, path, status, false)).start();
				}
				break;
				case 301:
				{
					int index = msg.arg2;
					int status = msg.arg1;
					String path = (String)msg.obj;
					new Thread(new DownloadRunnable(PhotoMovieTemplateManager.this, index, path, status, true)).start();
				}
				break;
				case 302:
				{
					if (null != templates) {
						int index = msg.arg2;
						String path = (String)msg.obj;
						
						for (int i = 0; i < templates.size(); i ++) {							
							VideoInfo ti = templates.get(i);
							// Only the first template whose title matches the index gets its
							// preview reloaded, using the file name part of path.
							if (Integer.valueOf(ti.getTitle()).intValue() == index) {
								ti.setImage(loadPreviewBitmap(index, path));
								break;
							}
						}
					}
				}
				break;
				case 401:
				{
					int index = msg.arg2;
					int status = msg.arg1;					
					if (null != listener) {
						listener.onResult(index, status);
					}
				}
				break;
				case 403:
				{
					if (null != listener) {
						int status = msg.arg1;
						int index = msg.arg2;
						// Code 403 comes from DownloadRunnable after an unzip, so onError also
						// receives status 0 when the unzip worked.
						listener.onError(index, status);
					}
				}
				break;
				default:
					super.handleMessage(msg);
			}
		}
		
	}
}
