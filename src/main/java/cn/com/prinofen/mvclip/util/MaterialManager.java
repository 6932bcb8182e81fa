/*
 * Builds the soundtrack list shown to the user and manages downloads of soundtrack resources. The
 * list merges entries from two bundled XML asset files, photo-movie templates, downloaded themes,
 * a leading "无配乐" entry and soundtrack entries from a downloaded JSON config. refreshConfig sends
 * the cached config version to the downloader together with the shared messenger. MaterialHandler
 * then receives the result (201) and keeps the entry with id 106 in config, which loadMusicList
 * reads the next time it runs. requestDownload starts a resource download; progress (401), the
 * downloaded file (402, copied and unzipped on a worker thread) and the unzip outcome (403) all
 * come back through the same handler and reach the registered listener.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader.LocalMusic;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ServerConfig;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.logic.DynamicTemplateLogic;
import cn.com.prinofen.mvclip.protocol.models.DownloadResConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

// 该类基于DynamicTemplateLogic 获取资源下载的配置信息
public final class MaterialManager {

	/**
	 * The singleton is created lazily, and the context from the first getInstance call is kept for
	 * its whole life.
	 */
	private static MaterialManager instance = null;
	
	private Context context;
	
	/**
	 * Holds the JSON entry with id 106; appendConfigMusic turns its getData() children into
	 * soundtrack items.
	 */
	private DownloadResConfig config = null;
	/**
	 * configLoaded becomes true when an id-106 entry is applied and false again once
	 * appendConfigMusic has used it. ready is false from refreshConfig until applyConfigResult
	 * finishes.
	 */
	private boolean configLoaded = false, ready = true;
	/**
	 * Counts the config children with applicability 0 found by the last appendConfigMusic run.
	 */
	private int applicableCount = 0;

	/**
	 * Taken from the account manager when the instance is built; config and resource downloads
	 * both reply to messenger.
	 */
	private DynamicTemplateLogic downloader = AppContext.getInstance().getAccountManager().getDynamicTemplateLogic();
	
	
	/**
	 * The Handler is built while fields initialise, so it binds to the Looper of the thread
	 * calling getInstance first; that thread must have a Looper.
	 */
	final Messenger messenger = new Messenger(new MaterialHandler());
	
	MaterialListener listener = null;
	
	/**
	 * Server soundtrack entries, with fields reused: title holds the index, author the name,
	 * coverUrl the music file, playCount the id, singer the resource zip name, and commentCount
	 * the download status (3 downloaded, 1 not). Access is synchronized on the list because the
	 * 402 worker thread takes a snapshot of it.
	 */
	List<VideoInfo> items = new ArrayList<VideoInfo>();
	
	private MaterialManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Any later call ignores its context argument and returns the existing instance.
	 */
	public static MaterialManager getInstance(Context context) {
		if (instance == null) {
			instance = new MaterialManager(context);
		}
		return instance;
	}
	
	public static String getBaseDir() {
		return AppContext.getInstance().getSoundtrackDir() + "/";
	}
	
	/**
	 * Returns a path only if the file exists on disk; otherwise, or when the type is unknown, it
	 * returns null. Example: type "soundtrack", id "7", file "a.mp3" gives
	 * <soundtrackDir>/7/materials/a.mp3, or <soundtrackDir>/7/pack/a.mp3 when filter is "pack".
	 */
	private static String resolveMaterialPath(String materialType, String id, String filter, String fileName) {
		String path = null;
		
		if (!TextUtils.isEmpty(materialType) && !TextUtils.isEmpty(fileName)) {
			
			String dir = "";
			if (materialType.equals("theme")) {	// 主题
				dir = AppContext.getInstance().getThemeDir() + "/";
			} else if (materialType.equals("filter")) {	// 滤镜
				dir = AppContext.getInstance().getFilterDir() + "/";
			} else if (materialType.equals("frame")) {	// 边框
				dir = DecoratorManager.getResourceRoot() + "/frame/";
			} else if (materialType.equals("watermark")) {	// 水印
				dir = DecoratorManager.getResourceRoot() + "/watermark/";
			} else if (materialType.equals("soundtrack")) {	// 原创音乐
				dir = AppContext.getInstance().getSoundtrackDir() + "/";
			} else if (materialType.equals("photomovie")) {	// 影集
				dir = AppContext.getInstance().getAudioTemplateDir() + "/";
			}
		
			if (!TextUtils.isEmpty(dir)) {
				String f = dir + id + "/materials/" + fileName;
				if (!TextUtils.isEmpty(filter)) {
					f = dir + id + "/" + filter + "/" + fileName;
				}
				if (new File(f).exists()) {
					path = f;
				}
			}
		}

		return path;
	}
	
	/**
	 * Converts VideoInfo entries into LocalMusic entries and skips any entry with no audio file
	 * name in coverUrl. Singer is used as the sub-folder name, so it must be non-null for the
	 * entries that are kept. The download status is copied from commentCount.
	 */
	private static List<LocalMusicLoader.LocalMusic> toMusicList(List<VideoInfo> infos, String materialType) {
		List<LocalMusicLoader.LocalMusic> items = new ArrayList<LocalMusicLoader.LocalMusic>();
		for (VideoInfo info : infos) {
			if (TextUtils.isEmpty(info.getCoverUrl())) continue;
			
			String filter = info.getSinger();
			// Strips a trailing ".zip", so "pack.zip" becomes "pack". A name that is exactly
			// ".zip" is kept as it is.
			if (filter.endsWith(".zip") && filter.length() > 4) {
				filter = filter.substring(0, filter.length() - 4);
			}
			
			String path = resolveMaterialPath(materialType, info.getTitle(), filter, info.getCoverUrl());
			
			int duration = 0;
			// MediaMetadataRetriever needs API 10, so duration stays 0 below that level and when
			// the file is missing. Null metadata makes Integer.valueOf throw, and the
			// RuntimeException handler catches that.
			if (!TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					mmr.setDataSource(path);
					duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					try {
						// Released in finally so the retriever is freed even when setDataSource
						// fails.
						mmr.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			LocalMusic item = new LocalMusic();
			item.setTitle(info.getCoverUrl());
			item.setPath(path);
			item.setDuration(String.valueOf(duration));
			item.setDownloadStatus(info.getCommentCount());
			
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Reads an asset XML file with a pull parser. Only "items" blocks whose type is one of six
	 * material types are read, and each "item" in them that names an audio file becomes a
	 * LocalMusic with download status 0. Any exception ends the parse quietly, and entries added
	 * before it stay in the list.
	 */
	private void parseConfigXml(String configFileName, ArrayList<LocalMusic> musics) {
		if (TextUtils.isEmpty(configFileName) || musics == null) return;
			
		InputStream is = null;
		try {
			is = this.context.getAssets().open(configFileName);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");// 为Pull解释器设置要解析的XML数据
			int eventType	= parser.getEventType();

			String		materialType = null;
			boolean		done = false;
			VideoInfo	info = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT){ 
				switch (eventType){ 
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("items")) {
						// Only the first attribute is checked, so "type" must come first on the
						// items tag.
						String atributeName = parser.getAttributeName(0);
						String atributeValue = parser.getAttributeValue(0);
						if (!TextUtils.isEmpty(atributeName) && atributeName.equals("type")) {
							// Cleared at every items tag so that a block of an unsupported type
							// does not reuse the previous block's type.
							done = false;
							if (!TextUtils.isEmpty(atributeValue) && (atributeValue.equals("theme") ||
									atributeValue.equals("filter") || atributeValue.equals("frame") ||
									atributeValue.equals("watermark") || atributeValue.equals("soundtrack") ||
									atributeValue.equals("photomovie"))) {// 只处理这几类
								done = true;
								materialType = atributeValue;
							}
						}
					} else if (done && parser.getName().equals("item")) { // 判断开始标签元素是否是item
						info = new VideoInfo();
					} else if (done && parser.getName().equals("index")) {	// 如果是index, 其也作为素材Id
						// next() moves to the element's TEXT event to read its content; the loop's
						// own next() then moves past it.
						eventType = parser.next();
						info.setTitle(parser.getText());
					}else if (done && parser.getName().equals("name")) { // 如果是name
						eventType = parser.next();
						info.setAuthor(parser.getText());
					}else if (done && parser.getName().equals("icon")) { // 如果是icon
						eventType = parser.next();
						info.setUrl(parser.getText());
					}else if (done && parser.getName().equals("applicability")) { // 如果是applicability
						eventType = parser.next();
						// Non-numeric text makes this throw, which ends parsing of the rest of the
						// file through the outer catch.
						info.setDuration(Integer.valueOf(parser.getText()));
					}else if (done && parser.getName().equals("audio")) { // 如果是audio
						eventType = parser.next();
						info.setCoverUrl(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (done && parser.getName().equals("item")) { // 判断结束标签元素是否是item
						if (!TextUtils.isEmpty(info.getCoverUrl())) {
							
							// XML entries have no filter, so their audio is looked for in
							// <dir>/<index>/materials/.
							String path = resolveMaterialPath(materialType, info.getTitle(), null, info.getCoverUrl());

							int duration = 0;
							if (!TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								try {
									mmr.setDataSource(path);
									duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (RuntimeException e) {
									e.printStackTrace();
								} finally {
									try {
										mmr.release();
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								}
							}
							
							LocalMusic item = new LocalMusic();
							item.setTitle(info.getCoverUrl());
							item.setPath(path);
							item.setDuration(String.valueOf(duration));
							item.setDownloadStatus(0);
							musics.add(item);
						}
						// Cleared so that a child tag is never applied to an item that has already
						// been completed.
						info = null;
					}
					break;
				}
				
				eventType = parser.next();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Rebuilds items from the config children with applicability 0. It then inserts a LocalMusic
	 * for each of them after the first element of musics, keeping config order. When no config is
	 * loaded, items is only cleared and nothing is inserted.
	 */
	private void appendConfigMusic(ArrayList<LocalMusic> musics) {
		if (musics == null) return;
		
		synchronized (this.items) {
		this.items.clear();
		if (this.config != null && this.config.getData() != null &&this.config.getData().length > 0) {
			
			this.applicableCount = 0;
			int nCount = this.config.getData().length;
			DownloadResConfig[] configs = this.config.getData();
			// items was just cleared, so inserting at an increasing index keeps the entries in
			// config order.
			int insertIndex = 0;
			for (int i = 0; i < nCount; i++) {
				if (configs[i].getApplicability() == 0) {
					VideoInfo item = new VideoInfo();
					
					item.setDuration(0);
					
					// index对应item.title
					item.setTitle(String.valueOf(configs[i].getIndex()));
			
					// item对应的名称item.author
					item.setAuthor(configs[i].getName());
					item.setImage((Bitmap)null);
					item.setUrl(null);
					
					item.setCoverUrl(configs[i].getMusicName());
					
					item.setPlayCount(configs[i].getId());
					
					item.setSinger(configs[i].getResourceName());
					item.setTag(null);
					item.setVideoId(null);
					
					// item.resourceName, 然后完善评论字段，其中3代表下载完成，1代表未下载
					String resourceName = configs[i].getResourceName();
					if (resourceName.endsWith(".zip") && resourceName.length() > 4) {
						resourceName = resourceName.substring(0, resourceName.length() - 4);
					}
					
					// 获取资源文件存放的父目录
					String baseDir = AppContext.getInstance().getSoundtrackDir() + "/";
					
					// item.index
					baseDir += "/" + configs[i].getIndex() + "/";
					// Status is 3 when TemplateUtil.checkUnzipFilesExist finds the music file
					// under <soundtrackDir>//<index>/<resourceName without .zip>, and 1 otherwise.
					if (TemplateUtil.checkUnzipFilesExist(!TextUtils.isEmpty(resourceName) ? baseDir + resourceName : baseDir, null, configs[i].getMusicName(), null, null, null)) {
						item.setCommentCount(3);// 已下载了
					} else {
						item.setCommentCount(1);// 没有下载
					}
					
					this.applicableCount++;
					// 将配置文件热门音乐(服务端音乐放在前面)
					items.add(insertIndex++, item);
				}
			}
			
		}
		}
		
		// Reset once the loaded config has been used to build items.
		this.configLoaded = false;
		
		// 将配置音乐依次插入到"无配乐"之后
		if (this.items != null && this.items.size() > 0) {
			// Starts at 1 so that the entries follow the "无配乐" item at position 0; for example,
			// two entries go to positions 1 and 2 and push the XML entries down. musics must not
			// be empty, or add(1, …) throws.
			int insertPos = 1;
			for (VideoInfo info : this.items) {
				if (TextUtils.isEmpty(info.getCoverUrl())) continue;
				
				String filter = info.getSinger();
				if (filter.endsWith(".zip") && filter.length() > 4) {
					filter = filter.substring(0, filter.length() - 4);
				}
				
				String path = resolveMaterialPath("soundtrack", info.getTitle(), filter, info.getCoverUrl());
				
				int duration = 0;
				if (!TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try {
						mmr.setDataSource(path);
						duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} finally {
						try {
							mmr.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				LocalMusic item = new LocalMusic();
				item.setTitle(info.getCoverUrl());
				item.setPath(path);
				// title was built with String.valueOf(index), so it parses back to the same
				// number.
				item.setIndex(Integer.parseInt(info.getTitle()));
				item.setId(info.getPlayCount());
				item.setResourceName(info.getSinger());
				item.setDuration(String.valueOf(duration));
				item.setDownloadStatus(info.getCommentCount());
				musics.add(insertPos++, item);
			}
		}
	}
	

	/**
	 * Stores the config version in private preferences with a blocking commit; an empty version is
	 * not stored and the method returns false.
	 */
	private static boolean saveSoundtrackVersion(Context context, String version) {
		boolean ret = false;
		
		if (!TextUtils.isEmpty(version)) {
			SharedPreferences sprfs = context.getSharedPreferences("downloadresource_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sprfs.edit();
			editor.putString("beautify_soundtrack_version", version);
			editor.commit();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * A result of 0 with a path means a new config file arrived, and it is parsed as a JSON array.
	 * A non-empty array is used and then copied over the cached file; otherwise the cached file is
	 * parsed instead. The method returns false only when neither source gives entries, and true
	 * even when no id-106 entry exists.
	 */
	private boolean applyConfigResult(int result, String path) {
		
		boolean ok = false;
		JSONArray array = null;
		
		if (result == 0 && !TextUtils.isEmpty(path)) {
			String str = TemplateUtil.readFileToString(path);
			Log.d("============", "config str= " + str);
			try {
				array = JSON.parseArray(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The cache path is built from ServerConfig.baseUrl and is used as a local file path;
		// refreshConfig checks the same path.
		String photoConfig = ServerConfig.baseUrl + "/videosoundtrackconfig.json";
		
		boolean copy = false;
		if (array != null && array.size() > 0) {	// 远程
			copy = true;
		} else {	// 如果远程配置更新失败，那就刷新本地配置文件
			String str = TemplateUtil.readFileToString(photoConfig);
			Log.d("============", "photoConfig old str= " + str);
			if (TextUtils.isEmpty(str)) {
				ready = true;
				return ok;
			}
			array = JSON.parseArray(str);
			if (array == null || array.size() <= 0) {
				ready = true;
				return ok;
			}
		}
		
		for (int i=0; i<array.size(); i++) {
			DownloadResConfig srr = array.getObject(i, DownloadResConfig.class);
			Log.d("============", "config id= " + srr.getId() + ", srr= " + srr);
			
			// 106 is the id whose version refreshConfig sends; only the first matching entry is
			// applied.
			if (srr.getId() == 106) {	// 原创音乐
				saveSoundtrackVersion(this.context, srr.getVersion());// 保存配置文件的版本号
				this.config = srr;
				this.configLoaded = true;
				this.ready = true;
				if (copy) {
					File f = new File((result == 0) ? path : path);
					File to = new File(photoConfig);
					// The old cache is deleted before the copy, so the cache holds only the newly
					// downloaded config.
					if (to.exists()) to.delete();
					
					FileUtil.copyFile(f, to);
				}
				break;
			}
		}
		
		this.ready = true;
		return true;
	}
	

	/**
	 * The request is sent only when version and id are positive and resName is non-empty; resName
	 * itself is not passed on. Replies arrive as 401 and 402 messages on messenger.
	 */
	public final void requestDownload(int version, int id, String resName) {
		if (version > 0 && id > 0 && !TextUtils.isEmpty(resName)) {
			this.downloader.downloadResource(id, version, messenger);
		}
	}
	
	public final void setListener(MaterialListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The final order is: "无配乐", the config soundtracks, entries from the effects XML, entries
	 * from the photo-movie XML, photo-movie templates, then themes. File checks and metadata reads
	 * run on the calling thread.
	 */
	public final List<LocalMusic> loadMusicList() {
		ArrayList<LocalMusic> list = new ArrayList<LocalMusic>();
		
		// 从apk的assets目录下加载2个配置文件
		this.parseConfigXml("videoeffectsconfig.xml", list);
		this.parseConfigXml("photomovieconfig.xml", list);// 影集	
		
		// 加载已下载模板
		List<VideoInfo> infos = ThemeResourceManager.getInstance(context).getDownloadedThemes();
		list.addAll(toMusicList(PhotoMovieTemplateManager.getInstance(context).getAvailableTemplates(), "photomovie"));
		list.addAll(toMusicList(infos, "theme"));
		
		// 添加默认无配乐节目、置顶
		LocalMusic item = new LocalMusic();
		item.setTitle("无配乐");
		item.setPath("");
		// An empty path and a null duration mark this entry as having no audio file.
		item.setDuration(null);
		item.setDownloadStatus(0);
		list.add(0, item);
		
		// 读取动态
		this.appendConfigMusic(list);
		return list;
	}
	
	/**
	 * Runs on the Looper thread that built the instance, so listener callbacks run there too. 301
	 * and 302 are accepted and ignored.
	 */
	final class MaterialHandler extends Handler {
	
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 201:	// 动态配置文件下载完成
				String str = (String)msg.obj;
				// arg1 carries the download result code and obj the path of the downloaded config
				// file.
				applyConfigResult(msg.arg1, str);
				break;
				
			case 401:	// 进度
				final int progress = msg.arg1;
				final int id = msg.arg2;
				// The listener receives the id from arg2 first and the progress from arg1 second.
				if (listener != null) listener.onProgress(id, progress);
				break;
				
			case 402:
				final int error = msg.arg1;
				final int index = msg.arg2;
				final String thumPath = (String)msg.obj;
				// The copy and unzip run off the handler thread, and the outcome is posted back as
				// 403 so that onComplete runs on the handler thread.
				new Thread(new Runnable() {
					final boolean skipItems = false;
				
					@Override
					public void run() {
						// 将缩略图拷贝到视频配乐文件夹对应的目录中
						Log.d("============", "saveToTemplate icon index = " + index + ", thumPath = " + thumPath);
						// Only indexes whose decimal form starts with "106" are handled; 10603
						// passes and 20101 is ignored.
						if (String.valueOf(index).startsWith(String.valueOf(106)) && !TextUtils.isEmpty(thumPath)) {
							
							// 用index作为目录名称
							String dstModelDir = getBaseDir() + index + "/";
							// 创建对应的文件夹
							File dstFile = new File(dstModelDir);
							if (!dstFile.exists()) {
								Log.d("============", "saveFileToTemplate mkdir = " + dstModelDir);
								// mkdir creates only the last folder level, so the soundtrack base
								// folder must already exist; TemplateUtil.createNoMediaFile is
								// then called on the new folder.
								dstFile.mkdir();
								TemplateUtil.createNoMediaFile(dstFile);
							}
							
							// 说明远程缩略图下载成功
							if (error != -1) {
								if (!TextUtils.isEmpty(thumPath)) {
									File dl = new File(thumPath);
									if (dl.exists()) {	// 缩略图存在
										
										// 新文件名称，缓存路径
										String path = dstModelDir + TemplateUtil.getFileName(thumPath);
										
										// copy缩略图到指定目录
										boolean copied = FileUtil.copyFile(dl, new File(path));
										try {
											// 删除缓存
											if (copied && dl.isFile() && dl.exists()) {
												dl.delete();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										Log.d("============", "saveFileToTemplate copy = " + (dstModelDir + TemplateUtil.getFileName(thumPath)) + ", delete = " + thumPath);
										if (skipItems || items == null) return;
										
										// Copied under the lock so that appendConfigMusic can
										// clear items while this loop runs.
										List<VideoInfo> snapshot;
										synchronized (items) {
											snapshot = new ArrayList<VideoInfo>(items);
										}
										// 遍历items中所有记录，找出拥有该ID配置信息的资源
										for (int i=0; i<snapshot.size(); i++) {
											VideoInfo videoInfo = snapshot.get(i);
											
											// 如果相同，说明找到了，就将该文件解压
											if (Integer.valueOf(videoInfo.getTitle()) == index) {
												
												// 将zip包解压到缩略图所在文件夹
												boolean success = copied && TemplateUtil.unzipFile(path, dstModelDir, videoInfo.getSinger());
												int unzipResult = success ? 0 : -1;
												
												// 将该消息发送到messendger, 处理
												Message msg = Message.obtain(null, 403, unzipResult, index, null);
												msg.replyTo = messenger;
												try {
													messenger.send(msg);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
												
												// 退出
												break;
											}
										}
									}
								}
							}
						}
					}
				}).start();
				break;
				
			case 403:
				// Maps 403 to onComplete(index, result).
				if (listener != null) listener.onComplete(msg.arg2, msg.arg1);
				break;
				
			case 301:
			case 302:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * When no cached config file exists, the stored version is reset and "0" is sent; otherwise
	 * the stored version is sent. ready stays false until the 201 reply has been applied.
	 */
	public final void refreshConfig() {
		String version = "0";
		HashMap<Integer, String> versions = new HashMap<Integer, String>();
		
		String photoConfig = ServerConfig.baseUrl + "/videosoundtrackconfig.json";
		File configFile = new File(photoConfig);
		if (!configFile.exists()) {
			saveSoundtrackVersion(this.context, "0");
		} else {
			SharedPreferences spf = context.getSharedPreferences(
					"downloadresource_pref", Context.MODE_PRIVATE);
			version = spf.getString("beautify_soundtrack_version", "0");
		}
		this.ready = false;
		
		versions.put(106, version);
		
		downloader.downloadConfig(versions, messenger);
	}
	
	/**
	 * Callbacks run on the handler's thread. onProgress gets arg2 of 401 as material, and
	 * onComplete gets the index from 403.
	 */
	public interface MaterialListener {
		
		public void onProgress(int material, int progress);
		public void onComplete(int material, int result);
		
	}
}
