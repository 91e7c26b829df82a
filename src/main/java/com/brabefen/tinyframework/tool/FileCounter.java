/*
 * Counts the files under a list of paths on a background thread and sums their sizes, deleting
 * nothing. start cancels any earlier task, then snapshots the list into a new CountTask and runs
 * it on the thread pool executor. The task walks each path depth first and publishes a running
 * count and byte total for every regular file. The onStart, onProgress and onResult hooks receive
 * these on the main thread for subclasses to act on.
 */
package com.brabefen.tinyframework.tool;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class FileCounter {
	
	private ArrayList<File>			files			= new ArrayList<File>();
	private CountTask				task			= null;
	
	
	public FileCounter() {
		
	}
	
	public FileCounter(ArrayList<File> files) {
		this.files.addAll(files);
	}
	
	public class ProgressInfo {
		private int						count			= 0;
		private long					size			= 0;
		private File					file			= null;
		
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
	
	public class CountResult {
		private int						count			= 0;
		private long					size			= 0;
		private ArrayList<File>			files			= null;
		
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
	
	private class CountTask extends AsyncTask<Void, ProgressInfo, CountResult> {
		
		private int						count			= 0;
		private long					size			= 0;
		private ArrayList<File>			files			= new ArrayList<File>();
		/**
		 * Copied at construction, so files added after start are counted only by the next start.
		 */
		private ArrayList<File>			targets			= new ArrayList<File>(FileCounter.this.files);
		
		@Override
		protected CountResult doInBackground(Void... params) {
			return clean(params);
		}

		@Override
		protected void onPostExecute(CountResult result) {
			reportResult(result);
		}
		
		@Override
		protected void onProgressUpdate(ProgressInfo... values) {
			reportProgress(values);
		}
		
		@Override
		protected void onPreExecute() {
			onStart();
		}
		
		protected CountResult clean(Void... params) {
			CountResult result = new CountResult();
			
			// With no targets the result has zero totals and a null file list.
			if (this.targets.size() == 0) {
				result.setSize(0);
				result.setCount(0);
				result.setFiles(null);
				
				return result;
			}
			
			for (File file : this.targets) {
				if (isCancelled()) {
					break;
				}
				
				// Walks the tree and counts only; nothing in this path deletes.
				deleteRecursive(file);
			}

			// Null rather than an empty list when no regular file was found.
			if (this.files.size() == 0) {
				this.files = null;
			}

			result.setCount(this.count);
			result.setSize(this.size);
			result.setFiles(this.files);
			return result;
		}
		
		protected void reportProgress(ProgressInfo... values) {
			onProgress(values[0]);
		}

		protected void reportResult(CountResult result) {
			onResult(result);
		}
		
		private void deleteRecursive(File file) {
			if (isCancelled()) {
				return;
			}

			if (file == null || file.exists() == false) {
				return;
			}

			if (file.isFile()) {
				// The size comes from length(), so a 4096-byte file found after a 100-byte one
				// publishes count 2 and size 4196.
				long fileSize = file.length();

				this.count++;
				this.size = this.size + fileSize;
				this.files.add(file);

				ProgressInfo progress = new ProgressInfo();
				progress.setCount(this.count);
				progress.setSize(this.size);
				progress.setFile(file);

				publishProgress(progress);
			}
			else if (file.isDirectory()) {
				// listFiles gives null for a directory it cannot read, so such a directory adds
				// nothing to the totals.
				File files[] = file.listFiles();

				if (files != null && files.length > 0) {
					for (File subFile : files) {
						if (isCancelled()) {
							break;
						}

						deleteRecursive(subFile);
					}
				}
			}
		}
	}
	
	protected void onStart() {

	}

	protected void onProgress(ProgressInfo progress) {

	}

	protected void onResult(CountResult result) {

	}

	public void addFile(File file) {
		this.files.add(file);
	}
	
	public void start() {
		cancel();
		
		this.task = new CountTask();
		this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void cancel() {
		// A cancelled task never reaches onPostExecute, so onResult is skipped and partial totals
		// are seen only through onProgress.
		if (isIdle() == false) {
			this.task.cancel(true);
			this.task = null;
		}
	}

	public boolean isIdle() {
		// Also counts as idle once cancelled, even if the interrupted worker has not yet returned.
		return (this.task == null
				|| this.task.isCancelled()
				|| this.task.getStatus() == AsyncTask.Status.FINISHED);
	}
}
