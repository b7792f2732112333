/*
 * Collects analytics events in a static in-memory buffer and uploads them as multipart POSTs
 * through a Volley queue. Page-start and action events are turned into JSON, Base64-encoded and
 * appended to trackerStrs. postTracker then sends the whole buffer once it holds mCount entries,
 * no batch is in flight and a minute has passed since the last failure. pageTrackerEnd saves the
 * buffer to preferences and reload2List restores it at most once per process, while the listeners
 * remove sent entries and clear the saved copy. setRequestQueue must be called before any post and
 * setContext before preference access; launch events are sent alone, outside the buffer.
 */
package com.ixdeto.thebeast.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdeto.thebeast.tracker.file.PreferenceUtils;
import com.ixdeto.thebeast.tracker.model.FormData;
import com.ixdeto.thebeast.tracker.model.SerializedTrackingData;
import com.ixdeto.thebeast.tracker.network.MultipartRequest;
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BeastTracker {
	private static final String TAG = BeastTracker.class.getSimpleName();
	/**
	 * Set once the saved buffer has been read back, or written by pageTrackerEnd, so reload2List
	 * never appends the saved entries a second time.
	 */
	private static boolean haveReloadFile;
	private static Context mContext;
	/**
	 * Batch threshold for postTracker: with the default 10, nine buffered events wait and the
	 * tenth triggers a send of all ten.
	 */
	public static int mCount = 10;// 数量个数
	public static int mSettledSCount = 10;
	private static RequestQueue mRequestQueue;// 请求队列
	/**
	 * Pending Base64-encoded events in arrival order; it grows while sends are blocked and shrinks
	 * only when a listener removes a sent list.
	 */
	private static ArrayList<String> trackerStrs = new ArrayList<String>();
	/**
	 * Snapshot of the last posted list; both the batch and the immediate paths replace it, so
	 * whichever listener fires removes the entries of the most recent post.
	 */
	private static ArrayList<String> trackerTempStrs = new ArrayList<String>();
	private static Map<String, String> mHeaders = new HashMap<String, String>();  //头部信息
	/**
	 * pageTrackerStart moves mTempPage, the page of the previous start, into this field, so events
	 * carry the previous page as referrer.
	 */
	private static String mReferrerPage = "";
	private static String mPage = "";
	private static String mTempPage = "";
	/**
	 * False while a batch from postTracker is outstanding; only the batch listeners set it back to
	 * true.
	 */
	private static boolean mCompleted = true;
	/**
	 * Time of the last batch failure in ms; 0 means none, which always passes the 60-second check.
	 */
	private static long lastFailureTime = 0;
	/**
	 * serializeNulls writes every event field into the JSON, even when it is null.
	 */
	private static Gson gson = new GsonBuilder()
			.serializeNulls()
			.create();

	public static void setRequestQueue(RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
	}

	public static void setContext(Context c) {
		mContext = c;
	}

	/**
	 * Replaces all earlier headers; the same map object is handed to every request built
	 * afterwards, and the count and two header values are printed to standard output.
	 */
	public static void setTrackerHeaders(Map<String, String> headers){
		mHeaders.clear();
		mHeaders.putAll(headers);
		System.out.println(TAG + mHeaders.size());
		System.out.println(TAG + " utm" + mHeaders.get("TBS-USource"));
		System.out.println(TAG + " utm" + mHeaders.get("Device-Id"));
	}

	/**
	 * action 打点
	 * @param url
	 * @param method
	 * @param action
	 * @param memberId
	 */
	public static void actionTracker(String url, String method, String action, String memberId) {
		actionTracker(url, method, action, memberId, null);
	}

	/**
	 * action 打点
	 * @param url
	 * @param method
	 * @param action
	 * @param memberId
	 */
	public static void actionTracker(String url, String method, String action, String memberId, Object payload) {
		// Fills page and referrer from the tracker's current state and stamps the current time,
		// leaving sid null so the default type tag is used.
		actionTracker(
				url, method, action, mPage, mReferrerPage, System.currentTimeMillis(), memberId, null, payload);
	}

	/**
	 * action 打点 (当前页面立刻发送)
	 * @param url
	 * @param method
	 * @param action
	 * @param memberId
	 */

	public static void actionTrackerImmediately(String url, String method, String action, String memberId) {
		actionTrackerImmediately(url, method, action, memberId, null);
	}

	/**
	 * action 打点 (当前页面立刻发送)
	 * @param url
	 * @param method
	 * @param action
	 * @param memberId
	 */
	public static void actionTrackerImmediately(String url, String method, String action, String memberId, Object payload) {
		actionTrackerImmediately(
				url, method, action, mPage, mReferrerPage, System.currentTimeMillis(), memberId, null, payload);
	}

	/**
	 * 应用启动事件打点
	 * @param url
	 * @param method
	 * @param action
	 * @param memberId
	 */
	public static void onEventLaunch(String url, String method, String action, String memberId) {
		onEventLaunch(url, method, action, memberId, null);
	}

	private static void onEventLaunch(String url, String method, String action, String memberId, Object payload) {
		onEventLaunch(
				url, method, action, mPage, mReferrerPage, System.currentTimeMillis(), memberId, null, payload);
	}

	/**
	 * Builds one event, buffers it and may trigger a batch send; a null or empty page or a
	 * non-positive timestamp drops the event with only an error log.
	 */
	public static void actionTracker(String url, String method, String action, String page, String referrer, long timestamp, String memberId, String sid, Object payload) {
		if (!TextUtils.isEmpty(page) && timestamp > 0) {
			SerializedTrackingData data = new SerializedTrackingData();
			data.n = action;
			data.p = page;
			data.r = referrer;
			data.t = timestamp;
			data.m = memberId;
			data.a = payload;

			// A non-empty sid replaces the default type tag.
			if (!TextUtils.isEmpty(sid)) {
				data.tp = sid;
			} else {
				data.tp = TypeEnum.A.toString();
			}

			// Restores saved entries before the new one is appended, so older events stay ahead in
			// the buffer.
			reload2List();
			// The referrer argument is replaced by the tracker's own referrer, so the value passed
			// in never reaches the event.
			data.r = mReferrerPage;
			String tempStr = serialized(data);
			// serialized returns "" only for null data; this check keeps empty strings out of the
			// buffer.
			if (tempStr != null && tempStr.length() > 0) {
				trackerStrs.add(tempStr);
			}

			// If postTracker declines to send, the event simply waits in the buffer.
			postTracker(url, method, trackerStrs);
			printInfo(data);
		} else {
			Log.e(TAG, "actionTracker beast page tracker data is error ~ actionTracker------page=" + page + "----time=" + timestamp);
		}
	}


	/**
	 * Sends what is already buffered, including entries restored by reload2List, right away,
	 * without the mCount threshold or the in-flight and failure checks.
	 */
	public static void actionTrackerImmediately(String url, String method, String action, String page, String referrer, long timestamp, String memberId, String sid, Object payload) {
		if (timestamp > 0) {
			reload2List();
			if (trackerStrs != null && trackerStrs.size() > 0)
				postTrackerImmediately(url, method, trackerStrs);
		} else {
			Log.e(TAG, "actionTrackerImmediately beast page tracker data is error ~ actionTracker------page=" + page + "----time=" + timestamp);
		}
	}

	/**
	 * Builds a launch event and posts it alone in a fresh list; it is never buffered or saved, and
	 * unlike actionTracker an empty page is accepted.
	 */
	public static void onEventLaunch(String url, String method, String action, String page, String referrer, long timestamp, String memberId, String sid, Object payload) {
		if (timestamp > 0) {
			SerializedTrackingData data = new SerializedTrackingData();
			data.n = action;
			data.p = page;
			data.r = referrer;
			data.t = timestamp;
			data.m = memberId;
			data.a = payload;

			if (!TextUtils.isEmpty(sid)) {
				data.tp = sid;
			} else {
				data.tp = TypeEnum.A.toString();
			}

			// As in actionTracker, the tracker's referrer overrides the argument.
			data.r = mReferrerPage;

			String tempStr = serialized(data);
			ArrayList<String> temArr = new ArrayList<String>();
			temArr.clear();
			temArr.add(tempStr);
			// Resolves to the three-argument private overload, which posts at once.
			onEventLaunch(url, method, temArr);
			printInfo(data);
		} else {
			Log.e(TAG, "onEventLaunch beast page tracker data is error ~ actionTracker------page=" + page + "----time=" + timestamp);
		}
	}

	/**
	 * Every event is added to the debug list, which is cut back to 20. Only when trackDebug is on
	 * is the adapter notified, which must then happen on the UI thread.
	 */
	private static void printInfo(SerializedTrackingData data) {
		String debugInfo = "  page:" + data.p + "  refer:" + data.r + " \n name:" + data.n + "  action:" + data.a;

		BeastTrackerPrint.mTrackList.add(debugInfo);
		// Example: at 21 entries the excess is 1 and index 0, the oldest, is removed, leaving the
		// newest 20.
		if (BeastTrackerPrint.mTrackList.size() > 20) {
			int excess = BeastTrackerPrint.mTrackList.size() - 20;
			if (excess > 0) {
				for (int i = 0; i < excess; i++) {
					BeastTrackerPrint.mTrackList.remove(0);
				}
			}
		}
		if (BeastTrackerPrint.trackDebug) {
			BeastTrackerPrint.mTrackDebugListAdapter.notifyDataSetChanged();
		}
		Log.w(TAG, debugInfo);
	}

	/**
	 * page start 打点
	 * @param pageName
	 * @param memberId
	 */
	public static void pageTrackerStart(String url, String method, String pageName, String memberId) {
		// Empty action and sid, so tp falls back to TypeEnum.V.
		pageTrackerStart(url, method, "",pageName, mReferrerPage, System.currentTimeMillis(), memberId, "");
	}

	public static void pageTrackerStart(String url, String method, String action, String page, String referrer, long timestamp, String memberId, String sid) {
		if (!TextUtils.isEmpty(page) && timestamp > 0) {

			SerializedTrackingData data = new SerializedTrackingData();
			data.n = action;
			data.p = page;
			data.r = referrer;
			data.t = timestamp;
			data.m = memberId;

			if (!TextUtils.isEmpty(sid)) {
				data.tp = sid;
			} else {
				data.tp = TypeEnum.V.toString();
			}

			// Example: starting page A then B gives mReferrerPage "" then "A", so B's event has r
			// = "A"; this update must come before data.r is read below.
			mPage = page;
			mReferrerPage = mTempPage;
			mTempPage = page;

			reload2List();

			data.r = mReferrerPage;

			String tempStr = serialized(data);
			if (tempStr != null && tempStr.length() > 0) {
				trackerStrs.add(tempStr);
			}

			postTracker(url, method, trackerStrs);
			printInfo(data);
		} else {
			Log.e(TAG, "pageTrackerStart beast page tracker data is error ~ pageTrackerStart------page=" + page + "----time=" + timestamp);
		}
	}

	/**
	 * Reads the saved JSON array of encoded events and appends it to the buffer; an empty store or
	 * an earlier reload skips it, and a parse error leaves haveReloadFile false so the next call
	 * tries again.
	 */
	private static void reload2List() {
		String fileContent = PreferenceUtils.getTrackerFile(mContext);
		if (!TextUtils.isEmpty(fileContent) && !haveReloadFile) {
			try {
				JSONArray jsonArray = new JSONArray(fileContent);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.get(i) != null && jsonArray.get(i).toString().length() > 0) {
						trackerStrs.add(jsonArray.get(i).toString());
					}
				}
				haveReloadFile = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * page end 打点
	 * @param pageName
	 * @param memberId
	 */
	public static void pageTrackerEnd(String pageName, String memberId) {
		pageTrackerEnd("",pageName, mReferrerPage, System.currentTimeMillis(), memberId, "");
	}

	/**
	 * Saves the whole buffer to preferences as a JSON array of strings without sending; reloading
	 * first keeps saved entries not yet restored from being overwritten by the shorter in-memory
	 * list.
	 */
	public static void pageTrackerEnd(String url, String page, String referrer, long timestamp, String memberId, String sid) {
		if (!TextUtils.isEmpty(page) && timestamp > 0) {
			reload2List();
			String fileStr = gson.toJson(trackerStrs);
			PreferenceUtils.setTrackerFile(mContext, fileStr);
			// The saved copy now matches memory, so a later reload2List must not append it again.
			haveReloadFile = true;
		} else {
			Log.e(TAG, "pageTrackerEnd beast page tracker data is error ~ pageTrackerEnd------page=" + page + "----time=" + timestamp);
		}
	}

	/**
	 * Gson JSON of the event, then Base64 with DEFAULT flags, which wraps the output with line
	 * breaks; null data gives "".
	 */
	private static String serialized(SerializedTrackingData data) {
		String text = "";
		if (data != null) {
			text = gson.toJson(data);
			text = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
		}
		return text;
	}


	private static void postTracker(String url, String method, ArrayList<String> strs) {
		// Sends only when the buffer has reached mCount, no batch is outstanding and over 60 s
		// passed since the last failure. Example: a failure at 1000 ms and a call at 50000 ms give
		// 49000, which is not above 60000, so it returns.
		if (strs != null && strs.size() >= mCount) {
			if (mCompleted) {
				if ((System.currentTimeMillis() - lastFailureTime) > 60000) {
					// Cleared before sending so later calls skip until a listener resets it.
					mCompleted = false;
					lastFailureTime = 0;
					// Copies the passed list, so the listeners' removeAll drops only the entries
					// sent in this batch.
					trackerTempStrs = new ArrayList<String>(strs);
					// 创建请求
					FormData postData = new FormData();
					// Only the method value of FormData is used in the form; the entries come
					// straight from strs.
					postData.d = strs;
					postData.m = method;

					String dataKey = "d";
					String methodKey = "m";

					// identity keys allow repeating the "d" field once per entry
					IdentityHashMap<String, String> postParams = new IdentityHashMap<String, String>();
					postParams.put(methodKey, postData.m);
					// "t" carries the send time in ms as text.
					postParams.put("t", System.currentTimeMillis() + "");
					for (int i = 0; i < strs.size(); i++) {

						// Each new String is a distinct object, so the identity map keeps one "d"
						// pair per entry instead of overwriting.
						postParams.put(new String(dataKey), strs.get(i));
					}

					MultipartRequest<String> request = new MultipartRequest<String>(
							Request.Method.POST,
							url,
							String.class,
							mHeaders,
							postParams,
							successfulListener(),
							errorListener()
					);

					addRequest(request);
				}
			}
		}
	}

	/**
	 * On success frees the batch slot, drops the sent entries and clears the saved copy, since
	 * everything still pending is in memory.
	 */
	private static Response.Listener<String> successfulListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mCompleted = true;

				if (trackerStrs != null) {
					// removeAll matches by equality, so any identical pending string is removed
					// too.
					trackerStrs.removeAll(trackerTempStrs);
				}
				if (trackerTempStrs != null) {
					trackerTempStrs.clear();
				}
				PreferenceUtils.setTrackerFile(mContext, "");
				Log.d(TAG, "post tracker success : " + response);
			}
		};
	}

	/**
	 * On failure also frees the batch slot and starts the 60-second pause, then drops the sent
	 * entries and the saved copy as on success.
	 */
	protected static Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mCompleted = true;
				lastFailureTime = System.currentTimeMillis();
				Log.d(TAG, "post tracker error");

				if (trackerStrs != null) {
					trackerStrs.removeAll(trackerTempStrs);
				}
				if (trackerTempStrs != null) {
					trackerTempStrs.clear();
				}
				PreferenceUtils.setTrackerFile(mContext, "");
			}
		};
	}

	//---当前页立即发送
	private static void postTrackerImmediately(String url, String method, ArrayList<String> strs) {
		if (strs != null) {
			trackerTempStrs = new ArrayList<String>(strs);
			// 创建请求
			FormData postData = new FormData();
			postData.d = strs;
			postData.m = method;

			String dataKey = "d";
			String methodKey = "m";

			IdentityHashMap<String, String> postParams = new IdentityHashMap<String, String>();
			postParams.put(methodKey, postData.m);
			postParams.put("t", System.currentTimeMillis() + "");
			for (int i = 0; i < strs.size(); i++) {

				postParams.put(new String(dataKey), strs.get(i));
			}

			MultipartRequest<String> request = new MultipartRequest<String>(
					Request.Method.POST,
					url,
					String.class,
					mHeaders,
					postParams,
					successfulListenerImm(),
					errorListenerImm()
			);

			addRequest(request);
		}
	}

	/**
	 * On success removes the sent entries and clears the saved copy, without touching mCompleted.
	 */
	private static Response.Listener<String> successfulListenerImm() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (trackerStrs != null) {
					trackerStrs.removeAll(trackerTempStrs);
				}
				if (trackerTempStrs != null) {
					trackerTempStrs.clear();
				}
				PreferenceUtils.setTrackerFile(mContext, "");
				Log.d(TAG, "post tracker success : " + response);
			}
		};
	}

	/**
	 * Only logs, so the entries stay buffered and go out with a later send.
	 */
	protected static Response.ErrorListener errorListenerImm() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "post tracker error");

			}
		};
	}

	//---启动app跟踪
	private static void onEventLaunch(String url, String method, ArrayList<String> strs) {
		if (strs != null) {

			// 创建请求
			FormData postData = new FormData();
			postData.d = strs;
			postData.m = method;

			String dataKey = "d";
			String methodKey = "m";

			IdentityHashMap<String, String> postParams = new IdentityHashMap<String, String>();
			postParams.put(methodKey, postData.m);

			postParams.put("t", System.currentTimeMillis() + "");
			for (int i = 0; i < strs.size(); i++) {

				postParams.put(new String(dataKey), strs.get(i));
			}

			MultipartRequest<String> request = new MultipartRequest<String>(
					Request.Method.POST,
					url,
					String.class,
					mHeaders,
					postParams,
					successfulListenerLaunch(),
					errorListenerLaunch()
			);

			addRequest(request);
		}
	}

	private static Response.Listener<String> successfulListenerLaunch() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "post tracker launch success");
			}
		};
	}

	protected static Response.ErrorListener errorListenerLaunch() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "post tracker launch error");
			}
		};
	}


	/**
	 * Tags the request with TAG so the queue can cancel tracker requests together, sets an 8000 ms
	 * timeout with one retry and backoff multiplier 1, and throws NullPointerException if no queue
	 * was set.
	 */
	private static void addRequest(MultipartRequest<String> request) {
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_OUT, 1, 1f));
		if (mRequestQueue == null) {
			throw new NullPointerException("beast tracker volley request queue is null,please set volley queue before post request! ex: on app model BeastTrackUtils.class state{} ");
		}

		mRequestQueue.add(request);
	}

}
