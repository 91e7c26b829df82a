/*
 * Measures, on a background AsyncTask, the total size and count of regular files under a list of
 * files and directories, walking directories recursively. Callers add roots through the
 * constructor or addFile, may set a listener, then call start. The task reports one cumulative
 * progress object per file found and a final total, all through the listener. The roots list
 * belongs to the outer object, while the per-run count, size and file list live on the task.
 * cancel stops the walk at its next check and sends the partial total to onCancel instead of
 * onFinish.
 */
package com.brabefen.framework.cache;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class CacheCalculator {

    /**
     * Roots to scan. The background walk iterates this list, so additions must happen before
     * start. A root given twice is counted twice.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * One task per calculator: an AsyncTask runs only once, so a second start throws
     * IllegalStateException and a new calculator is needed for each scan.
     */
    private ScanTask task = new ScanTask();
    private CacheSizeListener listener;

    public CacheCalculator() {
    }

    public CacheCalculator(ArrayList<File> files) {
        this.files.addAll(files);
    }

    public void start() {
        // Uses the shared thread pool so this scan can run alongside other AsyncTasks instead of
        // queueing behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addFile(File file) {
        files.add(file);
    }

    public void setListener(CacheSizeListener listener) {
        this.listener = listener;
    }

    public void cancel() {

        if ( !isFinished() ) {
            // Passing true interrupts the worker thread. The walk stops at its next isCancelled
            // check, and AsyncTask then calls onCancelled with whatever total scanFiles returns.
            task.cancel(true);
        }
    }

    public boolean isFinished() {
        // True as soon as cancel is requested, even while the background walk is still unwinding.
        return task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * onStart runs on the thread that calls start, the other callbacks on the main thread; one run
     * ends in exactly one of onFinish or onCancel.
     */
    public interface CacheSizeListener {
        void onStart();
        void onProgress(SingleCacheSize progress);
        void onFinish(TotalCacheSize result);
        void onCancel(TotalCacheSize result);
    }

    public class TotalCacheSize {
        private int count;
        private long size;
        private ArrayList<File> files;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public ArrayList<File> getFiles() {
            return files;
        }

        public void setFiles(ArrayList<File> files) {
            this.files = files;
        }
    }

    public class SingleCacheSize {
        private int count;
        private long size;
        private File file;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }

    private class ScanTask extends AsyncTask<Void, SingleCacheSize, TotalCacheSize> {

        /**
         * Running totals for this one run, touched only from the worker thread.
         */
        private int count = 0;
        private long size = 0;
        private ArrayList<File> files = new ArrayList<File>();

        @Override
        protected void onPreExecute() {

            if ( listener != null ) {
                listener.onStart();
            }
        }

        @Override
        protected TotalCacheSize doInBackground(Void... params) {
            return scanFiles(params);
        }

        @Override
        protected void onProgressUpdate(SingleCacheSize... values) {
            notifyProgress(values);
        }

        @Override
        protected void onPostExecute(TotalCacheSize result) {
            notifyFinish(result);
        }

        @Override
        protected void onCancelled(TotalCacheSize result) {
            notifyCancel(result);
        }

        protected TotalCacheSize scanFiles(Void... params) {
            TotalCacheSize result = new TotalCacheSize();

            // With no roots, returns zero totals and a null file list at once.
            if ( CacheCalculator.this.files.size() == 0 ) {
                result.setSize(0);
                result.setCount(0);
                result.setFiles(null);
                return result;
            }

            for ( File file : CacheCalculator.this.files ) {
                if ( isCancelled() ) {
                    break;
                } else {
                    scanRecursive(file);
                }
            }

            // 没有统计到任何文件时, 记录文件信息为空
            if ( this.files.size() == 0 ) {
                this.files = null;
            }

            // Callers must null-check getFiles, since a run that finds nothing gives null rather
            // than an empty list; on cancellation these same partial totals reach onCancelled.
            result.setCount(this.count);
            result.setSize(this.size);
            result.setFiles(this.files);

            return result;
        }

        protected void notifyProgress(SingleCacheSize... values) {

            if ( listener != null ) {
                // Only the first value is read because scanRecursive publishes one object per
                // call.
                listener.onProgress(values[0]);
            }
        }

        protected void notifyFinish(TotalCacheSize result) {

            if ( listener != null ) {
                listener.onFinish(result);
            }
        }

        protected void notifyCancel(TotalCacheSize result) {

            if ( listener != null ) {
                listener.onCancel(result);
            }
        }

        private void scanRecursive(File file) {

            // Checked on entry and between children so cancel takes effect within one file, not
            // after the whole tree.
            if ( isCancelled() ) {
                return;
            }

            // Null and missing paths are skipped silently and add nothing to the totals.
            if ( file == null || !file.exists() ) {
                return;
            }

            if ( file.isFile() ) { // 如果是文件 统计大小
                count++;
                // Progress numbers are cumulative: roots holding files of 100 and 50 bytes publish
                // (1, 100) and then (2, 150).
                size += file.length();
                files.add(file);

                SingleCacheSize progress = new SingleCacheSize();
                progress.setCount(count);
                progress.setSize(size);
                progress.setFile(file);
                publishProgress(progress);
            } else if ( file.isDirectory() ) { // 如果是文件夹

                // listFiles returns null for an unreadable directory or an I/O error, and the next
                // check treats that like an empty directory.
                File[] files = file.listFiles();

                if ( files != null && files.length > 0 ) {

                    for ( File subFile : files ) {

                        if ( isCancelled() ) {
                            return;
                        } else {
                            scanRecursive(subFile);
                        }
                    }
                }
            }
        }
    }
}
