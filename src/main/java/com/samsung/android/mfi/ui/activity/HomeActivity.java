package com.samsung.android.mfi.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.mfi.R;

/**
 * The app's launcher screen, which the widget's "view all" also opens. Its layout holds
 * HomeFragment.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_features);
    }
}
