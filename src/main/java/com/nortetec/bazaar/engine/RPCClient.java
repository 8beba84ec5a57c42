/*
 * Queues HTTP requests identified by message codes and runs them one at a time on a single
 * background thread, passing each outcome to a listener. init must run first: it builds the shared
 * HttpClient, the queue and the worker thread. The getData, postData and postImageData methods
 * build a Request, append it to the queue and return its id. The worker's schedule loop takes the
 * head of the queue as the current request, executes it, parses the body with Gson and calls
 * onResponse. Cancelling, or a network, server or system failure, shuts the connection pool down
 * and drops the client, and the next request rebuilds it lazily. The queue is guarded by its own
 * monitor, the current request by mCurRequestLock and the client by mHttpClientLock.
 */
package com.nortetec.bazaar.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.utils.GsonUtils;
import com.nortetec.bazaar.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RPCClient {
    /**
     * Shared client. After a cancel or certain failures it is set to null, and schedule rebuilds
     * it before the next request.
     */
    private HttpClient mHttpClient = null;
    private HttpParams mHttpParameters = null;

    /**
     * This is created in init, so init must run before any enqueue, cancel or lookup. Its monitor
     * also carries the wait/notify handshake between callers and the worker.
     */
    private Queue<Request> mRequestQueue;
    private ScheduleThread mWorkThread;
    private Context mContext;

    private Gson mGson = null;

    /**
     * The request the worker is executing, or null between requests.
     */
    private Request mCurrentRequest = null;
    private final Object mCurRequestLock = new Object();
    private final Object mHttpClientLock = new Object();
    /**
     * Next id to hand out. Ids start at 0.
     */
    private int mRequestID = 0;
    private String mDeviceId;
    private String mSerial;
    private String mModel;
    private String mAppVersion;

    private OnResponseListener mOnResponseListener = null;

    /**
     * Reads device id, serial, model and app version name, and stores "-" in place of any that are
     * empty.
     */
    RPCClient(Context context) {
        mGson = GsonUtils.createGson();
        mContext = context;

        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = "-";
        }
        mSerial = android.os.Build.SERIAL;
        if (TextUtils.isEmpty(mSerial)) {
            mSerial = "-";
        }
        mModel = Build.MODEL;
        if (TextUtils.isEmpty(mModel)) {
            mModel = "-";
        }
        mAppVersion = CommonUtils.getVersionName(mContext);
        if (TextUtils.isEmpty(mAppVersion)) {
            mAppVersion = "-";
        }
    }

    /**
     * The queue must exist before the thread starts, because the first call to schedule
     * synchronizes on it.
     */
    void init() {
        initHttpClient();
        mRequestQueue = new LinkedList<Request>();
        initWorkThread();
    }

    /**
     * Order matters. Pending work is cancelled first. Then the stop flag is set, so the loop exits
     * once the current schedule call returns. The thread is joined, and only then are the
     * connections shut down.
     */
    void uninit() {
        cancel();

        // Raises the worker from its initial priority of 2 to 5 so it finishes sooner.
        mWorkThread.setPriority(mWorkThread.getPriority() + 3);
        mWorkThread.stopRequest();
        // Wakes the worker if it waits on the empty queue, so join returns.
        mWorkThread.interrupt();
        Thread.yield();
        try {
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectShutDown();
        if (mWorkThread != null) {
            mWorkThread = null;
        }

        System.gc();
    }

    /**
     * Connect timeout is 20 s, socket read timeout is 30 s, and the socket buffer is 8 KB.
     */
    private HttpParams getHttpParams() {
        final int TIMEOUT_CONNECTION = 20000;
        final int TIMEOUT_SOCKET = 30000;
        final int SOCKET_BUFFER_SIZE = 8192;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(httpParameters, SOCKET_BUFFER_SIZE);
        return httpParameters;
    }

    /**
     * Registers http on port 80 and https on port 443 with a thread-safe connection manager. The
     * default "Connection: Close" header asks the server to close the connection after each
     * response.
     */
    private HttpClient getHttpClient(HttpParams parameters) {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conman = new ThreadSafeClientConnManager(parameters, supportedSchemes);

        HttpClient httpClient = new DefaultHttpClient(conman, parameters);
        ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
        headers.add(new BasicHeader("Connection", "Close"));
        httpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
        return httpClient;
    }

    private void initHttpClient() {
        mHttpParameters = getHttpParams();
        mHttpClient = getHttpClient(mHttpParameters);
    }

    private void initWorkThread() {
        mWorkThread = new ScheduleThread(this);
        mWorkThread.setName("RPC thread");
        mWorkThread.setPriority(2);
        mWorkThread.start();
    }

    private void connectShutDown() {
        synchronized (mHttpClientLock) {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Returns the current value and then advances it. On reaching Integer.MAX_VALUE the counter
     * resets to 0, so ids run 0 to MAX_VALUE-1 and then repeat.
     */
    private int generateRequestID() {
        int requestID = mRequestID;
        mRequestID++;
        if (mRequestID >= Integer.MAX_VALUE)
            mRequestID = 0;
        return requestID;
    }

    /**
     * notifyAll wakes the worker if it is blocked in schedule waiting for an empty queue to fill.
     */
    private void addRequestQueue(Request r) {
        synchronized (mRequestQueue) {
            mRequestQueue.add(r);
            mRequestQueue.notifyAll();
        }
    }

    /**
     * Checks pending requests first, then the one being executed.
     */
    public boolean isRequestInQueue(int messageCode) {
        synchronized (mRequestQueue) {
            for (Request request : mRequestQueue) {
                if (request.messageCode == messageCode) {
                    return true;
                }
            }
        }

        if (mCurrentRequest != null && mCurrentRequest.messageCode == messageCode) {
            return true;
        }
        return false;
    }

    void setOnResponseListener(OnResponseListener l) {
        mOnResponseListener = l;
    }

    /**
     * Drops all pending requests. For one already running, shutting the connection manager down
     * aborts its I/O. The canceled flag then makes schedule report CANCEL instead of the resulting
     * error.
     */
    void cancel() {
        synchronized (mRequestQueue) {
            mRequestQueue.clear();
        }
        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * Removes only the first pending match and returns at once. The running request is checked
     * only when no pending request has this id.
     */
    void cancel(int id) {
        synchronized (mRequestQueue) {
            for (Iterator<Request> it = mRequestQueue.iterator(); it.hasNext();) {
                Request r = it.next();
                if ((r != null) && (r.id == id)) {
                    it.remove();
                    return;
                }
            }
        }


        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null && mCurrentRequest.id == id) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * When the caller supplied a bundle, that same bundle gets the "id" entry. Otherwise a new
     * bundle carries it. The listener can therefore match a result to the id returned when the
     * request was queued.
     */
    private void onResponse(int retCode, Request r, Object response) {
        Bundle customData = r.customData;
        if (customData == null) {
            customData = new Bundle();
        }
        customData.putInt("id", r.id);

        if (mOnResponseListener != null) {
            mOnResponseListener.onResponse(retCode, r.messageCode, customData, response);
        }
    }

    /**
     * Runs one cycle: wait for work, take the head request, send it, map the outcome to an
     * ErrorCode, notify the listener, and reset shared state.
     */
    private void schedule() {
        // 1 means success, 0 means canceled by the user
        int retCode = ErrorCode.UNKNOWN_ERROR;
        Object response = null;
        try {
            synchronized (mRequestQueue) {
                // The loop re-checks emptiness after each wakeup. An interrupt from uninit throws
                // InterruptedException here, before any request has been taken.
                while (mRequestQueue.isEmpty()) {
                    mRequestQueue.wait();
                }

                // Locks are taken queue first, then current request, so cancel can never see a
                // request that has left the queue but is not yet marked current.
                synchronized (mCurRequestLock) {
                    mCurrentRequest = null;
                    mCurrentRequest = mRequestQueue.poll();
                    if (mCurrentRequest == null) {
                        return;
                    }
                }
            }

            HttpClient client = null;
            // Rebuilds the client if a previous cancel or failure discarded it.
            synchronized (mHttpClientLock) {
                if (mHttpClient == null) {
                    initHttpClient();
                }
                client = mHttpClient;
            }

            HttpUriRequest request = null;
            if (mCurrentRequest.isGet) {
                request = new HttpGet(mCurrentRequest.url);
            } else {
                request = new HttpPost(mCurrentRequest.url);
                // Only a JSONObject body is attached with JSON headers. Any other body type is
                // posted without an entity.
                if (mCurrentRequest.requestBody instanceof JSONObject) {
                    StringEntity entity = new StringEntity(((JSONObject) mCurrentRequest.requestBody).toString(), "UTF-8");
                    ((HttpPost) request).addHeader("Accept", "application/json");
                    ((HttpPost) request).addHeader("Content-Type", "application/json");
                    ((HttpPost) request).addHeader("charset", "UTF-8");
                    ((HttpPost) request).setEntity(entity);
                }
            }

            request.addHeader("MagazineId", String.valueOf(39));

            // These requests identify the app by its package name instead of the app key
            if (mCurrentRequest.messageCode == 0 ||
                    mCurrentRequest.messageCode == 19 ||
                    mCurrentRequest.messageCode == 17 ||
                    mCurrentRequest.messageCode == 18) {
                // The app's own package name is sent for message codes 0, 17, 18 and 19. All other
                // codes send the app key and device type headers instead.
                request.addHeader("packagename", mContext.getPackageName());
            } else {
                request.addHeader("appkey", "YOUR_APP_KEY");
                request.addHeader("DeviceType", String.valueOf(2));
            }
            request.addHeader("ischeck", "false");

            String token = Configs.getToken(mContext);
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("token", token);
            }

            // BasicResponseHandler returns the body as a string. It throws HttpResponseException
            // for status codes of 300 and above, which the catch below maps to SERVER_EXCEPTION.
            final ResponseHandler<String> handler = new BasicResponseHandler();
            final String result = client.execute(request, handler);

            if (result != null) {
                // resClass comes from RequestType.REQUEST_TYPE_MAPS. Codes without an entry get
                // the raw response string.
                if (mCurrentRequest.resClass != null) {
                    response = mGson.fromJson(result, mCurrentRequest.resClass);
                } else {
                    response = result;
                }
                retCode = ErrorCode.SUCCESS;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            retCode = ErrorCode.NETWORK_TIMEOUT;
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            retCode = ErrorCode.SERVER_EXCEPTION;
        } catch (HttpResponseException e) {
            e.printStackTrace();
            retCode = ErrorCode.SERVER_EXCEPTION;
        } catch (IOException e) {
            e.printStackTrace();
            retCode = ErrorCode.NETWORK_ERROR;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            retCode = ErrorCode.SYSTEM_ERROR;
        } catch (InterruptedException e) {
            e.printStackTrace();
            retCode = ErrorCode.SYSTEM_ERROR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            retCode = ErrorCode.INVALID_PARAMETER;
        } catch (Exception e) {
            e.printStackTrace();
            retCode = ErrorCode.UNKNOWN_ERROR;
        } finally {
            // Interrupted while waiting on the empty queue: no request was taken.
            if (mCurrentRequest == null) {
                return;
            }
            // A cancel overrides whatever code was set. For example, the shutdown in cancel makes
            // execute throw an IOException (NETWORK_ERROR), but the listener receives CANCEL.
            synchronized (mHttpClientLock) {
                if (mCurrentRequest.canceled) {
                    mHttpClient = null;

                    retCode = ErrorCode.CANCEL;
                }
            }

            // The listener runs on the worker thread, outside every lock here, so a slow listener
            // delays the next request.
            onResponse(retCode, mCurrentRequest, response);

            synchronized (mCurRequestLock) {
                synchronized (mHttpClientLock) {
                    // After a cancel, NETWORK_ERROR, NETWORK_TIMEOUT, SERVER_EXCEPTION or
                    // SYSTEM_ERROR, the pool is closed and the client dropped so the next request
                    // starts fresh. INVALID_PARAMETER and UNKNOWN_ERROR keep the client.
                    if (mCurrentRequest.canceled ||
                            retCode == ErrorCode.NETWORK_ERROR ||
                            retCode == ErrorCode.NETWORK_TIMEOUT ||
                            retCode == ErrorCode.SERVER_EXCEPTION ||
                            retCode == ErrorCode.SYSTEM_ERROR) {
                        connectShutDown();
                        mHttpClient = null;
                    }
                }

                mCurrentRequest = null;
            }
        }
    }

    /**
     * The URL is the host, then the path mapped from the message code, then each parameter
     * preceded by File.separator. For example, params "12" and "a" give host + path + "/12/a"
     * where the separator is "/". The returned id works with cancel(int) and appears as "id" in
     * the listener's bundle.
     */
    public int getData(int messageCode, String... params) {

        int requestID = generateRequestID();

        StringBuilder urlParamSbs = new StringBuilder();
        for (String param : params) {
            urlParamSbs = new StringBuilder(urlParamSbs).append(File.separator).append(param);
        }

        Request r = new Request(requestID);

        r.messageCode = messageCode;
        r.resClass = RequestType.REQUEST_TYPE_MAPS.get(messageCode);
        r.isGet = true;
        r.url = new StringBuilder(Common.getHost(mContext))
                .append(RequestUrl.REQUEST_URL_MAPS.get(messageCode)).append(urlParamSbs).toString();

        addRequestQueue(r);
        return requestID;
    }

    /**
     * Same as the overload above, except the bundle is handed back to the listener with the
     * response.
     */
    public int getData(int messageCode, Bundle bundle, String... params) {

        int requestID = generateRequestID();

        StringBuilder urlParamSbs = new StringBuilder();
        for (String param : params) {
            urlParamSbs = new StringBuilder(urlParamSbs).append(File.separator).append(param);
        }

        Request r = new Request(requestID);

        r.messageCode = messageCode;
        r.resClass = RequestType.REQUEST_TYPE_MAPS.get(messageCode);
        r.isGet = true;
        r.customData = bundle;
        r.url = new StringBuilder(Common.getHost(mContext))
                .append(RequestUrl.REQUEST_URL_MAPS.get(messageCode)).append(urlParamSbs).toString();

        addRequestQueue(r);
        return requestID;
    }

    /**
     * Posts the JSON body to the host path mapped from the message code. No URL parameters are
     * appended.
     */
    public int postData(int messageCode, JSONObject request) {
        int requestID = generateRequestID();

        Request r = new Request(requestID);
        r.messageCode = messageCode;
        r.resClass = RequestType.REQUEST_TYPE_MAPS.get(messageCode);
        r.isGet = false;
        r.requestBody = request;
        r.url = new StringBuilder(Common.getHost(mContext))
                .append(RequestUrl.REQUEST_URL_MAPS.get(messageCode)).toString();

        addRequestQueue(r);
        return requestID;
    }

    /**
     * Same as postData, except the base URL is the image server rather than the main host.
     */
    public int postImageData(int messageCode, JSONObject request) {
        int requestID = generateRequestID();

        Request r = new Request(requestID);
        r.messageCode = messageCode;
        r.resClass = RequestType.REQUEST_TYPE_MAPS.get(messageCode);
        r.isGet = false;
        r.requestBody = request;
        r.url = new StringBuilder(Common.getImageServer(mContext))
                .append(RequestUrl.REQUEST_URL_MAPS.get(messageCode)).toString();

        addRequestQueue(r);
        return requestID;
    }

    /**
     * Calls schedule repeatedly until stopRequest is seen. The flag is volatile, so a stop set by
     * another thread is read on the next loop check.
     */
    private static final class ScheduleThread extends Thread {
        private volatile boolean mStopRequested;
        RPCClient mRPCClient;

        public ScheduleThread(RPCClient rpcClient) {
            mRPCClient = rpcClient;
            mStopRequested = false;
        }

        @Override
        public void run() {
            while (!mStopRequested) {
                mRPCClient.schedule();
            }
        }

        public void stopRequest() {
            mStopRequested = true;
        }
    }

    /**
     * Called on the worker thread with the ErrorCode result, the request's message code, the
     * bundle holding "id", and the parsed object, raw string or null.
     */
    interface OnResponseListener {
        public abstract void onResponse(int retCode, int messageCode, Bundle data, Object object);
    }

    /**
     * A queued request. canceled is set by cancel under mCurRequestLock and read by the worker
     * after execute returns or throws.
     */
    private static class Request {
        int messageCode;
        Type resClass;
        int id;
        boolean isGet = false;
        String url;
        Object requestBody = null;
        boolean canceled = false;
        Bundle customData = null;

        Request(int id) {
            this.id = id;
        }
    }
}
