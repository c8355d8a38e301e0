/*
 * Fetches a URL's body as text on a background thread, with no dialog, and reports it to a
 * Listener on the thread that created the fetcher. execute runs run on a one-thread executor. run
 * checks connectivity, sends a GET and posts one onSuccess or onError through the Handler. Set the
 * listener before execute, because posted callbacks read the field when they run.
 */
package com.mivanix.tickets.submit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlFetcher implements  Runnable {
    Handler handler = new Handler();
    Context context;
    String url;
    /**
     * Passed to every onError, -1 unless changed; it is never the HTTP status.
     */
    public int errorCode = -1;
    /**
     * Passed to onSuccess, 0 unless changed.
     */
    public int successCode = 0;

    ExecutorService executor;

    public Listener listener = new Listener() {
        @Override
        public void onSuccess( String result, int successCode) {

        }

        @Override
        public void onError(Exception error, int errorCode) {

        }
    };

    public interface Listener {
        void onSuccess( String result, int successCode);
        void onError(Exception error, int errorCode);
    }


    public UrlFetcher(Context context, String url) {
        this.context = context;
        this.url = url;

    }

    public void execute(){
         executor = Executors.newFixedThreadPool(1);
         executor.submit(this);
         executor.shutdown();
    }

    /**
     * Replaces the default listener, which ignores every callback.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {


        // When NetworkChecker.isConnected returns false, no connection is opened and onError gets
        // a null exception.
        if (!NetworkChecker.isConnected(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(null, errorCode);
                    Log.i("ticketapp","Check onError no access net");
                }
            });
            return;


        }
        Boolean isError = false;


        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");



            // A non-200 status is not read and gives onError with a null exception.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                int c;
                // Reads one char at a time in the default charset until end of stream.
                while ((c = reader.read()) != -1) {

                    buffer.append((char) c);
                }

            }
            else
            {
                isError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(null, errorCode);
                    }
                });
            }
        } catch (final Exception ex) {
            isError = true;
            handler.post(new Runnable() {

                public void run() {
                    Log.i("ticketapp","Async Catch Error: "+ex.toString());
                    listener.onError(ex, errorCode);
                }
            });
        } finally {
            // connection is null when the URL failed before openConnection, so disconnect is
            // skipped.
            if (connection != null) connection.disconnect();
        }
        if(!isError) {
            handler.post(new Runnable() {

                public void run() {
                    listener.onSuccess(buffer.toString(), successCode);
                }
            });
        }


    }
}
