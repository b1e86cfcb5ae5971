package com.solvito.downloadsdk;

import android.util.Log;
import com.solvito.gaokao.http.ThreadPoolWrap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps one HttpDownloader per video and tracks its status. The worker thread also changes the
 * status through setStatus.
 */
public class CCFileDownloader {

	public static final int STATUS_INIT = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_DONE = 3;

	/** The video server's address, a setting: a video is at PREFIX + userId + "/" + vid + ".mp4". */
	public static String PREFIX = "http://127.0.0.1:8765/video/";

	private URL url;
	private File file;
	private int status;
	private String vid;
	private DownloadListenner downloadListenner;
	private HttpDownloader httpDownloader;
	private Runnable runnable;
	
	public static final String NET_EXCEPTION = "网络错误";
	public static final String FILE_CREATE_FAILED = "建立文件失败";
	public static final String FILE_WRITE_FAILED = "文件写入失败";
	public static final String FILE_CLOSE_FAILED = "文件关闭错误";
	
	
	/**
	 * An existing file starts in STATUS_PAUSE so that beginDownload resumes from the caller's
	 * offset instead of starting over.
	 */
	public CCFileDownloader(String userId, String vid,File file, DownloadListenner downloadListenner) {
		
		if (!file.exists()) {
			status = STATUS_INIT;
		} else {
			status = STATUS_PAUSE;
		}
		
		try {
			url = new URL(getCCURI(userId, vid));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		this.file = file;
		this.vid = vid;
		this.downloadListenner = downloadListenner;
		
		httpDownloader = new HttpDownloader(url, file, downloadListenner, vid);
		httpDownloader.setCcFileDownloader(this);
		
        runnable = new Runnable() {
			
			@Override
			public void run() {
				httpDownloader.begin();
			}
			
		};

	}
	
	/**
	 * 开始下载
	 * @return the download's status
	 */
	public synchronized int beginDownload(long fileOffset) {
		
		// A missing file always forces a fresh start at offset 0, whatever offset or status was
		// held before.
		if (!file.exists()) {
			status = STATUS_INIT;
			fileOffset = 0;
		}
		
		// Calls made while downloading or done change nothing and just report the status.
		if (status == STATUS_DOWNLOADING || status == STATUS_DONE) {
			return status;
		} else {
			status = STATUS_DOWNLOADING;
		}

		httpDownloader.setStart(fileOffset);
		httpDownloader.setStop(false);
		Log.i("isrunning", httpDownloader.isRunning()+"");
		// A worker that is still running, even one that has just left its read loop, picks up the
		// new start and the cleared stop flag. Queuing a second task would put two writers on one
		// file.
		if (!httpDownloader.isRunning()) {
			ThreadPoolWrap.getThreadPool().executeTask(runnable);
		}
		
		return status;
		
	}
	
	/**
	 * 暂停下载
	 * @return the download's status
	 */
	public int pauseDownload() {
		if (status != STATUS_DOWNLOADING) {
			return status;
		} else {
			httpDownloader.pause();
			ThreadPoolWrap.getThreadPool().removeTask(runnable);
			status = STATUS_PAUSE;
		}
		return status;	
	}	

	/**
	 * 删除视频
	 * @return the download's status
	 */
	public int deleteDownload() {
		// Deletion is reported at once unless a worker is active. When one is, the worker calls
		// handleDelete after it leaves its read loop.
		if (status == STATUS_INIT) {
			downloadListenner.handleDelete(vid);
		} else if (!httpDownloader.isRunning() && status == STATUS_DOWNLOADING) {
			httpDownloader.pause();
			downloadListenner.handleDelete(vid);
			status = STATUS_INIT;
		} else if (status == STATUS_DOWNLOADING) {
			httpDownloader.setDelete(true);
			httpDownloader.pause();
			status = STATUS_INIT;
		} else {
			downloadListenner.handleDelete(vid);
			status = STATUS_INIT;
		}
		return status;
	}
	
	/**
	 * @return download's url
	 */
	private String getCCURI(String userId, String vid) {

		return PREFIX + userId + "/" + vid + ".mp4";
	}
	
	/**
	 * @return the download's status
	 */
	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}
	
}
