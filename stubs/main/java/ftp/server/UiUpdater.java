package ftp.server;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Stand-in for the FTP server library's UI notifier (not served): handlers registered by the
 * screens get message 0 whenever the server's state changes.
 */
public class UiUpdater {
    private static final ArrayList<Handler> clients = new ArrayList<Handler>();

    public static synchronized void registerClient(Handler client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    public static synchronized void unregisterClient(Handler client) {
        clients.remove(client);
    }

    public static synchronized void notifyClients() {
        for (Handler client : clients) {
            client.sendEmptyMessage(0);
        }
    }
}
