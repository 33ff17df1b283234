/*
 * Runs HTTP POST requests through HttpManager, either on a shared fixed pool of five threads with
 * the reply handed to an IHttpRequestListener, or on the calling thread through requestSync.
 * getInstance lazily builds the single instance, whose constructor creates the pool. Each
 * asynchronous method also recreates the pool if the static field is null before submitting work.
 * Callbacks run on a pool thread, not on the caller's thread, and receive null whenever
 * HttpManager returns null.
 */
package com.lanmera.https.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  异步请求线程池
 */
public class AsyncNetRunner {

	
    /**
     * With a fixed pool, a sixth concurrent request waits in the executor's queue until one of the
     * five threads finishes.
     */
    private static final int MAX_REQUEST_COUNT = 5;//获取线程池中线程最大个数
    private static AsyncNetRunner mSingleton;
    /**
     * Static and shared by every caller; the null checks in the request methods test this field,
     * not the singleton.
     */
    private static ExecutorService mThreadPool = null;

    private AsyncNetRunner() {
        mThreadPool = Executors.newFixedThreadPool(MAX_REQUEST_COUNT);
    }

    /**
     * synchronized stops two threads racing on first use from building two instances, and so two
     * pools.
     */
    public static synchronized AsyncNetRunner getInstance() {
        if (mSingleton == null) {
            mSingleton = new AsyncNetRunner();
        }

        return mSingleton;
    }
    
    /**
     * Goes through openUrlByDataReport, which keeps the URL from its first call, so later calls
     * post to that first address whatever path is passed.
     */
    public void requstByDataReport(final String path, final byte[] params, final IHttpRequestListener listener) {
    	 // 线程池尚未创建时重新创建
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(MAX_REQUEST_COUNT);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                byte[] response = HttpManager.openUrlByDataReport(path, params);
                // listener must be non-null, and it is called even when response is null.
                listener.onComplete(response);
            }
        });    	
    }
    

    /**
     * Blocks the caller for the whole round trip, bounded by HttpManager's 20-second connect and
     * read timeouts.
     */
    public byte[] requestSync(final String path, final byte[] params) {
        return HttpManager.openUrl(path, params);
    }

    /**
     * 异步请求
     */
    public void request(final String path, final byte[] params, final IHttpRequestListener listener) {

        // 线程池尚未创建时重新创建
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(MAX_REQUEST_COUNT);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                byte[] response = HttpManager.openUrl(path, params);
                listener.onComplete(response);
            }
        });
    }
    
    /**
     * 异步请求，使用指定的key
     */
    public void request(final String path, final byte[] params, final IHttpRequestListener listener, final String key) {

        // 线程池尚未创建时重新创建
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(MAX_REQUEST_COUNT);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // key replaces Config.CP_APP_KEY both for encrypting the request and for
                // decrypting the reply.
                byte[] response = HttpManager.openUrl(path, params, key);
                listener.onComplete(response);
            }
        });
    }
    
    
    /**
     * 异步请求
     * @param delay	 请求前的延迟(毫秒)
     */
    public void request(final String path, final byte[] params, final IHttpRequestListener listener, final int delay) {

        // 线程池尚未创建时重新创建
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(MAX_REQUEST_COUNT);
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
            	try {		
            		// The sleep holds one of the five pool threads for delay milliseconds; if
            		// interrupted, the request is sent at once.
            		Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                byte[] response = HttpManager.openUrl(path, params);
                listener.onComplete(response);
            }
        });
    }

}
