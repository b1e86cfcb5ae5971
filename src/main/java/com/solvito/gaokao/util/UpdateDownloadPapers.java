/*
 * Downloads one paper's content from a URL and stores it under the paper id through ExamORM, as a
 * Runnable.
 */
package com.solvito.gaokao.util;

import android.content.Context;

import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;

public class UpdateDownloadPapers implements Runnable {
	private String mURL;
	private int mPaperID;
	private Context mContext;
	public UpdateDownloadPapers(String url,int paperID,Context context) {
		mURL=url;
		mPaperID=paperID;
		mContext=context;
	}
	@Override
	public void run() {
		// Runs before the download starts, and its return value is not kept.
		Utils.buildSecureCode("GetArticleList");
		try {
			HttpDownload downloader = new HttpDownload(mURL);
			// The insert runs only after getContent returns, so a download exception skips it and
			// is caught below.
			ExamORM.getInstance(mContext).insertExamDownload(mPaperID, downloader.getContent());
			
		} catch (Exception e) {
			// failed downloads are silently skipped
		}
	}
}
