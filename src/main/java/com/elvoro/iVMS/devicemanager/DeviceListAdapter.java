/*
 * Renders each device row. getView reuses or inflates the row view, and bindView writes the device
 * name and a one-line summary built from the registration mode, address, port, marker and channel
 * total. Row data comes from the shared list of single-entry maps keyed by DEVICE_ITEM_KEY.
 */
package com.elvoro.iVMS.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.HashMap;
import java.util.List;

public class DeviceListAdapter extends SimpleAdapter {

	private Context mContext;
	
	private LayoutInflater mLayoutInflater;

	private List<HashMap<String, DeviceInfo>> mData;
	
	private int mLayoutResourceId;
	public DeviceListAdapter(Context context, List<HashMap<String, DeviceInfo>> data) {
		// The from and to mappings are null because getView is overridden, so SimpleAdapter's own
		// binding is never used.
		super(context, data, R.layout.devicelist_item, null, null);
		mContext = context;
		mData = data;
		mLayoutResourceId = R.layout.devicelist_item;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void bindView(View view, DeviceInfo item) {
		
		TextView deviceName = (TextView) view.findViewById(R.id.devicemanager_device_name);
		TextView deviceDescInfo = (TextView) view.findViewById(R.id.devicemanager_device_info);
		
		deviceName.setText(item.getName());
		
		// Builds text like "<mode label>: <address>:8000,  <channels label>:4" for an IP/domain
		// device on port 8000 with 4 channels in total. The DDNS modes show the DDNS address and
		// DDNS port, followed by the marker in parentheses.
		StringBuilder sb = new StringBuilder();
		
		switch (item.getRegMode()) {
		
		case FinalInfo.REG_MODE_EASY_DDNS: {
			
			sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_easy_ddns));
			
		}
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN: {
			
			sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_ip_domain));
			
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			
			sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_ipserver));
			
		}
			break;
		default:
			// An unknown mode is labelled as easy DDNS, but the second switch adds no address for
			// it, leaving only the label, the separator and the channel count.
			sb.append(GlobalApplication.getInstance().getResources().getString(R.string.reg_easy_ddns));
			break;
		}
		sb.append(":").append(" ");
		
		switch (item.getRegMode()) {
		
		case FinalInfo.REG_MODE_EASY_DDNS: {
			
			sb.append(item.getDDNSAddress()).append(":").append(item.getDDNSPort());
			sb.append("(").append(item.getDDNSMarker()).append(")");
			
		}
			break;
		case FinalInfo.REG_MODE_IP_DOMAIN: {
			
			sb.append(item.getAddress()).append(":").append(item.getPort());
			
		}
			break;
		case FinalInfo.REG_MODE_IPSERVER: {
			
			sb.append(item.getDDNSAddress()).append(":").append(item.getDDNSPort());
			sb.append("(").append(item.getDDNSMarker()).append(")");
			
		}
			break;

		default:
			break;
		}
		sb.append(",");
		sb.append("  ");
		sb.append(GlobalApplication.getInstance().getResources().getString(R.string.device_channelcount));
		sb.append(":");
		// Sums analog, IP and zero channels, the same total shown on the device form.
		sb.append(item.getChannelCount() + item.getIPChannelCount() + item.getZeroChannelCount());
		
		deviceDescInfo.setText(sb.toString());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// A recycled convertView is reused and only rebound; inflating with attachToRoot false
		// lets the list attach the new view itself.
		if (v == null) {
			v = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
		}
		DeviceInfo item = mData.get(position).get(FinalInfo.DEVICE_ITEM_KEY);
		bindView(v, item);
		return v;
	}
}
