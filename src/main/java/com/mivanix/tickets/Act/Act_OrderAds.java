package com.mivanix.tickets.Act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

public class Act_OrderAds extends AppCompatActivity {

    public static final String EXT_TICKET_JSON = "ext_json_tickets";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderads);
    }
}
