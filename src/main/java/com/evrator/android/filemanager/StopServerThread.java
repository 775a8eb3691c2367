/*
 * Background thread that stops the FtpServer currently held by the captured wrapper and logs any
 * failure.
 */
package com.evrator.android.filemanager;

import org.apache.ftpserver.FtpServer;

import app.filebrowser.EmbeddedFtpServer;
import app.log.Log2;

/**
 * Stops the activity's FTP server as it is when the thread is built, so a server that
 * startServer builds next is not the one stopped.
 */
public class StopServerThread extends Thread {
    private final EmbeddedFtpServer ftpServer;

    public StopServerThread(MainActivity activity) {
        this.ftpServer = activity.ftpServer;
    }

    @Override
    public void run() {
        // The wrapper is captured at construction, but its server field is read only when the
        // thread runs; a null server means there is nothing to stop.
        FtpServer server = ftpServer.server;
        try {
            if (server != null) {
                server.stop();
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller gets no signal that stopping failed.
            Log2.error(MainActivity.TAG, e);
        }
    }
}
