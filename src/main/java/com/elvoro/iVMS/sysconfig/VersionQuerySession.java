/*
 * Queries an app market for the latest published version of one package and reports it through a
 * QueryVersionCallback. startQueryVersionInfo stores the callback and runs queryPackage.
 * queryPackage logs in with the constructor's account and password, sets the Android ID on the
 * session, queues a package-name query and flushes it. The response handler and
 * cancelQueryVersionInfo both lock this object around mCallback and mIsQuerying, so after a cancel
 * any later result finds no callback and is dropped. While a query is in progress, further starts
 * return true without replacing the callback.
 */
package com.elvoro.iVMS.sysconfig;

import android.util.Log;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

public class VersionQuerySession 
{
	private final static String TAG = "VersionQuerySession";
	
	/**
	 * Error codes passed to onQueryVersionResult.
	 */
	public final static int QUERY_SUCCEED 	= 0;
	public final static int QUERY_FAILED 	= -1;
	
	private String mAndroidID 			= null;
	private String mPackageName 		= null;
	private String mAccount 			= null;
	private String mPassword 			= null;
	private QueryVersionCallback mCallback 	= null;
	private boolean mIsQuerying 		= false;
	
	/*** Callback interface ***/
	public interface QueryVersionCallback
	{
		void onQueryVersionResult(int errorCode, AppVersionInfo versionInfo);
	}
	
	/*** Constructor ***/
	public VersionQuerySession(String androidID, String packageName, String account, String password)
	{
		mAndroidID = androidID;
		mPackageName = packageName;
		mAccount = account;
		mPassword = password;
	}
	
	/*** Query package's version ***/
	private boolean queryPackage()
	{
		// Returns false when login fails, when no Android ID was given, or when building or
		// sending the request throws. True means only that the request was sent; the result
		// arrives through the callback.
		boolean result = true;
		MarketSession session = new MarketSession();
		
		// Try login googleplay
		try 
		{
			session.login(mAccount, mPassword);
		} 
		catch (Exception e) 
		{
			Log.i(TAG, e.toString());
			return false;
		}
		
		// The ID is checked after login, so a missing ID still costs a login attempt.
		if (mAndroidID == null || mAndroidID.equals(""))
		{
			return false;
		}
		
		try
		{
			// Set android id of the session context
			session.getContext().setAndroidId(mAndroidID);
			
			// Set query string
			StringBuilder queryString = new StringBuilder();
			// The query takes the form pname:<package>, for example pname:com.example.app.
			queryString.append("pname:");
			queryString.append(mPackageName);
			
			// Build request
			Market.AppsRequest appRequest = Market.AppsRequest.newBuilder()
					.setQuery(queryString.toString())
					.setStartIndex(0L)
					.setEntriesCount(10)
					.setWithExtendedInfo(true)
					.build();
			
			// Set before append, so a start that arrives while the request is pending is treated
			// as in progress.
			mIsQuerying = true;
			
			// Send query request
			session.append(appRequest, new MarketSession.Callback<Market.AppsResponse>()
			{
				@Override
				public void onResult(Market.ResponseContext context, Market.AppsResponse response) 
				{
					synchronized(VersionQuerySession.this)
					{
						// Check if the package was found
						if (response.getAppCount() == 0)
						{
							if (mCallback != null)
							{
								mCallback.onQueryVersionResult(QUERY_FAILED, null);
							}
						}
						else
						{
							// Extract data from response and store them into appVersionInfo
							Market.App appInfo = response.getApp(0); 
							AppVersionInfo appVersionInfo = new AppVersionInfo();
							appVersionInfo.setVersionCode(appInfo.getVersionCode());
							appVersionInfo.setVersion(appInfo.getVersion());
							
							// Recent changes are filled only when the response carries extended
							// info; otherwise they stay unset.
							if (appInfo.hasExtendedInfo())
							{
								appVersionInfo.setRecentChanges(appInfo.getExtendedInfo().getRecentChanges());
							}
							
							if (mCallback != null)
							{
								mCallback.onQueryVersionResult(QUERY_SUCCEED, appVersionInfo);
							}
						}
						
						// Cleared inside the lock whether or not a callback was registered, so a
						// new query can start.
						mIsQuerying = false;
					}
				}
			});
			
			// Send the queued request
			session.flush();
		}
		catch (Exception e)
		{
			// A failure while building or sending clears the flag, so the next start can retry.
			mIsQuerying = false;
			result = false;
		}
		
		return result;
	}
	
	/*** Cancel querying version information ***/
	void cancelQueryVersionInfo()
	{
		synchronized(this)
		{
			mCallback = null;
			mIsQuerying = false;
		}
	}
	
	
	/*** Retrieve package's version from network ***/
	boolean startQueryVersionInfo(QueryVersionCallback callback)
	{
		boolean result = true;
		if (callback == null)
		{
			result = false;
		}
		else if (mIsQuerying)
		{
			// A second start during a query reports success but keeps the first callback, which
			// alone receives the result.
			result = true;
		}
		else
		{
			// Retrieve version information by using market api
			mCallback = callback;
			result = queryPackage();
		}
		
		return result;
	}
}
