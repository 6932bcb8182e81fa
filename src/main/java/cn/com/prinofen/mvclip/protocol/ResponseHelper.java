package cn.com.prinofen.mvclip.protocol;

import com.renrelor.signing.ProgressListener;
import com.renrelor.signing.Request;
import com.renrelor.signing.RequestParams;
import com.renrelor.signing.TaskDispatcher;

/**
 * Hands the requests that MvClipApi builds to the dispatcher it was created with.
 */
final class ResponseHelper {
   private static TaskDispatcher dispatcher;

   private ResponseHelper() {
   }

   static void setDispatcher(TaskDispatcher taskDispatcher) {
      dispatcher = taskDispatcher;
   }

   /**
    * Enqueues the request and returns its id, the key for cancel.
    */
   static int process(Request handle) {
      return dispatcher.enqueue(handle);
   }

   /**
    * Same as process, with the upload progress of the body going to listener.
    */
   static int process(Request handle, ProgressListener listener) {
      return dispatcher.enqueueWithParams(handle, new RequestParams(listener));
   }
}
