/*
 * Shows the weekly items saved on the device, lets the user delete one of them or clear the whole
 * cache, and shows the size of the thumbnail disk cache. The records come from a private text file
 * for each user. onStart measures the thumbnail folder and calls requestData, whose worker thread
 * parses the file into the static mData list and posts message 2 to the handler. The handler then
 * calls initListView, which builds a PadClearPagerAdapter that lays out twelve items per ViewPager
 * page. Single deletes and clear-all change mData, clear each affected item's preference key and
 * set the static flag, and onDestroy rewrites the file from mData on a worker thread. The
 * page-change callbacks track the current and last page so that onFling can react to swipes past
 * either end of the pager.
 */
package com.evtatro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.daltarix.HttpImageFetcher;
import com.daltarix.ImageCache;
import com.daltarix.ImageWorker;
import com.jalretix.RequestListInfo;
import com.jalretix.WeeklyListInfo;
import com.ui.BaseFragment;
import com.ui.RotateTextView;
import com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorbevo.zb.android.pad.Constans;
import me.dorbevo.zb.android.pad.PadClearCacheActivity;
import me.dorbevo.zb.android.pad.PadPhotoViewPagerActivity;
import me.dorbevo.zb.android.pad.R;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as its own click, touch, gesture and page-change listener, so these callbacks share
 * currentPage, lastPage and the pager state kept in the fields below.
 */
public class PadClearCacheFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener{
    
    private ImageView imgMore;
    private Activity mContext;
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private int mScreenHeight;
    private GifView grf;
    private TextView mTitleText;
    private TextView mCacheCount;
    private TextView dingyue;
    private TextView btnBianJi;
    private View mLoadingView;
    private TextView loadingText;
    private View mNoDataView;
    
    /**
     * Static, so the list is shared by every instance and outlives the fragment. onCreateView
     * replaces it with an empty list, requestData with the parsed one, and clear-all sets it to
     * null, which onDestroy reads as nothing to save.
     */
    private static List<WeeklyListInfo> mData;
    public RequestListInfo mRequestListInfo;
    public List<RequestListInfo> mListRequestListInfo;
    private String result;
    private Dialog dialog;
    private String fileName ="book_data.txt";
    /**
     * Set to true by either delete path and by message 1, and reset nowhere in this class. Once
     * set, it stays true for the process, and every later onDestroy rewrites the file while mData
     * is non-null.
     */
    private static Boolean flag = false;
    private SharedPreferences sharedPrederence;
    /**
     * Ids accepted during the current load. getDataFromFileByDifferent consults it to skip a
     * record whose id was already taken, and this holds across the public and user files in the
     * merged path.
     */
    private List<String> mDataId = new ArrayList<String>();
    /**
     * Broadcast action that MyReceiver listens for; on receipt the pages are rebuilt from the
     * current list.
     */
    public static String UPDATE_CLEAR_READ_STATE_VIEW = "update_clear_read_view";
    private HttpImageFetcher mImageFetcher;
    /**
     * Fraction of the app's memory given to the in-memory thumbnail cache, passed to
     * setMemCacheSizePercent.
     */
    private static final float IMAGE_CACHE_SIZE_PERCENT = 0.1f;
    
    MyReceiver receiver;
    /**
     * Index of the selected page, set by onPageSelected; onFling and onPageScrolled compare it
     * with 0 and with lastPage.
     */
    private int currentPage;
    private GestureDetector detector;
    private ViewPager mViewPager;
    private PadClearPagerAdapter mPadClearPagerAdapter;
    /**
     * Two-decimal format for the cache size. The 0 before the point in the pattern keeps a leading
     * zero, so 0.5 shows as 0.50.
     */
    DecimalFormat fnum = new DecimalFormat("##0.00");
    /**
     * Index of the final page. It stays 0 until onPageScrolled sees more than one page, so onFling
     * also treats 0 as meaning a single page.
     */
    private int lastPage = 0;
    /**
     * Last scroll state reported by the pager; onPageScrolled reads it to decide when to attach
     * the gesture detector.
     */
    private int currentPageScrollStatus;
    
    /**
     * Inflates the layout, wires the views, registers MyReceiver with the host activity and sets
     * up the thumbnail fetcher. Loading the records waits for onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View  gradeFragmentView =inflater.inflate(R.layout.pad_main_fragment, container, false);
        mContext = getActivity();
        mLoadingView = gradeFragmentView.findViewById(R.id.main_loading_view);
        loadingText = (TextView)gradeFragmentView.findViewById(R.id.loading_add_text);
        // The loading view stays visible until message 2 or initListView hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        loadingText.setText("本地加载中...");
        
        grf = (GifView)gradeFragmentView.findViewById(R.id.gif_loding_view);
        grf.setGifImage(R.drawable.keyboard);
        grf.setShowDimension(200, 226);
        
        mViewPager = (ViewPager)gradeFragmentView.findViewById(R.id.pad_main_view_pager);
        mTitleText = (TextView)gradeFragmentView.findViewById(R.id.title_text);
        mTitleText.setText("清理缓存");
        
        // The detector only feeds onFling, and it receives touches only after onPageScrolled sets
        // this fragment as the pager's touch listener.
        detector = new GestureDetector(this);
        
        btnBianJi = (TextView)gradeFragmentView.findViewById(R.id.book_button);
        btnBianJi.setVisibility(View.VISIBLE);
        btnBianJi.setBackgroundResource(R.drawable.button_commit_img);
        
        imgMore = (ImageView)gradeFragmentView.findViewById(R.id.grade_button);
        mNoDataView = gradeFragmentView.findViewById(R.id.pad_clear_data);
        mCacheCount = (TextView)gradeFragmentView.findViewById(R.id.cache_count);
        mCacheCount.setVisibility(View.VISIBLE);
        
        sharedPrederence = PreferenceManager.getDefaultSharedPreferences(mContext);
        dingyue =   (TextView)gradeFragmentView.findViewById(R.id.book_dingyue);
        dingyue.setVisibility(View.INVISIBLE);
        btnBianJi.setText("删除全部");
        btnBianJi.setOnClickListener(this);
        btnBianJi.setBackgroundResource(R.drawable.button_commit_img);
        
        // The receiver is registered on the host activity, so onDestroy unregisters it through the
        // same activity.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_CLEAR_READ_STATE_VIEW);
        getActivity().registerReceiver(receiver, filter);
        mScreenWidth =  getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setMemCacheSizePercent(getActivity(),IMAGE_CACHE_SIZE_PERCENT);
        // Keeping the disk cache matters here, because getDataFromFileByDifferent keeps a record
        // only when its thumbnail is found on disk.
        cacheParams.clearDiskCacheOnStart = false;
        
        // The thumbnail target is a third of the screen's height wide and a third of its width
        // high.
        mImageFetcher = new HttpImageFetcher(getActivity(), mScreenHeight/3, mScreenWidth/3);
        mImageFetcher.addImageCache(cacheParams);
        
        imgMore.setVisibility(View.GONE);
        mInflater = LayoutInflater.from(getActivity());
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // A fresh empty list, so code running before the first load ends does not see the static
        // list left by an earlier instance.
        mData = new ArrayList<WeeklyListInfo>();
        setupView(gradeFragmentView);
        mRequestListInfo = new RequestListInfo();
        // Returning true consumes every touch on this view, so nothing beneath it receives one.
        mDataPage.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return gradeFragmentView;
    }
    
    /**
     * Loads the records off the main thread and always ends by sending message 2, whether or not
     * anything was found. The handler, not this method, decides between the grid and the empty
     * view.
     */
    private void requestData(){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String userName = "public";
                // Records are kept per user: a logged-in user's uid, or "public" otherwise,
                // prefixes the file name.
                if(Constans.getUserLogin(mContext)){
                    userName = Constans.getUserUid(mContext);
                }
                // Each load starts afresh, so a restart lists the records again.
                mDataId.clear();
          
                // Merges the two files once. The setting is cleared before reading, then the
                // public file's records come first and the user's own records are appended.
                // Because mDataId is shared by both reads, a user record whose id already came
                // from the public file is skipped.
                if(Constans.getClearDifferentUserData(mContext)){
                    Constans.setClearDifferentUserData(mContext,false);//请求后设置false
                    mData = getDataFromFileByDifferent("public"+fileName,"public");
                    List<WeeklyListInfo> dataCache = getDataFromFileByDifferent(userName+fileName,userName);
                    if(dataCache!=null&&!dataCache.isEmpty()){
                        for (int i = 0; i < dataCache.size(); i++) {
                            // The public file can yield null when it is missing or has no kept
                            // record, so the list is created on the first append.
                            if(mData==null){
                                mData=new ArrayList<WeeklyListInfo>();
                            }
                            mData.add(dataCache.get(i));
                        }  
                    }
                    if(mData!=null && !mData.isEmpty()){
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(2);
                    }
                }else{
                    mData = getDataFromFileByDifferent(userName+fileName,userName);
                    if(mData!=null && !mData.isEmpty()){
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }).start(); 
    }
   
    /**
     * Handles only the delete-all button. If the thumbnail folder measures 0 and there is no
     * record, a toast says there is nothing to clean; otherwise a dialog asks the user to confirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.book_button:
            if(Utils.getFolderSize(ImageCache.getDiskCacheDir(mContext, "thumbs"))==0f&&(mData==null||mData.size()==0)){
                Toast.makeText(mContext,"没有缓存数据，无需清理",Toast.LENGTH_SHORT).show();
            }else{
                // The confirm label sits on the negative button and the cancel label on the
                // positive one, so the clearing work lives in the negative button's listener.
                new AlertDialog.Builder(mContext)
                .setTitle("清理缓存")
                .setMessage("确定要清理全部缓存吗？")
                .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Marks the data as changed. Because mData becomes null further down,
                        // onDestroy skips its rewrite after a clear-all, and the file is deleted
                        // directly here instead.
                        flag = true;
                        dialog.dismiss();
                        File file = ImageCache.getDiskCacheDir(mContext, "thumbs");
                        Utils.deleteFile(file);
                        mCacheCount.setText("0MB");
                        if(mData!=null){
                            for (int i = 0; i < mData.size(); i++) {
                                // Each item's preference key is cleared only when a pager has been
                                // built. Each call also sends its own refresh broadcast, one per
                                // item.
                                if(mPadClearPagerAdapter!=null){
                                    putKeyShareperfrence(mData.get(i));
                                }
                            }
                        }
                        // Deletes only the current user's file, or the "public" one when no user
                        // is logged in.
                        mContext.deleteFile((Constans.getUserLogin(mContext) ? Constans.getUserUid(mContext) : "public") + fileName);
                        if(mData!=null){
                            mData.clear();
                        }
                        if(mPadClearPagerAdapter!=null){
                            mPadClearPagerAdapter.notifyDataSetChanged();
                        }
                        // Set to null rather than just emptied, so onDestroy's save step is
                        // skipped.
                        mData = null;
                        mNoDataView.setVisibility(View.VISIBLE);
                        // Uses the same argument pattern as onPageSelected (a 1-based current
                        // page, then the page count), reporting page 1 of 1.
                        PadClearCacheActivity.refreshBottomViewData(true,1,1);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
            }
            break;

        default:
            break;
        }
    };

    /**
     * Created by a field initializer, so it binds to the looper of the thread that constructs the
     * fragment. requestData's worker thread posts here, so the views are changed on that thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Mirrors the single-delete refresh. The size test always holds, so the empty view is
            // shown only when no adapter exists.
            case 1:
                flag = true;
                if(mPadClearPagerAdapter!=null && mData.size()>=0){
                    mPadClearPagerAdapter.notifyDataSetChanged();
                }else{
                    if(mData.size()==0){
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                
            case 2:
                // After a load with records, drops the gif reference and shows the grid through
                // initListView. With none, whether mData is null or empty, it hides the loading
                // view and shows the empty view.
                if (mData!=null&& mData.size()>0) {
                    grf = null;
                    if(mNoDataView.getVisibility()==View.VISIBLE){
                        mNoDataView.setVisibility(View.GONE);
                    }
                    initListView();
                }else {
                    mLoadingView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
                break;
                
            default:
                break;
            }
        }
    };  
    
    /**
     * Finishes the host activity; onDestroy calls this as its last step.
     */
    private void closeFragment(){
        getActivity().finish();
    }
    
    /**
     * Reads the named private file whole, decodes it as UTF-8 and turns each "!"-separated record
     * of five ";"-separated fields into a WeeklyListInfo, in reverse file order. For example,
     * "A;t1;u1;r1;p1!B;t2;u2;r2;p2!" splits into two records, because split drops the trailing
     * empty piece, and yields B and then A. A missing or unreadable file, or one with no kept
     * record, gives null, never an empty list.
     */
    protected List<WeeklyListInfo> getDataFromFileByDifferent(String data,String userName){
        String[] item;
        List<WeeklyListInfo> dataCache = new ArrayList<WeeklyListInfo>();
        try {
            FileInputStream inputStream = mContext.openFileInput(data);
            // Collects the 1 KB chunks into one buffer before decoding, so a multibyte character
            // split across two chunks is decoded intact.
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(bytes)) != -1) {
                arrayOutputStream.write(bytes, 0, length);
            }
            inputStream.close();
            arrayOutputStream.close();
            result = EncodingUtils.getString(arrayOutputStream.toByteArray(), "UTF-8");
            item = result.split("!");
            result = null;
            for(int i = item.length-1;i>=0;i--){
                String[] dataString = item[i].split(";");
                // A record with any other field count, or with an id already in mDataId, is
                // skipped; for example "A;t1;u1;r1" has four fields and is ignored.
                if (dataString.length == 5&&!mDataId.contains(dataString[0])) {
                    WeeklyListInfo weeklyListInfo = new WeeklyListInfo();
                    weeklyListInfo.id=dataString[0];
                    weeklyListInfo.thumb=dataString[1];
                    weeklyListInfo.updateTime=dataString[2];
                    weeklyListInfo.readState = dataString[3];
                    weeklyListInfo.period = dataString[4];
                    // The record is kept only when getBitmapFromDisk returns a bitmap for its
                    // thumbnail, and only then is its id recorded. A record dropped here therefore
                    // does not block a later record with the same id.
                    if(mImageFetcher.getBitmapFromDisk(weeklyListInfo.thumb)!=null&&weeklyListInfo.readState!=null){
                        mDataId.add(dataString[0]);
                        dataCache.add(weeklyListInfo);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers test for null, so an empty result is turned into null.
        if(dataCache==null||dataCache.isEmpty()){
            dataCache =null;
        }
        return dataCache;
    }
    
    /**
     * Lets the fetcher run its loading tasks again after onPause told it to stop them early.
     */
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }
    
    /**
     * Tells the fetcher to end pending tasks early and flushes its cache while the fragment is not
     * in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    /**
     * Saves mData when it changed, unregisters the receiver and finishes the host activity, so
     * destroying this fragment also closes its screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(flag && mData != null){
            // The write runs on a new thread after teardown has begun. It reads the static mData
            // as it is at that moment and sets it to null when done.
            new Thread(new Runnable() {
                @Override
                public void run(){
                    try {
                        String userName = "public";
                        if(Constans.getUserLogin(mContext)){
                            userName = Constans.getUserUid(mContext);
                        }
                        // Deleting the file first and then opening it in append mode gives a fresh
                        // file, so the loop rewrites every record. The format matches the parser:
                        // id 7, thumb t, updateTime u, readState 2 and period p become
                        // "7;t;u;2;p!".
                        mContext.deleteFile(userName+fileName);
                        FileOutputStream optStream = mContext.openFileOutput(userName+fileName,
                                Context.MODE_APPEND);
                        for (int i = 0; i < mData.size(); i++) {
                            String data = mData.get(i).id + ";" +mData.get(i).thumb+ ";" +
                                    mData.get(i).updateTime + ";" +mData.get(i).readState+ ";" +
                                    mData.get(i).period + "!";
                            optStream.write(data.getBytes());
                        }
                        optStream.flush();
                        optStream.close();
                        mData = null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
        mPadClearPagerAdapter = null;
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        closeFragment();
    }
    
    /**
     * Runs on every start, so the cache size and the list are refreshed each time the screen comes
     * back into view. The list appears later, when the handler receives message 2.
     */
    @Override
    public void onStart() {
        super.onStart();
        initClearTitleCount();
        requestData();
    }
    /**
     * Formats the thumbnail folder size with Locale.US so the decimal mark is ".", which
     * Double.valueOf needs; in a locale that uses a comma, the parse would throw. For example,
     * 12.3456 becomes "12.346", and fnum then gives "12.35", shown with the MB label.
     */
    private void initClearTitleCount(){
        String count =  String.format(Locale.US, "%.3f", Utils.getFolderSize(ImageCache.getDiskCacheDir(mContext, "thumbs")));
        if(count != null){
            mCacheCount.setText("共 "+fnum.format(Double.valueOf(count)) + " MB缓存");
        }
    }
    /**
     * Rebuilds the pages when UPDATE_CLEAR_READ_STATE_VIEW arrives. Because getItemPosition
     * returns POSITION_NONE, every page is recreated and rebound to the current list.
     */
    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(UPDATE_CLEAR_READ_STATE_VIEW.equals(action)){
                if(mPadClearPagerAdapter != null){
                    mPadClearPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Opens the photo pager for one item, passing its id, grade, subject, version and period as
     * extras. initItemView's photo click calls this method.
     */
    protected void gotoPadPhotoViewPagerActivity(WeeklyListInfo itemData) {
        String weeklyId = itemData.id;
        Intent intent = new Intent();
        intent.putExtra("weeklyId", weeklyId);
        String period = itemData.period;
        intent.putExtra("gradeId", itemData.grade);
        intent.putExtra("subjectId", itemData.subject);
        intent.putExtra("versionId", itemData.version);
        intent.putExtra("period", period);
        intent.setClass(mContext, PadPhotoViewPagerActivity.class);
        mContext.startActivity(intent);      
    }
    
    /**
     * Writes null under the key user name + id + "%", which SharedPreferences.Editor treats as
     * removing that key, then broadcasts PadQiCiFragment's refresh action.
     */
    private void putKeyShareperfrence(WeeklyListInfo itemData){
        String userName = "public";
        if(Constans.getUserLogin(mContext)){
            userName = Constans.getUserUid(mContext);
        }
        String mKey;
        if(itemData !=null ){
            mKey =userName + itemData.id + "%";
            SharedPreferences.Editor editor = sharedPrederence.edit();
            editor.putString(mKey, null);
            editor.commit();
            Intent intent = new Intent();
            intent.setAction(PadQiCiFragment.REFESH_READ_STATE_VIEW);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Binds one slot of a page to the item at list index mPosition. It loads the thumbnail, fills
     * the period, read-state and update-time texts, opens the photo pager on tap and wires the
     * slot's delete button.
     */
    public void initItemView(final WeeklyListInfo itemData,final ImageView photoView,final TextView photoViewTip,final RotateTextView readState,final TextView readStateText,final ImageView imgDelete,final int mPosition,final ImageView photoViewbg){
        String userName = "public";
        if(Constans.getUserLogin(mContext)){
            userName = Constans.getUserUid(mContext);
        }
        photoView.setTag(photoViewbg);
        
        mImageFetcher.loadImage(itemData.thumb,photoView,new ImageWorker.LoadingImageCallBack() {
            @Override
            public void loadingImagePost(ImageView imageView) {
            }
        });

        photoViewTip.setText(itemData.period);
        readState.setText("已读"+itemData.readState);
        readStateText.setText(itemData.updateTime +"发布");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPadPhotoViewPagerActivity(itemData);
            }
        });
        // mPosition is fixed when the slot is bound. It stays correct only because each
        // notifyDataSetChanged recreates all pages and binds the indices again. For example, with
        // 14 items, deleting index 3 shifts old indices 4 to 13 down by one, and the rebuilt pages
        // bind them as 3 to 12.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the item id to the fetcher's deleteMemoryData, then measures the
                // thumbnail folder again for the title count.
                mImageFetcher.deleteMemoryData(itemData.id, mContext);
                initClearTitleCount();
                if(!mData.isEmpty()){
                    flag = true;
                    mData.remove(mPosition);
                    // As with message 1, the size test always holds, so the else branch runs only
                    // when there is no adapter; the empty check after it covers the removal of the
                    // last item.
                    if(mPadClearPagerAdapter != null && mData.size()>=0){
                        mPadClearPagerAdapter.notifyDataSetChanged();
                    }else{
                        if(mData.size()==0){
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    if(mData.isEmpty()){//如果delete该数据，则现在的数据为空
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                    putKeyShareperfrence(itemData);
                    // Reports the page count after the removal; for example, 13 items leave 2
                    // pages and 12 items leave 1.
                    PadClearCacheActivity.refreshBottomViewData(false,0,mPadClearPagerAdapter.getCount());
                }else{
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * Builds a new adapter over the current list, shows the pager on page 0 and reports page 1 of
     * the page count to the host activity itself.
     */
    public void initListView(){
        
        if(mData!=null){
            // The adapter keeps this same list object, so later removals from mData show after
            // notifyDataSetChanged. A load that assigns a new list needs a new adapter, which this
            // method creates.
            mPadClearPagerAdapter = new PadClearPagerAdapter(mData);
            mViewPager.setAdapter(mPadClearPagerAdapter);
            PadClearCacheActivity.refreshBottomViewData(true,1,mPadClearPagerAdapter.getCount());
            mLoadingView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE); 
            mViewPager.setCurrentItem(0);
            showDataView();
            mViewPager.setOnPageChangeListener(this);
        }else if(mData == null || mData.isEmpty()){
            mLoadingView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }
    }
    
    /**
     * Pages a list twelve items at a time: page p shows list indices 12p to 12p+11, one per slot.
     */
    public class PadClearPagerAdapter extends PagerAdapter {
        
        /**
         * The same list object that was passed in, not a copy.
         */
        private List<WeeklyListInfo> mWeeklyListInfo;
        private View mCurrentView;
        public PadClearPagerAdapter(List<WeeklyListInfo>  weekly) {
            mWeeklyListInfo = weekly;
        }

        /**
         * The ceiling of size/12. With 25 items, 25 % 12 = 1, so 25/12 + 1 = 3 pages; 24 items
         * give exactly 2, and 0 give 0.
         */
        @Override
        public int getCount() {
            return  mWeeklyListInfo.size()%12!=0?mWeeklyListInfo.size()/12+1 : mWeeklyListInfo.size()/12;
        }

        /**
         * Inflates a fresh twelve-slot page, binds each slot whose index position*12+k falls
         * inside the list and hides the rest.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.pad_clear_cache_view_item, null);
            final ImageView photoViewLeft1 = (ImageView)layout.findViewById(R.id.photo_view_left1);
            final ImageView photoViewRight1 = (ImageView)layout.findViewById(R.id.photo_view_right1);
            final ImageView photoViewMiddle01 = (ImageView)layout.findViewById(R.id.photo_view_middle01);
            final ImageView photoViewMiddle02 = (ImageView)layout.findViewById(R.id.photo_view_middle02);
            
            final ImageView photoViewLeft2 = (ImageView)layout.findViewById(R.id.photo_view_left2);
            final ImageView photoViewMiddle11 = (ImageView)layout.findViewById(R.id.photo_view_middle11);
            final ImageView photoViewMiddle12 = (ImageView)layout.findViewById(R.id.photo_view_middle12);
            final ImageView photoViewRight2 = (ImageView)layout.findViewById(R.id.photo_view_right2);
            
            final ImageView photoViewLeft3 = (ImageView)layout.findViewById(R.id.photo_view_left3);
            final ImageView photoViewMiddle21 = (ImageView)layout.findViewById(R.id.photo_view_middle21);
            final ImageView photoViewMiddle22 = (ImageView)layout.findViewById(R.id.photo_view_middle22);
            final ImageView photoViewRight3 = (ImageView)layout.findViewById(R.id.photo_view_right3);
            
            final ImageView photoViewLeft1bg = (ImageView)layout.findViewById(R.id.photo_view_left1_bg);
            final ImageView photoViewMiddle01bg = (ImageView)layout.findViewById(R.id.photo_view_middle01_bg);
            final ImageView photoViewMiddle02bg = (ImageView)layout.findViewById(R.id.photo_view_middle02_bg);
            final ImageView photoViewRight1bg = (ImageView)layout.findViewById(R.id.photo_view_right1_bg);
            
            final ImageView photoViewLeft2bg = (ImageView)layout.findViewById(R.id.photo_view_left2_bg);
            final ImageView photoViewMiddle11bg = (ImageView)layout.findViewById(R.id.photo_view_middle11_bg);
            final ImageView photoViewMiddle12bg = (ImageView)layout.findViewById(R.id.photo_view_middle12_bg);
            final ImageView photoViewRight2bg = (ImageView)layout.findViewById(R.id.photo_view_right2_bg);
            
            final ImageView photoViewLeft3bg = (ImageView)layout.findViewById(R.id.photo_view_left3_bg);
            final ImageView photoViewMiddle21bg = (ImageView)layout.findViewById(R.id.photo_view_middle21_bg);
            final ImageView photoViewMiddle22bg = (ImageView)layout.findViewById(R.id.photo_view_middle22_bg);
            final ImageView photoViewRight3bg = (ImageView)layout.findViewById(R.id.photo_view_right3_bg);


            final TextView photoViewLeft1Tip = (TextView)layout.findViewById(R.id.photo_view_left1_tip);
            final TextView photoViewMiddle01Tip = (TextView)layout.findViewById(R.id.photo_view_middle01_tip);
            final TextView photoViewMiddle02Tip = (TextView)layout.findViewById(R.id.photo_view_middle02_tip);
            final TextView photoViewRight1Tip = (TextView)layout.findViewById(R.id.photo_view_right1_tip);
            
            final TextView photoViewLeft2Tip = (TextView)layout.findViewById(R.id.photo_view_left2_tip);
            final TextView photoViewMiddle11Tip = (TextView)layout.findViewById(R.id.photo_view_middle11_tip);
            final TextView photoViewMiddle12Tip = (TextView)layout.findViewById(R.id.photo_view_middle12_tip);
            final TextView photoViewRight2Tip = (TextView)layout.findViewById(R.id.photo_view_right2_tip);
            
            final TextView photoViewLeft3Tip = (TextView)layout.findViewById(R.id.photo_view_left3_tip);
            final TextView photoViewMiddle21Tip = (TextView)layout.findViewById(R.id.photo_view_middle21_tip);
            final TextView photoViewMiddle22Tip = (TextView)layout.findViewById(R.id.photo_view_middle22_tip);
            final TextView photoViewRight3Tip = (TextView)layout.findViewById(R.id.photo_view_right3_tip);
            
            final RelativeLayout layoutMiddle01 = (RelativeLayout)layout.findViewById(R.id.layout_middle01);
            final RelativeLayout layoutMiddle02 = (RelativeLayout)layout.findViewById(R.id.layout_middle02);
            
            final RelativeLayout layoutRight1 = (RelativeLayout)layout.findViewById(R.id.layout_right1);
            
            final RelativeLayout layoutLeft2 = (RelativeLayout)layout.findViewById(R.id.layout_left2);
            final RelativeLayout layoutMiddle11 = (RelativeLayout)layout.findViewById(R.id.layout_middle11);
            final RelativeLayout layoutMiddle12 = (RelativeLayout)layout.findViewById(R.id.layout_middle12);
            final RelativeLayout layoutRight2 = (RelativeLayout)layout.findViewById(R.id.layout_right2);
            
            final RelativeLayout layoutLeft3 = (RelativeLayout)layout.findViewById(R.id.layout_left3);
            final RelativeLayout layoutMiddle21 = (RelativeLayout)layout.findViewById(R.id.layout_middle21);
            final RelativeLayout layoutMiddle22 = (RelativeLayout)layout.findViewById(R.id.layout_middle22);
            final RelativeLayout layoutRight3 = (RelativeLayout)layout.findViewById(R.id.layout_right3);
            
            final RotateTextView readStateLeft1 = (RotateTextView)layout.findViewById(R.id.read_state_left1);
            final RotateTextView readStateMiddle01 = (RotateTextView)layout.findViewById(R.id.read_state_middle01);
            final RotateTextView readStateMiddle02 = (RotateTextView)layout.findViewById(R.id.read_state_middle02);
            final RotateTextView readStateRight1 = (RotateTextView)layout.findViewById(R.id.read_state_right1);
            
            final RotateTextView readStateLeft2 = (RotateTextView)layout.findViewById(R.id.read_state_left2);
            final RotateTextView readStateMiddle11 = (RotateTextView)layout.findViewById(R.id.read_state_middle11);
            final RotateTextView readStateMiddle12 = (RotateTextView)layout.findViewById(R.id.read_state_middle12);
            final RotateTextView readStateRight2 = (RotateTextView)layout.findViewById(R.id.read_state_right2);
            
            final RotateTextView readStateLeft3 = (RotateTextView)layout.findViewById(R.id.read_state_left3);
            final RotateTextView readStateMiddle21 = (RotateTextView)layout.findViewById(R.id.read_state_middle21);
            final RotateTextView readStateMiddle22 = (RotateTextView)layout.findViewById(R.id.read_state_middle22);
            final RotateTextView readStateRight3 = (RotateTextView)layout.findViewById(R.id.read_state_right3);
            
            final TextView readStateTextLeft1 = (TextView)layout.findViewById(R.id.read_state_text_left1);
            final TextView readStateTextMiddle01= (TextView)layout.findViewById(R.id.read_state_text_middle01);
            final TextView readStateTextMiddle02= (TextView)layout.findViewById(R.id.read_state_text_middle02);
            final TextView readStateTextRight1= (TextView)layout.findViewById(R.id.read_state_text_right1);
            
            final TextView readStateTextLeft2 = (TextView)layout.findViewById(R.id.read_state_text_left2);
            final TextView readStateTextMiddle11 = (TextView)layout.findViewById(R.id.read_state_text_middle11);
            final TextView readStateTextMiddle12 = (TextView)layout.findViewById(R.id.read_state_text_middle12);
            final TextView readStateTextRight2 = (TextView)layout.findViewById(R.id.read_state_text_right2);
            
            final TextView readStateTextLeft3 = (TextView)layout.findViewById(R.id.read_state_text_left3);
            final TextView readStateTextMiddle21 = (TextView)layout.findViewById(R.id.read_state_text_middle21);
            final TextView readStateTextMiddle22 = (TextView)layout.findViewById(R.id.read_state_text_middle22);
            final TextView readStateTextRight3 = (TextView)layout.findViewById(R.id.read_state_text_right3);
            
            final ImageView imgDelete01 = (ImageView)layout.findViewById(R.id.clear_cahche_01);
            final ImageView imgDelete02 = (ImageView)layout.findViewById(R.id.clear_cahche_02);
            final ImageView imgDelete03 = (ImageView)layout.findViewById(R.id.clear_cahche_03);
            final ImageView imgDelete04 = (ImageView)layout.findViewById(R.id.clear_cahche_04);
            final ImageView imgDelete05 = (ImageView)layout.findViewById(R.id.clear_cahche_05);
            final ImageView imgDelete06 = (ImageView)layout.findViewById(R.id.clear_cahche_06);
            final ImageView imgDelete07 = (ImageView)layout.findViewById(R.id.clear_cahche_07);
            final ImageView imgDelete08 = (ImageView)layout.findViewById(R.id.clear_cahche_08);
            final ImageView imgDelete09 = (ImageView)layout.findViewById(R.id.clear_cahche_09);
            final ImageView imgDelete10 = (ImageView)layout.findViewById(R.id.clear_cahche_10);
            final ImageView imgDelete11 = (ImageView)layout.findViewById(R.id.clear_cahche_11);
            final ImageView imgDelete12 = (ImageView)layout.findViewById(R.id.clear_cahche_12);

            
            // Slot 0 has no else branch: getCount only creates page p when 12p < size, so the
            // first slot of each page always has an item.
            if(position*12<mWeeklyListInfo.size()){
                final WeeklyListInfo itemLeft1 = mWeeklyListInfo.get(position*12);
                initItemView(itemLeft1, photoViewLeft1, photoViewLeft1Tip, readStateLeft1, readStateTextLeft1, imgDelete01, position*12, photoViewLeft1bg);
            }
            if(position*12+1<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle01 = mWeeklyListInfo.get(position*12+1);
                initItemView(itemMiddle01, photoViewMiddle01, photoViewMiddle01Tip, readStateMiddle01, readStateTextMiddle01, imgDelete02, position*12+1, photoViewMiddle01bg);
            }else{
                // INVISIBLE keeps the slot's space in the layout, unlike GONE. For example, 14
                // items put indices 12 and 13 on page 1 and hide its other ten slots.
                layoutMiddle01.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+2<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle02 = mWeeklyListInfo.get(position*12+2);
                initItemView(itemMiddle02, photoViewMiddle02, photoViewMiddle02Tip, readStateMiddle02, readStateTextMiddle02, imgDelete03, position*12+2, photoViewMiddle02bg);
            }else{
                layoutMiddle02.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+3<mWeeklyListInfo.size()){
                final WeeklyListInfo itemRight1 = mWeeklyListInfo.get(position*12+3);
                initItemView(itemRight1, photoViewRight1, photoViewRight1Tip, readStateRight1, readStateTextRight1, imgDelete04, position*12+3, photoViewRight1bg);
            }else{
                layoutRight1.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+4<mWeeklyListInfo.size()){
                final WeeklyListInfo itemLeft2 = mWeeklyListInfo.get(position*12+4);
                initItemView(itemLeft2, photoViewLeft2, photoViewLeft2Tip, readStateLeft2, readStateTextLeft2, imgDelete05, position*12+4, photoViewLeft2bg);
            }else{
                layoutLeft2.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+5<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle11 = mWeeklyListInfo.get(position*12+5);
                initItemView(itemMiddle11, photoViewMiddle11, photoViewMiddle11Tip, readStateMiddle11, readStateTextMiddle11, imgDelete06, position*12+5, photoViewMiddle11bg);
            }else{
                layoutMiddle11.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+6<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle12 = mWeeklyListInfo.get(position*12+6);
                initItemView(itemMiddle12, photoViewMiddle12, photoViewMiddle12Tip, readStateMiddle12, readStateTextMiddle12, imgDelete07, position*12+6, photoViewMiddle12bg);
            }else{
                layoutMiddle12.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+7<mWeeklyListInfo.size()){
                final WeeklyListInfo itemRight2 = mWeeklyListInfo.get(position*12+7);
                initItemView(itemRight2, photoViewRight2, photoViewRight2Tip, readStateRight2, readStateTextRight2, imgDelete08, position*12+7, photoViewRight2bg);
            }else{
                layoutRight2.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+8<mWeeklyListInfo.size()){
                final WeeklyListInfo itemLeft3 = mWeeklyListInfo.get(position*12+8);
                initItemView(itemLeft3, photoViewLeft3, photoViewLeft3Tip, readStateLeft3, readStateTextLeft3, imgDelete09, position*12+8, photoViewLeft3bg);
            }else{
                layoutLeft3.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+9<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle21 = mWeeklyListInfo.get(position*12+9);
                initItemView(itemMiddle21, photoViewMiddle21, photoViewMiddle21Tip, readStateMiddle21, readStateTextMiddle21, imgDelete10, position*12+9, photoViewMiddle21bg);
            }else{
                layoutMiddle21.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+10<mWeeklyListInfo.size()){
                final WeeklyListInfo itemMiddle22 = mWeeklyListInfo.get(position*12+10);
                initItemView(itemMiddle22, photoViewMiddle22, photoViewMiddle22Tip, readStateMiddle22, readStateTextMiddle22, imgDelete11, position*12+10, photoViewMiddle22bg);
            }else{
                layoutMiddle22.setVisibility(View.INVISIBLE);
            }
            
            if(position*12+11<mWeeklyListInfo.size()){
                final WeeklyListInfo itemRight3 = mWeeklyListInfo.get(position*12+11);
                initItemView(itemRight3, photoViewRight3, photoViewRight3Tip, readStateRight3, readStateTextRight3, imgDelete12, position*12+11, photoViewRight3bg);
            }else{
                layoutRight3.setVisibility(View.INVISIBLE);
            }
            
            // The page is inflated without a parent and added here at full size. The returned view
            // is the key that isViewFromObject compares against.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        /**
         * Same as the fragment's method, except that grade is sent as a String by appending an
         * empty string.
         */
        protected void gotoPadPhotoViewPagerActivity(WeeklyListInfo item) {
            String weeklyId = item.id;
            Intent intent = new Intent();
            intent.putExtra("weeklyId", weeklyId);
            intent.putExtra("gradeId", item.grade + "");
            intent.putExtra("subjectId", item.subject);
            intent.putExtra("versionId", item.version);
            String period = item.period;
            intent.putExtra("period", period);
            intent.setClass(mContext, PadPhotoViewPagerActivity.class);
            mContext.startActivity(intent);        
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages. This is
         * how deletes and broadcasts show new data with fresh indices.
         */
        @Override
        public int getItemPosition(Object object) {
           return POSITION_NONE;
        }
        
        /**
         * Remembers the page the pager reports as current; getPrimaryItem returns it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container,int position, Object object){
            mCurrentView = (View)object;
        }
        
        public View getPrimaryItem(){
            return mCurrentView;
        }
    }

    /**
     * Only onFling reacts to gestures; the other gesture callbacks do nothing and return false
     * where a value is needed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    /**
     * Handles swipes past either end of the pager. A drag of more than 120 px to the left (from x
     * 500 to x 300 is a difference of 200) on the last page, or when there is only one page, shows
     * a "no more" toast. A drag of more than 120 px to the right on page 0 goes back and finishes
     * the activity. If either event is missing, only a leftward fling (negative velocity) is
     * checked.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if(e1!=null&&e2!=null){
            if((e1.getX()-e2.getX())>120){
                if(currentPage==lastPage||lastPage==0){
                    // A toast that is already showing is left alone, so repeated flings do not
                    // stack messages.
                    if(Constans.toastStart!=null && Constans.toastStart.getView().isShown()){
                        
                    }else{
                        Constans.initToast(mContext, "没有更多了");
                    }
                    return true;
                }
            }else if((e1.getX()-e2.getX())<-120){
                if(currentPage==0){
                    mContext.onBackPressed();
                    mContext.finish();
                    return true;
                }
            }
        }else{
            if(velocityX<0){
                if(currentPage==lastPage||lastPage==0){
                    if(Constans.toastStart!=null && Constans.toastStart.getView().isShown()){
                        
                    }else{
                        Constans.initToast(mContext, "没有更多了");
                    }
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Installed on the pager by onPageScrolled. It forwards each touch to the detector and returns
     * the detector's result, so the pager keeps handling touches unless the detector reports the
     * event as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
    

    @Override
    public void onPageScrollStateChanged(int state) {
        currentPageScrollStatus = state;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Learns the last page index from the adapter; with a single page, lastPage keeps its old
        // value, which starts at 0.
        if(mPadClearPagerAdapter.getCount()>1){
            lastPage = mPadClearPagerAdapter.getCount() -1 ;
        }
        // The gesture detector is attached to the ViewPager only while it sits on the first or
        // last page, fully settled (offset 0), with the user dragging. This is how an
        // edge fling is caught, because the pager cannot scroll past its ends. The listener is
        // never detached in this class.
        if ( ( currentPage == 0 || currentPage == lastPage ) && positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING ) {  
            //滑动的时候设置ViewPager的触摸监听  
            mViewPager.setOnTouchListener(this); 
        }
    }

    /**
     * Stores the page index and reports it 1-based together with the page count; for example,
     * index 1 of 3 pages is sent as 2 and 3.
     */
    @Override
    public void onPageSelected(int index) {
        currentPage = index;
        PadClearCacheActivity.refreshBottomViewData(true,currentPage+1,mPadClearPagerAdapter.getCount());
    }
}
