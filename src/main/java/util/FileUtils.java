package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Map;

// SKELETON: to be written by the library data work.
public class FileUtils {
    public static File buildDir(Context context, String dir, String sub) {
        return null;
    }

    public static boolean existsAsset(AssetManager assets, String dir, String name) {
        return false;
    }

    public static boolean existsInDocuments(Context context, String dir, String sub, String name) {
        return false;
    }

    public static void deleteInDocuments(Context context, String dir, String sub, String name) {
    }

    public static String getFilePath(Context context, String dir, String sub, String name) {
        return null;
    }

    public static String getZipPath(Context context, String pageId) {
        return null;
    }

    public static String getTasksFilePath(Context context, String pageId) {
        return null;
    }

    public static String getWorksDir(Context context) {
        return null;
    }

    public static File getDir(Context context, String dir, String sub) {
        return null;
    }

    public static void move(String path, String dir, String name) {
    }

    public static String readText(File file) throws Exception {
        return null;
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws Exception {
    }

    public static boolean saveImage(Context context, String pageId) {
        return false;
    }

    public static boolean saveToAlbum(Context context, String imagePath) {
        return false;
    }

    public static void reportError(String pageId, boolean trash, String source, Map<String, Object> map,
                                   Throwable throwable) {
    }
}
