package com.mivanix.tickets.Act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

public class Act_Ads extends AppCompatActivity {

    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_CAT_ID = "cat_id";
    public static final String EXTRA_VIP = "vip";
    public static final String EXTRA_SORT = "sort";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ads);
    }
}
