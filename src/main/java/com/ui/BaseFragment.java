/*
 * Base fragment that shows one of three pages (loading, error or data) and reports page start and
 * end to Umeng analytics as the fragment resumes and pauses. Subclasses call setupView on their
 * inflated layout first, then switch pages with the show methods, and start the home data or home
 * book requests through the two request helpers.
 */
package com.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zendalin.AbstractRequestor;
import com.zendalin.HomeBookDataRequest;
import com.zendalin.HomeInitDataRequest;
import com.umeng.analytics.MobclickAgent;

import me.dorbevo.zb.android.pad.R;

public class BaseFragment extends Fragment {
	protected View mDataPage; 
	protected View mErrorPage;
	protected View mLoadingPage;
	protected TextView mRetryView;
	/**
	 * Must run before any show method, since those use the three page fields. The retry view is
	 * looked up inside the error page, so the layout needs it nested there.
	 */
	protected void setupView(View view){
		mLoadingPage = view.findViewById(R.id.main_loading_view);
		mErrorPage = view.findViewById(R.id.main_load_error_view);
		mDataPage =view.findViewById(R.id.grade_layout);
		mRetryView = (TextView) mErrorPage.findViewById(R.id.retry_connect_button_id);
		
	}
	
	/**
	 * Each show method leaves exactly one page VISIBLE and the other two GONE.
	 */
	protected void showLoadingView(){
		mLoadingPage.setVisibility(View.VISIBLE);
		mErrorPage.setVisibility(View.GONE);
		mDataPage.setVisibility(View.GONE);
	}
	
	
	protected void showDataView(){
		mLoadingPage.setVisibility(View.GONE);
		mErrorPage.setVisibility(View.GONE);
		mDataPage.setVisibility(View.VISIBLE);
	}
		
	protected void showErrorView(){
		mLoadingPage.setVisibility(View.GONE);
		mErrorPage.setVisibility(View.VISIBLE);
		mDataPage.setVisibility(View.GONE);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	//////////request data////////////////////////
	protected void requestData(AbstractRequestor.OnRequestListener onRequestListener,AbstractRequestor.OnCacheLoadListener onCacheLoadListener) {
        	HomeInitDataRequest mHomeDataRequest = new HomeInitDataRequest(getActivity());
        	mHomeDataRequest.request(onRequestListener);

    }
	
	protected void requestDefaultData(AbstractRequestor.OnRequestListener onRequestListener,AbstractRequestor.OnCacheLoadListener onCacheLoadListener) {
        	HomeBookDataRequest mHomeDefaultBookDataRequest = new HomeBookDataRequest(getActivity());
        	mHomeDefaultBookDataRequest.request(onRequestListener);

    }
	
}
