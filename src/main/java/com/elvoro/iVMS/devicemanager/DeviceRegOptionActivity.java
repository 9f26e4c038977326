/*
 * Lists three registration modes for the device being edited and marks the current one. Tapping a
 * row stores that mode on the edit device and returns ACTIVITY_RESULT_REGOPTION. In onCreate,
 * findViews must come before createListData, because createListData calls notifyDataSetChanged on
 * the adapter that findViews creates. The current mode is shared with DeviceRegOptionAdapter
 * through the static OptionStruct.selected_type.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceRegOptionActivity extends DeviceBaseActivity {

	/**
	 * Pairs a registration-mode constant with the string resource shown for it. The static
	 * selected_type is one value shared by every instance and read by the adapter.
	 */
	public static class OptionStruct {
		private int mRegType = 0;
		private int mTextResID;
		public static int selected_type = 0;

		public OptionStruct(int regType, int textResID) {
			this.mRegType = regType;
			this.mTextResID = textResID;
		}

		public int getRegType() {
			return this.mRegType;
		}

		public int getTextResID() {
			return this.mTextResID;
		}
	}

	private Button mLeftButton;
	private Button mRightButton;

	private ListView mOptionListView;

	private DeviceRegOptionAdapter mAdapter;

	private ArrayList<HashMap<String, OptionStruct>> mListData = new ArrayList<HashMap<String, OptionStruct>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setToolbarVisible(false);
		super.getLeftButton().setVisibility(View.GONE);
		super.getRightButton().setVisibility(View.GONE);
		this.setContentView(R.layout.deviceregister_option_activity);

		getSavedData();

		findViews();
		setListener();

		createListData();

		// The adapter compares each row's mode with this value to decide which row is shown as
		// selected.
		OptionStruct.selected_type = getEditDevice().getRegMode();
	}

	/**
	 * The click handler stores the row position as the mode, so the rows must stay in this order
	 * for the stored mode to match the row the adapter highlights.
	 */
	private void createListData() {
		mListData.clear();
		HashMap<String, OptionStruct> easyDdnsRow = new HashMap<String, OptionStruct>();
		easyDdnsRow.put(FinalInfo.REG_MODE_KEY,
				new OptionStruct(FinalInfo.REG_MODE_EASY_DDNS, R.string.reg_easy_ddns));
		mListData.add(easyDdnsRow);
		HashMap<String, OptionStruct> ipDomainRow = new HashMap<String, OptionStruct>();
		ipDomainRow.put(FinalInfo.REG_MODE_KEY,
				new OptionStruct(FinalInfo.REG_MODE_IP_DOMAIN, R.string.reg_ip_domain));
		mListData.add(ipDomainRow);
		HashMap<String, OptionStruct> ipServerRow = new HashMap<String, OptionStruct>();
		ipServerRow.put(FinalInfo.REG_MODE_KEY,
				new OptionStruct(FinalInfo.REG_MODE_IPSERVER, R.string.reg_ipserver));
		mListData.add(ipServerRow);
		mAdapter.notifyDataSetChanged();
	}

	private void findViews() {
		setTitle(R.string.register_type);

		Button left_button = (Button) this.findViewById(R.id.base_left_button);

		mLeftButton = left_button;
		mLeftButton
				.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mLeftButton.setText(R.string.back);

		Button right_button = (Button) this
				.findViewById(R.id.base_right_button);

		mRightButton = right_button;
		mRightButton
				.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mRightButton.setText(R.string.save);

		mAdapter = new DeviceRegOptionAdapter(this, mListData);
		mOptionListView = (ListView) this
				.findViewById(R.id.deviceregister_listview);
		mOptionListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position itself becomes the mode; the row's getRegType is not read here.
				OptionStruct.selected_type = position;
				Intent intent = new Intent();
				getEditDevice().setRegMode(OptionStruct.selected_type);
				// The result intent carries no extras, so the caller reads the chosen mode from
				// the edit device.
				setResult(FinalInfo.ACTIVITY_RESULT_REGOPTION, intent);
				finish();
			}
		});
	}
}
