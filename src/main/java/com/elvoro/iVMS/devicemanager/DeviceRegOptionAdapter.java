/*
 * Draws each registration-mode row with its label and a selected marker. Null from/to arrays are
 * passed to SimpleAdapter because getView is overridden and binds every row itself from the
 * REG_MODE_KEY entry.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.devicemanager.DeviceRegOptionActivity.OptionStruct;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceRegOptionAdapter extends SimpleAdapter {

	private Context mContext;

	private ArrayList<HashMap<String, OptionStruct>> mListData;

	private LayoutInflater mLayoutInflater;

	public DeviceRegOptionAdapter(Context context,
			ArrayList<HashMap<String, OptionStruct>> listData) {
		super(context, listData, R.layout.deviceregister_option_item, null,
				null);
		mContext = context;
		mListData = listData;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The marker is selected only when the shared selected_type equals this row's mode.
	 */
	private void bindView(View view, OptionStruct data) {
		TextView typeTextView = (TextView) view
				.findViewById(R.id.deviceregister_option_textview);
		ImageView optButton = (ImageView) view
				.findViewById(R.id.deviceregister_option_button);

		typeTextView.setText(data.getTextResID());

		if (OptionStruct.selected_type == data.getRegType()) {
			optButton.setSelected(true);
		} else {
			optButton.setSelected(false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row view is reused when one is offered; otherwise a new row is inflated.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.deviceregister_option_item,
					parent, false);
		} else {
			view = convertView;
		}

		HashMap<String, OptionStruct> hashMap = mListData.get(position);
		OptionStruct data = hashMap.get(FinalInfo.REG_MODE_KEY);
		bindView(view, data);

		return view;
	}
}
