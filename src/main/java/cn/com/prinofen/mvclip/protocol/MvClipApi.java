/*
 * Exposes the app's server API as one method per endpoint: each builds a list of form parameters,
 * wraps them in a RequestTask aimed at a URI from buildUri, attaches a parser for the expected
 * model or a raw result, and passes the handle to ResponseHelper.process. Most endpoints send the
 * fixed clienttype and the version string from resources, and add the account's uid and token
 * either always or only when logged in, depending on the endpoint. Apart from playCounter and the
 * downloads, the callback is handed to the inherited track under the handle's id before dispatch.
 * Each method returns either process's value or the request's own id. RequestTask handles errors
 * in one place: it decides whether a toast may appear, picks a user-facing message by exception
 * type and code, and then defers to the base class.
 */
package cn.com.prinofen.mvclip.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.protocol.common.OAuthRequestSigner;
import cn.com.prinofen.mvclip.protocol.common.ResponseProcessor;
import cn.com.prinofen.mvclip.protocol.models.Comment;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.ConcernListModel;
import cn.com.prinofen.mvclip.protocol.models.ImageModel;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.SearchProject;
import cn.com.prinofen.mvclip.protocol.models.SearchUser;
import cn.com.prinofen.mvclip.protocol.models.StreamModel;
import cn.com.prinofen.mvclip.protocol.models.UploadVideo;
import cn.com.prinofen.mvclip.protocol.models.User;
import cn.com.prinofen.mvclip.protocol.models.VersionInfo;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.protocol.models.VideoResourceCollection;
import cn.com.prinofen.mvclip.protocol.parsers.ListParser;
import cn.com.prinofen.mvclip.protocol.parsers.RawParser;
import cn.com.prinofen.mvclip.protocol.parsers.SingleParser;
import cn.com.prinofen.mvclip.protocol.writers.CollectionWriter;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.DeviceUtil;

import com.renrelor.signing.TaskDispatcher;
import com.renrelor.signing.JsonRequest;
import com.renrelor.signing.ProgressListener;
import com.renrelor.signing.DownloadContext;
import com.renrelor.model.Resource;
import com.renrelor.model.ModelMarker;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class MvClipApi extends com.renrelor.api.ApiClient {
   /**
    * OAuth signer built once in the constructor; only searchUsers, searchProjects and playCounter
    * pass it to toRequest, where the other request methods pass parser.
    */
   private OAuthRequestSigner signer;
   /**
    * Shared ResponseProcessor given as the second toRequest argument by most request methods; one
    * instance serves every call made through this client.
    */
   private ResponseProcessor parser;
   /**
    * Main-thread toast handler; it reacts only to messages whose what is 9.
    */
   private Handler handler;
   /**
    * Channel string read from resources; sent as "channel" by verifySmsCode and registerUser,
    * while runCounter takes its channel from the caller instead.
    */
   private String channel;
   /**
    * Version string read from resources and sent as "version" by most endpoints; sendSmsCode,
    * getAppVersion and downloadFileFromUrl do not send it.
    */
   private String version;
   /**
    * Device id cached at construction; registerUser sends this cached value, while verifySmsCode
    * asks DeviceUtil again at request time and runCounter takes it as an argument.
    */
   private String deviceId;

   /**
    * Sets up every field before any request method can run, because the request methods read
    * version, parser and signer from them without null checks.
    */
   public MvClipApi(final Context context, TaskDispatcher dispatcher) {
      super(dispatcher, context);
      // The same dispatcher goes both to the base client and to the static ResponseHelper, whose
      // process call is the last step of every request method below.
      ResponseHelper.setDispatcher(dispatcher);
      this.parser = new ResponseProcessor();
      // Android's no-argument Handler binds to the Looper of the constructing thread, so this
      // client has to be built on a thread that has one, or the constructor throws.
      this.handler = new Handler() {
         @Override
         public final void handleMessage(Message message) {
            // Only what 9 is handled. A nonzero arg1 is taken as a string resource id and wins
            // over obj; otherwise obj must be a String, and anything else is dropped without a
            // toast.
            if(message.what == 9) {
               if(message.arg1 != 0) {
                  ToastUtil.showResource(context, message.arg1);
               } else if(message.obj != null && message.obj instanceof String) {
                  ToastUtil.showText(context, (String)message.obj);
               }
            }

         }
      };
      // Consumer credentials and the OAuth URL are fixed at construction; changing them needs a
      // new client instance.
      this.signer = new OAuthRequestSigner("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", AppConstants.ApiUrls.oauthUrl);
      // Both strings come from app resources, so they are resolved once against the context given
      // here and do not follow later configuration changes.
      this.channel = context.getResources().getString(R.string.sys_channel);
      this.version = context.getResources().getString(R.string.sys_version);
      this.deviceId = DeviceUtil.getDeviceId();
   }

   // Builds a JSON array of {"category":key,"version":value} entries.
   private static String buildCategoryJson(HashMap<Integer, String> map) {
      // Starts from "[]", so a null or empty map yields an empty JSON array, and nothing is logged
      // in that case.
      String result = "[]";
      if(map != null && !map.isEmpty()) {
         String json = "[";

         // Keys and values are joined without quotes, so each version string is written as raw
         // JSON text. For example, {1→"3", 4→"7"} becomes
         // [{"category":1,"version":3},{"category":4,"version":7}]. Entry order follows HashMap
         // iteration, not key order.
         for(Object key : map.keySet()) {
            json = json + "{\"category\":" + key + ",\"version\":" + map.get(key) + "},";
         }

         // Cuts off the trailing comma left by the last loop pass before closing the array. This
         // works because the guard above ensures at least one entry, so json always ends with a
         // comma here.
         result = json.substring(0, json.length() - 1) + "]";
         Log.d("===============dev", "get simple request str: " + result);
      }

      return result;
   }

   private static URI buildUri(String path) {
      // Joins the configured base URL with the endpoint path. A malformed result is only logged,
      // and null is returned and passed straight into RequestTask by the callers.
      URI uri = null;

      try {
         uri = new URI(AppConstants.ApiUrls.apiBaseUrl + path);
      } catch (URISyntaxException ex) {
         ex.printStackTrace();
      }

      return uri;
   }

   public final int getVideos(int activityId, int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      // Raw ArrayList of BasicNameValuePair. clienttype "15" is the fixed value sent by most
      // endpoints in this class.
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // Account fields are optional here. A logged-out user gets the list without token or uid,
      // while endpoints such as getUnderwayActivities add them unconditionally.
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("id", String.valueOf(activityId)));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      // Method code 2, a ListParser of Video for the response body, and the shared parser. The
      // handle returned by toRequest supplies the id used for tracking.
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("activity/list/getvideos"), params, callback)).toRequest(new ListParser(Video.class), this.parser);
      // The callback is registered before process dispatches the handle. New endpoints should keep
      // the same order: build, toRequest, track, process.
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getVideoDetail(String videoId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("videoid", videoId));
      // The BaseRequest is kept in a local so that its id can be returned after dispatch. The same
      // shape recurs in each method ending in request.getId().
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("video/detail"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(Video.class), this.parser);
      this.track(callback, handle.getId());
      // The value from ResponseHelper.process is dropped here, and the method returns request.getId()
      // instead. getVideos and several others return process's value directly.
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getComments(String videoId, long offsetCommentId, int size, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("videoid", videoId));
      // Paging here uses a comment id offset plus a count, instead of the page number and page
      // size used by getVideos.
      params.add(new BasicNameValuePair("offsetcommentid", String.valueOf(offsetCommentId)));
      params.add(new BasicNameValuePair("size", String.valueOf(size)));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("videocomment/list"), params, callback)).toRequest(new ListParser(Comment.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getFinishedActivities(int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      // Sends no account fields at all, so the list of finished activities can be fetched while
      // logged out.
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("activity/getfinish"), params, callback)).toRequest(new ListParser(VideoLabel.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getUnderwayActivities(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // uid and token are read from the user manager without checking login state, so a logged-out
      // call sends whatever values the manager holds.
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("activity/getunderway"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(VideoLabel.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getActivityDetails(int activityId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("id", String.valueOf(activityId)));
      // silent() clears the toast flag before toRequest, so failures of this lookup reach the
      // callback without a toast.
      com.renrelor.signing.BaseRequest request = (new RequestTask(2, buildUri("activity/getdetails"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(VideoLabel.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getMessageList(int offset, int category, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
      // Page size is fixed at 20 here, and paging is by a numeric offset rather than a page
      // number.
      params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
      params.add(new BasicNameValuePair("category", String.valueOf(category)));
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("user/getmessagelist"), params, callback);
      // Fully qualified because android.os.Message is also imported. The list items are parsed as
      // the app's own message model.
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(cn.com.prinofen.mvclip.protocol.models.Message.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int removeAllMessages(int category, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("category", String.valueOf(category)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("user/removeallmsg"), params, callback);
      RawParser rawParser = new RawParser();
      // allowCode(207) makes the raw parser accept that response code as well. The same setting is
      // used by deleteMessage, deleteVideo and deleteProject.
      rawParser.allowCode(207);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int deleteMessage(int messageId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("mid", String.valueOf(messageId)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("user/deletemsg"), params, callback);
      RawParser rawParser = new RawParser();
      // Same extra accepted code as removeAllMessages; the two endpoints differ only in the path
      // and in sending a single mid instead of a category.
      rawParser.allowCode(207);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getNewMessageCount(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      // A silent request to a v2 endpoint. The reply is parsed into a MessageNotify, and errors
      // never show a toast.
      com.renrelor.signing.BaseRequest request = (new RequestTask(1, buildUri("v2/user/getnewmsgcount"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(MessageNotify.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int createComment(String videoId, String replyTo, String comment, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("videoid", videoId));
      // TextUtils.isEmpty covers both null and "", so a top-level comment is sent with replyto "0"
      // and a reply sends the given id.
      if(TextUtils.isEmpty(replyTo)) {
         params.add(new BasicNameValuePair("replyto", "0"));
      } else {
         params.add(new BasicNameValuePair("replyto", replyTo));
      }

      params.add(new BasicNameValuePair("comment", comment));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("videocomment/create"), params, callback)).toRequest(new SingleParser(Comment.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int deleteComment(long commentId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("commentid", String.valueOf(commentId)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("videocomment/delete"), params, callback);
      // Plain RawParser with no extra accepted codes, unlike the message and video delete calls.
      com.renrelor.signing.Request handle = request.toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int reportContent(String projectId, String videoId, String content, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("content", content));
      params.add(new BasicNameValuePair("projectid", projectId));
      // projectid is always sent, even when null, but videoid only when non-empty, so a report can
      // target a whole project.
      if(!TextUtils.isEmpty(videoId)) {
         params.add(new BasicNameValuePair("videoid", videoId));
      }

      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("report"), params, callback)).toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int submitSuggestion(String contents, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("contents", contents));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("user/suggest"), params, callback)).toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getUserInfo(String friendUid, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      // fuid is sent only for a non-empty id that differs from the current uid. Asking for one's
      // own uid omits it, so the request has the same shape as a self lookup.
      if(!TextUtils.isEmpty(friendUid) && !friendUid.equals(AppContext.getInstance().getAccountManager().getUserManager().getUid())) {
         params.add(new BasicNameValuePair("fuid", friendUid));
      }

      com.renrelor.signing.Request handle = (new RequestTask(1, buildUri("user/getinfo"), params, callback)).toRequest(new SingleParser(User.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int searchUsers(String name, int pageNum, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // Logged-out searches omit uid and token. The page size is fixed at 20, as in
      // searchProjects.
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      }

      params.add(new BasicNameValuePair("name", name));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("user/list/search"), params, callback);
      // Passes the OAuth signer instead of the shared parser as the second toRequest argument.
      // searchProjects does the same.
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(SearchUser.class), this.signer);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   /**
    * Registers a video record for a project. Thumbnail and video paths are passed as strings, and
    * progress is reported through listener.
    */
   public final int createVideo(int projectId, long recordTime, int pixelWidth, int pixelHeight, int bitrate, int length, String thumbLargePath, String thumbSmallPath, String thumbMediumPath, String videoPath, long byteCount, String description, int toBeside, int label, com.renrelor.signing.ModelSigner<ModelMarker> callback, ProgressListener listener) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("projectid", String.valueOf(projectId)));
      params.add(new BasicNameValuePair("recordtime", String.valueOf(recordTime)));
      params.add(new BasicNameValuePair("pixelw", String.valueOf(pixelWidth)));
      params.add(new BasicNameValuePair("pixelh", String.valueOf(pixelHeight)));
      params.add(new BasicNameValuePair("bitrate", String.valueOf(bitrate)));
      params.add(new BasicNameValuePair("length", String.valueOf(length)));
      params.add(new BasicNameValuePair("thumb_l_path", thumbLargePath));
      params.add(new BasicNameValuePair("thumb_s_path", thumbSmallPath));
      params.add(new BasicNameValuePair("thumb_m_path", thumbMediumPath));
      params.add(new BasicNameValuePair("video_path", videoPath));
      // label and toBeside are sent as numbers taken straight from the caller; no range is checked
      // here.
      params.add(new BasicNameValuePair("label", String.valueOf(label)));
      // A null or empty description is sent as an empty value, so the parameter is always present.
      if(!TextUtils.isEmpty(description)) {
         params.add(new BasicNameValuePair("description", description));
      } else {
         params.add(new BasicNameValuePair("description", ""));
      }

      params.add(new BasicNameValuePair("bytenum", String.valueOf(byteCount)));
      params.add(new BasicNameValuePair("toBeside", String.valueOf(toBeside)));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("v3/video/create"), params, callback)).toRequest(new SingleParser(Video.class), this.parser);
      this.track(callback, handle.getId());
      // This overload of process also receives the progress listener, unlike the plain endpoints.
      return ResponseHelper.process(handle, listener);
   }

   /**
    * Same as createVideo without uid, token, projectid, label, bytenum or toBeside, so it works
    * without a login.
    */
   public final int createAnonVideo(long recordTime, int pixelWidth, int pixelHeight, int bitrate, int length, String thumbLargePath, String thumbSmallPath, String thumbMediumPath, String videoPath, String description, com.renrelor.signing.ModelSigner<ModelMarker> callback, ProgressListener listener) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("recordtime", String.valueOf(recordTime)));
      params.add(new BasicNameValuePair("pixelw", String.valueOf(pixelWidth)));
      params.add(new BasicNameValuePair("pixelh", String.valueOf(pixelHeight)));
      params.add(new BasicNameValuePair("bitrate", String.valueOf(bitrate)));
      params.add(new BasicNameValuePair("length", String.valueOf(length)));
      params.add(new BasicNameValuePair("thumb_l_path", thumbLargePath));
      params.add(new BasicNameValuePair("thumb_s_path", thumbSmallPath));
      params.add(new BasicNameValuePair("thumb_m_path", thumbMediumPath));
      params.add(new BasicNameValuePair("video_path", videoPath));
      // Same empty-description rule as createVideo.
      if(!TextUtils.isEmpty(description)) {
         params.add(new BasicNameValuePair("description", description));
      } else {
         params.add(new BasicNameValuePair("description", ""));
      }

      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("v3/anonvideo/create"), params, callback)).toRequest(new SingleParser(Video.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle, listener);
   }

   public final int deleteVideo(String videoId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("videoid", String.valueOf(videoId)));
      // Method code 1 here, whereas deleteComment and deleteMessage use 2.
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("video/delete"), params, callback);
      RawParser rawParser = new RawParser();
      // Accepts code 207 as in the message delete calls.
      rawParser.allowCode(207);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getProjectsByUid(String friendId, int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      // friendid is omitted only for null or the current uid. An empty string is still sent,
      // unlike getVideoList, which checks with isEmpty.
      if(friendId != null && !friendId.equals(AppContext.getInstance().getAccountManager().getUserManager().getUid())) {
         params.add(new BasicNameValuePair("friendid", friendId));
      }

      com.renrelor.signing.Request handle = (new RequestTask(1, buildUri("v2/project/list/byuid"), params, callback)).toRequest(new ListParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getNewProjects(int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      // category is the fixed value "n" for this listing.
      params.add(new BasicNameValuePair("category", "n"));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("new/plist"), params, callback)).toRequest(new ListParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getConcernedProjects(int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // Requires a login in practice: uid and token are sent unconditionally from the user
      // manager.
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      com.renrelor.signing.Request handle = (new RequestTask(1, buildUri("v2/project/list/byconcern"), params, callback)).toRequest(new ListParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getProjectSettings(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      // No paging parameters; the whole settings list of Project items comes back in one call.
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("project/list/setting"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int searchProjects(String name, int pageNum, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      }

      params.add(new BasicNameValuePair("name", name));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("project/list/search"), params, callback);
      // Uses the OAuth signer like searchUsers, with a fixed page size of 20.
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(SearchProject.class), this.signer);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int createProject(int typeId, String name, String desc, int duration, int isPublic, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      // Every field is sent as given. Unlike updateProject, duration is sent even when zero or
      // negative.
      params.add(new BasicNameValuePair("typeid", String.valueOf(typeId)));
      params.add(new BasicNameValuePair("name", name));
      params.add(new BasicNameValuePair("desc", desc));
      params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
      params.add(new BasicNameValuePair("ispublic", String.valueOf(isPublic)));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("project/create"), params, callback)).toRequest(new SingleParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int updateProject(String projectId, String typeId, String name, int duration, int isPublic, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("projectid", projectId));
      params.add(new BasicNameValuePair("typeid", typeId));
      params.add(new BasicNameValuePair("name", name));
      // A duration of zero or less leaves the field out, so the server receives only the other
      // fields. For example, duration 0 sends projectid, typeid, name and ispublic.
      if(duration > 0) {
         params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
      }

      params.add(new BasicNameValuePair("ispublic", String.valueOf(isPublic)));
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("project/update"), params, callback)).toRequest(new SingleParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int deleteProject(String projectId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("projectid", projectId));
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("project/remove"), params, callback);
      RawParser rawParser = new RawParser();
      rawParser.allowCode(207);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getLabels(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // Needs no account fields; the label list is parsed as VideoLabel items.
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("label/get"), params, callback)).toRequest(new ListParser(VideoLabel.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getVideoList(String friendId, String projectId, String offset, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      // The offset is passed through as a string, and friendid is added only when non-empty,
      // checked with isEmpty.
      params.add(new BasicNameValuePair("offset", offset));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      if(!TextUtils.isEmpty(friendId)) {
         params.add(new BasicNameValuePair("friendid", friendId));
      }

      params.add(new BasicNameValuePair("projectid", String.valueOf(projectId)));
      // The response is parsed as one Project rather than a list, even though this is a video
      // listing endpoint.
      com.renrelor.signing.Request handle = (new RequestTask(1, buildUri("video/getlist"), params, callback)).toRequest(new SingleParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int praiseVideo(String videoId, String projectId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("videoid", videoId));
      params.add(new BasicNameValuePair("projectid", projectId));
      RawParser rawParser = new RawParser();
      // allowCode(213) makes the raw parser accept that code too. cancelPraise, concernUser and
      // cancelConcern use the same value.
      rawParser.allowCode(213);
      com.renrelor.signing.Request handle = (new RequestTask(1, buildUri("video/praise"), params, callback)).toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int cancelPraise(String videoId, String projectId, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("videoid", videoId));
      params.add(new BasicNameValuePair("projectid", projectId));
      // Builds the request into a local like the getId-returning methods, but still returns
      // process's value.
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("video/cancelpraise"), params, callback);
      RawParser rawParser = new RawParser();
      rawParser.allowCode(213);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int createShare(String owner, String projectId, String videoId, int shareTo, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("owner", owner));
      params.add(new BasicNameValuePair("projectid", projectId));
      params.add(new BasicNameValuePair("videoid", videoId));
      params.add(new BasicNameValuePair("shareto", String.valueOf(shareTo)));
      // A silent request whose body is read raw, so failures never toast.
      com.renrelor.signing.BaseRequest request = (new RequestTask(1, buildUri("share/create"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getPublicProjects(int pageNum, int pageSize, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
      // Public listing: account fields are added only when logged in, and paging uses pagenum and
      // pagesize.
      com.renrelor.signing.Request handle = (new RequestTask(2, buildUri("v2/common/plist"), params, callback)).toRequest(new ListParser(Project.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getPictures(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // Silent request; the result is one ImageModel.
      com.renrelor.signing.BaseRequest request = (new RequestTask(2, buildUri("getpicture"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(ImageModel.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int playCounter(List<Resource> resources, final com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      // Sends the resource list as a JSON body instead of form parameters. The anonymous subclass
      // forwards errors unchanged and reports success with a null result, whatever the server
      // returned.
      JsonRequest request = new JsonRequest(buildUri("video/playcounter")) {
         @Override
         public final void onError(int requestId, com.renrelor.error.ApiException error) {
            callback.onError(requestId, error);
         }

         @Override
         public final void onSuccess(int requestId, Object result) {
            callback.onSuccess(requestId, null);
         }
      };
      // version and clienttype travel inside the JSON collection here, not as form parameters.
      VideoResourceCollection collection = new VideoResourceCollection(this.version, "15", resources);
      // The signer is passed to toRequest, and track is not called, so the callback is reached
      // only through the overrides above.
      com.renrelor.signing.Request<Boolean> handle = request.toRequest(new CollectionWriter(collection), this.signer);
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int getAppVersion(com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      // The parameter list is empty, so no clienttype, version or account fields are sent; the
      // silent flag keeps version-check failures quiet.
      com.renrelor.signing.BaseRequest request = (new RequestTask(1, buildUri("get/version"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(VersionInfo.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int concernUser(String concernedUid, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("concerneduid", concernedUid));
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("v2/user/concern"), params, callback);
      // A typed SingleParser that also accepts code 213, so that reply is parsed into a
      // ConcerModel rather than treated as a failure.
      SingleParser singleParser = new SingleParser<ConcerModel>(ConcerModel.class);
      singleParser.allowCode(213);
      com.renrelor.signing.Request handle = request.toRequest(singleParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int getConcernCells(int type, int pageNum, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      // type selects which list of followed cells comes back, passed through as a number; the page
      // size is fixed at 20.
      params.add(new BasicNameValuePair("type", String.valueOf(type)));
      params.add(new BasicNameValuePair("pagenum", String.valueOf(pageNum)));
      params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("user/list/concerncells"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new ListParser(ConcernListModel.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int cancelConcern(String concernedUid, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
      params.add(new BasicNameValuePair("concerneduid", concernedUid));
      com.renrelor.signing.BaseRequest request = new RequestTask(1, buildUri("user/cancelconcern"), params, callback);
      RawParser rawParser = new RawParser();
      // Same extra accepted code as concernUser and the praise calls.
      rawParser.allowCode(213);
      com.renrelor.signing.Request handle = request.toRequest(rawParser, this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int sendSmsCode(String mobile, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      // Only the mobile number is sent: no clienttype, version or account fields.
      params.add(new BasicNameValuePair("mobile", mobile));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("smspwd/send"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int verifySmsCode(String mobile, String smsCode, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("mobile", mobile));
      params.add(new BasicNameValuePair("smspwd", smsCode));
      // Device id is fetched fresh here rather than taken from the cached deviceId field.
      params.add(new BasicNameValuePair("deviceid", DeviceUtil.getDeviceId()));
      params.add(new BasicNameValuePair("channel", this.channel));
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      com.renrelor.signing.BaseRequest request = new RequestTask(2, buildUri("smspwd/verify"), params, callback);
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(User.class), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   public final int registerUser(String thirdId, int bindType, String userName, InputStream portrait, String token, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("thirdid", thirdId));
      params.add(new BasicNameValuePair("bindtype", String.valueOf(bindType)));
      params.add(new BasicNameValuePair("username", userName));
      // The token sent here is the caller's argument, not the account's token from the user
      // manager.
      params.add(new BasicNameValuePair("token", token));
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("channel", this.channel));
      params.add(new BasicNameValuePair("deviceid", this.deviceId));
      // Multipart constructor: the portrait stream is attached under field name "1_1" with file
      // name "potrait.jpg", alongside the form parameters.
      com.renrelor.signing.Request handle = (new RequestTask(buildUri("v4/user/register"), params, portrait, "1_1", "potrait.jpg", callback)).toRequest(new SingleParser(User.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle);
   }

   public final int uploadVideo(String thumbName, String videoName, File thumbFile, File videoFile, com.renrelor.signing.ModelSigner<ModelMarker> callback, ProgressListener listener) throws com.renrelor.error.ApiException {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      if(AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
         params.add(new BasicNameValuePair("token", AppContext.getInstance().getAccountManager().getUserManager().getToken()));
         params.add(new BasicNameValuePair("uid", AppContext.getInstance().getAccountManager().getUserManager().getUid()));
      }

      // Each file is paired with its storage key directory. The array order below puts the
      // thumbnail first and the video second.
      com.renrelor.model.DownloadItem thumbItem = new com.renrelor.model.DownloadItem(thumbName, AppConstants.StorageKeys.thumbDir, thumbFile);
      com.renrelor.model.DownloadItem videoItem = new com.renrelor.model.DownloadItem(videoName, AppConstants.StorageKeys.videoDir, videoFile);
      com.renrelor.signing.BaseRequest request = new RequestTask(buildUri("v3/video/fileupload"), params, new com.renrelor.model.DownloadItem[]{thumbItem, videoItem}, callback);
      // The id is read from the request before toRequest and track run, so it is the same id the
      // caller later sees returned by process.
      int requestId = request.getId();
      // The request id doubles as the upload's UUID.
      params.add(new BasicNameValuePair("UUID", String.valueOf(requestId)));
      com.renrelor.signing.Request handle = request.toRequest(new SingleParser(UploadVideo.class), this.parser);
      this.track(callback, handle.getId());
      return ResponseHelper.process(handle, listener);
   }

   public final int downloadCategoryFile(HashMap<Integer, String> categories, String fileName, String savePath, DownloadContext downloadCallback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      // The category map is serialized by buildCategoryJson; a null or empty map sends "[]".
      params.add(new BasicNameValuePair("categorys", buildCategoryJson(categories)));

      int requestId;
      try {
         // The download URL is fixed from constants rather than built with buildUri. Construction
         // can throw URISyntaxException, which is caught below.
         com.renrelor.signing.DownloadRequest request = new com.renrelor.signing.DownloadRequest(AppConstants.ApiUrls.resourceListUrl, params, fileName, savePath, downloadCallback);
         // Uses startDownload with a StreamModel rather than start(), and sets no preferences,
         // unlike the other two download methods.
         com.renrelor.signing.Request<File> handle = request.startDownload(new StreamModel());
         ResponseHelper.process(handle);
         requestId = request.getRequestId();
      } catch (URISyntaxException ex) {
         ex.printStackTrace();
         // A URL parse failure is only logged, and 0 is returned in place of a request id, so
         // callers should treat 0 as "not started".
         requestId = 0;
      }

      return requestId;
   }

   /**
    * Downloads from a caller-supplied URL with no parameters. On a malformed URL it returns 0 as
    * the other download methods do.
    */
   public final int downloadFileFromUrl(String url, String fileName, String savePath, DownloadContext downloadCallback) {
      int requestId;
      try {
         com.renrelor.signing.DownloadRequest request = new com.renrelor.signing.DownloadRequest(url, fileName, savePath, downloadCallback);
         // Resource preferences are attached before start() so that the request can read them
         // during the download.
         request.setPreferences(AppContext.getInstance().getResPreferences());
         com.renrelor.signing.Request<File> handle = request.start();
         ResponseHelper.process(handle);
         requestId = request.getRequestId();
      } catch (URISyntaxException ex) {
         ex.printStackTrace();
         requestId = 0;
      }

      return requestId;
   }

   public final int downloadFileById(int resourceId, String fileName, String savePath, DownloadContext downloadCallback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("id", String.valueOf(resourceId)));

      int requestId;
      try {
         // Same as downloadFileFromUrl, except that the URL comes from constants and the resource
         // id is sent as a parameter.
         com.renrelor.signing.DownloadRequest request = new com.renrelor.signing.DownloadRequest(AppConstants.ApiUrls.resourceGetUrl, params, fileName, savePath, downloadCallback);
         request.setPreferences(AppContext.getInstance().getResPreferences());
         com.renrelor.signing.Request<File> handle = request.start();
         ResponseHelper.process(handle);
         requestId = request.getRequestId();
      } catch (URISyntaxException ex) {
         ex.printStackTrace();
         requestId = 0;
      }

      return requestId;
   }

   public final int runCounter(String token, String uid, String deviceId, String channel, String type, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("clienttype", "15"));
      params.add(new BasicNameValuePair("version", this.version));
      params.add(new BasicNameValuePair("type", type));
      params.add(new BasicNameValuePair("deviceid", deviceId));
      params.add(new BasicNameValuePair("channel", channel));
      // token and uid are added only when both are non-empty. If either is missing, neither is
      // sent, so the counter is recorded without account fields.
      if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
         params.add(new BasicNameValuePair("token", token));
         params.add(new BasicNameValuePair("uid", uid));
      }

      // Silent: counter failures never toast.
      com.renrelor.signing.BaseRequest request = (new RequestTask(2, buildUri("v2/common/runcounter"), params, callback)).silent();
      com.renrelor.signing.Request handle = request.toRequest(new RawParser(), this.parser);
      this.track(callback, handle.getId());
      ResponseHelper.process(handle);
      return request.getId();
   }

   /**
    * Request type for all form and multipart calls in this client. It adds a per-request toast
    * switch and routes every error through the onError below.
    */
   final class RequestTask<T extends ModelMarker> extends com.renrelor.api.ApiClient.ApiRequest<T> {
      /**
       * True from each constructor; silent() clears it, and onError may clear it for callbacks
       * whose task is gone or cancelled.
       */
      private boolean toastOnError;

      public RequestTask(int method, URI uri, List<NameValuePair> params, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
         super(method, uri, params, callback);
         this.toastOnError = true;
      }

      /**
       * Multipart form used by registerUser, carrying one stream under a given field and file
       * name.
       */
      public RequestTask(URI uri, List<NameValuePair> params, InputStream stream, String fieldName, String fileName, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
         super(uri, params, stream, fieldName, fileName, callback);
         this.toastOnError = true;
      }

      /**
       * Multi-file form used by uploadVideo, carrying an array of DownloadItem entries.
       */
      public RequestTask(URI uri, List<NameValuePair> params, com.renrelor.model.DownloadItem[] items, com.renrelor.signing.ModelSigner<ModelMarker> callback) {
         super(uri, params, items, callback);
         this.toastOnError = true;
      }

      // Suppresses the error toast for this request.
      public final RequestTask<T> silent() {
         // Returns this same instance, so it can be chained between construction and toRequest as
         // the callers do.
         this.toastOnError = false;
         return this;
      }

      @Override
      public final void onError(int requestId, com.renrelor.error.ApiException error) {
         // Decides whether a toast is allowed, sets the error's message for the callback, and then
         // always hands off to the base onError.
         int code = error.getCode();
         // The cancellation check runs only while toasts are still enabled, so a silent request
         // stays silent.
         if(this.toastOnError && this.callback instanceof BaseTask) {
            Cancellable task = ((BaseTask)this.callback).getCallback();
            boolean show;
            if(task != null) {
               // A missing Cancellable counts as gone, so no toast is shown for it; a present one
               // shows a toast only if not cancelled.
               show = !task.isCancelled();
            } else {
               show = false;
            }

            // Written back into the field rather than a local, so once disabled, later errors on
            // this same request stay quiet too.
            this.toastOnError = show;
         }

         // Code 0 or toasts off skips every branch and clears the message to "" in the else below.
         if(this.toastOnError && code != 0) {
            // Computed up front for the PlainException branch. The other exception branches
            // replace it with a generic network string.
            String message = CommonUtil.getErrorMessage(code);
            if(error instanceof com.renrelor.error.PlainException) {
               // Only the listed codes show a toast. Any other code, for example 205, gets no
               // toast but still receives the mapped message below.
               switch(code) {
               case 201:
               case 202:
               case 203:
               case 206:
               case 208:
               case 209:
               case 211:
               case 212:
               case 216:
               case 217:
               case 500:
               case 501:
               case 502:
               case 503:
               case 504:
                  ToastUtil.postToast(MvClipApi.this.context, message, R.drawable.internet_error);
                  break;
               default:
                  break;
               }
               // Set for every PlainException code, so the callback sees the mapped text whether
               // or not a toast appeared.
               error.setMessage(message);
            } else if(error instanceof com.renrelor.error.NetworkException) {
               // Code 2003 clears the message without a toast; every other network code shows the
               // generic network toast and text.
               if(code != 2003) {
                  message = MvClipApi.this.context.getResources().getString(R.string.error_status_message_net_unusual);
                  ToastUtil.postToast(MvClipApi.this.context, message, R.drawable.internet_error);
                  error.setMessage(message);
               } else {
                  error.setMessage("");
               }
            } else if(error instanceof com.renrelor.error.ServerException) {
               message = MvClipApi.this.context.getResources().getString(R.string.error_status_message_net_unusual);
               ToastUtil.postToast(MvClipApi.this.context, message, R.drawable.internet_error);
               error.setMessage(message);
            }
         } else {
            // Reached when toasts are off or the code is 0; the callback then receives an empty
            // message.
            error.setMessage("");
         }

         // The stack trace is printed for every error, including silent ones, before the base
         // class delivers it.
         error.printStackTrace();
         super.onError(requestId, error);
      }
   }
}
