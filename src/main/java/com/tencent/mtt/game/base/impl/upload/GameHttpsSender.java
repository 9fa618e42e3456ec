/*
 * Sends a GameHttpsRequest's post data as an UploadTask and reports the task's outcome back
 * through the request's callback. send checks the request and passes the bytes to submitAsync.
 * submitAsync builds and configures the task on a TaskRunner thread and adds it to the TaskQueue.
 * The single static ResultObserver then receives the task's events and finds the request through
 * the task's tag. On completion it copies timings and traces onto the request, builds a
 * GameHttpsResponse from the cached body and calls onRequestSuccess; on failure it copies the
 * error details and calls onRequestRetry or onRequestFailed.
 */
package com.tencent.mtt.game.base.impl.upload;

import com.tencent.mtt.base.queue.TaskQueue;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.game.base.net.GameHttpsRequest;
import com.tencent.mtt.game.base.net.GameHttpsResponse;
import com.tencent.mtt.game.base.net.HttpCallback;
import com.tencent.mtt.game.base.task.TaskRunner;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class GameHttpsSender {
	/**
	 * Connect timeout in milliseconds handed to every task, 20 * 1000 = 20000; the task's read
	 * timeout stays at the task's own value.
	 */
	private static int sendTimeout = 20 * 1000;
	/**
	 * One instance serves every task; it holds no per-request state and reaches the request only
	 * through the task's tag.
	 */
	static ResultObserver observer = new ResultObserver();

	static class ResultObserver implements TaskObserver {
		@Override
		public void onTaskStarted(Task task) {
		}

		@Override
		public void onTaskProgress(Task task) {
		}

		@Override
		public void onTaskExtEvent(Task task) {
			// no ext event in this task
		}

		@Override
		public void onTaskCompleted(Task task) {
			// The casts assume the observed task is an UploadTask tagged with a GameHttpsRequest,
			// as submitAsync sets up; with a null tag the handler does nothing.
			UploadTask sendTask = (UploadTask) task;
			GameHttpsRequest request = (GameHttpsRequest) sendTask.getTag();
			if (request != null) {
				String taskUrl = sendTask.getTaskUrl();
				if (taskUrl.startsWith("http"))
					taskUrl = taskUrl.substring(taskUrl.indexOf("://") + 3);
				request.setTaskUrl(taskUrl);
				request.setTaskTraces(sendTask.getTraceList());
				request.setResultFlag((byte)1);  //success
				request.addTrace("srs");


				request.setNetTimeList(sendTask.mNetTimeList);
				// The task has by now replaced mThreadWaitTime, the enqueue timestamp, with the
				// elapsed queue wait; queued at 1000 and run at 1250 gives 250.
				request.setThreadWaitTime(Long.valueOf(sendTask.mThreadWaitTime));

				GameHttpsResponse response = buildResponse(sendTask, request);
				// A null response means the task kept no body, for example a 200 reply with no
				// input stream. The request gets -3001 and goes through onTaskFailed, where a
				// non-zero task error code from an earlier attempt replaces it.
				if (response == null) {
					request.addTrace("sde");
					request.setErrorCode(-3001);
					onTaskFailed(task);
					return;
				}
				// Uses the same cached array that buildResponse checked, so the data is non-null
				// here.
				response.setData(sendTask.getCachedBody());
				response.setEncodeName(sendTask.getEncodeName());

                response.decodeData();
                HttpCallback callback = request.getCallback();
                // Without a callback the request keeps -3002 and nobody is notified, while the
                // success flag set above stays in place.
                if(callback == null) {
                	request.addTrace("scn");
                	request.setErrorCode(-3002);
                	return;
                }
                response.setCallbackTime(System.currentTimeMillis());
                callback.onRequestSuccess(request, response);
                request.addTrace("ssucc");
            }
		}


		@Override
		public void onTaskFailed(Task task) {
			UploadTask sendTask = (UploadTask) task;
			GameHttpsRequest request = (GameHttpsRequest) sendTask.getTag();
			if (request != null) {
				// A zero task code leaves any code already on the request in place, such as -3001
				// set by onTaskCompleted.
				if (sendTask.mErrorCode != 0)
					request.setErrorCode(sendTask.mErrorCode);
				request.setTaskTraces(sendTask.getTraceList());
				request.setStatusCode(sendTask.getStatusCode());
				request.setNetworkStatus(sendTask.getNetworkStatus());
				request.setFailedReason(sendTask.failedReason());

				request.setNetTimeList(sendTask.mNetTimeList);
				request.setThreadWaitTime(Long.valueOf(sendTask.mThreadWaitTime));
				HttpCallback callback = request.getCallback();
				if(callback == null) {
					request.addTrace("scn");
					return;
				} else {
					request.addTrace("sfail");
					request.setResultFlag((byte)0);  //failure
					// An SSL handshake failure asks the caller to retry; any other failure is
					// reported as final.
					if (task.getFailReason() instanceof SSLHandshakeException)
						callback.onRequestRetry(request);
					else
						callback.onRequestFailed(request);
				}
			}
		}

		@Override
		public void onTaskCreated(Task task) {
			// no need implement
		}
	}

	/**
	 * Sets only the receive and build times plus the flow, APN and flow-stat values from the task.
	 * The caller adds the body and encoding afterwards. Returns null when the task cached no body.
	 */
	public static GameHttpsResponse buildResponse(UploadTask sendTask, GameHttpsRequest request) {
		if (sendTask.getCachedBody() == null) {
			return null;
		}

		long recvDataTime = System.currentTimeMillis();

		GameHttpsResponse resp = new GameHttpsResponse(new JSONObject());
		resp.setRecvTime(recvDataTime);
		resp.setFlow(sendTask.getFlow());
		resp.setApn(sendTask.getApn());
		resp.setNeedStatFlow(sendTask.getNeedStatFlow());

		resp.setBuildTime(System.currentTimeMillis());
		return resp;
	}

	private static void submitAsync(final byte[] body, final GameHttpsRequest request, int requestType) {

		// The task is built off the caller's thread, so send returns before the task exists or is
		// queued.
		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UploadTask sendTask = new UploadTask(body);
				sendTask.addObserver(observer);
				sendTask.setTaskType(request.getTaskType());
				sendTask.setTag(request);
				sendTask.setRetryEnabled(true);
				sendTask.setConnectTimeout(sendTimeout);

				sendTask.setUrl(request.getUrl());
				sendTask.setTrustCertificates(request.needTrustCertificates());
				if (request.isConnectionClose()) {
					sendTask.setConnectionClose();
				}
				sendTask.setNeedStatFlow(request.isNeedStatFlow());
				sendTask.setIsBackgroudTask(request.isBackgroundTask());
				sendTask.setEncodeName(request.getEncodeName());
				sendTask.setRequestName(request.getRequestName());
				sendTask.setIsBackgroudTask(request.isBackgroundRequest());

				// submit task
				StatManager.getInstance().countEvent("WUP_TASK_SEND");
				request.addTrace("art");
				// Stamped just before enqueueing; UploadTask.doRun subtracts it from its own start
				// time to get the queue wait.
				sendTask.mThreadWaitTime = System.currentTimeMillis();
				TaskQueue.getInstance().addTask(sendTask);
			}
		});
	}

	/**
	 * Returns true once the data is handed off. It returns false for a null request, and for
	 * missing post data after also setting -1002. Network results arrive later, and only through
	 * the request's callback.
	 */
	public static boolean send(GameHttpsRequest request) {
		if (request == null) {
			return false;
		}

		request.setStartTime(System.currentTimeMillis());
		request.addTrace("gsr");

		byte[] sendData = null;
		if (request.getPostData() != null) {
			sendData = request.getPostData();
		}

		if (sendData == null) {
			request.addTrace("see");
			request.setErrorCode(-1002);
			return false;
		} else {
			request.addTrace("spo");
			submitAsync(sendData, request, 1);
		}
		return true;
	}

}
