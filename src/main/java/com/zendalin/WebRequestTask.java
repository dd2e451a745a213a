/*
 * Runnable that sends one HTTP request on a shared pool of five threads and hands the response
 * body as a string to a listener. A failed request is tried up to three times, with a one-second
 * pause after each failure. Callers build the task, optionally set the request type and a URL
 * filter, then call execute. Parameters go into a form-encoded body for POST and into the URL's
 * query string otherwise, and gzip responses are unpacked before delivery.
 */
package com.zendalin;

import android.content.Context;
import android.net.Uri;
import android.os.Process;

import com.baidu.android.common.net.ProxyHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebRequestTask implements Runnable {
    private static final String TAG = WebRequestTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Shared by every task: at most five requests run at once, and later ones wait in the
     * executor's queue.
     */
    private static final ExecutorService THREAD_POOL;

    /**
     * Total attempts, not extra retries: the first request counts as one.
     */
    private static final int TRY_COUNT = 3;//重试3次

    /**
     * Slept after every failed attempt, the last one included, so three failures delay onFailed by
     * about three seconds.
     */
    private static final long SLEEP_TIME_WHILE_REQUEST_FAILED = 1000L;

    public interface OnWebRequestListener {
        /**
         * 请求成功
         *
         * @param content
         */
        public void onSuccess(String content);

        /**
         * 请求失败
         *
         * @param errorCode -2：URL为空，-3：请求失败
         */
        public void onFailed(int errorCode);
    }

    public static enum RequestType {
        GET, POST
    }

    ;

    /**
     * POST unless setRequestType changes it; any other value moves the parameters into the URL.
     */
    private RequestType mRequestType = RequestType.POST;

    static {
        THREAD_POOL = Executors.newFixedThreadPool(5);
    }

    private AtomicBoolean mIsCancel = new AtomicBoolean();
    private int mPriority = 0;
    private String mUrl;
    private List<NameValuePair> mParams;
    private OnWebRequestListener mOnWebRequestListener;
    private Context mContext;

    public interface URLFilter {
        public String filter(String url, List<NameValuePair> params);
    }

    private URLFilter mURLFilter;

    public WebRequestTask(Context context, String url, List<NameValuePair> params, OnWebRequestListener listener) {
        this(context, url, params, Process.THREAD_PRIORITY_DEFAULT, listener);
    }

    /**
     * Only the application context is kept, so the task holds no reference to an activity or other
     * short-lived context; a null context leaves the field null.
     */
    public WebRequestTask(Context context, String url, List<NameValuePair> params, int priority, OnWebRequestListener listener) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mPriority = priority;
        mUrl = url;
        mParams = params;
        mOnWebRequestListener = listener;
    }

    @Override
    public final void run() {
        // Pool threads are reused, so each run sets the thread's priority to this task's own
        // value.
        Process.setThreadPriority(mPriority);
        // Cancel is only checked here: a task already past this point finishes its attempts and
        // still calls the listener.
        if (!mIsCancel.get()) {
            if (mUrl != null) {
                if (mURLFilter != null) {
                    mUrl = mURLFilter.filter(mUrl, mParams);
                }
                for (int tryCount = 0; tryCount < TRY_COUNT; tryCount++) {
                    // A fresh client is created for each attempt and closed in the finally block,
                    // whether the attempt succeeds or throws.
                    ProxyHttpClient httpClient = null;
                    boolean delivered = false;
                    try {
                        httpClient = new ProxyHttpClient(mContext);
                        HttpPost req = null;
                        if (mParams == null) {
                            req = new HttpPost(mUrl);
                        } else {
                            if (mRequestType != RequestType.POST) {//GET：参数拼接在URL上
                                StringBuffer postGetParam = new StringBuffer();
                                for (int i = 0; i < mParams.size(); i++) {
                                    NameValuePair param = mParams.get(i);
                                    // Values are Uri-encoded but names are appended as they are;
                                    // for example, params a=x y and b=1 give ?a=x%20y&b=1.
                                    if (i == 0) {
                                        postGetParam.append('?').append(param.getName()).append('=').append(Uri.encode(param.getValue()));
                                    } else {
                                        postGetParam.append('&').append(param.getName()).append('=').append(Uri.encode(param.getValue()));
                                    }
                                }
                                req = new HttpPost(mUrl + postGetParam);
                            } else {//Use Post
                                req = new HttpPost(mUrl);
                                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(mParams, HTTP.UTF_8);
                                req.setEntity(postEntity);
                            }
                        }
                        HttpResponse response = httpClient.execute(req);
                        boolean useGzip = false;
                        // Gzip is detected only from the Content-Encoding header elements,
                        // compared without regard to case; without that header the body is read as
                        // plain text.
                        Header contentEncodingHeader = response.getEntity().getContentEncoding();
                        if (contentEncodingHeader != null) {
                            HeaderElement[] codecs = contentEncodingHeader.getElements();
                            for (HeaderElement codec : codecs) {
                                if (codec.getName().equalsIgnoreCase("gzip")) {
                                    useGzip = true;
                                    break;
                                }
                            }
                        }

                        String content;
                        if (useGzip) {
                            GZIPInputStream gis = null;
                            BufferedReader in = null;
                            try {
                                gis = new GZIPInputStream(response.getEntity().getContent());
                                in = new BufferedReader(new InputStreamReader(gis));
                                StringBuffer buffer = new StringBuffer();

                                String s = "";
                                // readLine strips line terminators, so the lines are joined with
                                // no separator between them; the reader decodes bytes with the
                                // platform default charset.
                                while ((s = in.readLine()) != null) {
                                    buffer.append(s);
                                }
                                content = buffer.toString();
                            } finally {
                                // The reader wraps the gzip stream and is closed first; the gzip
                                // stream is closed again afterward in case the reader was never
                                // built.
                                if (in != null) {
                                    in.close();
                                }
                                if (gis != null) {
                                    gis.close();
                                }
                            }
                        } else {
                            // Non-gzip bodies are read and decoded by EntityUtils, using the
                            // entity's declared charset where one is given.
                            content = EntityUtils.toString(response.getEntity());
                        }

                        // Returning here skips onFailed. The finally block still closes the
                        // client. An exception from the listener is no failed request: it is
                        // neither retried nor reported as one.
                        delivered = true;
                        if (mOnWebRequestListener != null) {
                            mOnWebRequestListener.onSuccess(content);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (delivered) {
                            return;
                        }
                        // Any exception in building, sending or reading counts as a failed
                        // attempt; after the pause the loop tries again, and an interrupt only
                        // cuts the pause short.
                        try {
                            Thread.sleep(SLEEP_TIME_WHILE_REQUEST_FAILED);
                        } catch (InterruptedException ee) {
                            ee.printStackTrace();
                        }
                    } finally {
                        if (httpClient != null) {
                            httpClient.close();
                        }
                    }
                }
                // All TRY_COUNT attempts failed.
                if (mOnWebRequestListener != null) {
                    mOnWebRequestListener.onFailed(IRequestErrorCode.ERROR_CODE_NET_FAILED);
                }
            } else {
                // No URL was given, and no request is made.
                if (mOnWebRequestListener != null) {
                    mOnWebRequestListener.onFailed(IRequestErrorCode.ERROR_CODE_NO_URL);
                }
            }
        }
    }

    /**
     * Queues the task on the shared pool; run executes later on a pool thread, and the listener is
     * called from that thread, not the caller's.
     */
    public void execute() {
        THREAD_POOL.execute(this);
    }

    public boolean isCancel() {
        return mIsCancel.get();
    }

    public void cancel() {
        mIsCancel.set(true);
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public void setRequestType(RequestType requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Must be set before the task runs, since run reads the filter once, before the first attempt.
     */
    public void setURLFilter(URLFilter filter) {
        mURLFilter = filter;
    }
}
