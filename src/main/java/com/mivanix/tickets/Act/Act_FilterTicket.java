package com.mivanix.tickets.Act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

public class Act_FilterTicket extends AppCompatActivity {

    public static final String EXT_META_FILTER = "meta_filter";
    public static final String EXT_CATEGORY_ID = "ext_catid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filterticket);
    }
}
