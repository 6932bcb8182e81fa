/*
 * Records uncaught exceptions and then passes them on. After install makes it the process-wide
 * default handler, each crash is printed. If external storage is mounted, the throwable and its
 * cause chain are also written to a timed log file in a crash folder. The exception then goes to
 * whichever handler was the default when install ran.
 */
package cn.com.prinofen.mvclip;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public final String tag = "CrashHandler";
	private final String fileSuffix = ".log";

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public CrashHandler(Context cxt) {
		this.context = cxt;
	}

	public final void install() {
		// Keep the previous default before replacing it, so that uncaughtException can pass every
		// crash on to it at the end.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread t, Throwable ex) {
		if (ex != null) {
			ex.printStackTrace();

			// This starts a separate thread that prepares a Looper and then blocks in its message
			// loop for as long as that loop runs.
			new Thread() {
				@Override
				public final void run() {
					Looper.prepare();
					Looper.loop();
				}
			}.start();

			if (Environment.
				getExternalStorageState().
				equals(Environment.MEDIA_MOUNTED)) {
				PrintWriter pw = null;
				try {
					String rootPath = Environment.getExternalStorageDirectory().getPath();
					String savePath = rootPath + "/prinofen_video";
					String crashPath = savePath + "/crash";

					File sf = new File(crashPath);
					if (!sf.exists()) {
						sf.mkdirs();
					}

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// The name is crash-, the formatted time, a dash, then the suffix, which
					// already holds the dot, so every name ends in -.log.
					String filePath = crashPath + "/crash-" + 
						DateFormat.format("MMM_dd_yyyy_h_mmaa", calendar) + "-" + fileSuffix;

					pw = new PrintWriter(filePath);
					ex.printStackTrace(pw);

					// Walk the cause chain, printing each cause's trace into the same file.
					Throwable cause = ex.getCause();
					while (cause != null) {
						cause.printStackTrace(pw);
						cause = cause.getCause();
					}

					pw.flush();
					pw.close();
				}
				catch (Exception e) {
					Log.e(tag, "an error occured while writing report file...", e);
				}
			}
		}

		this.defaultHandler.uncaughtException(t, ex);
	}
}
