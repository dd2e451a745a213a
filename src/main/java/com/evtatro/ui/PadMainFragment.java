/*
 * Shows the main screen's books as pages of a ViewPager, twelve to a page in a four-column grid.
 * onCreateView wires the buttons and registers a receiver, then request chains two loads; when the
 * second succeeds, initBooks gathers the subscribed books from the saved grade configuration, or
 * the default list, and a new PadMainPagerAdapter is set. The initial load and each page change
 * report the current page and page count to PadMainActivity's bottom bar, and an
 * UPDATE_MAIN_READ_STATE_VIEW broadcast rebuilds the pages.
 */
package com.evtatro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalretix.ConfigList;
import com.jalretix.VersionSubject;
import com.zendalin.AbstractRequestor;
import com.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import me.dorbevo.zb.android.pad.Constans;
import me.dorbevo.zb.android.pad.PadClearCacheActivity;
import me.dorbevo.zb.android.pad.PadDingYueActivity;
import me.dorbevo.zb.android.pad.PadMainActivity;
import me.dorbevo.zb.android.pad.PadQiCiActivity;
import me.dorbevo.zb.android.pad.R;

/**
 * 主界面：用户订阅的书（没有订阅时为默认书），每页 12 本
 */
public class PadMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	public static final String UPDATE_MAIN_READ_STATE_VIEW = "update_main_read_state_view";
	private ViewPager mViewPager;
	private List<VersionSubject> mBooks;
	private ConfigList mConfig;
	private PadMainPagerAdapter mPagerAdapter;
	private MyReceiver receiver;

	/** 设置按钮打开清理缓存界面 */
	public static void setSetInfoImage(ImageView setInfo) {
		setInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.getContext().startActivity(new Intent(v.getContext(), PadClearCacheActivity.class));
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pad_main_fragment, container, false);
		setupView(view);
		mViewPager = (ViewPager) view.findViewById(R.id.pad_main_view_pager);
		mViewPager.setOnPageChangeListener(this);
		// Both the book_dingyue and grade_button views open the subscription screen through this
		// one listener.
		View.OnClickListener openGrades = new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PadDingYueActivity.class));
			}
		};
		view.findViewById(R.id.book_dingyue).setOnClickListener(openGrades);
		view.findViewById(R.id.grade_button).setOnClickListener(openGrades);
		mRetryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				request();
			}
		});
		receiver = new MyReceiver();
		// Registered on the activity, so onDestroy unregisters it there; a broadcast arriving
		// before the data is loaded is ignored by the receiver's null check.
		getActivity().registerReceiver(receiver, new IntentFilter(UPDATE_MAIN_READ_STATE_VIEW));
		request();
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void request() {
		showLoadingView();
		// The default-book request starts only after the first request succeeds; a failure of
		// either shows the error view, whose click calls request again.
		requestData(new AbstractRequestor.OnRequestListener() {
			public void onSuccess(AbstractRequestor requestor) {
				requestDefaultData(onDefaultBookListener, null);
			}

			public void onFailed(AbstractRequestor requestor, int errorCode) {
				showErrorView();
			}
		}, null);
	}

	private AbstractRequestor.OnRequestListener onDefaultBookListener = new AbstractRequestor.OnRequestListener() {
		public void onSuccess(AbstractRequestor requestor) {
			initBooks();
			mPagerAdapter = new PadMainPagerAdapter();
			mViewPager.setAdapter(mPagerAdapter);
			showDataView();
			// Page numbers shown are 1-based, so the first page reads "1" followed by "/" and the
			// page count.
			PadMainActivity.refreshBottomDataView("1", "/" + mPagerAdapter.getCount(), false);
		}

		public void onFailed(AbstractRequestor requestor, int errorCode) {
			showErrorView();
		}
	};

	/** 已订阅的书，没有时用默认书 */
	private void initBooks() {
		mConfig = PadDingYueActivity.getGradeDataFromShare(getActivity());
		mBooks = new ArrayList<VersionSubject>();
		// Books are gathered across every grade in the map, so their order follows the map's
		// iteration order.
		for (List<VersionSubject> books : mConfig.mVersionSubjectHashMap.values()) {
			for (VersionSubject book : books) {
				if ("true".equals(book.isBooked)) {
					mBooks.add(book);
				}
			}
		}
		// The defaults are used only when nothing is booked; an empty result with no defaults
		// gives zero pages.
		if (mBooks.isEmpty() && Constans.mMainDefaultInfoList != null) {
			mBooks.addAll(Constans.mMainDefaultInfoList);
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int index) {
		PadMainActivity.refreshBottomDataView((index + 1) + "", "/" + mPagerAdapter.getCount(), false);
	}

	class PadMainPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Rounds up: 13 books give (13 + 11) / 12 = 2 pages, 12 give 1 and 0 give 0.
			return (mBooks.size() + 11) / 12;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For 13 books, page 1 takes indexes 12 up to 13 exclusive, that is, the one remaining
			// book.
			final List<VersionSubject> page = mBooks.subList(position * 12, Math.min(mBooks.size(), position * 12 + 12));
			List<String> names = new ArrayList<String>();
			for (VersionSubject book : page) {
				// Each label is the grade, subject and version names on three lines; every id is
				// assumed to have an entry in its map.
				names.add(mConfig.mGradeHashMap.get(book.mGrade).mName + "\n"
						+ mConfig.mSubjectHashMap.get(book.mSubject).mName + "\n"
						+ mConfig.mVersionHashMap.get(book.mVersion).mName);
			}
			GridView grid = new GridView(getActivity());
			grid.setNumColumns(4);
			grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Here position is within the page, so it indexes page rather than mBooks.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VersionSubject book = page.get(position);
					Intent intent = new Intent(getActivity(), PadQiCiActivity.class);
					intent.putExtra("grade", book.mGrade);
					intent.putExtra("subject", book.mSubject);
					intent.putExtra("version", book.mVersion);
					startActivity(intent);
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so all
			// grids are rebuilt from mBooks.
			return POSITION_NONE;
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPagerAdapter != null) {
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	}
}
