package com.mivanix.tickets.Act;

import android.app.Application;
import android.content.Context;

public class Aplication extends Application {

    /**
     * Set in onCreate; read by classes that have no Context of their own (FeatureCheck, ApiUrls).
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
