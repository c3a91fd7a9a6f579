/*
 * Turns a BaseRemoteLog into JSON with a new Gson and writes it to the device log at INFO under
 * the RemoteLog tag.
 */
package util;

import android.util.Log;

import com.google.gson.Gson;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.BaseRemoteLog;

/** Stand-in for the remote log service (not rebuilt): writes each log's fields to the device log as JSON. */
public class RemoteLogSender {
    public static void send(BaseRemoteLog log) {
        Logger.log(Log.INFO, "RemoteLog", new Gson().toJson(log), null);
    }
}
