/*
 * Keeps a process-wide registry of downloadable video decorations, end frames under id 107 and
 * watermarks under id 202, and relays download results to a single listener. requestConfigs asks
 * the template logic for both configs, sending the last saved version or "0". Replies arrive as
 * Message codes on ResultHandler, whose 201 case parses the config (falling back to the locally
 * kept copy), keeps the first 107 or 202 entry and stores its version in shared preferences. The
 * mergeWith methods then rebuild the matching VideoInfo list from that config and mark each item
 * as unpacked or not. requestResource starts a package download; the 402 reply copies and unzips
 * the package on a worker thread, which posts 403 back so onItemSaved reaches the listener on the
 * handler's thread.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ServerConfig;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.logic.DynamicTemplateLogic;
import cn.com.prinofen.mvclip.protocol.models.DownloadResConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton whose state is shared by the handler callbacks, the worker thread started in case 402
 * and the public merge and request methods.
 */
public final class DecoratorManager {
  private static DecoratorManager instance = null;

  private Context context;

  /**
   * Filled by buildItems from the accepted config. The 402 worker looks items up by title here and
   * locks on the list object while it copies it; the same applies to watermarkItems.
   */
  List<VideoInfo> frameItems = new ArrayList<VideoInfo>();
  List<VideoInfo> watermarkItems = new ArrayList<VideoInfo>();

  /**
   * Last entries accepted by case 201. While null, buildItems leaves the matching list empty.
   */
  private DownloadResConfig frameConfig = null;
  private DownloadResConfig watermarkConfig = null;
  /**
   * Set when case 201 accepts a config entry and cleared by buildItems.
   */
  private boolean frameUpdatePending = false;
  private boolean watermarkUpdatePending = false;
  /**
   * Set true after every config result in case 201, including those where nothing is accepted.
   * Only requestConfigs clears it, just before it sends new requests.
   */
  private boolean frameNeedsUpdate = true;
  private boolean watermarkNeedsUpdate = true;
  /**
   * Number of applicable entries added by the last buildItems call.
   */
  private int frameCount = 0;
  private int watermarkCount = 0;

  DecoratorListener listener = null;

  private DynamicTemplateLogic requester =
      AppContext.getInstance().getAccountManager().getDynamicTemplateLogic();

  /**
   * Passed to every request so that replies reach ResultHandler. The 402 worker also sends its 403
   * through it, which moves that reply onto the handler's thread. The Handler is created without a
   * Looper argument, so it binds to the thread that constructs the manager.
   */
  final Messenger messenger = new Messenger(new ResultHandler());

  public interface DecoratorListener {
    /**
     * 收到消息401时通知
     * 
     * @param iconIndex
     * @param code
     */
    public void onItemReady(int iconIndex, int code);

    /**
     * 资源保存并解压后通知
     * 
     * @param iconIndex
     * @param resultCode
     *          0成功 -1解压失败
     */
    public void onItemSaved(int iconIndex, int resultCode);
  }

  /**
   * Dispatches on msg.what. arg1 carries a result code, where -1 means failure, and arg2 carries
   * the config id or the icon index.
   */
  final class ResultHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
      case 201: {
        // 配置下载结果：obj为配置文件路径，arg2为配置id(107片尾，202水印)
        String configPath = (String) msg.obj;
        int resultCode = msg.arg1;
        int id = msg.arg2;
        // Failed results and ids other than 107 and 202 are ignored.
        if (resultCode != -1 && (id == 107 || id == 202)) {
          JSONArray dynamicConfig = null;
          if (!TextUtils.isEmpty(configPath)) {
            String str = TemplateUtil.readFileToString(configPath);
            Log.d("============", "config str= " + str);
            dynamicConfig = JSON.parseArray(str);
          }

          // Path of the locally kept copy of this config. It is read as a fallback below and
          // replaced when a freshly downloaded, non-empty config is accepted.
          String oldConfigPath = ServerConfig.baseUrl
              + "/videodecoratorframeconfig.json";
          if (id == 202) {
            oldConfigPath = ServerConfig.baseUrl
                + "/videodecoratorwatermarkconfig.json";
          }
          boolean isNewConfig = true;
          // An empty path, an unparsable file or an empty array all fall back to the kept copy,
          // and isNewConfig is set false so that copy is not rewritten.
          if (dynamicConfig == null || dynamicConfig.size() <= 0) {
            // 新配置为空时使用本地已有配置
            isNewConfig = false;
            String oldSrr = TemplateUtil.readFileToString(oldConfigPath);
            Log.d("============", "dynamicConfig old str= " + oldSrr);
            if (!TextUtils.isEmpty(oldSrr)) {
              dynamicConfig = JSON.parseArray(oldSrr);
              if (dynamicConfig == null || dynamicConfig.size() <= 0) {
                if (id == 202) {
                  watermarkNeedsUpdate = true;
                } else {
                  frameNeedsUpdate = true;
                }
                // This break leaves the whole switch, so nothing is accepted and only the
                // needs-update flag records the miss.
                break;
              }
            } else {
              if (id == 202) {
                watermarkNeedsUpdate = true;
              } else {
                frameNeedsUpdate = true;
              }
              break;
            }
          }

          // Takes the first entry whose own id is 107 or 202 and stops. The entry's id, not the
          // message's arg2, decides whether it becomes the frame or the watermark config. For
          // example, a 202 reply holding [id 5, id 202] skips index 0 and accepts index 1 as the
          // watermark config.
          int i = 0;
          for (; i < dynamicConfig.size(); i++) {
            DownloadResConfig srr = dynamicConfig.getObject(i,
                DownloadResConfig.class);
            Log.d("============", "config id= " + srr.getId() + ", srr= " + srr);
            if (srr.getId() == 107) {// 片尾配置
              // Only the frame version is written; the null argument leaves the watermark
              // preference untouched.
              saveVersions(context, srr.getVersion(), null);
              frameConfig = srr;

              frameUpdatePending = true;
              frameNeedsUpdate = true;
              break;
            }
            if (srr.getId() == 202) {// 水印配置
              saveVersions(context, null, srr.getVersion());
              watermarkConfig = srr;

              watermarkUpdatePending = true;
              watermarkNeedsUpdate = true;
              break;
            }
          }

          // i equals the size only when the loop never broke, that is, when no entry had id 107 or
          // 202.
          if (i == dynamicConfig.size()) {
            if (id == 202) {
              watermarkNeedsUpdate = true;
            } else {
              frameNeedsUpdate = true;
            }
          } else {
            // Here oldFile is the fresh download and newFile is the kept copy at oldConfigPath.
            // The kept copy is replaced only when the config came from a download.
            if (isNewConfig) {
              // 保存新下载的配置
              File oldFile = new File(configPath);
              File newFile = new File(oldConfigPath);
              if (newFile.exists()) {
                newFile.delete();
              }
              FileUtil.copyFile(oldFile, newFile);
            }
          }
        }
        break;
      }
      case 301:
      case 302:
        break;
      // The listener is called as onItemReady(icon, code), so arg2 comes first and arg1 second.
      case 401: {
        if (listener != null) {
          final int code = msg.arg1;
          final int icon = msg.arg2;
          listener.onItemReady(icon, code);
        }
        break;
      }
      case 402: {
        // 资源下载完成：obj为资源包路径，arg2为资源索引
        final int code = msg.arg1;
        final int icon = msg.arg2;
        final String thumPath = (String) msg.obj;

        // A failed download or an empty path produces no callback at all.
        if (code != -1 && !TextUtils.isEmpty(thumPath)) {
          final boolean replyDisabled = false;
          // The copy and the unzip run off the handler thread, and the result is posted back as
          // 403.
          new Thread(new Runnable() {
            @Override
            public void run() {
              Log.d("============", "saveToTemplate icon index = "
                  + icon + ", thumPath = " + thumPath);
              boolean success = false;
              int id = 0;
              // The type is taken from the decimal prefix of the icon index. 107003 starts with
              // "107" and goes to frames; 2021 starts with "202" and goes to watermarks. Any other
              // index stops here without a reply.
              String index = String.valueOf(icon);
              if (index.startsWith(String.valueOf(107))) {// 片尾资源
                id = 107;
              } else if (index.startsWith(String.valueOf(202))) {// 水印资源
                id = 202;
              }

              if (id != 0 && !TextUtils.isEmpty(thumPath)) {
                File thumFile = new File(thumPath);
                if (thumFile.exists()) {
                  List<VideoInfo> items = watermarkItems;

                  String resHead = "watermark/";
                  if (id == 107) {
                    resHead = "frame/";
                    items = frameItems;
                  }

                  String resourceRoot = DecoratorManager.getResourceRoot();
                  // Packages land in the root's frame or watermark folder under a subfolder named
                  // after the icon. This is the same folder that buildItems checks for a materials
                  // subfolder.
                  String saveFolder = resourceRoot + "/" + resHead
                      + "/" + icon + "/";
                  File folder = new File(saveFolder);
                  // 1、将本地资源压缩包移动到可用资源目录中
                  if (!folder.exists()) {
                    Log.d("============", "saveFileToTemplate mkdir = "
                        + saveFolder);
                    // File.mkdir creates only the last level, so the frame or watermark parent
                    // must already exist.
                    folder.mkdir();
                    TemplateUtil.createNoMediaFile(folder);
                  }

                  String saveFile = saveFolder
                      + TemplateUtil.getFileName(thumPath);
                  File targetFile = new File(saveFile);
                  // The downloaded package is deleted only after a successful copy, so a failed
                  // copy leaves it in place.
                  boolean copied = FileUtil.copyFile(thumFile, targetFile);
                  try {
                    if (copied && thumFile.isFile() && thumFile.exists()) {
                      thumFile.delete();
                    }

                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  Log.d("============", "saveFileToTemplate copy = "
                      + saveFolder
                      + TemplateUtil.getFileName(thumPath)
                      + ", delete = " + thumPath);
                  if (!replyDisabled && items != null) {
                    // The copy is taken under the same lock that buildItems holds while it clears
                    // and refills the list, so the loop below reads a consistent snapshot.
                    synchronized (items) {
                      items = new ArrayList<VideoInfo>(items);
                    }
                    // If no item's title matches the icon, no 403 is sent and the listener never
                    // learns the result.
                    for (int i = 0; i < items.size(); i++) {
                      VideoInfo info = items.get(i);
                      if (Integer.valueOf(info.getTitle()).intValue() == icon) {
                        // success is true only when both the copy and the unzip into the materials
                        // subfolder succeed.
                        success = copied && TemplateUtil.unzipFile(saveFile,
                            saveFolder, "materials");
                        success = !success ? false : true;

                        // Carries 0 or -1 in arg1 and the icon in arg2, which is how case 403
                        // reads it.
                        Message dataMsg = Message.obtain(null,
                            403, success ? 0
                                : -1, icon, null);
                        dataMsg.replyTo = messenger;
                        try {
                          messenger.send(dataMsg);
                        } catch (RemoteException e1) {
                          e1.printStackTrace();
                        }
                        break;// 只通知1次
                      }
                    }
                  }
                }
              }
            }
          }).start();
        }
        break;
      }
      case 403: {
        // 水印/片尾 保存完成通知
        if (listener != null) {
          // The listener receives the icon from arg2 and the result code, 0 or -1, from arg1.
          listener.onItemSaved(msg.arg2, msg.arg1);
        }
        break;
      }
      default:
        super.handleMessage(msg);
        break;
      }
    }
  }

  private DecoratorManager(Context context) {
    this.context = context;
  }

  /**
   * Lazy singleton. Only the first caller's context is kept, and that caller's thread is the one
   * the result Handler binds to.
   */
  public static DecoratorManager getInstance(Context context) {
    if (instance == null) {
      instance = new DecoratorManager(context);
    }
    return instance;
  }

  /**
   * 获取资源根目录
   * 
   * @return
   */
  public static String getResourceRoot() {
    // Root under which the frame and watermark package folders are created; it already ends with a
    // slash.
    return AppContext.getInstance().getDecoratorDir()
        + "/";
  }

  /**
   * 获取资源版本
   * 
   * @param context
   * @param flag
   *          true->片尾 false->水印
   * @return
   */
  private static String getSavedVersion(Context context, boolean flag) {
    // Both versions live in one private preferences file. A missing key reads as "0", the same
    // value requestConfigs uses when no kept config exists.
    SharedPreferences prefs = context.getSharedPreferences(
        "downloadresource_pref", Context.MODE_PRIVATE);
    if (flag) {
      return prefs.getString("beautify_decorator_frame_version", "0");
    } else {
      return prefs
          .getString("beautify_decorator_watermark_version", "0");
    }
  }

  /**
   * 保存片尾/水印版本，两者都为空时不保存
   * 
   * @param context
   * @param frameVersion
   * @param watermarkVersion
   * @return
   */
  private static boolean saveVersions(Context context, String frameVersion,
      String watermarkVersion) {
    // Each non-empty argument is written, while null or empty leaves that key unchanged. With both
    // empty, nothing is written and false is returned.
    if (!TextUtils.isEmpty(frameVersion)
        || !TextUtils.isEmpty(watermarkVersion)) {
      SharedPreferences prefs = context.getSharedPreferences(
          "downloadresource_pref", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = prefs.edit();

      if (!TextUtils.isEmpty(frameVersion)) {
        edit.putString("beautify_decorator_frame_version", frameVersion);
      }
      if (!TextUtils.isEmpty(watermarkVersion)) {
        edit.putString("beautify_decorator_watermark_version",
            watermarkVersion);
      }
      // commit writes synchronously, so the version is stored before the caller continues.
      edit.commit();
      return true;
    }
    return false;
  }

  /**
   * @return 片尾(flag为true)或水印列表
   */
  private List<VideoInfo> buildItems(boolean flag) {
    boolean pending = flag ? frameUpdatePending : watermarkUpdatePending;
    List<VideoInfo> original = flag ? frameItems : watermarkItems;
    int count = 0;
    DownloadResConfig config = flag ? frameConfig : watermarkConfig;

    String resHead = "watermark/";
    if (flag) {
      resHead = "frame/";
    }

    // The lock is held while the list is cleared and refilled. The list object itself is reused
    // and returned, never replaced.
    synchronized (original) {
    original.clear();
    // 1、刷新数据
    if (config != null && config.getData() != null
        && config.getData().length > 0) {
      int length = config.getData().length;
      DownloadResConfig[] data = config.getData();

      int position = 0;
      for (int i = 0; i < length; i++) {
        // Only entries with applicability 0 become items; all others are skipped and not counted.
        if (data[i].getApplicability() == 0) {
          VideoInfo info = new VideoInfo();
          info.setDuration(0);
          // The 402 worker matches downloaded packages against this title string.
          info.setTitle(String.valueOf(data[i].getIndex()));// 唯一标识
          info.setAuthor(data[i].getName());
          info.setUrl(data[i].getIconUrl());// 缩略图
          info.setPlayCount(data[i].getId());// 用于区分是片尾（107）还是水印（202）
          info.setSinger(data[i].getResourceName());
          info.setVideoId(data[i].getWatermarkIcon());
          // Marks the item kind with 2 for frames and 1 for watermarks, the same values the merge
          // methods give to the caller's own items.
          info.setCount(flag ? 2 : 1);

          String dir = AppContext.getInstance().getDecoratorDir() + "/";
          // The resulting check path is the decorator dir, then frame or watermark, then the
          // index, then materials, which is where the 402 worker unzips.
          String dynamicDir = dir + "/" + resHead + data[i].getIndex()
              + "/";
          // 检查是否已下载解压
          if (!TextUtils.isEmpty("materials")) {
            dynamicDir = dynamicDir + ("materials");
          }

          String iconName = data[i].getWatermarkIcon();
          boolean exists = TemplateUtil.checkUnzipFilesExist(dynamicDir,
              null, iconName, null, null, null);
          // 3 marks a package that is already unpacked, and 1 marks one that still needs
          // downloading.
          if (exists) {
            info.setCommentCount(3);// 已下载解压
          } else {
            info.setCommentCount(1);
          }
          original.add(position++, info);
          count++;
        }
      }

    }

    }

    // This also runs when no config is present, so the pending flag is cleared and the count
    // becomes 0.
    if (flag) {
      frameUpdatePending = false;
      frameCount = count;
    } else {
      watermarkUpdatePending = false;
      watermarkCount = count;
    }
    return original;
  }

  /**
   * 将已有的片尾合并数据
   * 
   * @param myVideos
   * @return
   */
  public final List<VideoInfo> mergeWithFrames(List<VideoInfo> myVideos) {
    // Returns a new list with the rebuilt frames first and the caller's videos after them. The
    // caller's objects are changed in place to count 2.
    List<VideoInfo> items = new ArrayList<VideoInfo>();

    // 1、刷新数据
    frameItems = buildItems(true);
    if (frameItems != null) {
      items.addAll(frameItems);
    }
    if (myVideos != null) {
      for (VideoInfo info : myVideos) {
        info.setCount(2);
      }
      items.addAll(myVideos);
    }
    return items;
  }

  /**
   * Does nothing unless the id and version are positive and the URL is non-empty. The URL only
   * gates the request and is not passed on.
   */
  public final void requestResource(int iconId_, int version_,
      String iconUrl_) {
    // 下载资源
    if (iconId_ > 0 && version_ > 0 && !TextUtils.isEmpty(iconUrl_)) {
      /** 获取模版资源 */
      requester.downloadResource(version_, iconId_, messenger);
    }
  }

  /**
   * Holds a single listener: a later call replaces it, and null stops the 401 and 403 callbacks.
   */
  public final void setListener(DecoratorListener listener) {
    this.listener = listener;
  }

  /**
   * 将已有的水印合并数据
   * 
   * @param myVideos
   * @return
   */
  public final List<VideoInfo> mergeWithWatermarks(List<VideoInfo> myVideos) {
    // Mirrors mergeWithFrames, but the caller's videos are set to count 1.
    List<VideoInfo> items = new ArrayList<VideoInfo>();

    // 1、刷新数据
    watermarkItems = buildItems(false);
    if (watermarkItems != null) {
      items.addAll(watermarkItems);
    }
    if (myVideos != null) {
      for (VideoInfo info : myVideos) {
        info.setCount(1);
      }
      items.addAll(myVideos);
    }
    return items;
  }

  /**
   * A version stays "0" when its kept config file is missing, even if preferences hold a saved
   * version.
   */
  public final void requestConfigs() {
    HashMap<Integer, String> map = new HashMap<Integer, String>();
    String frameVersion = "0";
    String watermarkVersion = "0";

    String frameConfig = ServerConfig.baseUrl
        + "/videodecoratorframeconfig.json";
    String watermarkConfig = ServerConfig.baseUrl
        + "/videodecoratorwatermarkconfig.json";
    File frameFile = new File(frameConfig);
    File watermarkFile = new File(watermarkConfig);
    if (frameFile.exists()) {
      frameVersion = getSavedVersion(context, true);
    }
    if (watermarkFile.exists()) {
      watermarkVersion = getSavedVersion(context, false);
    }
    // When either version is "0", both are written. For example, with a kept frame file and saved
    // version "5" but no watermark file, saveVersions(context, "5", "0") writes both keys,
    // resetting the watermark version to "0".
    if ("0".equals(frameVersion) || "0".equals(watermarkVersion)) {
      // 更新状态
      saveVersions(context, frameVersion, watermarkVersion);
    }

    // Cleared before the requests go out; each 201 reply sets its flag back to true.
    frameNeedsUpdate = false;
    watermarkNeedsUpdate = false;
    // One request is sent per id, each with a single-entry map; the map is cleared and reused for
    // the second request.
    map.put(107, frameVersion);
    requester.downloadConfig(map, messenger);

    map.clear();
    map.put(202, watermarkVersion);
    requester.downloadConfig(map, messenger);
  }
}
