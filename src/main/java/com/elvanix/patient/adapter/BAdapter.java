/*
 * Lists Bluetooth devices in a ListView, one row per entry of the supplied list, showing each
 * device's name and hardware address. The adapter keeps a reference to the caller's list, so the
 * row count follows that list's current size, and getView reuses recycled rows through a holder
 * kept in the view tag.
 */
package com.elvanix.patient.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvanix.patient.R;

import java.util.ArrayList;

public class BAdapter extends BaseAdapter {

	private LayoutInflater factory;
	private Context context;

	ArrayList<BluetoothDevice> arraySource;

	public BAdapter(final Context context,
			final ArrayList<BluetoothDevice> arraySource) {
		this.context = context;
		this.arraySource = arraySource;

		factory = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		DeviceItem item = null;

		if (convertView == null) {
			// The row is inflated once and its two text views are cached in the tag, so a recycled
			// row skips the lookups.
			convertView = factory.inflate(R.layout.listitem_device, null);
			item = new DeviceItem();

			item.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			item.deviceAddress = (TextView) convertView
					.findViewById(R.id.device_address);

			convertView.setTag(item);
		} else {
			item = (DeviceItem) convertView.getTag();
		}

		BluetoothDevice device = arraySource.get(position);
		String name = device.getName();
		// A device whose name is null or empty shows the nodata string instead.
		if (name != null && !name.equals("")) {
			item.deviceName.setText(name);
		} else {
			item.deviceName.setText(R.string.nodata);
		}

		item.deviceAddress.setText(device.getAddress());

		return convertView;
	}

	private class DeviceItem {
		TextView deviceName;
		TextView deviceAddress;

	}
}
