/*
 * File helpers for template packages. They copy an asset into a directory, report free external
 * storage, read a version string from an XML asset, and extract a zip archive into its own folder,
 * checking paths and adding .nomedia markers. After extraction, two methods walk the resulting
 * tree recursively: checkUnzipFilesExist answers whether every requested file name is present, and
 * classifyFiles fills a TemplateFiles record with the paths it finds. Errors are mostly logged and
 * reported through return values such as -1, -2, null, false or "" rather than thrown.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.com.prinofen.mvclip.common.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TemplateUtil {

    /**
     * Holds paths found by classifyFiles, which writes the private fields directly. Each field
     * stays null until a matching file is seen, and the lists are created on the first match, so
     * every getter may return null. watermarkPath is filled but has no getter.
     */
    public static final class TemplateFiles {
        private String configXmlPath;
        private String audioPath;
        private ArrayList<String> imagePaths;
        private ArrayList<String> audioPaths;
        private String watermarkPath;

        public final String getConfigXmlPath() {
            return configXmlPath;
        }

        public final String getAudioPath() {
            return audioPath;
        }

        public final ArrayList<String> getImagePaths() {
            return imagePaths;
        }

        public final ArrayList<String> getAudioPaths() {
            return audioPaths;
        }
    }

    /**
     * Returns 0 on success and -1 on invalid input or any error. A null srcPath is rejected, but
     * an empty srcPath means the root of the assets.
     */
    public static int copyAsset(String srcPath, String dstPath, String fileName) {
        int result = -1;
        if (srcPath == null || TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(fileName)) {
            Log.e("TemplateUtil", "copyFile: file input is null!");
            return result;
        }
        AssetManager mgr = AppContext.getInstance().getAssets();
        if (mgr == null) {
            return result;
        }
        InputStream input = null;
        OutputStream foutput = null;
        try {
            File outF = new File(dstPath, fileName);
            // Any existing destination file is deleted first, so the copy replaces it rather than
            // adding to it.
            if (outF.exists()) {
                outF.delete();
            }
            // With srcPath "tpl" and fileName "a.xml" the asset opened is "tpl/a.xml". With an
            // empty srcPath it is just "a.xml".
            if (srcPath.length() != 0) {
                input = mgr.open(srcPath + "/" + fileName);
            } else {
                input = mgr.open(fileName);
            }
            foutput = new FileOutputStream(outF);
            byte[] buffer = new byte[1024];
            int len = 0;
            // The loop ends when read returns 0 or -1.
            while ((len = input.read(buffer)) > 0) {
                foutput.write(buffer, 0, len);
            }
            input.close();
            foutput.flush();
            foutput.close();
            return 0;
        } catch (Exception e) {
            Log.e("init", "copy exception:" + e);
        } finally {
            // Closing again in finally releases both streams when the copy throws partway through.
            closeQuietly(input);
            closeQuietly(foutput);
        }
        return result;
    }

    /**
     * 获取SD卡可用空间，-1：SD卡不可写，-2：访问SD卡失败
     */
    public static long getAvailableSdcardSpace() {
        // -2 is kept as the value for an access failure. -1 is returned only when
        // VideoRecordUtil.isDcimWritable() reports false.
        long size = -2;
        try {
            if (!VideoRecordUtil.isDcimWritable()) {

                return -1;
            }

            String sdcard = Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Both factors are long, so the product is computed in long. For example, 4096-byte
            // blocks times 1000 free blocks gives 4,096,000 bytes.
            size = blockSize * blocks;
            return size;
        } catch (Exception e) {
            Log.e("TemplateUtil", "Fail to access sdcard", e);
            return -2;
        }
    }

    /**
     * Returns the text of the first templateversion element. It returns null when versionFile is
     * empty, there is no AssetManager, the tag is absent, or reading or parsing fails.
     */
    public static String readTemplateVersion(Context context, String versionFile) {
        String version = null;
        if (TextUtils.isEmpty(versionFile)) {
            return version;
        }

        AssetManager assetMgr = context.getAssets();
        if (assetMgr == null) {
            return version;
        }

        try {
            InputStream is = assetMgr.open(versionFile);
            XmlPullParser xmlPull = Xml.newPullParser();
            xmlPull.setInput(is, "UTF-8");
            int eventCode = xmlPull.getEventType();
            boolean done = false;
            while (!done && eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String name = xmlPull.getName();
                        if (name.equals("templateversion")) {
                            // Steps onto the event after the start tag, which is expected to hold
                            // the version text. Setting done ends the loop, but the loop's own
                            // next() below still runs once before it exits.
                            eventCode = xmlPull.next();
                            version = xmlPull.getText();
                            done = true;
                        }
                }

                eventCode = xmlPull.next();
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException xmlE) {
            xmlE.printStackTrace();
        }

        return version;
    }

    /**
     * 按类型（0：xml，1：图片，2：m4a，3：mp4）或指定名称匹配文件
     */
    private static String matchFileByType(File file, int type, String name) {
        String matchedPath = null;
        String filePath = file.getAbsolutePath();

        if (TextUtils.isEmpty(name)) {
            // 没有指定名称，按扩展名匹配
            switch (type) {
                case 0:
                    if (filePath.endsWith(".XML") || filePath.endsWith(".xml")) {
                        matchedPath = filePath;
                    }
                    break;
                case 1:
                    if (filePath.endsWith(".bmp") || filePath.endsWith(".png")
                            || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")
                            || filePath.endsWith(".BMP") || filePath.endsWith(".PNG")
                            || filePath.endsWith(".JPG") || filePath.endsWith(".JPEG")) {
                        matchedPath = filePath;
                    }
                    break;
                case 2:
                    if (filePath.endsWith(".m4a") || filePath.endsWith(".M4A")) {
                        matchedPath = filePath;
                    }
                    break;
                case 3:
                    if (filePath.endsWith(".mp4") || filePath.endsWith(".MP4")) {
                        matchedPath = filePath;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 有指定名称，按名称精确匹配
            String[] segs = filePath.split("/");
            String f;
            if (segs == null || segs.length == 0) {
                f = filePath;
            } else {
                // For "/a/b/c.png" the last segment is "c.png".
                f = segs[segs.length - 1];
            }
            if (f.equals(name)) {
                matchedPath = filePath;
            }
        }

        return matchedPath;
    }

    /**
     * 在目录中递归查找匹配的文件，未指定名称的图片收集到paths中
     */
    private static String findFileByType(File dir, int type, String matchName,
            ArrayList<String> paths) {
        String matchedPath = null;
        if (dir.isFile()) {
            // 是文件
            switch (type) {
                case 0: // FALLTHROUGH
                case 2: // FALL THROUGH
                case 3:
                    matchedPath = matchFileByType(dir, type, matchName);
                    break;
                case 1:
                    if (!TextUtils.isEmpty(matchName)) {
                        matchedPath = matchFileByType(dir, type, matchName);
                    } else {
                        String filePath = dir.getAbsolutePath();
                        if (filePath.endsWith(".bmp") || filePath.endsWith(".png")
                                || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")
                                || filePath.endsWith(".BMP") || filePath.endsWith(".PNG")
                                || filePath.endsWith(".JPG") || filePath.endsWith(".JPEG")) {
                            if (paths != null) {
                                paths.add(filePath);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (dir.isDirectory()) {
            // 是目录
            File[] fileLst = dir.listFiles();
            if (fileLst != null && fileLst.length > 0) {
                for (int i = 0; i < fileLst.length; i++) {
                    // listFiles gives no fixed order, so when several files match, which one is
                    // returned can vary.
                    matchedPath = findFileByType(fileLst[i], type, matchName, paths);
                    if (!TextUtils.isEmpty(matchedPath)) {
                        break;
                    }
                }
            }
        }

        return matchedPath;
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String filePath) {
        // Returns "" for null or empty input. Otherwise it returns the last "/" segment. split
        // drops trailing empty strings, so "a/b/" gives "b". An input of only slashes, such as
        // "/", yields an empty array and is returned whole.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String fileName = filePath;
        String[] segs = filePath.split("/");
        if (segs != null && segs.length > 0) {
            fileName = segs[segs.length - 1];
        }

        return fileName;
    }

    /**
     * 创建标记文件，防止该目录下的图片显示到系统相册中
     */
    public static void createNoMediaFile(File dir) {
        // A missing directory, or a path that is not a directory, is silently ignored.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        try {
            File noMediaFile = new File(dir, ".nomedia");
            // If the marker already exists, createNewFile leaves it as it is and returns false.
            // That return value is not checked.
            noMediaFile.createNewFile();
        } catch (IOException e) {
            Log.e("TemplateUtil", "create .nomedia file error: " + e);
        }
    }

    /**
     * 根据指定条件分类记录该目录下（含子目录）的所有文件
     */
    public static void classifyFiles(String dir, TemplateFiles recFiles, String checkConfigXmlName,
            String checkAudioName, String checkWaterMarkName, ArrayList<String> checkImageNames,
            ArrayList<String> checkAudioNames) {
        // Invalid input returns without changing recFiles. Each file name is compared first with
        // the config, then the audio, then the watermark name. Only when none of those match is it
        // checked against both lists, so a name that appears in both lists is added to both.
        // Subdirectories are searched with the same recFiles, so a later match overwrites a
        // single-path field. The lists only grow, so classifying the same tree twice adds
        // duplicate entries.
        if (TextUtils.isEmpty(dir) || recFiles == null) {
            return;
        }

        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] fileLst = file.listFiles();

        if (fileLst != null && fileLst.length > 0) {
            for (int i = 0; i < fileLst.length; i++) {
                File sub = fileLst[i];
                if (sub == null) {
                    continue;
                }
                if (sub.isFile()) {
                    // 文件
                    String filePath = sub.getAbsolutePath();
                    String fileName = "";
                    String[] segs = filePath.split("/");
                    if (segs == null || segs.length == 0) {
                        fileName = filePath;
                    } else {
                        fileName = segs[segs.length - 1];
                    }
                    if (fileName.equals(checkConfigXmlName)) {
                        recFiles.configXmlPath = filePath;
                    } else if (fileName.equals(checkAudioName)) {
                        recFiles.audioPath = filePath;
                    } else if (fileName.equals(checkWaterMarkName)) {
                        recFiles.watermarkPath = filePath;
                    } else {
                        if (checkImageNames != null && checkImageNames.size() > 0) {
                            for (String imgName : checkImageNames) {
                                if (fileName.equals(imgName)) {
                                    if (recFiles.imagePaths == null) {
                                        recFiles.imagePaths = new ArrayList<String>();
                                    }
                                    recFiles.imagePaths.add(filePath);
                                    break;
                                }
                            }
                        }
                        if (checkAudioNames != null && checkAudioNames.size() > 0) {
                            for (String audioName : checkAudioNames) {
                                if (fileName.equals(audioName)) {
                                    if (recFiles.audioPaths == null) {
                                        recFiles.audioPaths = new ArrayList<String>();
                                    }
                                    recFiles.audioPaths.add(filePath);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // 目录
                    classifyFiles(sub.getAbsolutePath(), recFiles, checkConfigXmlName,
                            checkAudioName, checkWaterMarkName, checkImageNames, checkAudioNames);
                }
            }
        }
    }

    /**
     * 检查解压缩的文件是否存在
     */
    public static boolean checkUnzipFilesExist(String dir, String checkConfigXmlName,
            String checkAudioName, String checkWaterMarkName, ArrayList<String> checkImageNames,
            ArrayList<String> checkAudioNames) {

        boolean result = false;
        Log.d("================", "checkUnzipFileExist, dir = " + dir + ", checkConfigxmlName: "
                + checkConfigXmlName + ", checkAudioName : " + checkAudioName
                + ", checkWaterMarkName: " + checkWaterMarkName);
        if (TextUtils.isEmpty(dir)) {
            return result;
        }

        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            return result;
        }

        // 检查配置文件

        String matchedFile = findFileByType(file, 0, checkConfigXmlName, null);
        // A check is enforced only when its name is non-empty. With an empty name, findFileByType
        // still runs an extension search, but its result is ignored.
        if (!TextUtils.isEmpty(checkConfigXmlName)) {
            if (TextUtils.isEmpty(matchedFile)) {
                return false;
            }
            matchedFile = null;
        }

        // 检查背景音乐
        matchedFile = findFileByType(file, 2, checkAudioName, null);
        if (!TextUtils.isEmpty(checkAudioName)) {
            if (TextUtils.isEmpty(matchedFile)) {
                return false;
            }
            matchedFile = null;
        }

        // 检查水印图片
        matchedFile = findFileByType(file, 1, checkWaterMarkName, null);
        // A watermark search with a name matches any file of that exact name, whatever its
        // extension.
        if (!TextUtils.isEmpty(checkWaterMarkName)) {
            if (TextUtils.isEmpty(matchedFile)) {
                return false;
            }
            matchedFile = null;
        }

        // Each listed image name must exist somewhere in the tree. Empty names in the list are
        // skipped.
        if (checkImageNames != null && checkImageNames.size() > 0) {
            for (String imageName : checkImageNames) {
                matchedFile = findFileByType(file, 1, imageName, null);
                if (!TextUtils.isEmpty(imageName)) {
                    if (TextUtils.isEmpty(matchedFile)) {
                        return false;
                    }
                    matchedFile = null;
                }
            }
        }

        // As with images, a named search compares file names only, so type 3 here does not limit
        // the match to mp4 files.
        if (checkAudioNames != null && checkAudioNames.size() > 0) {
            for (String audioName : checkAudioNames) {
                matchedFile = findFileByType(file, 3, audioName, null);
                if (!TextUtils.isEmpty(audioName)) {
                    if (TextUtils.isEmpty(matchedFile)) {
                        return false;
                    }
                    matchedFile = null;
                }
            }
        }

        // Reached when every non-empty name was found, and also when all names are empty or
        // absent.
        result = true;
        return result;
    }


    /**
     * 读取保存在文件中的内容
     */
    public static String readFileToString(String path) {
        // Returns "" if the file does not exist. readLine strips each line ending and "\n" is
        // appended instead, so "a\r\nb" comes back as "a\nb\n". On an IOException, the text read
        // so far is returned. The reader uses the platform default charset.
        StringBuilder stringBuilder = new StringBuilder();
        File file = new File(path);
        if (file.exists() == false) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BufferedReader reader = null;
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return stringBuilder.toString();
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a non-empty
     * directory. The results of delete are ignored. A path that is neither a file nor a directory,
     * such as a missing one, is left alone.
     */
    public static void deleteRecursively(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] fileLst = f.listFiles();
            if (fileLst == null || fileLst.length == 0) {
                f.delete();
            } else {
                for (int i = 0; i < fileLst.length; i++) {
                    deleteRecursively(fileLst[i]);
                }
                f.delete();
            }
        }
    }

    /**
     * 将zip文件解压到targetDir下以zip文件名（去掉后缀）命名的目录中，成功后删除zip文件
     */
    public static boolean unzipFile(String dstZipFilePath, String targetDir, String zipFileName) {
        // Returns false only when extraction throws. If any argument is empty, nothing is done and
        // the method still returns true.
        String srcZipFilePath = dstZipFilePath;
        String fileName = zipFileName;
        if (!TextUtils.isEmpty(dstZipFilePath) && !TextUtils.isEmpty(targetDir)
                && !TextUtils.isEmpty(zipFileName)) {
            // The suffix check is case-sensitive. The length check means a name that is exactly
            // ".zip" is kept as it is.
            if (fileName.endsWith(".zip") && fileName.length() > 4) {
                // 截掉文件名中的zip后缀
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            // targetDir and the name are joined with no separator, so targetDir must end with "/".
            // For example, "/sdcard/t/" and "intro.zip" give "/sdcard/t/intro".
            String targetFileName = targetDir + fileName;
            File tFile = new File(targetFileName);
            // A new folder gets a .nomedia marker. An existing folder is reused without being
            // cleared.
            if (!tFile.exists()) {
                tFile.mkdirs();
                createNoMediaFile(tFile);
            }
            Log.d("TemplateUtil", "解压开始" + srcZipFilePath);
            ZipFile zf = null;
            BufferedOutputStream outBuff = null;
            BufferedInputStream inBuff = null;
            try {
                zf = new ZipFile(srcZipFilePath);
                Enumeration e = zf.getEntries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    // Throws IOException for an entry that resolves outside the target. The catch
                    // below turns that into false, and entries already extracted stay on disk.
                    checkEntryInsideDir(targetFileName, entry.getName());
                    if (entry.isDirectory()) {
                        String temp = targetFileName + "/" + entry.getName();

                        File decompressDirFile = new File(temp);
                        // mkdir creates only the last level. File entries further down create any
                        // missing parents with mkdirs.
                        decompressDirFile.mkdir();
                        createNoMediaFile(decompressDirFile);

                        continue;
                    }

                    String parentPath = targetFileName + "/" + entry.getName();
                    String fileDir = null;
                    if (TextUtils.isEmpty(parentPath)) {
                        fileDir = null;
                    } else {
                        int index = parentPath.lastIndexOf('/');
                        if (index < 0) {
                            fileDir = null;
                        } else {
                            // Keeps everything up to and including the last "/". For example,
                            // ".../intro/img/a.png" gives ".../intro/img/". The concatenation
                            // above always adds a "/", so index is never negative here.
                            fileDir = parentPath.substring(0, index + 1);
                        }
                    }

                    File parentDir = new File(fileDir);
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    String outputPath = (targetFileName + "/" + entry.getName());
                    FileOutputStream foutput = new FileOutputStream(outputPath);
                    // outBuff and inBuff hold the current entry's streams, so the finally block
                    // can close them if copying throws.
                    outBuff = new BufferedOutputStream(foutput);

                    InputStream in = zf.getInputStream(entry);
                    inBuff = new BufferedInputStream(in);
                    int readLen = 0;
                    final int BUFF_SIZE = 1024;
                    byte[] buff = new byte[BUFF_SIZE];

                    while ((readLen = inBuff.read(buff)) != -1) {
                        outBuff.write(buff, 0, readLen);
                    }
                    inBuff.close();

                    outBuff.close();
                }

                zf.close();
                // The archive is deleted only after every entry has been written. The finally
                // block closes zf again and logs any IOException.
                deleteRecursively(new File(srcZipFilePath));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TemplateUtil", "解压失败");
                return false;
            } finally {
                closeQuietly(inBuff);
                closeQuietly(outBuff);
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException ioe) {
                        Log.e("TemplateUtil", "close zip error: " + ioe);
                    }
                }
            }
        }

        Log.d("TemplateUtil", "解压完成");

        return true;
    }

    /**
     * 确认压缩包条目解压后的路径位于目标目录内
     */
    private static void checkEntryInsideDir(String baseDir, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links. The entry must equal the base or start
        // with the base plus a separator, so a sibling such as "/t/intro2" does not pass for the
        // base "/t/intro". An entry "../x.png" under "/sdcard/t/intro" resolves to
        // "/sdcard/t/x.png" and is rejected.
        String basePath = new File(baseDir).getCanonicalPath();
        String entryPath = new File(baseDir + "/" + entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of target directory: " + entryName);
        }
    }

    /**
     * Null is ignored, and an IOException on close is logged instead of thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("TemplateUtil", "close error: " + e);
            }
        }
    }

}
