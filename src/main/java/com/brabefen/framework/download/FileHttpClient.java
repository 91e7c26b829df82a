/*
 * Downloads a URL into saveDir + saveName on a new thread and delivers errors, completion and
 * progress to the abstract callbacks through a Handler. The Handler is created in the constructor,
 * so the callbacks run on the constructing thread's Looper. start marks the instance as used, then
 * the worker configures the connection, transfers the body, and in its finally block calls cancel,
 * which disconnects. Messages are posted only while not cancelled, but messages already queued are
 * still delivered.
 */
package com.brabefen.framework.download;

import android.os.Handler;
import android.os.Message;

import com.brabefen.framework.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A one-shot downloader. Each instance runs start once on its own thread and reports back through
 * a Handler. A second start, or one after cancel, throws from markStarted.
 */
public abstract class FileHttpClient {
    private String url;
    private String saveDir;
    private String saveName;

    private boolean started = false;
    /**
     * volatile because the caller's thread writes it and the worker reads it between steps.
     */
    private volatile boolean cancelled = false;

    private long downloadedBytes = 0;
    /**
     * -1 when the server sends no content length.
     */
    private long totalBytes = 0;
    /**
     * volatile so that cancel on another thread sees the connection the worker created and can
     * disconnect it.
     */
    private volatile HttpURLConnection connection = null;
    private final int MSG_ERROR = 0;
    private final int MSG_COMPLETE = 1;
    private final int MSG_PROGRESS = 2;
    private MessageHandler handler = null;
    private int timeout = 10 * 1000;

    public abstract void onProgress(long downloadedBytes, long totalBytes);

    public abstract void onComplete(String fileName);

    public abstract void onError(String errorMessage);

    public FileHttpClient() {
        this.handler = new MessageHandler();
    }

    /**
     * saveDir and saveName are concatenated with no separator, so saveDir must end with one.
     */
    public void start(final String url, String saveDir, String saveName) {
        this.markStarted();
        this.url = url;
        this.saveDir = saveDir;
        this.saveName = saveName;

        Thread t = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    boolean success = FileHttpClient.this.openConnection();
                    if (!success) {
                        return;
                    }
                    if (FileHttpClient.this.cancelled) {
                        return;
                    }
                    FileHttpClient.this.transfer();
                } finally {
                    // The worker calls this on every exit, including success. It disconnects and
                    // makes later posts no-ops, while a completion message already sent stays
                    // queued.
                    FileHttpClient.this.cancel();
                }
            }

        };
        t.start();
    }

    private void transfer() {
        InputStream not = null;
        FileOutputStream fos = null;
        try {
            // The request is actually sent here. After a concurrent cancel it throws, and the
            // resulting error post is dropped because cancelled is set.
            int responseCode = this.connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // The error text is just the numeric status, for example "404".
                this.postMessage(MSG_ERROR, "" + responseCode);
                return;
            }
            this.totalBytes = this.connection.getContentLength();
            not = this.connection.getInputStream();
            fos = new FileOutputStream(this.saveDir + this.saveName);
            int bufferSize = 1024 * 100;
            int numberRead = 0;
            int limit = bufferSize;
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int nread = not.read(buffer);
                if (nread == -1) {
                    break;
                }
                fos.write(buffer, 0, nread);
                numberRead += nread;
                // Progress is reported once about every buffer's worth of data
                if (numberRead >= limit) {
                    this.downloadedBytes += numberRead;
                    this.postProgress(downloadedBytes, this.totalBytes);
                    numberRead = 0;
                }
            }
            fos.flush();
            this.postMessage(MSG_COMPLETE, this.saveDir + this.saveName);
        } catch (Exception e) {
            this.postMessage(MSG_ERROR, e.getMessage());
        } finally {
            if (not != null) {
                try {
                    not.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Each message is built on the worker thread and handled on the Handler's thread.
     */
    private void postMessage(int what, String value) {
        if (this.cancelled) {
            return;
        }
        Message message = new Message();
        message.what = what;
        message.obj = value;
        this.handler.sendMessage(message);
    }

    private void postProgress(long downloadedBytes, long totalBytes) {
        if (this.cancelled) {
            return;
        }
        // Both counts are packed into one array because a Message carries a single obj.
        long[] temp = new long[2];
        temp[0] = downloadedBytes;
        temp[1] = totalBytes;
        Message message = new Message();
        message.what = MSG_PROGRESS;
        message.obj = temp;
        this.handler.sendMessage(message);
    }

    /**
     * Only builds and configures the connection and does no network I/O; a malformed URL posts an
     * error and returns false.
     */
    private boolean openConnection() {
        boolean success = false;
        try {
            URL url = new URL(this.url);
            this.connection = (HttpURLConnection) url.openConnection();
            this.connection.setUseCaches(false);
            this.connection.setConnectTimeout(this.timeout);
            this.connection.setReadTimeout(this.timeout);
            success = true;
        } catch (Exception e) {
            this.postMessage(MSG_ERROR, e.getMessage());
        }
        return success;
    }

    private void markStarted() {
        // cancel also sets started, so start after cancel throws here too.
        if (started) {
            Logger.error("FileHttpClient can not be reuse");
            throw new RuntimeException("FileHttpClient can not be reuse");
        }
        started = true;
    }

    public void cancel() {
        // Safe to repeat, because only the first call disconnects; the worker and callers may both
        // call it.
        if (!cancelled) {
            this.started = true;
            this.cancelled = true;
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The casts match the payloads that postMessage and postProgress attach. Exceptions
            // from callbacks are logged and swallowed so that the Handler keeps working.
            try {
                switch (msg.what) {
                case MSG_ERROR:
                    String errorMessage = (String) msg.obj;
                    onError(errorMessage);
                    break;
                case MSG_COMPLETE:
                    String fileName = (String) msg.obj;
                    onComplete(fileName);
                    break;
                case MSG_PROGRESS:
                    long[] temp = (long[]) msg.obj;
                    onProgress(temp[0], temp[1]);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
