/*
 * Shows one issue's pictures full screen in a ViewPager. onCreate marks the issue read, then
 * requests its picture list: on success the list from Constans.mCurPicList is saved through
 * PadPhotoViewGetData and shown, on failure the saved list is shown instead, and with neither the
 * error text appears. Each page loads its picture through an HttpImageFetcher whose disk folder is
 * "thumbs" under the cache directory, and a VISIBILE_CAN_SEE_VIEW broadcast brings the login
 * button back.
 */
package me.dorbevo.zb.android.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltarix.HttpImageFetcher;
import com.daltarix.ImageCache;
import com.daltarix.ImageWorker;
import com.evtatro.ui.PadClearCacheFragment;
import com.evtatro.ui.PadQiCiFragment;
import com.zendalin.AbstractRequestor;
import com.zendalin.ContentDataRequest;
import com.zendalin.PadPhotoViewGetData;

import java.util.List;

/**
 * 一期的页面；打开即记为已读。启动参数 weeklyId、period、gradeId、subjectId、versionId
 */
public class PadPhotoViewPagerActivity extends FragmentActivity {

	public static final String VISIBILE_CAN_SEE_VIEW = "visibile_can_see_view";
	private ViewPager mViewPager;
	private View mLoginButton;
	private View mErrorView;
	private HttpImageFetcher mImageFetcher;
	private PadPhotoViewGetData mGetData;
	private SharedPreferences mySharedPreferences;
	MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pad_photo_view);
		String weeklyId = getIntent().getStringExtra("weeklyId");
		((TextView) findViewById(R.id.photo_period_text)).setText(getIntent().getStringExtra("period"));
		mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
		mErrorView = findViewById(R.id.photo_load_error_text);
		mLoginButton = findViewById(R.id.photo_login_button);
		// The login button shows only for users not logged in, and hides itself on click before
		// the login screen opens.
		mLoginButton.setVisibility(Constans.getUserLogin(this) ? View.GONE : View.VISIBLE);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLoginButton.setVisibility(View.GONE);
				startActivity(new Intent(PadPhotoViewPagerActivity.this, PadLoginActivity.class));
			}
		});
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(VISIBILE_CAN_SEE_VIEW));

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// Target size is the screen in pixels, so pictures are sampled down only while both sides
		// stay at least screen size.
		mImageFetcher = new HttpImageFetcher(this, getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		mImageFetcher.addImageCache(cacheParams);
		mySharedPreferences = getSharedPreferences("base64", Activity.MODE_PRIVATE);
		mGetData = new PadPhotoViewGetData(weeklyId, this);

		// The read count rises every time the screen opens, before and regardless of whether the
		// content loads.
		markRead(weeklyId);
		new ContentDataRequest(this, weeklyId).request(new AbstractRequestor.OnRequestListener() {
			public void onSuccess(AbstractRequestor requestor) {
				mGetData.putDataToCache(Constans.mCurPicList, mySharedPreferences);
				showPages(Constans.mCurPicList);
			}

			public void onFailed(AbstractRequestor requestor, int errorCode) {
				// Falls back to whatever list was kept by an earlier load; showPages treats null
				// as nothing to show.
				showPages(mGetData.getDataFromCache(mySharedPreferences));
			}
		});
	}

	/** 阅读次数加一，再通知期次列表与清理缓存界面 */
	private void markRead(String weeklyId) {
		String userName = "public";
		if (Constans.getUserLogin(this)) {
			userName = Constans.getUserUid(this);
		}
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		// E.g. user "public" and weekly id 42 use the key "public42%", whose stored "3" becomes
		// "4"; a missing key counts from "0".
		String key = userName + weeklyId + "%";
		int readCount = Integer.parseInt(share.getString(key, "0")) + 1;
		share.edit().putString(key, readCount + "").commit();
		// Both broadcasts let the issue list and the cache-clearing screen redraw their read
		// state.
		sendBroadcast(new Intent(PadQiCiFragment.UPDATE_DATA));
		sendBroadcast(new Intent(PadClearCacheFragment.UPDATE_CLEAR_READ_STATE_VIEW));
	}

	private void showPages(final List<String> pictures) {
		if (pictures == null) {
			mErrorView.setVisibility(View.VISIBLE);
			return;
		}
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.pad_photo_view_item, container, false);
				ImageView image = (ImageView) page.findViewById(R.id.photo_page_image);
				// The callback does nothing but must be non-null, since ImageWorker calls it
				// unconditionally.
				mImageFetcher.loadImage(pictures.get(position), image, new ImageWorker.LoadingImageCallBack() {
					public void loadingImagePost(ImageView imageView) {
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Frees only the memory bitmaps; downloaded files remain for later opens.
		mImageFetcher.closeCache();
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mLoginButton.setVisibility(View.VISIBLE);
		}
	}
}
