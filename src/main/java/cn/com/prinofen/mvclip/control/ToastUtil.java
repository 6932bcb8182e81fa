/*
 * Shows short centered toasts through one shared Toast whose custom layout holds a message and an
 * optional icon. Every show and post method ends in displayToast, which creates the Toast on first
 * use, reuses it afterwards and skips a repeat of the same text within three seconds. The show
 * methods run on the calling thread, while the post methods hand the work to a Handler on the main
 * looper of the first context passed in. All callers share the state in the static fields.
 */
package cn.com.prinofen.mvclip.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.mvclip.R;

public final class ToastUtil
{
    /**
     * Created on the first displayed toast and then kept; cancel hides it but does not clear it.
     */
    private static Toast toast = null;
    /**
     * Time of the last toast actually shown, read together with the view tag to skip repeats;
     * skipped calls do not update it, so repeats cannot stretch the window.
     */
    private static long lastShowTime = 0;
    /**
     * Created lazily from the first context's main looper and reused for all later posts.
     */
    private static Handler handler = null;

    public static void cancel()
    {
        if (toast != null)
            toast.cancel();
    }

    public static void showSuccess(Context context)
    {
        postToast(context, context.getResources().getText(R.string.hundred_feedback_report_sucess), R.drawable.toast_success);
    }

    public static void showResource(Context context, int resouceId)
    {
        if (context != null)
        {
            CharSequence text = context.getResources().getText(resouceId);

            // Text equal to this literal is dropped, so that message is never shown.
            if ("请求被舍弃".equals(text))
                return;

            displayToast(context, text, 0);
        }
    }

    public static void showResourceWithIcon(Context context, int resouceId, int iconId)
    {
        if (context != null)
        {
            CharSequence text = context.getResources().getText(resouceId);

            if ("请求被舍弃".equals(text))
                return;

            displayToast(context, text, iconId);
        }
    }

    public static void showText(Context context, CharSequence text)
    {
        if ("请求被舍弃".equals(text))
            return;

        displayToast(context, text, 0);
    }

    public static void postToast(final Context context, final CharSequence text, final int iconId)
    {
        if (context != null)
        {
            if (handler == null)
                handler = new Handler(context.getMainLooper());

            // Posting lets callers on other threads show toasts, since the display step touches
            // views.
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    displayToast(context, text, iconId);
                }
            });
        }
    }

    public static void postResource(Context context, int resouceId)
    {
        postToast(context, context.getResources().getText(resouceId), 0);
    }

    public static void showNetworkError(Context context, CharSequence text)
    {
        if ("请求被舍弃".equals(text))
            return;

        displayToast(context, text, R.drawable.internet_error);
    }

    public static void postText(Context context, CharSequence text)
    {
        postToast(context, text, 0);
    }

    private static void displayToast(Context context, CharSequence text, int iconId)
    {
        // Null or empty text shows nothing and leaves the timer unchanged.
        if (!TextUtils.isEmpty(text))
        {
            View view = null;
            TextView tipView = null;
            ImageView iconView = null;

            // Only the first call inflates the layout and creates the Toast, so later calls reuse
            // the view and the application context of the context given here.
            if (toast == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ui_toast, null);
                toast = new Toast(context.getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
            }
            else
            {
                view = toast.getView();

                // Skip the same text shown again within three seconds
                if (System.currentTimeMillis() - lastShowTime < 3000 && text.equals(view.getTag()))
                    return;
            }

            // A different text within the window replaces the message in the same Toast; for
            // example "A" at 0 ms and "A" again at 2000 ms shows once, while "B" at 2000 ms shows
            // at once.
            tipView = (TextView) view.findViewById(android.R.id.message);
            tipView.setText(text);

            iconView = (ImageView) view.findViewById(R.id.ui_toast_cat);
            // The tag keeps the shown text so the next call can compare against it.
            view.setTag(text);

            // An icon id of 0 hides the icon with GONE so the message takes its space.
            if (iconId != 0)
            {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            }
            else
            {
                iconView.setVisibility(View.GONE);
            }

            lastShowTime = System.currentTimeMillis();

            toast.show();
        }
    }
}
