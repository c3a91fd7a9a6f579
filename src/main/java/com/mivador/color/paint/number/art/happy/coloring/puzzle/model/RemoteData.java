/*
 * Gson-mapped response holding a list of page items, a message, an error code and a total count.
 * Static helpers read it from a cache file, parse it from a JSON string, or write raw JSON back to
 * the cache file. loadFromCache returns null when the file does not exist and passes I/O and Gson
 * errors to the caller. parse prints any failure and returns null.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class RemoteData {
    private final static String TAG = "RemoteData";

    public ArrayList<RemotePageItem> data;
    public String message;
    public int error;
    public int recordsTotal;

    @Override
    public String toString() {
        return "TagPicList{" +
                "list=" + data +
                ", message='" + message + '\'' +
                ", error=" + error +
                ", total=" + recordsTotal +
                '}';
    }

    //从本地缓存获取
    public static RemoteData loadFromCache(File cacheFile) throws IOException {
        RemoteData picList = null;
        if (cacheFile.exists()) {
            // try-with-resources closes the reader even when Gson throws.
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(cacheFile))) {
                // RemoteData is not generic, so this TypeToken resolves to the same type as
                // RemoteData.class.
                Type type = new TypeToken<RemoteData>() {
                }.getType();
                // Gson returns null for an empty file, so an existing but empty cache also gives
                // null.
                picList = new Gson().fromJson(bufferedReader, type);
            }
        }
        return picList;
    }

    public static RemoteData parse(String json) {
        RemoteData picList = null;
        // A null string returns null without calling Gson.
        if (json != null)
            try {
                Type type = new TypeToken<RemoteData>() {
                }.getType();
                picList = new Gson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return picList;
    }

    //刷新缓存文件
    public static void updateCache(String json, File cacheFile) throws IOException {
        // FileOutputStream truncates an existing cache file, so the new JSON replaces the old
        // content entirely. The writer uses the platform default charset.
        OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(cacheFile.toString()));
        outStream.write(json);
        outStream.close();
    }
}
