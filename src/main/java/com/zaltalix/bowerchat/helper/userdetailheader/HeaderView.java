package com.zaltalix.bowerchat.helper.userdetailheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;

/**
 * The header of the profile screens: the name, with a second line (the last seen text) below it.
 */
public class HeaderView extends LinearLayout {

    private TextView tvName;
    private TextView tvSubTitle;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
        tvName = (TextView) findViewById(R.id.header_view_title);
        tvSubTitle = (TextView) findViewById(R.id.header_view_sub_title);
    }

    public void bindTo(String name, CharSequence subTitle) {
        tvName.setText(name);
        tvSubTitle.setText(subTitle);
        tvSubTitle.setVisibility(VISIBLE);
    }

    /**
     * Shows only the name.
     */
    public void bindJustName(String name) {
        tvName.setText(name);
        tvSubTitle.setVisibility(GONE);
    }
}
