/*
 * Performs an HTTP POST of a byte body with a bounded retry loop, keeping the reply bytes for
 * GameHttpsSender's observer. The constructor builds the MttHttpRequest with headers and body. The
 * sender's setters then supply the URL, timeouts, tag and certificate policy before the task is
 * queued. doRun, run by the queue, tries up to maxAttempts times. It records trace markers,
 * per-attempt durations, the HTTP status and an error code for the latest failure, then finishes
 * the task in the TaskQueue and fires observer events.
 */
package com.tencent.mtt.game.base.impl.upload;

import android.text.TextUtils;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.network.NetworkEnv;
import com.tencent.mtt.base.queue.TaskQueue;
import com.tencent.mtt.base.request.MttHttpRequest;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.game.base.impl.GameSystemImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

public class UploadTask extends Task {

	private String url;
	/**
	 * volatile so that a cancel from another thread is seen by doRun, which reads the flag before
	 * each attempt and before deciding to retry.
	 */
	private volatile boolean cancelled;

	private final String contentType = "application/multipart-formdata";
	private byte[] requestBody;
	private byte[] responseBody;
	private byte[] cachedBody;
	private Object tag;

	/**
	 * Milliseconds; serves as the initial connect timeout and as the fixed read timeout.
	 */
	private final int defaultTimeout = 2000;
	private final int readTimeout = defaultTimeout;

	private final int defaultMaxAttempts = 2;
	private int maxAttempts;
	private boolean retryEnabled;
	private int connectTimeout;
	public ArrayList<String> traceList = new ArrayList<String>();
	/**
	 * Stays -9999 until a response arrives, so a failure before any reply reports -9999 instead of
	 * an HTTP status.
	 */
	private int statusCode = -9999;

	public UploadTask(byte[] requestBody) {
		this.maxAttempts = defaultMaxAttempts;
		this.connectTimeout = defaultTimeout;
		configureRequest(requestBody);

	}

	private void configureRequest(byte[] body) {
		this.requestBody = body;

		mMttRequest = new MttHttpRequest();
		mMttRequest.setIsDisableSSLV3(true);
		mMttRequest.setHttpsVerStrategy(1);

		mMttRequest.addHeader("Content-Type", contentType);
		String guid = GameSystemImpl.getInstance().getQimei();
		String qua = GameSystemImpl.getInstance().getQUA();
		mMttRequest.addHeader("Q-UA", qua);
		mMttRequest.addHeader("Q-UA2", qua);
		mMttRequest.replaceHeader("User-Agent", "MQQBrowser");
		mMttRequest.replaceHeader("Accept", "*/*");
		mMttRequest.addHeader("Q-GUID", guid);

		// POST
		mMttRequest.setMethod((byte) 1);
		mMttRequest.setPostData(this.requestBody);
	}

	public Object getTag() {
		return tag;
	}

	public void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setUrl(String url) {
		// A null or empty URL is ignored, leaving any earlier URL in place.
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
			mMttRequest.setUrl(this.url);
		}
	}

	public void setRetryEnabled(boolean enabled) {
		this.retryEnabled = enabled;
	}

	public ArrayList<String> getTraceList() {
		return traceList;
	}

	public void setTrustCertificates(boolean trust) {
		if (trust) {
			// true maps to trust type 1 and false to type 2.
			mMttRequest.setTrustCertificatesType(1);
		} else {
			mMttRequest.setTrustCertificatesType(2);
		}
	}

	public byte[] getCachedBody() {
		// Takes the responseBody reference on first use. While responseBody is null nothing is
		// cached, and a later call looks again.
		if (cachedBody != null) {
			return cachedBody;
		} else {
			cachedBody = responseBody;
			return cachedBody;
		}
	}

	public void cancel() {
		setMttResponse(null);
		cancelled = true;
		// The flag is only read between attempts in doRun, so an attempt already in progress runs
		// to its end.
		mStatus = 6;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void doRun() {
		int attempt = 0;
		long start;
		// Turns the enqueue timestamp set by the sender into the milliseconds spent waiting in the
		// queue.
		mThreadWaitTime = System.currentTimeMillis() - mThreadWaitTime;
		mRunningState = 1;
		mStatus = 5;
		mMttRequest.setUrl(url);
		traceList.add("wts");
		NetworkEnv.prepare();
		while (attempt < maxAttempts && !cancelled) {
			start = System.currentTimeMillis();
			// Keeps only the current attempt's marker: on attempt 1 "wtrc_0" is removed, while on
			// attempt 0 the removal finds nothing.
			traceList.remove("wtrc_" + (attempt - 1));
			traceList.add("wtrc_" + attempt);

			// A new requester is used for each attempt, with the connect timeout (20000 from the
			// sender) and the 2000 ms read timeout.
			mRequester = RequesterFactory.getRequester(0);
			mRequester.setConnectTimeout(connectTimeout);
			mRequester.setReadTimeout(readTimeout);

			mRequester.setCookieEnable(false);
			try {
				traceList.add("wtsn");
				MttResponse response = mRequester.execute(mMttRequest);
				traceList.add("wten");
				mNetworkStatus = mMttRequest.mNetworkStatus;
				setMttResponse(response);
				final int code = response.getStatusCode();
				statusCode = code;
				traceList.add("wtsc_" + code);
				if (code == HttpURLConnection.HTTP_OK) {
					MttInputStream mttIS = response.getInputStream();
					InputStream is = null;
					if (mttIS != null)
						is = mttIS.getImpl();
					if (is != null) {
						// The buffer's position is used as the byte count, then reset to 0 so get
						// copies exactly that many bytes into responseBody.
						ByteBuffer bb = FileUtils.toByteArray(is);
						responseBody = new byte[bb.position()];
						bb.position(0);
						bb.get(responseBody);
						FileUtils.getInstance().releaseByteBuffer(bb);
						if (this.mMttResponse != null) {
							mMttResponse.setFlow(responseBody.length);
						}
					} else {
						traceList.add("wtei");
					}
					mWasteTime = (int) (System.currentTimeMillis() - start);
					traceList.add("wtno");
					mStatus = 3;
					mNetTimeList.add((System.currentTimeMillis() - start));
					// Success leaves the loop here, so the duration add after the try block is
					// skipped and this attempt is counted once.
					break;
				} else {
					// A non-200 status is handled like an exception: the error code is set and the
					// loop goes on to the retry decision.
					mErrorCode = -2001;
				}
			} catch (UnknownHostException e) {
				setFailedReason(e);
				traceList.add("wtme");
				mErrorCode = -2002;
			} catch (SocketException e) {
				setFailedReason(e);
				traceList.add("wtme");
				mErrorCode = -2003;
			} catch (SSLHandshakeException e) {
				setFailedReason(e);
				traceList.add("wtme");
				mErrorCode = -2007;
			} catch (SocketTimeoutException e) {
				setFailedReason(e);
				traceList.add("wtme");
				mErrorCode = -2004;
			} catch (java.lang.OutOfMemoryError e) {
				setFailedReason(e);
				traceList.add("wtme");
				mErrorCode = -2006;
			} catch (Throwable e) {
				setFailedReason(e);
				traceList.add("wtme");

				mErrorCode = -2005;
			}
			// Appends one duration per failed attempt, so mNetTimeList holds one entry for each
			// attempt made.
			mNetTimeList.add((System.currentTimeMillis() - start));
			// With retries on and maxAttempts 2, a failure at attempt 0 pauses 2 seconds and tries
			// again. After a second failure, attempt becomes 2, and after the same pause the loop
			// condition ends it. With retries off, the first failure ends the loop.
			if (!cancelled && retryEnabled) {
				attempt++;
				try {
					// An InterruptedException is caught and dropped, so an interrupt only shortens
					// the pause.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			} else {
				traceList.add("wtnd");
				break;
			}
		}

		if (cancelled) {
			mStatus = 6;
		}
		traceList.add("wtd");
		mRunningState = 2;
		TaskQueue.getInstance().finishTask(this);
		fireObserverEvent();
	}
}
