/*
 * Downloads one URL with an HTTP GET on an AsyncTask worker thread, either streaming the body into
 * a file under a target directory or collecting it in memory. doInBackground hands off to
 * download, which publishes (bytes read, total) pairs no more often than progressInterval, and
 * onProgressUpdate forwards them to onProgress. onPostExecute then calls onSuccess or onFailure
 * according to the success flag that download sets. A partly written file is deleted on failure or
 * cancel. setUrl, and optionally setTarget, must be called before start.
 */
package com.brabefen.framework.download;

import android.os.AsyncTask;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<Void, Integer, byte[]> {
    /**
     * Minimum milliseconds between progress publications; 0 publishes after every read.
     */
    private int progressInterval = 300;
    private int bufferSize = 1024;
    /**
     * Set only once the output file has been created, so deletePartialFile removes only a file
     * this task opened.
     */
    private boolean fileOpened = false;
    private String url = null;
    /**
     * Written by download on the worker thread and read by onResult after AsyncTask hands the
     * result to the UI thread.
     */
    private boolean success = false;
    private String errorMessage;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private int timeout = 10000;

    private File targetDir = null;
    private String fileName = null;
    
    /**
     * Values accepted by start; serial uses execute, and parallel uses the shared thread pool.
     */
    public static final int MODE_SERIAL = 0;
    public static final int MODE_PARALLEL = 1;

    @Override
    protected byte[] doInBackground(Void... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Returns the bytes when no target directory is set. It returns null when writing to a file,
     * when cancelled, or on any exception, so callers must check success rather than the return
     * value.
     */
    protected byte[] download(Void... params) {

        HttpURLConnection urlConnection = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        InputStream not = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "close");
            // getContentLength gives -1 when the server sends no length, and that -1 is passed
            // through in every progress pair.
            int totalSize = urlConnection.getContentLength();

            byte[] data = null;
            not = urlConnection.getInputStream();
            int nread = 0;
            long now = System.currentTimeMillis();
            final byte[] buffer = new byte[bufferSize];
            // Write to the target file when one is set, otherwise keep the data in memory
            if (targetDir != null) {
                File targetFile = new File(targetDir,fileName);
                fos = new FileOutputStream(targetFile);
                fileOpened = true;
            } else {
                bos = new ByteArrayOutputStream();
            }
            while (true) {
                int r = not.read(buffer);
                if (r == -1) {
                    break;
                }
                // Cancellation is checked only after a read returns, so a blocked read delays it
                // by up to the read timeout; returning here leaves success false.
                if (this.isCancelled()) {
                    return null;
                }
                if (targetDir != null) {
                    fos.write(buffer, 0, r);
                } else {
                    bos.write(buffer, 0, r);
                }
                nread += r;
                long time = System.currentTimeMillis();
                // Example: with a 300 ms interval and reads at 0, 200 and 310 ms after the last
                // report, only the 310 ms read publishes and resets the clock.
                if (time - now >= progressInterval) {
                    now = time;
                    this.publishProgress(nread, totalSize);
                }
            }
            if (fos != null) {
                fos.flush();
            }
            if (bos != null) {
                bos.flush();
                data = bos.toByteArray();
            }
            // The final report sets read equal to total, so listeners see completion even when the
            // throttle skipped the last chunk.
            this.publishProgress(totalSize, totalSize);
            this.success = true;
            return data;
        } catch (Exception e) {
            // Any exception ends up here, so the cause reaches onFailure only through
            // errorMessage; the method then falls through to return null.
            this.errorMessage = e.getMessage();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not leave the
            // others open.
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
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        onStart();
    }

    protected void updateProgress(Integer... values) {
        // values always come from publishProgress with exactly two entries, read first and total
        // second.
        onProgress(values[0].intValue(), values[1].intValue());
    }

    /**
     * Runs on the UI thread; the file is rebuilt from targetDir and fileName, so it is null in
     * memory mode.
     */
    protected void onResult(byte[] data) {
        if (success) {
            File targetFile = null;
            if(targetDir!=null){
                targetFile = new File(targetDir,fileName);
            }
            onSuccess(data,targetFile);
        } else {
            deletePartialFile();
            this.onFailure(errorMessage);
        }
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled task reaches
     * neither onSuccess nor onFailure.
     */
    @Override
    protected void onCancelled() {
        deletePartialFile();
    }
    
    private void deletePartialFile() {
        if (targetDir != null && fileOpened) {
            File targetFile = new File(targetDir,fileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }
    }

    /**
     * Empty hooks for subclasses, all called on the UI thread.
     */
    protected void onStart() {
    }

    protected void onProgress(int numberRead, int numberTotal) {
    }

    protected void onSuccess(byte[] data,File file) {
    }

    protected void onFailure(String errorMessage) {
    }

    /**
     * Any other mode value does nothing, so the task never runs. An AsyncTask may be executed only
     * once, so a second start throws.
     */
    public void start(int mode) {
        if(mode==MODE_SERIAL){
            this.execute();
        }else if(mode==MODE_PARALLEL) {
            this.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    public void setTimeout(int t) {
        this.timeout = t;
    }

    public void setUrl(String url) {
        // A null or empty URL is ignored and the previous value is kept; if none was ever set,
        // download fails and onFailure is called.
        if (!StringUtils.isEmpty(url)) {
            this.url = url;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setProgressInterval(int interval) {
        progressInterval = interval;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }
    
    /**
     * A null dir switches to in-memory mode. The mkdirs result is not checked; if it fails,
     * opening the file in download throws and the failure is reported.
     */
    public void setTarget(File dir, String name){
        this.targetDir = dir;
        if(targetDir!=null && !targetDir.exists()) {
            targetDir.mkdirs();  
        }
        this.fileName = name;
    }
}
