/*
 * Callbacks the downloader uses to report progress, finish, errors and deletion per video.
 */
package com.solvito.downloadsdk;

public interface DownloadListenner {
	public void handleFinish(String vid);
	public void handleException(Exception e,String vid);
	public void handleDelete(String vid);
	public void handleProcess(long start,long end,String vid); 
}
