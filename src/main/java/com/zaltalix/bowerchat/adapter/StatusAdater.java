/*
 * Shows status texts as checkable rows using the platform's simple_list_item_checked layout, and
 * ticks the row whose text equals the stored current status. setCurrentStatus only replaces that
 * text, so the ticks change when rows are next bound.
 */
package com.zaltalix.bowerchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of the status screen: one status text per row, the current status checked.
 */
public class StatusAdater extends ArrayAdapter<String> {

    private String currentStatus;

    public StatusAdater(String currentStatus, Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_checked, list);
        this.currentStatus = currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // Every bind sets the check state to true or false, because a recycled row would otherwise
        // keep the tick of the item it showed before.
        view.setChecked(getItem(position).equals(currentStatus));
        return view;
    }
}
