/*
 * Shows a swipeable, full-screen gallery of the image paths passed in the launching intent,
 * opening at the given index. onCreate builds one page view per path up front, loads each image
 * asynchronously, and makes each image zoomable once it arrives. The pages go to a pager adapter
 * that reads the shrinking pageViews list. Pages can either be deleted, with the remaining paths
 * returned as the activity result on back, or, for http: URLs, downloaded to external storage on a
 * worker thread.
 */
package com.solvito.gaokao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.picture.PhotoViewAttacher;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.Exam8ViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	Exam8ViewPager mVpGallery = null;
	GalleryPagerAdapter adapter = null;
	/**
	 * Kept index-aligned with pageViews: every delete removes the same position from both lists.
	 */
	private ArrayList<String> paths;
	private List<View> pageViews;
	LayoutInflater inflater;
	private View view;
	/**
	 * Holds every page ever created and is never shortened, so a click listener can find its own
	 * page by its creation index even after earlier pages were removed.
	 */
	private ArrayList<View> allPageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.galley);

		paths = getIntent().getStringArrayListExtra("paths");
		int index = getIntent().getIntExtra("index", 0);
		pageViews = new ArrayList<View>();
		allPageViews = new ArrayList<View>();
		inflater = getLayoutInflater();
		
		// Delete and download never show together. Deletable galleries never show download, and
		// download appears only for paths starting with "http:", so https or local paths get
		// neither.
		boolean canDelete = getIntent().getBooleanExtra("canDelete", false);

		for (int i = 0; i < paths.size(); i++) {
			view = inflater.inflate(R.layout.gallery_item, null);
			final ImageView ivPhoto = (ImageView)view.findViewById(R.id.iv_photo);
			final TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
			final TextView tvDownLoad =(TextView) view.findViewById(R.id.tv_download);
			
			if (canDelete) {
				tvDelete.setVisibility(View.VISIBLE);
				tvDownLoad.setVisibility(View.GONE);
			} else {
				if(paths.get(i).startsWith("http:")) {
					tvDownLoad.setVisibility(View.VISIBLE);
				} else {
					tvDownLoad.setVisibility(View.GONE);
				}
				tvDelete.setVisibility(View.GONE);
			}
			
			final  int currentPage = i;
			tvDelete.setClickable(true);
			tvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Example: with pages A, B and C, deleting B maps creation index 1 to
					// pageViews index 1 and leaves paths [A, C]. Deleting C then maps creation
					// index 2 to pageViews index 1 and leaves [A].
					paths.remove(pageViews.indexOf(allPageViews.get(currentPage)));
					pageViews.remove(allPageViews.get(currentPage));
					// Removing the last page closes the gallery through onBackPressed, which also
					// returns the now empty path list.
					if(pageViews.size() == 0){
						onBackPressed();
					}
					adapter.notifyDataSetChanged();
				}
			});
			
			tvDownLoad.setClickable(true);
			tvDownLoad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the page's own path, so the right URL is used no matter which
					// pages were deleted before.
					final String urlPath = (String)allPageViews.get(currentPage).getTag();
					new Thread(){
						public void run() {
							try {
								getImg(urlPath);
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Toast.makeText(GalleryActivity.this.getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
									}
									
								});
							}
						}
						
					}.start();
				}
			});
					
			
			
			ExamApplication.imageLoader.displayImage(paths.get(i),
					ivPhoto, Utils.options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Zoom and pan are attached only after the bitmap arrives; a failed
							// load leaves a plain, non-zoomable view.
							new PhotoViewAttacher(
									ivPhoto);

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			view.setTag(paths.get(currentPage));
			pageViews.add(view);
			allPageViews.add(view);
		}

		mVpGallery = (Exam8ViewPager) findViewById(R.id.vp_gallery);
		adapter = new GalleryPagerAdapter();
		mVpGallery.setAdapter(adapter);
		mVpGallery.setCurrentItem(index);
	}
	
	/**
	 * Runs on the worker thread started by the download button. A non-200 response disconnects and
	 * throws, and the caller shows the failure toast. Only connection setup is bounded, at 6000
	 * ms. On success the body is written to a timestamped .jpg in an Exam8 folder on external
	 * storage, which is created if absent.
	 */
	public void getImg(String urlPath) throws Exception {
		// 新建一个URL对象
		URL url = new URL(urlPath);
		// 打开一个HttpURLConnection连接
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// 设置连接超时时间
		urlConn.setConnectTimeout(6 * 1000);

		// 判断请求是否成功

		if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// 获取返回的文件

			InputStream inStream = urlConn.getInputStream();
			final File file = new File(Environment.getExternalStorageDirectory()
					+ "/Exam8");
			if (!file.exists()) {
				file.mkdir();
			}
			final File realFile = new File(file, DateFormat.format(
					"yyyy-MM-dd-HH-mm-ss", new Date()) + ".jpg");
			GalleryActivity.readAsFile(inStream, realFile);
			urlConn.disconnect();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(GalleryActivity.this.getApplicationContext(), "保存图片成功，位于" + file.getPath() + "目录下", Toast.LENGTH_SHORT).show();
				}
				
			});

		} else {
			urlConn.disconnect();
			throw new RuntimeException("请求url失败");
		}
	}

	// 把输入流写入文件
	public static void readAsFile(InputStream inStream, File file)
			throws Exception {

		// Copies in 1024-byte chunks until read returns -1. Both streams are closed in finally
		// even when a write fails, and an empty body yields an empty file.
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			inStream.close();
		}

	}

	@Override
	public void onBackPressed() {
		// A size difference means at least one page was deleted. Only then is the edited path list
		// set as the RESULT_OK result; otherwise no result is set here.
		if (pageViews.size() != allPageViews.size()) {
		Intent it = getIntent();
		it.putStringArrayListExtra("paths",
				paths);
		setResult(RESULT_OK, it);
		}
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	private final class GalleryPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Pages come from pageViews, so positions follow the current order after any deletes.
			View view = pageViews.get(position);

			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged, which is how deleted pages disappear.
			return POSITION_NONE;
		}

	}

}
