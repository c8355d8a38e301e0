package com.mivanix.tickets.blog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

public class ActViewPost extends AppCompatActivity {

    public static final String EXTRA_POST_ID = "id";
    public static final String EXTRA_SOURCE = "parentList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog_view_post);
    }
}
