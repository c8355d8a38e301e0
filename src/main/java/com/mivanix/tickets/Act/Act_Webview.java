package com.mivanix.tickets.Act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

public class Act_Webview extends AppCompatActivity {

    public static final String EXTRA_URL = "ext_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
    }
}
