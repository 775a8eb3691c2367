/*
 * Background thread that starts the FTP server captured at construction and reports a failure
 * message to the activity.
 */
package com.evrator.android.filemanager;

import app.filebrowser.EmbeddedFtpServer;

/**
 * Starts the activity's FTP server as it is when the thread is built; a failure goes to the page.
 */
public class StartServerThread extends Thread {
    private final MainActivity activity;
    private final EmbeddedFtpServer ftpServer;

    public StartServerThread(MainActivity activity) {
        this.activity = activity;
        // Captured now, so replacing activity.ftpServer later does not change which server this
        // thread starts.
        this.ftpServer = activity.ftpServer;
    }

    @Override
    public void run() {
        try {
            ftpServer.startServer();
        } catch (Exception e) {
            // A null exception message reaches the activity as the text "null".
            activity.reportFtpError(String.valueOf(e.getMessage()));
        }
    }
}
