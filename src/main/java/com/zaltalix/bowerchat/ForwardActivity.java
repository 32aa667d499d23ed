/*
 * Shows the forward layout on top of BaseActivity, with no logic of its own.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class ForwardActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
    }
}
