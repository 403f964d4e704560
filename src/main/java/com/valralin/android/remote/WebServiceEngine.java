/*
 * Runs data requests on one daemon worker thread in arrival order and hands their outcomes back to
 * the main looper. addRequest appends to requestQueue and wakes the worker. The worker loops on
 * takeRequest, then processRequest, which opens the sessions the request needs through
 * openSessions, runs executeRequest, and posts either the result or the exception. requestQueue is
 * both the shared state and the lock: the worker writes runningRequest under it, and
 * cleanRequestQueue reads runningRequest under it. The obsolete flag is checked only when the
 * posted runnable runs on the main thread, so a request cancelled after finishing but before
 * delivery still gets no callback.
 */
package com.valralin.android.remote;

import android.os.Handler;
import android.os.Looper;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.remote.tasks.ApiLoginTask;
import com.valralin.android.remote.tasks.CustomerLoginTask;

import java.util.LinkedList;

/**
 * The web queue. One background worker runs the requests one at a time, first in first out, so
 * the API login that DataEngine queues first has stored its session before the customer login
 * runs. Results and exceptions are delivered on the main looper; requests marked obsolete get no
 * callback.
 */
public class WebServiceEngine {

	private ValraLinApplication application;
	private WebServiceInterface webService;

	/**
	 * Every read and write happens inside synchronized (requestQueue), and this is also the
	 * monitor the worker waits on.
	 */
	private final LinkedList<AbstractDataRequest<?>> requestQueue = new LinkedList<AbstractDataRequest<?>>();
	/**
	 * The request the worker holds from one takeRequest to the next, and null while the worker
	 * waits; it is written only under the requestQueue lock.
	 */
	private AbstractDataRequest<?> runningRequest;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebServiceEngine(ValraLinApplication application, WebServiceInterface webService) {
		this.application = application;
		this.webService = webService;

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					processRequest(takeRequest());
				}
			}
		}, "WebServiceEngine");
		// As a daemon, the endless loop never keeps the process alive on its own.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Returns at once; the request runs on the worker after those queued before it.
	 */
	public <T> void addRequest(AbstractDataRequest<T> request) {
		synchronized (requestQueue) {
			requestQueue.addLast(request);
			// notify, not notifyAll, is enough because only the worker ever waits on this monitor.
			requestQueue.notify();
		}
	}

	/**
	 * Drops the requests not yet started. They and the running one are marked obsolete, so none
	 * of them reaches its callback.
	 */
	public void cleanRequestQueue() {
		synchronized (requestQueue) {
			for (AbstractDataRequest<?> request : requestQueue) {
				request.setObsolete(true);
			}
			requestQueue.clear();
			if (runningRequest != null) {
				runningRequest.setObsolete(true);
			}
		}
	}

	private AbstractDataRequest<?> takeRequest() {
		synchronized (requestQueue) {
			// Cleared before waiting, so a later cleanRequestQueue does not mark the previous
			// request, whose callback may still be pending on the main looper.
			runningRequest = null;
			// A loop rather than an if, since a wakeup may come while the queue is still empty.
			while (requestQueue.isEmpty()) {
				try {
					requestQueue.wait();
				} catch (InterruptedException e) {
					// keep waiting: the worker lives as long as the process
				}
			}
			runningRequest = requestQueue.removeFirst();
			return runningRequest;
		}
	}

	private <T> void processRequest(AbstractDataRequest<T> request) {
		try {
			// An exception from a session login lands in the catch below, so the request itself is
			// not executed in that case.
			openSessions(request);
			postResult(request, request.executeRequest());
		} catch (Exception e) {
			postException(request, e);
		}
	}

	/**
	 * Session gate: a request that calls the web service needs the API session, and one with
	 * hasCustomerSession() needs the customer session. A login missing because it failed or was
	 * dropped from the queue is run here first, from the stored credentials. If it throws, the
	 * request gets that exception.
	 */
	private void openSessions(AbstractDataRequest<?> request) {
		if (request.webService == null || request instanceof ApiLoginTask) {
			return;
		}
		if (isEmpty(application.getApiSession())) {
			new ApiLoginTask(webService, application, null).executeRequest();
		}
		if (request.hasCustomerSession() && isEmpty(application.getApiCustomer())
				&& application.hasCustomerCredentials()) {
			new CustomerLoginTask(webService, application, application.getCustomerUsername(),
					application.getCustomerPassword(), null).executeRequest();
		}
	}

	private <T> void postResult(final AbstractDataRequest<T> request, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DataRequestCallback<T> callback = request.getCallback();
				if (callback != null && !request.isObsolete()) {
					callback.onWebServiceResult(result);
				}
			}
		});
	}

	private void postException(final AbstractDataRequest<?> request, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DataRequestCallback<?> callback = request.getCallback();
				if (callback != null && !request.isObsolete()) {
					callback.onWebServiceException(e);
				}
			}
		});
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
