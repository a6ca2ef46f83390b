package com.lanriren.band.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.lanriren.band.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rate page's list beside its pie: one row a heart-rate zone, its colour, name and share of
 * the day's samples. Colours and names are index-aligned with the entries' x indexes.
 */
public class HeyRatePlusAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Integer> mColors = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private List<Entry> mEntries = new ArrayList<>();

    public HeyRatePlusAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setNames(List<String> names) {
        mNames = names;
    }

    /**
     * The list is kept as given: the page clears and refills it, then calls notifyDataSetChanged.
     */
    public void setEntries(List<Entry> entries) {
        mEntries = entries;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Entry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hey_rate_plus, parent, false);
        }
        Entry entry = getItem(position);
        convertView.findViewById(R.id.rate_zone_color).setBackgroundColor(mColors.get(entry.getXIndex()));
        ((TextView) convertView.findViewById(R.id.rate_zone_name)).setText(mNames.get(entry.getXIndex()));
        ((TextView) convertView.findViewById(R.id.rate_zone_percent))
                .setText(String.format(Locale.getDefault(), "%.0f%%", entry.getVal() * 100));
        return convertView;
    }
}
