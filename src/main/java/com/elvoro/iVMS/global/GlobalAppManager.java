/*
 * Creates one process-wide holder on the first getInstance call. Building it runs NET_DVR_Init and
 * obtains the PlayM4 player. It then hands out shared lists of devices, favorites and selected
 * channels, plus managers for them that are built the first time each is requested. getDbEngine
 * returns null until initDB has run. configNetSDK takes a Context, gives the SDK its ability paths
 * and turns on ability parsing. The lists are returned by reference, so every caller reads and
 * changes the same instance until a setter swaps in another list.
 */
package com.elvoro.iVMS.global;

import android.content.Context;
import android.os.Environment;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.channelmanager.FavoriteManager;
import com.elvoro.iVMS.channelmanager.SelectedChannelManager;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.database.DBEngine;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;

import java.util.ArrayList;

import org.MediaPlayer.PlayM4.Player;

public class GlobalAppManager {
    private String TAG = "GlobalAppManager";

    // DB
    private DBEngine mDBEngine;

    // Device
    private final ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
    private DeviceManager mDeviceManager;

    // Manager
    private FavoriteManager mFavoriteManager;
    private SelectedChannelManager mSelectedChannelManager;

    // Channel List
    private ArrayList<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();
    private ArrayList<SelectedItemInfo> mSelectedChannelList = new ArrayList<SelectedItemInfo>();

    //PlaySDK
    private Player mPlaySDK;

    //Playback selected item
    private SelectedItemInfo mPlayBackSelectedItemInfo;

    /**
     * The single instance; getInstance creates it on first use, with no lock around the null
     * check.
     */
    private static GlobalAppManager singleton;

    /**
     * Private, so getInstance is the only way to build the holder; NET_DVR_Init runs here before
     * anything else this class sends to the SDK.
     */
    private GlobalAppManager() {
        HCNetSDK.getInstance().NET_DVR_Init();
        mPlaySDK = Player.getInstance();
    }

    public static GlobalAppManager getInstance() {
        if (singleton == null) {
            singleton = new GlobalAppManager();
        }
        return singleton;
    }

    /**
     * 配置Hikvision NetSDK
     *
     * @param context App Context
     */
    public void configNetSDK(Context context) {
        // The installed package path is the first path passed to NET_DVR_SetSimAbilityPath, and
        // the external storage directory is the second.
        String strPath = context.getApplicationContext().getPackageResourcePath();
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(strPath, Environment.getExternalStorageDirectory().getPath());
        NET_DVR_SDKLOCAL_CFG sdkLocalCfg = new NET_DVR_SDKLOCAL_CFG();
        // A value of 1 turns on ability parsing in the local configuration, which the next line
        // applies.
        sdkLocalCfg.byEnableAbilityParse = 1;
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(sdkLocalCfg);
    }

    public DBEngine getDbEngine() {
        return mDBEngine;
    }

    /**
     * Final and returned by reference, so adding or removing devices through the returned list
     * changes what every other caller sees.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
        return mDeviceList;
    }

    /**
     * Created on the first call and reused afterwards; the null check has no lock.
     */
    public DeviceManager getDeviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }
        return mDeviceManager;
    }

    public ArrayList<FavoriteInfo> getFavoriteList() {
        return mFavoriteList;
    }

    public FavoriteManager getFavoriteManager() {
        if (mFavoriteManager == null) {
            mFavoriteManager = new FavoriteManager();
        }
        return mFavoriteManager;
    }

    public SelectedItemInfo getPlayBackSelectedItem() {
        return mPlayBackSelectedItemInfo;
    }

    public Player getPlaySDKInstance() {
        return mPlaySDK;
    }

    public SelectedChannelManager getSelectedChannelManager() {
        if (mSelectedChannelManager == null) {
            mSelectedChannelManager = new SelectedChannelManager();
        }
        return mSelectedChannelManager;
    }

    public ArrayList<SelectedItemInfo> getSelectedList() {
        return mSelectedChannelList;
    }

    /**
     * Replaces any earlier engine reference with a newly opened one.
     */
    public void initDB(Context context) {
        mDBEngine = new DBEngine(context);
        mDBEngine.openDB();
    }

    public void setFavoriteList(ArrayList<FavoriteInfo> list) {
        // Only the assignment is guarded; the list itself is stored as given, so later changes the
        // caller makes to it show up through getFavoriteList.
        synchronized (this) {
            mFavoriteList = list;
        }
    }

    public void setPlayBackSelectedItem(SelectedItemInfo playbackSelectedItemInfo) {
        mPlayBackSelectedItemInfo = playbackSelectedItemInfo;
    }

    /**
     * Stores the caller's list by reference, with no lock, unlike setFavoriteList.
     */
    public void setSelectedList(ArrayList<SelectedItemInfo> list) {
        mSelectedChannelList = list;
    }
}
