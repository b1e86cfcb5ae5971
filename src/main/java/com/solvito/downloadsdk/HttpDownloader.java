/*
 * Downloads one URL into a local file with HTTP range requests, run on a pool thread for its
 * CCFileDownloader owner. begin first learns the total length with a plain GET while end is unset,
 * then asks for bytes from start onward, writes them into the file after a short leading gap and
 * reports each chunk. The owner steers a run through the volatile start, stop and delete fields.
 * The worker reports back by setting the owner's status and calling the listener. After the read
 * loop, a pause that was undone in the meantime makes begin run again.
 */
package com.solvito.downloadsdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

class HttpDownloader {

	private URL url;
	private HttpURLConnection httpUrlConnection;
	/**
	 * Offset of the next byte to ask for, which is also the count already written; the owner sets
	 * it before a run and the worker advances it, hence volatile.
	 */
	private volatile long start;
	/**
	 * Total length from setEnd; it stays at or below zero until a length probe succeeds, so begin
	 * probes again on each run until then.
	 */
	private long end;
	private final int BUFFER_SIZE = 1024;
	private InputStream inputStream;
	private RandomAccessFile randomAccessFile;
	private DownloadListenner downloadListenner;
	private String vid;
	/**
	 * Set by pause or on completion; the loop checks it only after a read returns, so a pause
	 * takes effect once the next chunk has arrived.
	 */
	private volatile boolean stop;
	private File file;
	private CCFileDownloader ccFileDownloader;
	/**
	 * When set, handleDelete is called once the read loop ends, so it comes only after this worker
	 * has stopped writing.
	 */
	private volatile boolean delete = false;

	/**
	 * Data starts CODE_START_LENGTH bytes into the file and CODE_END_LENGTH zero bytes follow it;
	 * with end 1000 the finished file is 1004 bytes long.
	 */
	private final long CODE_START_LENGTH = 2;
	private final long CODE_END_LENGTH = 2;

	/**
	 * True while a worker is inside begin; beginDownload reads it to choose between queuing a task
	 * and leaving the restart to the current worker.
	 */
	private volatile boolean running = false;

	public HttpDownloader(URL url, File file,
			DownloadListenner downloadListenner, String vid) {

		this.url = url;
		this.file = file;
		stop = false;
		this.downloadListenner = downloadListenner;
		this.vid = vid;

	}

	/**
	 * Gets the total length with a plain GET. end keeps its old value on a non-200 reply or an I/O
	 * error, which begin then reports.
	 */
	private void setEnd(URL url, DownloadListenner downloadListenner, String vid) {

		try {
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			setRequest(httpUrlConnection);
			httpUrlConnection.connect();

			if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				httpUrlConnection.disconnect();
			} else {
				// getContentLength gives -1 when the reply carries no length, which leaves end not
				// positive, and begin then reports a network error.
				end = httpUrlConnection.getContentLength();
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}
		} catch (IOException e) {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
		}
	}

	public void begin() {
		running = true;
		// The length is probed only once; later resumes reuse end.
		if (end <= 0) {
			setEnd(url, downloadListenner, vid);
		}
		if (end <= 0) {
			running = false;
			downloadListenner.handleException(new Exception("网络错误"), vid);
			ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
		} else {
			try {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				setRequest(httpUrlConnection);
			} catch (IOException e) {
				running = false;
				downloadListenner.handleException(new Exception("网络错误"), vid);
				ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
				return;
			}

			System.out.println(start + "---start");
			System.out.println(end + "----end");

			// Asks for the rest of the file, for example start 4096 and end 10000 give
			// bytes=4096-10000.
			httpUrlConnection.setRequestProperty("Range", "bytes=" + start
					+ "-" + end);

			try {
				// rwd mode writes each content update through to storage before write returns.
				randomAccessFile = new RandomAccessFile(file, "rwd");
				// data is written after a leading CODE_START_LENGTH-byte gap
				randomAccessFile.seek(start + CODE_START_LENGTH);
			} catch (IOException e) {
				running = false;
				downloadListenner.handleException(new Exception("建立文件失败"), vid);
				ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
				return;
			}

			try {
				inputStream = httpUrlConnection.getInputStream();
			} catch (IOException e) {
				running = false;
				downloadListenner.handleException(new Exception("网络错误"), vid);
				ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
				httpUrlConnection.disconnect();
				try {
					randomAccessFile.close();
				} catch (IOException closing) {
					closing.printStackTrace();
				}
				return;
			}

			if (inputStream == null) {
				running = false;
				downloadListenner.handleException(new Exception("网络错误"), vid);
				ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
			} else {
				byte[] b = new byte[BUFFER_SIZE];
				int b_len = 0;
				// Records that the loop left because of stop, not because of end of stream or an
				// error; the resume check below needs it.
				boolean paused = false;
				try {
					while ((b_len = inputStream.read(b, 0, BUFFER_SIZE)) != -1) {
						// The chunk just read is dropped; start counts only written bytes, so the
						// next run asks for that chunk again.
						if (stop) {
							paused = true;
							break;
						}
						randomAccessFile.write(b, 0, b_len);
						start = start + b_len;
						// After the last byte the trailer is written and stop set, so any further
						// data ends the loop, and status DONE keeps the resume check from
						// restarting; handleProcess still follows with start equal to end.
						if (start == end) {
							randomAccessFile.write(new byte[(int) CODE_END_LENGTH]);
							stop = true;
							ccFileDownloader
									.setStatus(CCFileDownloader.STATUS_DONE);
							downloadListenner.handleFinish(vid);
						}
						downloadListenner.handleProcess(start, end, vid);
					}
				} catch (IOException e) {
					// Read errors land here as well and get the same message as FILE_WRITE_FAILED.
					running = false;
					downloadListenner
							.handleException(new Exception("文件写入失败"), vid);
					ccFileDownloader.setStatus(CCFileDownloader.STATUS_PAUSE);
				}

				// handleDelete runs before the file and the stream are closed.
				if (delete == true) {
					downloadListenner.handleDelete(vid);
					delete = false;
				}

				try {
					randomAccessFile.close();
				} catch (IOException e) {
					running = false;
					downloadListenner.handleException(new Exception("文件关闭错误"),
							vid);
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					running = false;
					downloadListenner.handleException(new Exception("网络错误"), vid);
				}
				httpUrlConnection.disconnect();
				// A resume that came after the loop saw stop found this worker still running and
				// queued none, so the worker goes on with it here.
				boolean resumed;
				// The owner's lock makes this check atomic with beginDownload, which is
				// synchronized on the same object: beginDownload either sees running still true
				// and leaves the restart to this worker, or sees it false and queues a new task.
				synchronized (ccFileDownloader) {
					resumed = paused && !stop && ccFileDownloader.getStatus() == CCFileDownloader.STATUS_DOWNLOADING;
					running = resumed;
				}
				if (resumed) {
					// The call reuses end, so no new length probe is made.
					begin();
				}
			}
		}
	}

	/**
	 * Only raises the flag; the worker stops after its current read returns.
	 */
	public void pause() {
		stop = true;
	}

	private void setRequest(HttpURLConnection httpUrlConnection)
			throws ProtocolException {
		// A static setting, so it changes redirect handling for every HttpURLConnection in the
		// process.
		HttpURLConnection.setFollowRedirects(true);
		// A stalled connect throws into begin's connection errors; a stalled read throws inside
		// the loop and is reported as a write failure.
		httpUrlConnection.setConnectTimeout(5 * 1000);
		httpUrlConnection.setReadTimeout(5 * 1000);
		httpUrlConnection.setRequestMethod("GET");
		httpUrlConnection
				.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		httpUrlConnection.setRequestProperty("Accept-Language", "zh-CN");
		httpUrlConnection.setRequestProperty("Referer",
				"http://union.bokecc.com/flash/player.swf");
		httpUrlConnection.setRequestProperty("Charset", "UTF-8");
		httpUrlConnection.setRequestProperty("User-Agent", "Android,iPhone");
		httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
	}

	void setCcFileDownloader(CCFileDownloader ccFileDownloader) {
		this.ccFileDownloader = ccFileDownloader;
	}

	/**
	 * The owner calls this before each run; begin reads it for both the Range header and the seek
	 * offset.
	 */
	void setStart(long start) {
		this.start = start;
	}

	void setStop(boolean stop) {
		this.stop = stop;
	}

	void setDelete(boolean isDelete) {
		this.delete = isDelete;
	}

	boolean isRunning() {
		return running;
	}
}
