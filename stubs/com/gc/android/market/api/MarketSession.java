/*
 * Stand-in for the app-store client (outside code; there is no app store here). With no store a
 * login is refused. Only a test's own call to setListing opens a store that lists one app; then
 * a login is taken and, during flush(), a "pname:<package>" query for that package answers it
 * (any other query answers no app).
 */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;
import java.util.List;

public class MarketSession {
	private static String sPackage, sVersion, sRecentChanges;
	private static int sVersionCode;
	private final RequestContext mContext = new RequestContext();
	private final List<Market.AppsRequest> mRequests = new ArrayList<Market.AppsRequest>();
	private final List<Callback<Market.AppsResponse>> mCallbacks = new ArrayList<Callback<Market.AppsResponse>>();
	private boolean mLoggedIn;

	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	public static class RequestContext {
		private String mAndroidId;

		public void setAndroidId(String androidId) {
			mAndroidId = androidId;
		}
	}

	/** Test hook: the store lists this app version; a null package closes the store again. */
	public static synchronized void setListing(String packageName, int versionCode, String version,
			String recentChanges) {
		sPackage = packageName;
		sVersionCode = versionCode;
		sVersion = version;
		sRecentChanges = recentChanges;
	}

	/**
	 * Here a login succeeds only after setListing and never checks email or password, unlike the
	 * real client, which signs in with the store.
	 */
	public void login(String email, String password) {
		synchronized (MarketSession.class) {
			if (sPackage == null) {
				throw new IllegalStateException("no app store here");
			}
		}
		mLoggedIn = true;
	}

	public RequestContext getContext() {
		return mContext;
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		mRequests.add(request);
		mCallbacks.add(callback);
	}

	public void flush() {
		if (!mLoggedIn || mContext.mAndroidId == null) {
			throw new IllegalStateException("not logged in");
		}
		for (int i = 0; i < mRequests.size(); i++) {
			Market.AppsRequest request = mRequests.get(i);
			List<Market.App> apps = new ArrayList<Market.App>();
			synchronized (MarketSession.class) {
				if (sPackage != null && request.getQuery().equals("pname:" + sPackage)) {
					apps.add(new Market.App(sVersionCode, sVersion, request.getWithExtendedInfo()
							? new Market.App.ExtendedInfo(sRecentChanges) : null));
				}
			}
			mCallbacks.get(i).onResult(new Market.ResponseContext(), new Market.AppsResponse(apps));
		}
		mRequests.clear();
		mCallbacks.clear();
	}
}
