package cn.com.prinofen.mvclip.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {
	public static String toFileUrl(String path) {
		if (TextUtils.isEmpty(path))
			return "";

		if (path.startsWith("file://"))
			return path;

		return "file://" + path;
	}

	/**
	 * Works depth-first: plain files are deleted and subdirectories recurse. Once the directory is
	 * empty it calls itself again, which takes the empty branch and deletes it. A missing path or
	 * a plain file is ignored.
	 */
	public static void deleteDirectory(File dir) {
		try {
			if (dir.exists() && dir.isDirectory()) {
				if (dir.listFiles().length == 0) {
					dir.delete();
				} else {
					File[] children = dir.listFiles();
					int childCount = dir.listFiles().length;
					for (int i = 0; i < childCount; i++) {
						if (children[i].isDirectory())
							deleteDirectory(children[i]);
						else
							children[i].delete();
					}
					// If any child could not be deleted, the directory is left in place and
					// nothing is reported.
					if (dir.listFiles().length == 0)
						deleteDirectory(dir);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param source
	 *            源文件(已存在的文件)
	 * @param target
	 *            生成文件(指定生成的文件)
	 * @return boolean
	 */
	public static boolean copyFile(File source, File target) {
		// Used as the size of both stream buffers and of the read buffer.
		int readData = 8192;
		String targetFilePath = "";

		try {
			targetFilePath = target.getCanonicalPath();
		} catch (IOException io) {
			io.printStackTrace();
		}

		/*
		 * 目标文件不存在时创建其父目录
		 */
		if (target.exists() == false) {
			// The parent path is everything before the last separator of the canonical path; if
			// getCanonicalPath threw, the path stays "" and no directory is created.
			if (targetFilePath.lastIndexOf(File.separator) >= 0) {
				String newFilePath = targetFilePath.substring(0,
						targetFilePath.lastIndexOf(File.separator));

				File newFilePathFile = new File(newFilePath);

				if (newFilePathFile.exists() == false) {
					newFilePathFile.mkdirs();
				}
			}
		}

		BufferedInputStream sourceStream = null;
		BufferedOutputStream targetStream = null;

		try {
			sourceStream = new BufferedInputStream(new FileInputStream(source),
					readData);

			targetStream = new BufferedOutputStream(new FileOutputStream(target), readData);

			byte buffer[] = new byte[readData];

			int readCount = -1;

			/*
			 * 当输入流中的字节可用时，从这个输入流读取一些字节，这些字节存储到buffer中 (从buffer的第0个索引存储到buffer的第(len -1)个索引)，将numRead变量指向buffer的实际位置，返回buffer的实际大小，当读到最后时，返回-1。
			 */
			while ((readCount = sourceStream.read(buffer, 0, readData)) != -1) {
				/*
				 * 将buffer中指定索引到指定索引的字节写到缓存区
				 */
				targetStream.write(buffer, 0, readCount);
			}

			/*
			 * 将缓存区的字节写到文件（这里是target文件）
			 */
			targetStream.flush();

			/*
			 * 获取的文件大小
			 */
			long fileLength = source.length();

			/*
			 * 写入到目标文件的大小
			 */
			long targetLength = target.length();

			// Success means the target's length equals the source's after flushing; an existing
			// target is overwritten, not appended to.
			if ((source == null) || (fileLength != targetLength))
				return false;

			return true;

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			try {
				if (targetStream != null) {
					targetStream.close();
				}
				if (sourceStream != null) {
					sourceStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public static boolean copyFile(String sourcePath, String targetPath) {
		if ((TextUtils.isEmpty(sourcePath))
				|| (TextUtils.isEmpty(targetPath)))
			return false;

		try {
			File sourceFile = new File(sourcePath);

			// A missing source or a directory returns false without creating the target.
			if ((sourceFile.exists()) && (sourceFile.isFile())) {
				FileInputStream input = new FileInputStream(
						sourceFile);

				FileOutputStream output = null;

				try {
					output = new FileOutputStream(
							targetPath);

					byte[] buffer = new byte[8192];
					int i = 0;

					while (true) {
						i = input.read(buffer);
						if (i == -1) {
							input.close();
							output.close();
							break;
						}
						output.write(buffer, 0, i);
					}
				} finally {
					try {
						input.close();
					} finally {
						if (output != null)
							output.close();
					}
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
