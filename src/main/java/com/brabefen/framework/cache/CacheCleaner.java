/*
 * Deletes the regular files under a list of files and directories on a background AsyncTask,
 * removing each directory after its contents, and reports how many files and bytes were freed.
 * Roots are added before start; the listener then gets onStart, one cumulative progress object per
 * deleted file, and either onFinish or, after cancel, onCancel with the partial result. The roots
 * list is owned by the outer object, while the running count, size and list of removed files
 * belong to the task. Only files whose delete succeeds are counted.
 */
package com.brabefen.framework.cache;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class CacheCleaner {

    /**
     * Roots to delete, read by the worker thread, so fill this list before start. A root listed
     * twice is deleted once and found missing the second time.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Single-use task: calling start a second time throws IllegalStateException.
     */
    private CleanTask task = new CleanTask();
    private CleanListener listener;

    public CacheCleaner() {
    }

    public CacheCleaner(ArrayList<File> files) {
        this.files.addAll(files);
    }

    public void start() {
        // Runs on the shared thread pool rather than the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addFile(File file) {
        files.add(file);
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    public void cancel() {

        if ( !isFinished() ) {
            // Interrupts the worker. Deletion stops at the next isCancelled check, and files
            // already removed stay removed.
            task.cancel(true);
        }
    }

    public boolean isFinished() {
        // Also true while a cancelled task is still unwinding in the background.
        return task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * onStart runs on the thread that calls start, the rest on the main thread; a run ends with
     * exactly one of onFinish or onCancel.
     */
    public interface CleanListener {
        void onStart();
        void onProgress(CleanProgress progress);
        void onFinish(CleanResult result);
        void onCancel(CleanResult result);
    }

    public class CleanResult {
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

    public class CleanProgress {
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

    private class CleanTask extends AsyncTask<Void, CleanProgress, CleanResult> {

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
        protected CleanResult doInBackground(Void... params) {
            return cleanFiles(params);
        }

        @Override
        protected void onProgressUpdate(CleanProgress... values) {
            notifyProgress(values);
        }

        @Override
        protected void onPostExecute(CleanResult result) {
            notifyFinish(result);
        }

        @Override
        protected void onCancelled(CleanResult result) {
            notifyCancel(result);
        }

        protected CleanResult cleanFiles(Void... params) {
            CleanResult result = new CleanResult();

            // No roots: zero totals and a null file list, without touching the disk.
            if ( CacheCleaner.this.files.size() == 0 ) {
                result.setSize(0);
                result.setCount(0);
                result.setFiles(null);
                return result;
            }

            for ( File file : CacheCleaner.this.files ) {
                if ( isCancelled() ) {
                    break;
                } else {
                    deleteRecursive(file);
                }
            }

            // 没有删除任何文件时, 记录文件信息为空
            if ( this.files.size() == 0 ) {
                this.files = null;
            }

            // getFiles is null when nothing was deleted, so callers must check it before
            // iterating.
            result.setCount(this.count);
            result.setSize(this.size);
            result.setFiles(this.files);

            return result;
        }

        protected void notifyProgress(CleanProgress... values) {

            if ( listener != null ) {
                // Each publishProgress call carries one object, so only the first is read.
                listener.onProgress(values[0]);
            }
        }

        protected void notifyFinish(CleanResult result) {

            if ( listener != null ) {
                listener.onFinish(result);
            }
        }

        protected void notifyCancel(CleanResult result) {

            if ( listener != null ) {
                listener.onCancel(result);
            }
        }

        private void deleteRecursive(File file) {

            if ( isCancelled() ) {
                return;
            }

            // Paths that no longer exist add nothing to the totals.
            if ( file == null || !file.exists() ) {
                return;
            }

            if ( file.isFile() ) { // 如果是文件 删除

                // The size is read before deleting because length reports 0 once the file is gone.
                long fileSize = file.length();

                // A failed delete leaves the file on disk and keeps it out of the totals and the
                // progress stream. Example: deleting files of 100 and 50 bytes publishes (1, 100)
                // and then (2, 150).
                if ( file.delete() ) {
                    count++;
                    size += fileSize;

                    files.add(file);

                    CleanProgress progress = new CleanProgress();
                    progress.setCount(count);
                    progress.setSize(size);
                    progress.setFile(file);
                    publishProgress(progress);
                }
            } else if ( file.isDirectory() ) { // 如果是文件夹

                // A null listing from an unreadable directory goes straight to the directory
                // delete below.
                File[] files = file.listFiles();

                if ( files != null && files.length > 0 ) {

                    for ( File subFile : files ) {

                        if ( isCancelled() ) {
                            // Returning here skips the directory delete below, so on cancel this
                            // directory stays in place.
                            return;
                        } else {
                            deleteRecursive(subFile);
                        }
                    }
                }

                // File.delete removes a directory only when it is empty, so one undeleted child
                // keeps it; directory removals are not added to count or size.
                file.delete(); // 删除空文件夹
            }
        }
    }
}
