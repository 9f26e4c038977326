/*
 * Checks whether a newer app release exists and offers to open its store page.
 * startCheckUpdatesTask records the mode and callback, builds a VersionQuerySession, shows a
 * cancellable progress dialog unless running in the background, and runs UpdateQueryTask. The task
 * first uses a newer version cached in the system_config preferences and otherwise asks the
 * session. Either path turns the result into a Bundle message for QueryMsgHandler, which closes
 * the dialog, caches a newer version, notifies the callback and shows the update dialog. The
 * handler is created together with the object, so it runs on the looper of the thread that
 * constructs CheckUpdates.
 */
package com.elvoro.iVMS.sysconfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.CustomToast;

/**
  * for efficient check update and management
 */
public class CheckUpdates {

    /**
     * 因为从gservice获取android_id，所以需要添加permission
     * <uses-permission android:name="com.google.android.providers.gsf.permission.READ_GSERVICES" />
     */
    private static final String TAG = "CheckUpdates";
    /**
     * Passed as the selection arguments to the provider in both getAndroidId and
     * isUpdateQuerySupported.
     */
    private static final String ID_KEY = "android_id";
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    
    /**
     * 查询结果消息中Bundle的key定义
     */
    private static final String HAS_NEW_VERSION_KEY = "has_new_version";
    private static final String NEW_VERSION_CODE_KEY = "new_version_code";
    private static final String NEW_VERSION_KEY = "new_version";
    private static final String RECENT_CHANGES_KEY = "recent_changes";
    
    /**
     * 更新要跳转到的android market地址
     */
    public static final String UPDATE_URI = "http://market.android.com/details?id=com.elvoro.iVMS";

    private Context mContext = null;
    private VersionQuerySession mQuerySession = null;
    /**
     * Built with the object, which binds it to the constructing thread's Looper; messages sent
     * from UpdateQueryTask's background thread are delivered there.
     */
    private QueryMsgHandler mQueryMsgHandler = new QueryMsgHandler();
    private ProgressDialog mUpdateDialog = null;
    
    /**
     * True for silent checks: no progress dialog, no error or no-update toasts, and no update
     * prompt once the user has declined.
     */
    private boolean mDoInBackground = false;
    private ICheckUpdateCallback mCallback = null;

    /**
     * update check callback for upper class
     */
    public interface ICheckUpdateCallback {
        void onCheckUpdateCallback(int errorno, boolean hasNewVersion, 
            int newVersionCode);
    }
    
    public CheckUpdates(Context context) {
        mContext = context;
    }
    
    /**
     * 从gservices获取android_id
     * @param context
     * @return String
     */
    private String getAndroidId(Context context) {
        String androidId = null;
        final String[] params = { ID_KEY };
        final Cursor cursor = context.getContentResolver().query(URI, null, null, params, null);
        // Expects the value in the second column; a missing provider, an empty result or a cursor
        // with fewer columns leaves the result null.
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
            try {
                // Parses the value as a decimal long and re-encodes it in hex, so "255" becomes
                // "ff"; a non-numeric value is logged and null is returned.
                androidId = Long.toHexString(Long.parseLong(cursor.getString(1)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return androidId;
    }
    
    /**
     * 获取当前versioncode
     * @param context
     * @return int
     */
    public static int getCurVersionCode(Context context) {
        // Falls back to 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * 跳转到android market
     */
    private void gotoAndroidMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            UPDATE_URI));
        mContext.startActivity(intent);
    }
    
    public static boolean isUpdateQuerySupported(Context context) {
        final String[] params = { ID_KEY };
        // Query support means the provider returned a cursor at all.
        final Cursor cursor = context.getContentResolver().query(URI, null, null, params, null);
        if (cursor != null) {
            cursor.close();
        }
        // The cursor is already closed here, but the reference still shows whether the provider
        // answered.
        return cursor != null;
    }
    
    /**
     * 启动发现更新任务
     * @param doInBackground
     * @param callback
     */
    public void startCheckUpdatesTask(boolean doInBackground, ICheckUpdateCallback callback) {
        mDoInBackground = doInBackground;
        mCallback = callback;
        
        // The id passed here is null when the provider is unavailable or its value is not numeric.
        mQuerySession = new VersionQuerySession(getAndroidId(mContext), mContext.getPackageName(),
            mContext.getString(R.string.update_store_account), mContext.getString(R.string.update_store_password));

        if (!mDoInBackground) {
            mUpdateDialog = new ProgressDialog(mContext);
            mUpdateDialog.setMessage(mContext.getString(R.string.update_querying_new_version) + "...");
            mUpdateDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with Back, stops the session's query; touches
            // outside the dialog do not cancel it.
            mUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mQuerySession.cancelQueryVersionInfo();
                }
            });
            mUpdateDialog.show();
        }
        // The dialog is shown before the task starts, so each outcome must close it: the handler
        // does so on a result, and onPostExecute does so on failure.
        new UpdateQueryTask().execute();
    }

    class UpdateQueryTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * 根据本地配置查询是否需要更新
         */
        boolean checkUpdateByLocalConfig() {
            boolean found = false;
            SharedPreferences prefs = mContext.getSharedPreferences("system_config",
                Context.MODE_PRIVATE);
            // With nothing cached, the default of 1 is never above an installed code of 1 or more,
            // so the network query runs.
            int newVersionCode = prefs.getInt("update_version_code", 1);
            if (newVersionCode > getCurVersionCode(mContext)) {
                String newVersion = "";
                newVersion = prefs.getString("update_version", newVersion);
                String recentChanges = "";
                recentChanges = prefs.getString("update_recent_changes", recentChanges);
                // A cached entry counts only if it also has a version name. Example: cached code
                // 12 with a name and installed code 10 reports the update without any network
                // query.
                if (newVersion.length() != 0) {
                    sendCheckUpdateMessage(true, newVersionCode, newVersion, recentChanges);
                    found = true;
                }
            }
            return found;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A hit in the local cache skips the network query and returns true, so onPostExecute
            // shows no error.
            if (checkUpdateByLocalConfig())
                return true;
            else
                return mQuerySession.startQueryVersionInfo(
                	new VersionQuerySession.QueryVersionCallback() {
		                    @Override
		                    public void onQueryVersionResult(int resultCode, AppVersionInfo versionInfo) {
		                		boolean hasNewVersion = false;
		                		// The code reported by the session decides the outcome; the
		                		// message is sent whether or not it is newer, so foreground mode
		                		// can still show its no-update toast.
		                		hasNewVersion = getCurVersionCode(mContext) < versionInfo.getVersionCode();
		                		sendCheckUpdateMessage(hasNewVersion, versionInfo.getVersionCode(),
		                            versionInfo.getVersion(), versionInfo.getRecentChanges()); 
		                    }
		            	});
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only failure is handled here; on success, QueryMsgHandler closes the dialog when the
            // message arrives. A failure closes the dialog in both modes, but only foreground mode
            // shows the error toast.
            if (!result) {
                if (mUpdateDialog != null)
                    mUpdateDialog.cancel();
                if (!mDoInBackground) {
                    CustomToast.makeText(mContext, R.string.update_update_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        /**
         * Runs on the background thread; Handler.sendMessage hands the Bundle over to
         * QueryMsgHandler's looper, where the UI work happens.
         */
        void sendCheckUpdateMessage(boolean hasNewVersion, int newVersionCode, 
            String newVersion, String recentChanges) {
            Bundle bdl = new Bundle();
            bdl.putBoolean(HAS_NEW_VERSION_KEY, hasNewVersion);
            bdl.putInt(NEW_VERSION_CODE_KEY, newVersionCode);
            bdl.putString(NEW_VERSION_KEY, newVersion);
            bdl.putString(RECENT_CHANGES_KEY, recentChanges);
            Message msg = new Message();
            msg.setData(bdl);
            mQueryMsgHandler.sendMessage(msg);
        }

    }

    class QueryMsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Closes the progress dialog first, because this result arrives independently of
            // onPostExecute.
            if (mUpdateDialog != null)
                mUpdateDialog.cancel();

            Bundle bdl = msg.getData();
            boolean hasNewVersion = bdl.getBoolean(HAS_NEW_VERSION_KEY);
            int newVersionCode = bdl.getInt(NEW_VERSION_CODE_KEY);
            String newVersion = bdl.getString(NEW_VERSION_KEY);
            String recentChanges = bdl.getString(RECENT_CHANGES_KEY);
            
            Log.i(TAG, "Query verion succ, version: " + newVersion);

            // Caching the newer version lets later checks answer from checkUpdateByLocalConfig
            // until the installed code catches up.
            if (hasNewVersion) {
                SharedPreferences prefs = mContext.getSharedPreferences("system_config",
                    Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putInt("update_version_code", newVersionCode);
                editor.putString("update_version", newVersion);
                editor.putString("update_recent_changes", recentChanges);
                editor.commit();
                
                // The callback runs only for a newer version and always with error code 0;
                // no-update and failure results never reach it.
                if (mCallback != null) {
                    mCallback.onCheckUpdateCallback(0, true, newVersionCode);
                }
                
                // The declined flag suppresses only background prompts; a manual check still shows
                // the dialog.
                if (mDoInBackground && 
                    prefs.getBoolean("update_set_cancel", false)) {
                    // 如果是后台检查更新，并且已经选择了“暂不更新”，则后面的提示对话框不显示
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.update_find_new_version) + "("
                    + newVersion + ")");
                builder.setMessage(mContext.getString(R.string.update_recent_changes) + ":"
                    + "\r\n" + recentChanges);
                builder.setPositiveButton(R.string.update, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = mContext.getSharedPreferences("system_config",
                            Context.MODE_PRIVATE);
                        Editor editor = prefs.edit();
                        // Accepting clears any earlier decline, so future background checks can
                        // prompt again.
                        editor.remove("update_set_cancel");
                        editor.commit();
                        gotoAndroidMarket();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = mContext.getSharedPreferences("system_config",
                            Context.MODE_PRIVATE);
                        Editor editor = prefs.edit();
                        // Declining is stored in preferences and mutes later background prompts
                        // until the user accepts from a manual check.
                        editor.putBoolean("update_set_cancel", true);
                        editor.commit();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (!mDoInBackground) {
                CustomToast.makeText(mContext, R.string.update_no_new_version, 
                    Toast.LENGTH_LONG).show();
            }
        }
    }
}
