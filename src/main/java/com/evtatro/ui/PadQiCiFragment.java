/*
 * Shows the weekly issues for the grade, subject and version read from the host activity's intent,
 * twelve issues to a page, in a ViewPager. On start a worker thread restores the list last stored
 * for those ids as a Base64 string of a serialized list and builds the pager from it. If online,
 * it then sends the home request, and that request's success starts the list request. With nothing
 * stored it goes straight to the request. List results are read from Constans.mWeeklyList, stored
 * again and rebuilt into pages, and worker threads reach the views through the message handler.
 * Broadcasts move per-user read counts and redraw the pages, and flings past the first or last
 * page show a hint or close the activity.
 */
package com.evtatro.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.android.common.net.ConnectManager;
import com.daltarix.HttpImageFetcher;
import com.daltarix.ImageCache;
import com.daltarix.ImageWorker;
import com.jalretix.ConfigList;
import com.jalretix.RequestListInfo;
import com.jalretix.WeeklyListInfo;
import com.zendalin.AbstractRequestor;
import com.zendalin.ListDataRequest;
import com.ui.BaseFragment;
import com.ui.RotateTextView;
import com.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorbevo.zb.android.pad.Constans;
import me.dorbevo.zb.android.pad.PadPhotoViewPagerActivity;
import me.dorbevo.zb.android.pad.R;

import org.apache.commons.codec.binary.Base64;

/**
 * The fragment is its own page-change, touch and gesture listener. onPageScrolled attaches it as
 * the pager's touch listener, so touches reach the gesture detector and onFling can react at the
 * edges of the pager.
 */
public class PadQiCiFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener,View.OnTouchListener,GestureDetector.OnGestureListener{
	private Activity mContext;
	private ViewPager mViewPager;
	private ListDataRequest request;
	private TextView mVersionText;
	private String gradeIdData;
	private String subjectIdData;
	private String versionIdData;
	private ImageView imgMore;
	private TextView btnBook;
	/**
	 * Share of memory given to the thumbnail memory cache through setMemCacheSizePercent.
	 */
	private static final float IMAGE_CACHE_SIZE_PERCENT = 0.1f;
	/**
	 * Static, so it is shared by every instance. It is true until a stored list has been shown and
	 * a refresh started, which makes initListView compare sizes instead of rebuilding. onDestroy
	 * sets it back to true.
	 */
	private static boolean flag=true;
	/**
	 * Action that makes the receiver call notifyDataSetChanged directly on the adapter.
	 */
	public static final String REFESH_READ_STATE_VIEW="refresh_read_state_view";
	/**
	 * Action that makes the receiver move read counts to the current user, redraw the pages and
	 * record the last tapped issue.
	 */
	public static final String UPDATE_DATA = "update_data_fragment";
	private RequestListInfo mRequestListInfo;
	/**
	 * Static "base64" preferences. They hold serialized issue lists under
	 * grade+subject+version+"qici" and the config list under "mConfigList.Info". onDestroy nulls
	 * them, and worker threads reopen them when they find null.
	 */
	private static SharedPreferences mySharedPreferences;
	/**
	 * Static thumbnail loader, created in the setup runnable. onPause, onResume and onDestroy use
	 * it, and every page slot loads its thumbnail through it.
	 */
	private static HttpImageFetcher mImageFetcher;
	/**
	 * The list the pager shows. The restore thread in onStart sets it, and so does initListView,
	 * which assigns Constans.mWeeklyList itself rather than a copy.
	 */
	public List<WeeklyListInfo> mData;
	private PadQiCiPagerAdapter mPadQiCiPagerAdapter;
	/**
	 * The receiver prefixes this name with the user name and appends records of the form
	 * id;thumb;updateTime;readCount;period! to that file.
	 */
	private String fileName="book_data.txt";
	private int currentPage=0;
	/**
	 * Index of the last page. It keeps its old value, starting at 0, while the pager has fewer
	 * than two pages, and onFling reads 0 as a single page.
	 */
	private int lastPage=0;	
	private int mScreenWidth;
	private int mScreenHeight;
	private GestureDetector detector;
	MyReceiver receiver; 
	private SharedPreferences sharedPrederences;
	/**
	 * Static holder for the issue tapped last. rememQiCiRefresh sets it, and the receiver writes
	 * it to the per-user file once it has a read count, then clears it.
	 */
	private static WeeklyListInfo onClickItem=new WeeklyListInfo();
	private TextView titleQiCi;
	private View mErrorConnectView;
	private View mLoadingView;
	private TextView qiciErrorText;
	private TextView mLoadingText;
	/**
	 * Last scroll state passed to onPageScrollStateChanged. onPageScrolled uses it to tell a drag
	 * from a settle.
	 */
	private int currentPageScrollStatus;
	private View gradeFragmentView;
	private GifView grf;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated without attaching; the system adds the returned view to the container.
		gradeFragmentView=inflater.inflate(R.layout.pad_main_fragment, container,false);
		mContext=getActivity();
		// The animated loading image is shown at 200 by 226 until the list is displayed.
		grf = (GifView)gradeFragmentView.findViewById(R.id.gif_loding_view);
        grf.setGifImage(R.drawable.keyboard);
        grf.setShowDimension(200, 226);
        mLoadingView = gradeFragmentView.findViewById(R.id.main_loading_view);
        mLoadingText = (TextView) gradeFragmentView.findViewById(R.id.loading_add_text);
        mLoadingText.setText("正在加载中...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Blocks the calling thread for half a second before preferences are read. An interrupt
        // only prints the trace and continues.
        try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Opened before onStart's worker runs, which otherwise reopens them itself.
		mySharedPreferences = mContext.getSharedPreferences("base64", Activity.MODE_PRIVATE); 
		getDataFormActivity();
		// The view lookups, receiver, listeners and image fetcher are set up 10 ms later on this
		// thread. Until then mViewPager, mErrorConnectView and mImageFetcher are null, which is
		// why messages that touch them are delayed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mViewPager=(ViewPager) gradeFragmentView.findViewById(R.id.pad_main_view_pager);
				mVersionText=(TextView) gradeFragmentView.findViewById(R.id.book_button);
				mVersionText.setVisibility(View.VISIBLE);
				mVersionText.setText("");
				mLoadingView = gradeFragmentView.findViewById(R.id.main_loading_view);
				mErrorConnectView=gradeFragmentView.findViewById(R.id.main_load_error_view);
				imgMore=(ImageView) gradeFragmentView.findViewById(R.id.grade_button);
				btnBook=(TextView) gradeFragmentView.findViewById(R.id.book_dingyue);
				titleQiCi=(TextView) gradeFragmentView.findViewById(R.id.title_text);
				titleQiCi.setText("周报阅读");
				imgMore.setVisibility(View.INVISIBLE);
				btnBook.setVisibility(View.INVISIBLE);
				// Passes the fragment as the OnGestureListener, so the flings it detects arrive in
				// onFling below.
				detector = new GestureDetector(PadQiCiFragment.this);
				 //注册广播  
		        receiver = new MyReceiver(); 
		        IntentFilter filter = new IntentFilter();  
		        filter.addAction(UPDATE_DATA); 
		        filter.addAction(REFESH_READ_STATE_VIEW); 
		        // Registered here and unregistered in onDestroy, and only then when this runnable
		        // has run and set receiver.
		        mContext.registerReceiver(receiver, filter); 
		        sharedPrederences= PreferenceManager.getDefaultSharedPreferences(mContext);
				
				setupView(gradeFragmentView);
				qiciErrorText=(TextView) gradeFragmentView.findViewById(R.id.retry_connect_button_id);
				qiciErrorText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Retry sends the home request only when a network is connected; otherwise
						// it only shows a toast.
						if(ConnectManager.isNetworkConnected(mContext)){
							requestData(onHomeRequestListener, onHomeCacheLoadListener);
						}else{
							Constans.initToast(getActivity(), "网络异常，请稍后再试");
						}
					}
				});
				mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		        mRequestListInfo=new RequestListInfo();
		        // Consumes every touch on mDataPage, so touches there reach nothing beneath it.
		        mDataPage.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		        // Page changes update currentPage and lastPage and attach the edge-fling detector.
		        mViewPager.setOnPageChangeListener(PadQiCiFragment.this);
		        mLoadingView.setVisibility(View.VISIBLE);
				// 图片缓存
				ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
						mContext, "thumbs");
				cacheParams.setMemCacheSizePercent(mContext,PadQiCiFragment.IMAGE_CACHE_SIZE_PERCENT);
				// Thumbnails already on disk are kept across launches.
				cacheParams.clearDiskCacheOnStart = false;
				// Thumbnails are requested a third of the screen's height wide and a third of its
				// width high.
				mImageFetcher = new HttpImageFetcher(mContext, mScreenHeight/3, mScreenWidth/3);
				mImageFetcher.addImageCache(cacheParams);
				// Lets image loads run. onPause sets this to true and onResume sets it back to
				// false.
				mImageFetcher.setExitTasksEarly(false);
				Intent intent=new Intent();
				intent.setAction(PadMainFragment.UPDATE_MAIN_READ_STATE_VIEW);
				mContext.sendBroadcast(intent);
				// Fills the grade/subject/version label from the stored config list in the
				// background.
				initHeadView();
			}
		}, 10);
		return gradeFragmentView;
	}
	
	/**
	 * Home request callbacks. On success the list request follows through initSubjectView.
	 */
	private AbstractRequestor.OnRequestListener onHomeRequestListener = new AbstractRequestor.OnRequestListener() {

		public void onSuccess(AbstractRequestor requestor) {
			initSubjectView();
		}

		public void onFailed(AbstractRequestor requestor, int errorCode) {
			// The home request failed, so fall back to whatever list is already held. With none
			// held or kept, the error view is shown (30).
			if (Constans.mWeeklyList!=null) {
				showDataView();
				initListView();
			}else if (mData==null) {
				handler.sendEmptyMessage(30);
			}
		}
	};

	/**
	 * Nothing is done when a cached result loads; only the request outcome drives the screen.
	 */
	AbstractRequestor.OnCacheLoadListener onHomeCacheLoadListener = new AbstractRequestor.OnCacheLoadListener() {

		public void onCacheLoaded(AbstractRequestor requestor) {

		}

	};
	
	/**
	 * List request callbacks. Both paths end in initListView, which reads Constans.mWeeklyList.
	 */
	private AbstractRequestor.OnRequestListener onListRequestListener = new AbstractRequestor.OnRequestListener() {

		// The label is refreshed before the list so the header matches the ids in use.
		public void onSuccess(AbstractRequestor requestor) {
			initHeadView();
			initListView();
		}

		public void onFailed(AbstractRequestor requestor, int errorCode) {
			// With no shared list the error view replaces the loading view. initListView then
			// hides the pager because the list is null.
			if (Constans.mWeeklyList==null) {
				showDataView();
				mLoadingView.setVisibility(View.GONE);
				mErrorConnectView.setVisibility(View.VISIBLE);
			}
			initListView();
			initHeadView();
		}

	};
	
	/**
	 * Message codes: 0 requests the list; 20 requests if online, else shows the error view; 26
	 * sets the grade/subject/version label; 30 shows the error view. 35 rebuilds pages; 40 sets
	 * the local-loading text; 70 builds the pager from mData; 80 sets the download text by
	 * network type. Worker threads in this class reach the views through these messages.
	 */
	private Handler  handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initSubjectView();
				break;
			case 20:
				if (ConnectManager.isNetworkConnected(mContext)) {
					requestData(onHomeRequestListener, onHomeCacheLoadListener);
				}else {
					// Like 70, waits for the setup runnable, which looks the error view up.
					handler.sendEmptyMessageDelayed(30, 100);
				}
				break;
			case 26:
				// Joins the three names with two spaces after each, for example "G  S  V  ".
				mVersionText.setText(msg.getData().getString("grade")+"  "+
						msg.getData().getString("subject")+"  "+
						msg.getData().getString("version")+"  ");
				break;
			case 30:
				mLoadingView.setVisibility(View.GONE);
				mErrorConnectView.setVisibility(View.VISIBLE);
				break;
			case 35:
				// Because getItemPosition returns POSITION_NONE, every page is rebuilt and
				// re-reads its read counts.
				mPadQiCiPagerAdapter.notifyDataSetChanged();
				break;
			case 40:
				mLoadingText.setText("本地加载中...");
				break;
			case 80:
				if(Utils.isMobile(mContext)){
					mLoadingText.setText("3G/4G下载中...");
				}else{
					mLoadingText.setText("WIFI下载中..."); 
				}
				break;
			case 70:
				// Builds the pager from mData, restored or new, 100 ms later and keeps the current
				// page. It then tells the bottom bar the page number and page count.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						  mPadQiCiPagerAdapter=new PadQiCiPagerAdapter(mData);
						  mViewPager.setAdapter(mPadQiCiPagerAdapter);
						  // Keeps up to four pages on each side of the current one alive.
						  mViewPager.setOffscreenPageLimit(4);
						  mViewPager.setCurrentItem(currentPage);
						  mViewPager.setVisibility(View.VISIBLE);
						  // Drops this fragment's reference to the loading animation once the
						  // pages are up.
						  grf = null;
						  showDataView();
						  Intent intent=new Intent();
						  intent.setAction("refresh_qici_bottom_view");
						  // The page number is one-based, so index 0 is sent as 1.
						  intent.putExtra("num",currentPage+1);
						  intent.putExtra("count", mPadQiCiPagerAdapter.getCount());
						  mContext.sendBroadcast(intent);
					}
				}, 100);
			  break;
			 }
		};
	};
	
	/**
	 * Reads the three ids from the host activity's intent, and a missing extra gives null. Any
	 * null id skips the list request and the label. The storage key still forms, since string
	 * concatenation turns null into "null", for example "nullnullnullqici".
	 */
	private void getDataFormActivity() {
		gradeIdData=getActivity().getIntent()
				.getStringExtra("grade");
		subjectIdData = getActivity().getIntent().getStringExtra(
				"subject");
		versionIdData = getActivity().getIntent().getStringExtra(
				"version");
	}
	
	/**
	 * Stops pending image work and writes the cache out, then asks for a garbage collection.
	 */
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			// Stops pending image work and writes the cache out on pause. onResume sets this back
			// to false.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
		System.gc();
	}
	
	public void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}
	
	/**
	 * Finishes whichever activity is passed in; it uses no fragment state.
	 */
	public static void colseFragment(Activity context) {
		context.finish();
	}
	
	/**
	 * Closes the image cache, resets the shared flag and releases held state before the base class
	 * runs.
	 */
	public void onDestroy() {
		mImageFetcher.closeCache();
		// Static, so the next instance starts with its first list load taking the full rebuild
		// path.
		flag=true;
		gradeIdData=null;
		subjectIdData=null;
		versionIdData=null;
		if(request!=null){
			request=null;
		}
		if (mySharedPreferences!=null) {
			mySharedPreferences=null;
		}
		if (receiver!=null) {
			mContext.unregisterReceiver(receiver);
		}
		// mData may be the very list held in Constans.mWeeklyList, in which case clear() empties
		// that shared list too.
		if (mData!=null&&!mData.isEmpty()) {
			mData.clear();
			mData=null;
		}
		// Clears the static reference so the receiver has no tapped issue left to record.
		if (onClickItem!=null) {
			onClickItem=null;
		}
		if (mRequestListInfo!=null) {
			mRequestListInfo=null; 
		}
		if (request!=null) {
			request=null;
		}
		mPadQiCiPagerAdapter=null;
		super.onDestroy();
	}
	
	/**
	 * Restores the stored list on a worker thread so decoding stays off the main thread. Results
	 * reach the views through the handler.
	 */
	public void onStart() {
		super.onStart();
		new Thread(new Runnable() {
			public void run() {
				// With grade "3", subject "2" and version "1" the key is "321qici", the same key
				// rememberCacheData writes.
				String key = gradeIdData + subjectIdData + versionIdData+ "qici";
				if (mySharedPreferences == null) {
					mySharedPreferences = mContext.getSharedPreferences("base64",Activity.MODE_PRIVATE);
				}
				String productBase64 = mySharedPreferences.getString(key, null);
				if (productBase64 != null) {
					// Message 40 sets the local-loading text before decoding starts.
					handler.sendEmptyMessage(40);
					byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
					ByteArrayInputStream bais = new ByteArrayInputStream(base64);
					ObjectInputStream bis;
					try {
						bis = new ObjectInputStream(bais);
						try {
							// Unchecked cast. The bytes are whatever rememberCacheData last wrote
							// for this key.
							mData=(List<WeeklyListInfo>) bis.readObject();
							if (Constans.getUserLogin(mContext)) {
								Constans.getUserUid(mContext);
							}
							// Message 70 waits 100 ms before building, which gives the setup
							// runnable time to look up the pager.
							handler.sendEmptyMessage(70);
							// Online, a refresh follows the restored list.
							if (ConnectManager.isNetworkConnected(mContext)) {
								new Thread(new Runnable() {
									public void run() {
										// flag is cleared before message 20 is sent, so
										// initListView compares the refreshed list with the
										// restored one instead of rebuilding.
										flag=false;
										handler.sendEmptyMessage(20);
									}
								}).start();
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					// Nothing stored for these ids, so message 20 requests the data or shows the
					// error view.
					handler.sendEmptyMessage(20);
				}
			}
		}).start();
	}
	
	/**
	 * Calls the fragment's own finalize() and then asks for a collection; any throwable only
	 * prints.
	 */
	public void onStop() {
		super.onStop();
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Entry point for the list request, called from the home request's success and from message 0.
	 */
	public void initSubjectView() {
		requestListData();
	}
	
	/**
	 * Shows the list in Constans.mWeeklyList. A null or empty list hides the pager instead.
	 */
	public void initListView() {
		if (Constans.mWeeklyList!=null&&Constans.mWeeklyList.size()>0) {
			// Refresh after cached data was shown. Only a change in entry count counts as new
			// data, so a list of the same size with different entries keeps the cached copy. A
			// new list rebuilds the pager (70).
			if (!flag) {
				List<WeeklyListInfo> mChangeData=Constans.mWeeklyList;
				// A null mData leaves the refresh ignored.
				if (mData!=null&&mChangeData.size()!=mData.size()) {
					mData=mChangeData;
					rememberCacheData();
					handler.sendEmptyMessage(70);
				}
			}else {
				// First load: the list is stored for the next start and the pager is built 10 ms
				// later on a fresh main-thread Handler, starting at currentPage.
				mData=Constans.mWeeklyList;
				rememberCacheData();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						initHeadView();
						mPadQiCiPagerAdapter=new PadQiCiPagerAdapter(mData);
						mViewPager.setAdapter(mPadQiCiPagerAdapter);
						showDataView();
						mViewPager.setOffscreenPageLimit(4);
						mViewPager.setCurrentItem(currentPage);
						mViewPager.setVisibility(View.VISIBLE);
						Intent intent=new Intent();
	        			intent.setAction("refresh_qici_bottom_view");
	        			intent.putExtra("num",currentPage+1);
	        			intent.putExtra("count", mPadQiCiPagerAdapter.getCount());
	        			mContext.sendBroadcast(intent);
					}
				}, 10);
			}
		}else {
			mViewPager.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Serializes mData on a worker thread, encodes it as Base64 and commits it under
	 * grade+subject+version+"qici", the key onStart reads. commit() writes synchronously on that
	 * worker. An IOException before the commit leaves the stored value unchanged.
	 */
	private void rememberCacheData() {
		new  Thread(new Runnable() {
			public void run() {
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				ObjectOutputStream  oos;
				try {
					oos = new ObjectOutputStream(baos);
					oos.writeObject(mData);
					String base64Text = new String(Base64.encodeBase64(baos.toByteArray()));
					SharedPreferences.Editor editor= mySharedPreferences.edit();
					String  key=gradeIdData+subjectIdData+versionIdData+"qici";
					editor.putString(key, base64Text);
					editor.commit();
					mySharedPreferences.getString(key, null);
				} catch (IOException e) {
	        	}
			}
		}).start();
	}
	
	/**
	 * Looks up the display names of the three ids in the config list stored under
	 * "mConfigList.Info". It sends them as message 26 only when that list decodes and all three
	 * ids are non-null.
	 */
	private void initHeadView() {
		new Thread(new Runnable() {
			public void run() {
				String   gradeId=gradeIdData;
				String subjectId=subjectIdData;
				String versionId=versionIdData;
				String key="mConfigList.Info";
				if (mySharedPreferences == null) { 
					mySharedPreferences = mContext.getSharedPreferences("base64",Activity.MODE_PRIVATE);
				}
				String productBase64 = mySharedPreferences.getString(key, null);
				if (productBase64!=null) {
					byte[] base64 =Base64.decodeBase64(productBase64.getBytes());
					ByteArrayInputStream bais = new ByteArrayInputStream(base64);
					ObjectInputStream bis;
					try {
						bis = new ObjectInputStream(bais);
						try {
							ConfigList configList=(ConfigList) bis.readObject();
							if (configList!=null&&gradeId!=null&&subjectId!=null&&versionId!=null) {
								String gardeName=configList.mGradeHashMap.get(gradeId).mName;
								String subjectName=configList.mSubjectHashMap.get(subjectId).mName;
								String versionName=configList.mVersionHashMap.get(versionId).mName;
								Message msg=new Message();
								msg.what=26;
								Bundle bundle=new Bundle();
								bundle.putString("grade", gardeName);
								bundle.putString("subject", subjectName);
								bundle.putString("version", versionName);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * On a worker thread: online, it sets the download text (80), resets
	 * Constans.mMainDataWeeklyList and sends the list request. Offline it shows the error view
	 * (30).
	 */
	private void requestListData() {
		new Thread(new Runnable() {
			public void run() {
				if (ConnectManager.isNetworkConnected(mContext)) {
					handler.sendEmptyMessage(80);
					Constans.mMainDataWeeklyList=new ArrayList<WeeklyListInfo>();
					// All three ids are needed. Without them no request is sent and the loading
					// view stays.
					if (gradeIdData != null && subjectIdData != null&& versionIdData != null) {
						if (mRequestListInfo==null) {
							mRequestListInfo=new RequestListInfo();
						}
						mRequestListInfo.gradeId = gradeIdData;
						mRequestListInfo.subjectId = subjectIdData;
						mRequestListInfo.versionId = versionIdData;
						// Asks for page 1 with a page size of 50. A 50-entry list gives 5 pager
						// pages (4 full plus 2 left over).
						mRequestListInfo.pagerSize = "50";
						mRequestListInfo.pagerId = "1";
						request = new ListDataRequest(mContext,mRequestListInfo);
						request.request(onListRequestListener);
						mRequestListInfo=null;
					}
				}else {
					handler.sendEmptyMessage(30);
				}
			}
		}).start();
	}
	
	public void onClick(View v) {
	}

	public static interface RemoveViewCallBack{
		void removeView();
	}

	/**
	 * Stored for onPageScrolled, which only reacts while the user drags.
	 */
	public void onPageScrollStateChanged(int status) {
		currentPageScrollStatus=status;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With 30 entries the adapter has 3 pages, so lastPage becomes 2.
		if (mPadQiCiPagerAdapter.getCount()>1) {
			lastPage=mPadQiCiPagerAdapter.getCount()-1;
		}
		// Dragging on the first or last page with no pixel offset means the user is pulling past
		// an edge. The gesture detector is attached here to catch that fling.
		if ((currentPage==0||currentPage==lastPage)&&positionOffsetPixels==0&&currentPageScrollStatus==ViewPager.SCROLL_STATE_DRAGGING) {
			mViewPager.setOnTouchListener(this);
		}
	}

	/**
	 * Records the selected page and sends its one-based number, and the page count when an adapter
	 * exists.
	 */
	public void onPageSelected(int index) {
		currentPage=index;
		Intent intent=new Intent();
		intent.setAction("refresh_qici_bottom_view");
		intent.putExtra("num",index+1);
		if (mPadQiCiPagerAdapter!=null) {
			intent.putExtra("count", mPadQiCiPagerAdapter.getCount());
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Lays out twelve issues per page. Page p shows list entries p*12 to p*12+11 in the order
	 * left1, middle01, middle02, right1, left2, middle11, middle12, right2, left3, middle21,
	 * middle22, right3.
	 */
	public class PadQiCiPagerAdapter extends PagerAdapter{
		private List<WeeklyListInfo> mWeeklyListInfo;
		private View mCurrentView;
		/**
		 * Latest view inflated for each page position.
		 */
		private Map<Integer, View> mLayout=new HashMap<Integer, View>();

		public PadQiCiPagerAdapter(List<WeeklyListInfo> weeklyListInfo) {
			mWeeklyListInfo=weeklyListInfo;
		}
		
	    @Override
		public int getCount() {
	    	// Rounds up: 25 entries gives 25/12+1 = 3 pages, 24 gives 2, and an empty or null list
	    	// gives 0.
	    	if (mWeeklyListInfo!=null&&mWeeklyListInfo.size()%12!=0) {
	    		return mWeeklyListInfo.size()/12+1;
			}else if(mWeeklyListInfo!=null){
				return mWeeklyListInfo.size()/12;
			}
			return 0;
		}
	    
	    @Override
		public View instantiateItem(ViewGroup container, int position) {
			View layout = LayoutInflater.from(mContext).inflate(R.layout.pad_qici_view_item, null);
			mLayout.put(position, layout);
			final ImageView photoViewLeft1 = (ImageView) layout.findViewById(R.id.photo_view_left1);
			final ImageView photoViewRight1 = (ImageView) layout.findViewById(R.id.photo_view_right1);
			final ImageView photoViewMiddle01 = (ImageView) layout.findViewById(R.id.photo_view_middle01);
			final ImageView photoViewMiddle02 = (ImageView) layout.findViewById(R.id.photo_view_middle02);
			final ImageView photoViewLeft2 = (ImageView) layout.findViewById(R.id.photo_view_left2);
			final ImageView photoViewMiddle11 = (ImageView) layout.findViewById(R.id.photo_view_middle11);
			final ImageView photoViewMiddle12 = (ImageView) layout.findViewById(R.id.photo_view_middle12);
			final ImageView photoViewRight2 = (ImageView) layout.findViewById(R.id.photo_view_right2);
			final ImageView photoViewLeft3 = (ImageView) layout.findViewById(R.id.photo_view_left3);
			final ImageView photoViewMiddle21 = (ImageView) layout.findViewById(R.id.photo_view_middle21);
			final ImageView photoViewMiddle22 = (ImageView) layout.findViewById(R.id.photo_view_middle22);
			final ImageView photoViewRight3 = (ImageView) layout.findViewById(R.id.photo_view_right3);
			ImageView photoViewLeft1bg = (ImageView) layout.findViewById(R.id.photo_view_left1_bg);
			ImageView photoViewMiddle01bg = (ImageView) layout.findViewById(R.id.photo_view_middle01_bg);
			ImageView photoViewMiddle02bg = (ImageView) layout.findViewById(R.id.photo_view_middle02_bg);
			ImageView photoViewRight1bg = (ImageView) layout.findViewById(R.id.photo_view_right1_bg);
			ImageView photoViewLeft2bg = (ImageView) layout.findViewById(R.id.photo_view_left2_bg);
			ImageView photoViewMiddle11bg = (ImageView) layout.findViewById(R.id.photo_view_middle11_bg);
			ImageView photoViewMiddle12bg = (ImageView) layout.findViewById(R.id.photo_view_middle12_bg);
			ImageView photoViewRight2bg = (ImageView) layout.findViewById(R.id.photo_view_right2_bg);
			ImageView photoViewLeft3bg = (ImageView) layout.findViewById(R.id.photo_view_left3_bg);
			ImageView photoViewMiddle21bg = (ImageView) layout.findViewById(R.id.photo_view_middle21_bg);
			ImageView photoViewMiddle22bg = (ImageView) layout.findViewById(R.id.photo_view_middle22_bg);
			ImageView photoViewRight3bg = (ImageView) layout.findViewById(R.id.photo_view_right3_bg);
			final TextView photoViewLeft1Tip = (TextView) layout.findViewById(R.id.photo_view_left1_tip);
			final TextView photoViewMiddle01Tip = (TextView) layout.findViewById(R.id.photo_view_middle01_tip);
			final TextView photoViewMiddle02Tip = (TextView) layout.findViewById(R.id.photo_view_middle02_tip);
			final TextView photoViewRight1Tip = (TextView) layout.findViewById(R.id.photo_view_right1_tip);
			final TextView photoViewLeft2Tip = (TextView) layout.findViewById(R.id.photo_view_left2_tip);
			final TextView photoViewMiddle11Tip = (TextView) layout.findViewById(R.id.photo_view_middle11_tip);
			final TextView photoViewMiddle12Tip = (TextView) layout.findViewById(R.id.photo_view_middle12_tip);
			final TextView photoViewRight2Tip = (TextView) layout.findViewById(R.id.photo_view_right2_tip);
			final TextView photoViewLeft3Tip = (TextView) layout.findViewById(R.id.photo_view_left3_tip);
			final TextView photoViewMiddle21Tip = (TextView) layout.findViewById(R.id.photo_view_middle21_tip);
			final TextView photoViewMiddle22Tip = (TextView) layout.findViewById(R.id.photo_view_middle22_tip);
			final TextView photoViewRight3Tip = (TextView) layout.findViewById(R.id.photo_view_right3_tip);
			RelativeLayout layoutMiddle01=(RelativeLayout) layout.findViewById(R.id.layout_middle01);
			RelativeLayout layoutMiddle02=(RelativeLayout) layout.findViewById(R.id.layout_middle02);
			RelativeLayout layoutRight1=(RelativeLayout) layout.findViewById(R.id.layout_right1);
			RelativeLayout layoutLeft2=(RelativeLayout) layout.findViewById(R.id.layout_left2);
			RelativeLayout layoutMiddle11=(RelativeLayout) layout.findViewById(R.id.layout_middle11);
			RelativeLayout layoutMiddle12=(RelativeLayout) layout.findViewById(R.id.layout_middle12);
			RelativeLayout layoutRight2=(RelativeLayout) layout.findViewById(R.id.layout_right2);
			RelativeLayout layoutLeft3=(RelativeLayout) layout.findViewById(R.id.layout_left3);
			RelativeLayout layoutMiddle21=(RelativeLayout) layout.findViewById(R.id.layout_middle21);
			RelativeLayout layoutMiddle22=(RelativeLayout) layout.findViewById(R.id.layout_middle22);
			RelativeLayout layoutRight3=(RelativeLayout) layout.findViewById(R.id.layout_right3);
			final RotateTextView readStateLeft1=(RotateTextView) layout.findViewById(R.id.read_state_left1);
			final RotateTextView readStateMiddle01=(RotateTextView) layout.findViewById(R.id.read_state_middle01);
			final RotateTextView readStateMiddle02=(RotateTextView) layout.findViewById(R.id.read_state_middle02);
			final RotateTextView readStateRight1=(RotateTextView) layout.findViewById(R.id.read_state_right1);
			final RotateTextView readStateLeft2=(RotateTextView) layout.findViewById(R.id.read_state_left2);
			final RotateTextView readStateMiddle11=(RotateTextView) layout.findViewById(R.id.read_state_middle11);
			final RotateTextView readStateMiddle12=(RotateTextView) layout.findViewById(R.id.read_state_middle12);
			final RotateTextView readStateRight2=(RotateTextView) layout.findViewById(R.id.read_state_right2);
			final RotateTextView readStateLeft3=(RotateTextView) layout.findViewById(R.id.read_state_left3);
			final RotateTextView readStateMiddle21=(RotateTextView) layout.findViewById(R.id.read_state_middle21);
			final RotateTextView readStateMiddle22=(RotateTextView) layout.findViewById(R.id.read_state_middle22);
			final RotateTextView readStateRight3=(RotateTextView) layout.findViewById(R.id.read_state_right3);
			final TextView readStateTextLeft1=(TextView) layout.findViewById(R.id.read_state_text_left1);
			final TextView readStateTextMiddle01=(TextView) layout.findViewById(R.id.read_state_text_middle01);
			final TextView readStateTextMiddle02=(TextView) layout.findViewById(R.id.read_state_text_middle02);
			final TextView readStateTextRight1=(TextView) layout.findViewById(R.id.read_state_text_right1);
			final TextView readStateTextLeft2=(TextView) layout.findViewById(R.id.read_state_text_left2);
			final TextView readStateTextMiddle11=(TextView) layout.findViewById(R.id.read_state_text_middle11);
			final TextView readStateTextMiddle12=(TextView) layout.findViewById(R.id.read_state_text_middle12);
			final TextView readStateTextRight2=(TextView) layout.findViewById(R.id.read_state_text_right2);
			final TextView readStateTextLeft3=(TextView) layout.findViewById(R.id.read_state_text_left3);
			final TextView readStateTextMiddle21=(TextView) layout.findViewById(R.id.read_state_text_middle21);
			final TextView readStateTextMiddle22=(TextView) layout.findViewById(R.id.read_state_text_middle22);
			final TextView readStateTextRight3=(TextView) layout.findViewById(R.id.read_state_text_right3);
			// The first slot needs no bounds check: for any page below getCount, p*12 is smaller
			// than the list size.
			final WeeklyListInfo itemLeft1=mWeeklyListInfo.get(position*12);
			initViewItem(itemLeft1, photoViewLeft1,photoViewLeft1bg,photoViewLeft1Tip,readStateLeft1,readStateTextLeft1,position*12);
			
			// Each later slot is filled only if its index exists; otherwise its group turns
			// invisible and keeps its space. With 14 entries page 1 fills slots for indexes 12 and
			// 13 and hides the other ten.
			if (position*12+1<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle01=mWeeklyListInfo.get(position*12+1);
				initViewItem(itemMiddle01, photoViewMiddle01,photoViewMiddle01bg,photoViewMiddle01Tip,readStateMiddle01,readStateTextMiddle01,position*12+1);
			}else {
				layoutMiddle01.setVisibility(View.INVISIBLE);
			}
			
			if (position*12+2<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle02=mWeeklyListInfo.get(position*12+2);
				initViewItem(itemMiddle02, photoViewMiddle02,photoViewMiddle02bg,photoViewMiddle02Tip,readStateMiddle02,readStateTextMiddle02,position*12+2);
			}else {
				layoutMiddle02.setVisibility(View.INVISIBLE);
			}

			if (position*12+3<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemRight1=mWeeklyListInfo.get(position*12+3);
				initViewItem(itemRight1, photoViewRight1,photoViewRight1bg,photoViewRight1Tip,readStateRight1,readStateTextRight1,position*12+3);
			}else {
				layoutRight1.setVisibility(View.INVISIBLE);
			}

			if (position*12+4<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemLeft2=mWeeklyListInfo.get(position*12+4);
				initViewItem(itemLeft2, photoViewLeft2,photoViewLeft2bg,photoViewLeft2Tip,readStateLeft2,readStateTextLeft2,position*12+4);
			}else {
				layoutLeft2.setVisibility(View.INVISIBLE);
			}

			if (position*12+5<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle11=mWeeklyListInfo.get(position*12+5);
				initViewItem(itemMiddle11, photoViewMiddle11,photoViewMiddle11bg,photoViewMiddle11Tip,readStateMiddle11,readStateTextMiddle11,position*12+5);
			}else {
				layoutMiddle11.setVisibility(View.INVISIBLE);
			}

			if (position*12+6<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle12=mWeeklyListInfo.get(position*12+6);
				initViewItem(itemMiddle12, photoViewMiddle12,photoViewMiddle12bg,photoViewMiddle12Tip,readStateMiddle12,readStateTextMiddle12,position*12+6);
			}else {
				layoutMiddle12.setVisibility(View.INVISIBLE);
			}

			if (position*12+7<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemRight2=mWeeklyListInfo.get(position*12+7);
				initViewItem(itemRight2, photoViewRight2,photoViewRight2bg,photoViewRight2Tip,readStateRight2,readStateTextRight2,position*12+7);
			}else {
				layoutRight2.setVisibility(View.INVISIBLE);
			}

			if (position*12+8<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemLeft3=mWeeklyListInfo.get(position*12+8);
				initViewItem(itemLeft3, photoViewLeft3,photoViewLeft3bg,photoViewLeft3Tip,readStateLeft3,readStateTextLeft3,position*12+8);
			}else {
				layoutLeft3.setVisibility(View.INVISIBLE);
			}

			if (position*12+9<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle21=mWeeklyListInfo.get(position*12+9);
				initViewItem(itemMiddle21, photoViewMiddle21,photoViewMiddle21bg,photoViewMiddle21Tip,readStateMiddle21,readStateTextMiddle21,position*12+9);
			}else {
				layoutMiddle21.setVisibility(View.INVISIBLE);
			}

			if (position*12+10<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemMiddle22=mWeeklyListInfo.get(position*12+10);
				initViewItem(itemMiddle22, photoViewMiddle22,photoViewMiddle22bg,photoViewMiddle22Tip,readStateMiddle22,readStateTextMiddle22,position*12+10);
			}else {
				layoutMiddle22.setVisibility(View.INVISIBLE);
			}

			if (position*12+11<(mWeeklyListInfo.size())) {
				final WeeklyListInfo itemRight3=mWeeklyListInfo.get(position*12+11);
				initViewItem(itemRight3, photoViewRight3,photoViewRight3bg,photoViewRight3Tip,readStateRight3,readStateTextRight3,position*12+11);
			}else {
				layoutRight3.setVisibility(View.INVISIBLE);
			}
			
			// Added to the pager at full size; destroyItem removes it again.
			container.addView(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}
	    
		/**
		 * Fills one slot on the UI thread: the period, the publish time, the thumbnail and the
		 * read badge. The badge reads default preferences under user name + issue id + "%", where
		 * the user name is "public" when nobody is logged in; uid "u7" and id "15" give "u715%". A
		 * tap opens the viewer and records the issue for the receiver.
		 */
		private void initViewItem(final WeeklyListInfo itemData, final ImageView photoView0,
				final ImageView bgView0,final TextView imgNum,final RotateTextView readState, final TextView readStateText,final int mPosition) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					imgNum.setText(itemData.period);
					String userName = "public";
					if (Constans.getUserLogin(mContext)) {
						userName = Constans.getUserUid(mContext);
					}
					String mKey =userName + itemData.id + "%";
					String readCount = sharedPrederences.getString(mKey, null);
					if (readCount != null) {
						readState.setVisibility(View.VISIBLE);
						// Shows the stored read count after the fixed prefix; without a stored
						// count the badge stays invisible.
						readState.setText("已读" + readCount);
					} else {
						readState.setVisibility(View.INVISIBLE);
					}
					readStateText.setText(itemData.updateTime+"发布");
					photoView0.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							gotoPadPhotoViewPagerActivity(itemData);
							rememQiCiRefresh(itemData,mPosition);
						}
					});
					mImageFetcher.loadImage(itemData.thumb, photoView0,new ImageWorker.LoadingImageCallBack() {
						public void loadingImagePost(ImageView imageView) {
						}
					});
				}
			});
		}
		
		/**
		 * Removes exactly the view that instantiateItem returned for this page.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Every page counts as changed on notifyDataSetChanged, so the pager rebuilds them all.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Remembers the view the pager shows now; getPrimaryItem returns it.
		 */
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}
	}
	
	/**
	 * Only the item is kept, in static onClickItem; the receiver's UPDATE_DATA branch reads it
	 * later.
	 */
	private void rememQiCiRefresh(final WeeklyListInfo item,final int i) {
		onClickItem=item;
	}

	/**
	 * Passes the tapped issue's id, grade, subject, version and period to the viewer activity.
	 */
	private void gotoPadPhotoViewPagerActivity(WeeklyListInfo itemData) {
		String  weeklyId=itemData.id;
		Intent intent=new Intent();
		intent.putExtra("weeklyId", weeklyId);
		String period=itemData.period;
		intent.putExtra("gradeId", itemData.grade);
		intent.putExtra("subjectId", itemData.subject);
		intent.putExtra("versionId", itemData.version);
		intent.putExtra("period", period);
		// With FLAG_ACTIVITY_SINGLE_TOP, a viewer already at the top receives the intent instead
		// of a new one being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(mContext, PadPhotoViewPagerActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Attached only at a pager edge by onPageScrolled; every touch then goes to the gesture
	 * detector.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	/**
	 * The gesture callbacks other than onFling return false, so they take no touch from the pager.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * A horizontal travel of more than 120 px counts as a fling. Down at x=500 and up at x=350
	 * gives 150, a leftward swipe toward the next page.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (e1 != null && e2 != null) {
			if ((e1.getX() - e2.getX()) > 120) {
				// On the last page, or with a single page, a leftward fling shows the no-more
				// toast once; it shows none while a toast is still on screen.
				if (currentPage==lastPage||lastPage==0) {
					if (Constans.toastStart!=null&&Constans.toastStart.getView().isShown()) {
						return true;
					}
					Constans.initToast(mContext, "没有更多了");
					return true;
				}
			} else if ((e1.getX() - e2.getX()) < -120) {
				// Rightward swipe on the first page closes the activity.
				if (currentPage==0) {
					mContext.finish();
					return true;  
				}
			}
		   }else{
			// Without both events, the sign of velocityX decides: negative is leftward. A positive
			// velocity closes the activity only when lastPage is 0.
			if (velocityX<0) {
				if (currentPage==lastPage||lastPage==0) {
					if (Constans.toastStart!=null&&Constans.toastStart.getView().isShown()) {
						return true;
					}
					Constans.initToast(mContext, "没有更多了");
					return true;
				}
			}else{
				if (lastPage==0) {
					mContext.finish();
				}
			}
		}
		// Returning false lets the pager handle swipes that do not cross an edge.
		return false;
	}
    
	/**
	 * Handles the two actions registered in the setup runnable. onReceive runs on the main thread,
	 * and the UPDATE_DATA work moves to a worker thread.
	 */
	class MyReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	String action = intent.getAction(); 
        	if (UPDATE_DATA.equals(action)) { 
        		if (mPadQiCiPagerAdapter!=null) {
	        		new Thread(new Runnable() {
						public void run() {
							String  userName="public";
							if (Constans.getUserLogin(mContext)) {
								userName=Constans.getUserUid(mContext);
							}
		        			if (mData!=null&&!mData.isEmpty()) {
		        				// Only when Constans signals new read state is the flag cleared
		        				// and each count moved. A count under "public"+id+"%" goes to the
		        				// user's key if the user has none, and putString with null removes
		        				// the public entry.
		        				if (Constans.getQiCiReadState(mContext)) {
		        					Constans.setQiCiReadState(mContext, false);
		        					for (int i = 0; i < mData.size(); i++) {
										String mKey ="public"+mData.get(i).id+"%";
										String readCount = sharedPrederences.getString(mKey,null);
										if (readCount!=null) {
											String mKey2 =userName+mData.get(i).id+"%";
											String readCount2 = sharedPrederences.getString(mKey2,null);
											if (readCount2==null) {
												SharedPreferences.Editor editor = sharedPrederences.edit();
												editor.putString(userName+mData.get(i).id+"%", readCount);
												editor.putString("public"+mData.get(i).id+"%", null);
												editor.commit();
											}
										}
									}
		        				}
							}
		        			// Message 35 is sent whether or not counts moved, so the pages redraw
		        			// with current badges.
		        			handler.sendEmptyMessage(35);
		        			// Appends one record for the last tapped issue once it has a read
		        			// count. With id 15 and count 3 the record is
		        			// "15;<thumb>;<updateTime>;3;<period>!". Clearing onClickItem
		        			// afterwards keeps one tap to one record.
		        			if (onClickItem!=null) {
		        				String mKey =userName+onClickItem.id+ "%";
								String readCount = sharedPrederences.getString(mKey, null);
								if (readCount!=null) {
									FileOutputStream optStream;
									try {
										optStream = mContext.openFileOutput(userName+fileName,Context.MODE_PRIVATE|Context.MODE_APPEND);
										String data=onClickItem.id+";"+onClickItem.thumb+";"+onClickItem.updateTime+";"+
												readCount+";"+onClickItem.period+"!";
										 optStream.write(data.getBytes());
								            optStream.flush();
								            optStream.close();
								            onClickItem=null;
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
				}
        	}else if(REFESH_READ_STATE_VIEW.equals(action)) { 
        		// Runs on the main thread, so the adapter is notified directly and not through the
        		// handler.
        		if (mPadQiCiPagerAdapter!=null) {
        			mPadQiCiPagerAdapter.notifyDataSetChanged();
				}
        	}
        }  
	}
	
}
