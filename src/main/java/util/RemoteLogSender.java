package util;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.BaseRemoteLog;

// SKELETON: to be written by the settings work.
public class RemoteLogSender {
    public static void send(BaseRemoteLog log) {
    }
}
