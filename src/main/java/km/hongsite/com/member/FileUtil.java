/*
 * Reads, writes, deletes and lists files under one per-app directory, which getAppFilesDir picks
 * and creates on every call. Each file operation builds its File from that directory plus a
 * caller-given name, so saveFile, readFile and deleteFile all resolve the same name to the same
 * place. Errors are absorbed rather than thrown: saveFile and readFile log them, readFile and
 * getFileListInfo answer with an empty string, and deleteFile answers false. getFileListInfo packs
 * a listing into one delimited string for callers to split.
 */
package km.hongsite.com.member;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 文件操作工具类
 * 用于保存和读取应用专属存储目录中的文件
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 保存内容到应用存储目录的文件中
     *
     * @param context 上下文对象
     * @param content 要保存的内容
     * @param fileName 文件名
     */
    public static void saveFile(Context context, String content, String fileName) {
        try {
            // A name containing '/' lands in a subfolder that is not created here, so opening
            // fails with FileNotFoundException, which is only logged.
            File file = new File(getAppFilesDir(context), fileName);
            // FileOutputStream(file) truncates an existing file, so each save replaces the whole
            // content rather than appending.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes() with no argument uses the platform default charset, which is UTF-8 on
                // Android, matching the UTF-8 decoding in readFile.
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "保存文件失败", e);
        }
    }

    /**
     * 获取应用存储目录的File对象
     *
     * @param context 上下文对象
     * @return 应用存储目录
     */
    public static File getAppFilesDir(Context context) {
        // 优先使用应用外部存储目录，如果获取不到则使用内部存储
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; that is the only
        // case that switches to internal storage.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Created on each call, so callers can write straight into the returned directory without
        // checking it first.
        ensureDirExists(dir);
        return dir;
    }

    /**
     * 获取用于存储临时文件的缓存目录
     *
     * @param context 上下文对象
     * @return 缓存目录
     */
    public static File getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // Same fallback as getAppFilesDir: external cache when available, otherwise internal
        // cache.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        ensureDirExists(dir);
        return dir;
    }

    /**
     * 确保目录存在
     */
    private static void ensureDirExists(File dir) {
        // The boolean from mkdirs is not consulted, so a directory that cannot be created only
        // shows up later when a file in it is opened.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 获取外部存储路径
     *
     * @return 外部存储路径，如果无法获取则返回空字符串
     * @deprecated 建议使用getAppFilesDir()作为替代方案
     */
    @Deprecated
    public static String getExternalStoragePath() {
        // An empty string means no mounted external storage; callers have to check for it before
        // building paths.
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * 删除应用存储目录中的文件
     *
     * @param context 上下文对象
     * @param fileName 要删除的文件名
     * @return true表示删除成功，false表示删除失败
     */
    public static boolean deleteFile(Context context, String fileName) {
        File file = new File(getAppFilesDir(context), fileName);
        // Short-circuits: a missing file returns false without calling delete, so false covers
        // both an absent file and a refused delete.
        return file.exists() && file.delete();
    }

    /**
     * 读取应用存储目录中文件的内容
     *
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 文件内容，读取失败返回空字符串
     */
    public static String readFile(Context context, String fileName) {
        File file = new File(getAppFilesDir(context), fileName);
        // 检查文件是否存在且是文件而不是目录
        if (!file.exists() || !file.isFile()) {
            Log.w(TAG, "文件不存在: " + file.getAbsolutePath());
            return "";
        }

        try (FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Reads in 8 KB chunks; for example, a 20000-byte file takes reads of 8192, 8192 and
            // 3616 bytes before read returns -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // The whole file is held in memory and decoded as UTF-8 in one step.
            return baos.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "读取文件失败", e);
            return "";
        }
    }

    /**
     * 获取指定目录下的所有文件信息
     *
     * @param context 上下文对象
     * @param dirName 目录名，为null时访问根目录
     * @return 文件信息字符串，格式为"绝对路径|||文件名|||修改时间"，多个文件用"@@@"分隔
     */
    public static String getFileListInfo(Context context, String dirName) {
        // A null dirName lists the files directory itself; any other name is taken relative to it.
        File dir = (dirName == null) ? getAppFilesDir(context) : new File(getAppFilesDir(context), dirName);
        File[] files = dir.listFiles();

        // listFiles returns null when the path is not a readable directory, so a missing subfolder
        // and an empty one both give an empty string.
        if (files == null || files.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Dates are written as two-digit year, month and day joined by dashes, in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");

        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped, so the result covers only plain files at this one level.
            if (files[i].isFile()) {
                // 多个文件时，除了第一个，其他前面用@@@分隔
                if (sb.length() > 0) {
                    sb.append("@@@");
                }
                // Each entry is path|||name|||date, in listFiles order, which is unspecified; two
                // files give "pathA|||a.txt|||dateA@@@pathB|||b.txt|||dateB".
                sb.append(files[i].getAbsolutePath())
                        .append("|||")
                        .append(files[i].getName())
                        .append("|||")
                        .append(dateFormat.format(files[i].lastModified()));
            }
        }
        return sb.toString();
    }
}
