package com.lanriren.band.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanriren.band.cache.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands found by DeviceBindActivity's scan, one row each: the name above the address and
 * signal strength.
 */
public class DeviceAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<DeviceEntity> mDevices = new ArrayList<>();

    public DeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Shows a copy of the list, so the scan may go on filling its own.
     */
    public void setData(List<DeviceEntity> devices) {
        mDevices = new ArrayList<>(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public DeviceEntity getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        DeviceEntity device = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.address + "  " + device.rssi + " dBm");
        return view;
    }
}
