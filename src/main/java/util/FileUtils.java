/*
 * Resolves the app's folders and files under its private files dir, reads and writes files, and
 * copies a finished picture into the device gallery. The getters for the zip, task and output
 * paths create their folder on each call, while the Documents lookups only build a path.
 * saveToAlbum inserts a MediaStore row, streams the PNG into it, and removes the row if anything
 * fails.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * The app's files live under its files dir; "Documents" there holds zips/<id>.zip,
 * tasks/<id> and outputs/<id>.png.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Same as getDir, so the folder is made as well.
     */
    public static File buildDir(Context context, String dir, String sub) {
        return getDir(context, dir, sub);
    }

    /** The folder dir (and sub, unless null) under the files dir, made if missing. */
    public static File getDir(Context context, String dir, String sub) {
        File file = new File(context.getFilesDir(), dir);
        if (sub != null) {
            file = new File(file, sub);
        }
        // mkdirs also returns false when the folder already exists, so its result is not used; the
        // File is returned either way.
        file.mkdirs();
        return file;
    }

    public static boolean existsAsset(AssetManager assets, String dir, String name) {
        try {
            // The listing holds only the direct entries of dir, so only a direct child matches; a
            // listing error counts as absent.
            return Arrays.asList(assets.list(dir)).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    private static File documentsFile(Context context, String dir, String sub, String name) {
        // Unlike getDir, no folder is made: ("Documents", "zips", "a.zip") gives files
        // dir/Documents/zips/a.zip.
        return new File(new File(new File(context.getFilesDir(), dir), sub), name);
    }

    public static boolean existsInDocuments(Context context, String dir, String sub, String name) {
        return documentsFile(context, dir, sub, name).exists();
    }

    public static void deleteInDocuments(Context context, String dir, String sub, String name) {
        // A missing file is not an error here.
        documentsFile(context, dir, sub, name).delete();
    }

    public static String getFilePath(Context context, String dir, String sub, String name) {
        return documentsFile(context, dir, sub, name).getPath();
    }

    /** Documents/zips/<id>.zip; its folder is made. */
    public static String getZipPath(Context context, String pageId) {
        return new File(getDir(context, "Documents", "zips"), pageId + ".zip").getPath();
    }

    /** Documents/tasks/<id>; its folder is made. */
    public static String getTasksFilePath(Context context, String pageId) {
        return new File(getDir(context, "Documents", "tasks"), pageId).getPath();
    }

    public static String getWorksDir(Context context) {
        return getDir(context, "Documents", "outputs").getPath();
    }

    public static void move(String path, String dir, String name) {
        new File(path).renameTo(new File(dir, name));
    }

    public static String readText(File file) throws Exception {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            // Reads the whole file as UTF-8 text; the source is closed on return or on failure.
            return source.readUtf8();
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts the saved picture Documents/outputs/<id>.png into the gallery. */
    public static boolean saveImage(Context context, String pageId) {
        return saveToAlbum(context, new File(getWorksDir(context), pageId + ".png").getPath());
    }

    /** Puts the picture into the gallery through MediaStore; false when that fails. */
    public static boolean saveToAlbum(Context context, String imagePath) {
        File image = new File(imagePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists from API 29; there the picture goes under Pictures/ in a folder
        // named after the app, and on older devices MediaStore chooses the location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            // uri stays null if the insert throws, so the cleanup below deletes only a row that
            // was actually made.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Source in = Okio.source(image);
                 BufferedSink sink = Okio.buffer(Okio.sink(resolver.openOutputStream(uri)))) {
                // The whole file is copied, and both ends are closed before true is returned.
                sink.writeAll(in);
            }
            return true;
        } catch (Exception e) {
            // A half-written gallery entry is removed again.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            Logger.log(Log.ERROR, TAG, "save to album fail: " + imagePath, e);
            return false;
        }
    }

    public static void reportError(String pageId, boolean trash, String source, Map<String, Object> map,
                                   Throwable throwable) {
        // The trash flag and the map are only written into the log message.
        Logger.log(Log.ERROR, TAG, source + ": page=" + pageId + ", trash=" + trash + ", " + map, throwable);
    }
}
