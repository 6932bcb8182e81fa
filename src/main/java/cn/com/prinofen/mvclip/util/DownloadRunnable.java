/*
 * Runs on a worker thread that the template manager's handler starts for a finished download, and
 * moves the downloaded file into the template's own folder under the base dir. In notify mode it
 * then posts code 302 to the manager's messenger so the preview image is reloaded. Otherwise it
 * unzips the file for the template whose title matches the index, and posts code 403 with status 0
 * on success or -1 on failure. The run ends early for indexes outside the accepted range.
 */
package cn.com.prinofen.mvclip.util;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.control.view.VideoInfo;

import java.io.File;

final class DownloadRunnable implements Runnable {
	final PhotoMovieTemplateManager manager;
	final boolean notify;
	final int index;
	final int result;
	final String path;
	
	/**
	 * 
	 * @param index 表示目标目录名称
	 * @param path 表示源文件路径
	 * @param result 表示源文件解压状态
	 */
	DownloadRunnable(final PhotoMovieTemplateManager manager, final int index, final String path, final int result, final boolean notify) {
		
		this.manager = manager;
		this.index = index;
		this.path = path;
		this.result = result;
		this.notify = notify;
	}

	@Override
	public void run() {
		// The check works on the decimal text, so 201 and 2015 pass but 1201 does not; an empty
		// path stops before any folder is made.
		if (!String.valueOf(this.index).startsWith(String.valueOf(201)) || TextUtils.isEmpty(this.path)) {
			return;
		}
		
		// For example, index 2013 gives baseDir + "2013/".
		String destPath = PhotoMovieTemplateManager.getBaseDir() + this.index + "/";
		File file = new File(destPath);
		if (!file.exists()) {
			file.mkdir();
			
			TemplateUtil.createNoMediaFile(file);	
		}
		
		// A result of -1 keeps the folder just made but copies nothing into it.
		if (this.result == -1 || TextUtils.isEmpty(this.path)) {
			return;
		}
		
		file = new File(this.path);
		if (!file.exists()) {
			return;
		}
			
		String fileName = TemplateUtil.getFileName(this.path);
		String filePath = destPath + fileName;
		boolean copied = FileUtil.copyFile(file, new File(filePath));
		
		try {
			// The source is deleted only after a successful copy, so a failed copy leaves the
			// download where it was.
			if (copied && file.isFile() && file.exists() ) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int flag = 0;
		if (this.notify) {
			Message message = Message.obtain(null, 302, 0, this.index, this.path);
			message.replyTo = this.manager.messenger;
			try {
				this.manager.messenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {//解压，同时需要找到封面下来的位置对应的对象，以便更新
			if (null == this.manager.templates) {
				return;
			}
			
			for (int i = 0; i < this.manager.templates.size(); i ++) {							
				VideoInfo ti = this.manager.templates.get(i);
				if (Integer.valueOf(ti.getTitle()).intValue() != this.index) {
					continue;
				}
			
				// A failed copy skips the unzip; getSinger holds the zip resource name that
				// loadTemplates stored.
				boolean isOK = copied && TemplateUtil.unzipFile(filePath, destPath, ti.getSinger());
				if (isOK) {
					flag = 0;
				} else {
					flag = -1;
				}
				
				Message message = Message.obtain(null, 403, flag, this.index, null);
				message.replyTo = this.manager.messenger;
				try {
					this.manager.messenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Only the first matching template is handled; if no title matches, no message is
				// sent.
				return;
			}
		}
	}	
}
