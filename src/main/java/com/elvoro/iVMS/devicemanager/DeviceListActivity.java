/*
 * Lists the stored devices and routes to the add, view and delete flows. mListData is the same
 * list handed to DeviceListAdapter, so refreshData and deletedDevice change it in place and then
 * notify the adapter. onStart rebuilds it from the global device list each time the screen becomes
 * visible. Tapping a row opens the view screen with a new edit device, the add button opens the
 * edit screen for a new device, and a long press shows a delete dialog whose callback ends in
 * deletedDevice.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedChannelManager;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListActivity extends DeviceBaseActivity {
    public static String TAG = "DeviceListActivity";
    private DeviceListAdapter mDeviceListAdapter;
    private ListView mDeviceListView;
    /**
     * Each row is a one-entry map under DEVICE_ITEM_KEY, the shape DeviceListAdapter reads back.
     */
    private List<HashMap<String, DeviceInfo>> mListData = new ArrayList<HashMap<String, DeviceInfo>>();
    private DeviceManager mDeviceManager;
    private OnDeleteDeviceListener deleteDeviceListener;
    private SelectedChannelManager mSelectedChannelManager;

    /**
     * Removes the device from the manager, the shown list and the selected channels. It clears the
     * playback selection only when that selection matches, then redraws the list.
     */
    private void deletedDevice(long deviceID) {

        mDeviceManager.removeDevice(deviceID);// 删除设备

        for(HashMap<String, DeviceInfo> itemMap : mListData) {
            if(itemMap.get(FinalInfo.DEVICE_ITEM_KEY).getID() == deviceID) {
                // Breaking right after the removal stops the for-each before it advances over the
                // modified list, which would throw ConcurrentModificationException.
                mListData.remove(itemMap);
                break;
            }
        }
        
        mSelectedChannelManager.deleteDevice(deviceID);

        // The playback selection is cleared only when it points at the deleted device, so a
        // selection on another device survives.
        SelectedItemInfo psi = GlobalAppManager.getInstance().getPlayBackSelectedItem();
        if (psi != null) {
            if (psi.getDeviceID() == deviceID) {
                GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
            }
        }

        mDeviceListAdapter.notifyDataSetChanged();
    }

    private void findView() {
    	
        setTitle(R.string.configure_device_manager);
        mDeviceListView = (ListView) findViewById(R.id.devicemanager_device_list);
        mDeviceListAdapter = new DeviceListAdapter(this, mListData);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        super.setRightButtonBG(R.drawable.navigationbar_add_button_selector);
        super.getRightButton().setText(R.string.add);

        super.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Caps the device count at 100: at or above it, a toast shows the device-full
                // error and no editor opens.
                if (GlobalAppManager.getInstance().getDeviceList().size() >= 100) {
                    String errorStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NUM_FULL);
                    CustomToast.makeText(DeviceListActivity.this, errorStr, Toast.LENGTH_SHORT).show();
                } else {

                    // The new-device flag and edit device are set on the shared base before
                    // starting the editor, because DeviceInfoActivity reads both through
                    // isNewDevice() and getEditDevice() when it builds the form.
                    DeviceListActivity.this.setIsNewDevice(true);

                    DeviceInfo newDevice = new DeviceInfo();
                    DeviceListActivity.super.setEditDevice(newDevice);
                    newDevice.setRegMode(FinalInfo.REG_MODE_EASY_DDNS);

                    Intent intent = new Intent();
                    intent.putExtra(FinalInfo.DEVICE_ACTION_KEY, FinalInfo.DEVICE_ACTION_EDIT);
                    intent.setClass(DeviceListActivity.this, DeviceEditActivity.class);
                    DeviceListActivity.this.startActivity(intent);
                }
            }
        });

    }

    private void setListener() {

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mListData directly, which matches the adapter's rows
                // because both use the same list.
                DeviceInfo oldDevice = mListData.get(position).get(FinalInfo.DEVICE_ITEM_KEY);
                // The edit device is a new object passed to cloneDevice, not the instance held in
                // the list.
                DeviceInfo editDevice = new DeviceInfo();
                oldDevice.cloneDevice(editDevice);
                DeviceListActivity.super.setIsNewDevice(false);
                DeviceListActivity.super.setEditDevice(editDevice);

                Intent intent = new Intent();
                intent.putExtra(FinalInfo.DEVICE_ACTION_KEY, FinalInfo.DEVICE_ACTION_VIEW);
                intent.setClass(DeviceListActivity.this, DeviceViewActivity.class);
                DeviceListActivity.this.startActivity(intent);
            }
        });

        mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                DeviceInfo deviceToDelete = mListData.get(position).get(FinalInfo.DEVICE_ITEM_KEY);

                // The dialog receives deleteDeviceListener at the time of the long press; the
                // field is assigned later in this method, before any press can happen.
                BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener, DeviceListActivity.this, deviceToDelete.getName(), deviceToDelete.getID()).show();

                // Returning true consumes the long press so the ordinary item click does not fire
                // as well.
                return true;
            }
        });

        deleteDeviceListener = new OnDeleteDeviceListener() {

            @Override
            public void onDevice(long deviceID) {
                deletedDevice(deviceID);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarVisible(false);
        setContentView(R.layout.devicelist_activity);
        mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
        mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
        findView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the flag is set on return, this screen closes with RESULT_OK instead of refreshing,
        // and the flag is reset so the next start behaves normally.
        if (DeviceInfoActivity.mIsStartLive) {
            setResult(RESULT_OK);
            finish();
            DeviceInfoActivity.mIsStartLive = false;
        } else {
            refreshData();
        }
    }

    /**
     * Clears and refills the same list object instead of replacing it, because the adapter keeps a
     * reference to this list.
     */
    public void refreshData() {

    	if(!mListData.isEmpty()) {
    		mListData.clear();       
    	}

        for(DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
            HashMap<String, DeviceInfo> map = new HashMap<String, DeviceInfo>();
            map.put(FinalInfo.DEVICE_ITEM_KEY, device);
            mListData.add(map);
            
        }
        mDeviceListAdapter.notifyDataSetChanged();
    }
}
