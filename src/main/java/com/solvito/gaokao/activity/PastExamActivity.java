/*
 * Shows a paged list of past exam papers for one subject. Pages are fetched over HTTP on a
 * background task and handed to the UI thread through mHandler. initData first shows the page-1
 * response cached in shared preferences, if there is one, and in both cases requests page 1 again;
 * the worker writes each fresh page-1 response back to that cache. Later pages are requested from
 * onScrollStateChanged when the list comes to rest on its last paper, and an attached footer view
 * marks a request in flight. A tapped paper is remembered so that onResume can update its finished
 * and unfinished counts from the static SpastState.
 */
package com.solvito.gaokao.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.PastExamAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.PageModelInfo;
import com.solvito.gaokao.info.PastExamInfo;
import com.solvito.gaokao.json.PastExamInfoParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.SubjectListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PastExamActivity extends BaseActivity implements View.OnClickListener, android.widget.AbsListView.OnScrollListener {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private SubjectListView mListView;
    private View mFootView;
    private ImageView mIvLoading;
    private AnimationDrawable background;
    
    private List<PastExamInfo> mPastExaminfoList;
    private PastExamAdapter mPastExamAdapter;
    /**
     * Set by onScroll; mLastItem is one past the last visible list position, counting the refresh
     * header.
     */
    private int mFirstItem;
    private int mLastItem; 
    private int mSubjectID;
    private int mUserID;
    private int provinceId;
    
    /**
     * Result reported back for the opened paper: onResume acts on 0 and 1, and -1 means nothing to
     * apply. Being static, it is shared by every instance of this screen, and it is reset to -1 in
     * initMemeber and after each resume.
     */
    public static int SpastState;
    /**
     * The paper last tapped in the list, set in the item click listener; onResume changes its
     * counts.
     */
    private PastExamInfo mPastExamInfo;
    private MySharedPreferences mMySharedPreferences;
    private String value="";
    
    /**
     * Paging state of the latest page received, from the cache or the network; while it is null,
     * onScrollStateChanged loads nothing more.
     */
    private PageModelInfo mPageModelInfo;
    private final int SUECESS=0x111;
    private final int FAILED=0x222;
    
	/**
	 * Runs on the thread that created the activity, so the worker's results reach the views only
	 * here. Both cases end the pull refresh, detach the footer and stop the loading animation;
	 * only SUECESS adds rows.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case SUECESS:
			    // The page info arrives with its rows and is kept here, on the UI thread that
			    // pages with it. A page-1 result replaces the whole list, including rows shown
			    // from the cache, so they are not listed twice.
			    HashMap<String, Object> result=(HashMap<String, Object>)msg.obj;
			    mPageModelInfo=(PageModelInfo) result.get("pageModelInfo");
			    if(mPageModelInfo.getCurrentPageIndex() == 1) {
	                mPastExaminfoList.clear();
	            }
				mListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				// With the footer detached, onScrollStateChanged may ask for the next page again.
				mListView.removeFooterView(mFootView);
				List<PastExamInfo> list=(List<PastExamInfo>)result.get("pastExamInfoList");
				mPastExaminfoList.addAll(list);
				mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
				mIvLoading.setVisibility(View.GONE);
	        	background.stop();
				break;
			// The rows and mPageModelInfo stay as they were, so scrolling to the end again retries
			// the same next page.
			case FAILED:
				mListView.onRefreshComplete();
				mListView.removeFooterView(mFootView);
				mFootView.setVisibility(View.GONE);
				mIvLoading.setVisibility(View.GONE);
	        	background.stop();
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_exam);
        // Order matters: views are found before initView wires them, and initMemeber clears
        // SpastState before initData starts loading.
        findViewById();
        initView();
        listListenter();
        initMemeber();
        initData();
    } 

    
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the result for the paper opened from the list: 0 marks it unfinished, and 1 adds
		// one finished run and clears unfinished, so a finishCount of 2 becomes 3. With -1, as on
		// the first resume after onCreate, nothing changes.
		if(SpastState==0){
			mPastExamInfo.setUnFinishCount(1);
			mPastExamAdapter.notifyDataSetChanged();
		}else if(SpastState==1){
			int finishCount=mPastExamInfo.getFinishCount()+1;
			mPastExamInfo.setUnFinishCount(0);
			mPastExamInfo.setFinishCount(finishCount);
			mPastExamAdapter.notifyDataSetChanged();
		}
		// Cleared so the same result is not applied again on a later resume.
		SpastState=-1;
		
	}


	/**
     * 初始化布局
     */
    private void findViewById(){
       mCheckedLeft=(CheckedTextView) this.findViewById(R.id.checked_left);
       mTitleBar=(CheckedTextView) this.findViewById(R.id.title_bar);
       mListView=(SubjectListView) this.findViewById(R.id.detail_list); 
       // Inflated with no parent; initView attaches it as the list footer, and it is detached and
       // attached again as pages load.
       mFootView=LayoutInflater.from(this).inflate(R.layout.load_more, null);
       mIvLoading = (ImageView)findViewById(R.id.iv_loading);
       if (ConfigExam.bNightMode){
    	   mIvLoading.setBackgroundResource(R.drawable.loading_night);
       }else{
    	   mIvLoading.setBackgroundResource(R.drawable.loading);
       }
       // The cast needs the loading drawables to be frame animations; initData and mHandler start
       // and stop it.
       background = (AnimationDrawable) mIvLoading.getBackground();
    }
    
    
    
    @Override
	protected void onStart() {
		super.onStart();
		// Night mode is read on every start, so a change to ConfigExam.bNightMode made while this
		// screen was hidden shows when it returns; the adapter is redrawn as well.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		}else{
			showWhiteBg();
		}
		if(mPastExamAdapter!=null)
			mPastExamAdapter.notifyDataSetChanged();
		
	}


	/**
	 * Sets the title bar, page background, divider line, home button icon and title colour for
	 * night mode; showWhiteBg sets the same five for day mode.
	 */
	private void showBlackBg(){

		this.findViewById(R.id.title_layout).setBackgroundResource(R.color.yj_titlebg_night);
		this.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		this.findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
		Drawable drLeft = getResources().getDrawable(R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drLeft, null, null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
	}
		 
	private void showWhiteBg(){

        this.findViewById(R.id.title_layout).setBackgroundResource(R.color.yj_titlebg_light);
        this.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        this.findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
        Drawable drLeft = getResources().getDrawable(R.drawable.selector_bar_home);
        mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drLeft, null, null, null);
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
	}
	
    private void initView() {
            mCheckedLeft.setOnClickListener(this);
            mTitleBar.setText(getString(R.string.tip_past_exam_title));
            // While this footer stays attached, onScrollStateChanged requests nothing, so no
            // second page is asked for before the first one arrives.
            mListView.addFooterView(mFootView);
            mListView.setOnScrollListener(this);
    }
    
    /**
     * 列表监听事件
     */
    private void listListenter() {
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// List positions are one ahead of mPastExaminfoList, so position 0 (the
					// pull-refresh header) and the footer after the last paper map to no paper.
					// The opened paper is kept for onResume.
					if(position<1 || position>mPastExaminfoList.size())
						return;
					mPastExamInfo=mPastExaminfoList.get(position-1);
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", mSubjectID);
					bundle.putInt("PaperId", mPastExamInfo.getPaperId());
					bundle.putString("DisplayTitle", getString(R.string.tip_past_exam_title));
					bundle.putInt("ExamType", 2);
					bundle.putString("ParseMark", "PaperGkResult");
					IntentUtil.startDisplayPapersAcitvity(PastExamActivity.this, bundle);
			}
    	});
    }
    
    private void initMemeber(){
    	SpastState=-1;
    }
    
    private void initData() {
    	mMySharedPreferences=MySharedPreferences.getMySharedPreferences(this);
        mPastExaminfoList = new ArrayList<PastExamInfo>();
        mPastExamAdapter = new PastExamAdapter(this, mPastExaminfoList);
        mListView.setAdapter(mPastExamAdapter);
        // The intent must carry extras holding SubjectID; Id, read as provinceId, is optional and
        // stays 0 when absent.
        mSubjectID = getIntent().getExtras().getInt("SubjectID");
        provinceId=0;
        if(getIntent().getExtras().containsKey("Id")){
        	provinceId = getIntent().getExtras().getInt("Id");
        }
        
        mUserID = InfoManager.getInstance().getUserID();
      //取缓存的数据
        value=mMySharedPreferences.getValue(InfoManager.getInstance().getUserID()+"#$$#"+InfoManager.getInstance().getSubjectID()+"#$$#"+"PastExamActivity"+provinceId, "");
        // The cache key joins the user ID and subject ID from InfoManager, the activity name and
        // provinceId, and the worker writes under the same key. With no cache the pull-refresh
        // indicator shows; with a cache the rows appear at once and the small loading animation
        // runs while page 1 is fetched again. Calling stop before start makes the animation
        // restart from its first frame.
        if("".equals(value)) {
			mListView.pullRefreshGoing();
			Utils.executeTask(new PastExamRunnable(1, mSubjectID, mUserID));
		}else{
		    showCache(value);
        	mIvLoading.setVisibility(View.VISIBLE);
        	background.stop();
        	background.start();
        	Utils.executeTask(new PastExamRunnable(1, mSubjectID, mUserID));
        }
       
    }
    
    private void showCache(String value){
    	// The cached text goes through the same parser with the same bAll flag as a fresh
    	// response, so mPageModelInfo is set from the cache and paging can continue before the
    	// network answers. A null map leaves the list empty.
    	PastExamInfoParser pastExamInfoParser=new PastExamInfoParser();
    	HashMap<String, Object> hashMap=pastExamInfoParser.parser(value,getIntent().getExtras().getBoolean("bAll",false));
	    if(hashMap!=null){
	    	List<PastExamInfo> pastExamList=(List<PastExamInfo>) hashMap.get("pastExamInfoList");
	    	mPageModelInfo=(PageModelInfo) hashMap.get("pageModelInfo");
	    	if(pastExamList!=null){
	    	   mPastExaminfoList.addAll(pastExamList);
	    	   mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
	    	}
	    }
    }

    

    
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
            case R.id.checked_left:
                this.onBackTopPressed();
                break;
            default:
            	
                break;
            }
    }   

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only records the visible range; whether to load is decided in onScrollStateChanged
            // once scrolling stops.
            mLastItem = firstVisibleItem + visibleItemCount;
            mFirstItem = firstVisibleItem;
    }

    @Override 
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// Stops paging before any page info exists or once every paper is fetched: on page 3 with
    	// a page size of 10 and 30 papers in all, 3*10 >= 30, so no fourth page is requested.
    	if(mPageModelInfo==null || mPageModelInfo.getCurrentPageIndex()*mPageModelInfo.getPageSize()>=mPageModelInfo.getTotalSum())
    		return;
            // Loads only after scrolling stops with the last row in view. With 10 papers the last
            // position is 10, so mLastItem is 11. While the footer is up a page is on its way, so
            // no second request for it is made.
            if (mLastItem -1== mPastExaminfoList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            		&& mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFootView);
                // Redraws the list so the footer just attached becomes visible.
                mPastExamAdapter.notifyDataSetChanged();
                refreshLoadMoreList();
    		}
    }
    /**
     * 刷新页面
     */
    private void refreshLoadMoreList() {
    	mFootView.setVisibility(View.VISIBLE);
    	// Asks for the page after the latest one received; mPageModelInfo moves forward only when
    	// that page arrives.
    	Utils.executeTask(new PastExamRunnable(mPageModelInfo.getCurrentPageIndex()+1, mSubjectID, mUserID));
    }
    /**
     * 线程刷新
     */
    class PastExamRunnable implements Runnable {
        int pageNumber;
        int subjectID;
        int userID;
        
        public PastExamRunnable(int pageNumber, int subjectID, int userID) {
            this.pageNumber = pageNumber;
            this.subjectID = subjectID;
            this.userID = userID;
        }

        /**
         * Fetches one page off the UI thread and reports to mHandler with SUECESS and the parsed
         * map, or with FAILED. It reads the enclosing activity's provinceId, mMySharedPreferences
         * and intent.
         */
        @Override
        public void run() {
       	 // The code from Utils.buildSecureCode is appended to the end of the request URL.
       	 String Md5=Utils.buildSecureCode("FastIntelligentPaperGk");

        String url = getPastExamInfoListURL(Md5);
            try {
            	
               HttpDownload downloader = new HttpDownload(url);
               PastExamInfoParser pastExamInfoParser=new PastExamInfoParser();
               // The bAll extra chooses both the URL form and how the response is parsed.
               HashMap<String, Object> hashMap=pastExamInfoParser.parser(downloader.getContent(),getIntent().getBooleanExtra("bAll",false));
               Message msg=new Message();
               // A null map, or a map with no paper list, counts as failure, and nothing is cached
               // then.
               if(hashMap==null){
            	  msg.what=FAILED;
            	  mHandler.sendMessage(msg);
               }else{
            	   List<PastExamInfo> pastExamList=(List<PastExamInfo>) hashMap.get("pastExamInfoList");
            	   if(pastExamList==null){
            		   msg.what=FAILED;
                 	   mHandler.sendMessage(msg);
            	   }else{
            		   // Only page 1 is cached, replacing any earlier copy; initData shows it the
            		   // next time this screen opens.
            		   if(pageNumber==1){
            			   mMySharedPreferences.setValue(InfoManager.getInstance().getUserID()+"#$$#"+InfoManager.getInstance().getSubjectID()+"#$$#"+"PastExamActivity"+provinceId, downloader.getContent());
            		   }
                		   msg.what=SUECESS;
                		   msg.obj=hashMap;
                		   mHandler.sendMessage(msg);
            	   	}
               	}

            } catch (Exception e) {
                e.printStackTrace();
                // Any download or parse exception also ends in FAILED, so the loading views are
                // cleared.
                mHandler.sendEmptyMessage(FAILED);
            }
         }
         
        /**
         * 得到Url
         */
        private String getPastExamInfoListURL(String Md5) {

        String url=null;
        // Both URL templates take a page size of 10; the bAll form adds the Id extra between the
        // user ID and the page number.
        if(!getIntent().getBooleanExtra("bAll",false)){
        	  url = String.format(getString(R.string.url_tuijian), mSubjectID, 
                      InfoManager.getInstance().getUserID(), pageNumber, 10);
        	  url+=Md5;
        }else{
        	url = String.format(getString(R.string.url_quanbu), mSubjectID, InfoManager.getInstance().getUserID(),getIntent().getExtras().getInt("Id"), pageNumber, 10);
        	url+=Md5;
        }
        return url;
        }
    }
}
