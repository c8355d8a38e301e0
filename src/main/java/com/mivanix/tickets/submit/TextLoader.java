/*
 * Downloads a URL's body as text in the background and hands it, or the failure, to a Listener on
 * the thread that built the loader. The constructor shows a loading dialog when showDialog is set.
 * execute runs run on a one-thread executor, and run checks connectivity, sends a GET and posts
 * one callback through the Handler. With showDialog set it uses the WithDialog variants, which
 * receive the dialog. There is no setter, so callers assign the public listener field before
 * execute.
 */
package com.mivanix.tickets.submit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mivanix.tickets.Custom.LoadingDialog;

public class TextLoader implements  Runnable {
    Handler handler = new Handler();
    Context context;
    String url;
    /**
     * Passed to every error callback, -1 unless changed; it is never the HTTP status.
     */
    public int errorCode = -1;
    /**
     * Passed to every result callback, 0 unless changed; it is not the HTTP status either.
     */
    public int successCode = 0;
    LoadingDialog progressDialog;

    ExecutorService executor;
    Boolean showDialog= false;

    public Listener listener = new Listener() {
        @Override
        public void onResult(String result, int successCode) {

        }

        @Override
        public void onError(Exception error, int errorCode) {

        }

        @Override
        public void onErrorWithDialog(Exception error, int errorCode, LoadingDialog progressDialog) {


        }

        @Override
        public void onResultWithDialog(String result, int successCode, LoadingDialog progressDialog) {

        }
    };

    public interface Listener {
        void onResult(String result, int successCode);
        void onError(Exception error, int errorCode);

        void onErrorWithDialog(Exception error, int errorCode, LoadingDialog progressDialog);

        void onResultWithDialog(String result, int successCode, LoadingDialog progressDialog);
    }


    /**
     * With showDialog true, the context must be an Activity and the call must be on the UI thread,
     * because the dialog is shown here.
     */
    public TextLoader(Context context, String url, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.showDialog = showDialog;

        if(showDialog) {
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void execute(){
         executor = Executors.newFixedThreadPool(1);
         executor.submit(this);
         executor.shutdown();
    }

    @Override
    public void run() {
        Log.i("ticketapp", "myUrl: "+url);
        Boolean isError = false;


        StringBuffer buffer = new StringBuffer();
        HttpURLConnection connection = null;
        try {
            // without a connection no request is made, and the error callbacks get the exception
            if (!NetworkChecker.isConnected(context)) throw new IOException("no connection");
            URL url = new URL(this.url);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");


            // Only a 200 body is read. Any other status gives an error callback with a null
            // exception.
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
                        if(showDialog)
                            listener.onErrorWithDialog(null, errorCode, progressDialog);
                        else
                            listener.onError(null, errorCode);

                    }
                });
            }
        } catch (final Exception ex) {
            isError = true;
            handler.post(new Runnable() {

                public void run() {
                    Log.i("ticketapp","Async Catch Error: "+String.valueOf(ex));
                    if(showDialog)
                        listener.onErrorWithDialog(ex, errorCode, progressDialog);
                    else
                        listener.onError(ex, errorCode);
                }
            });
        } finally {
            // connection is still null when the network check or the URL failed, so disconnect is
            // skipped then.
            if (connection != null) connection.disconnect();
        }
        // Success is posted only if the status test and the catch block both left isError false.
        if(!isError) {
            handler.post(new Runnable() {

                public void run() {
                    if(showDialog)
                        listener.onResultWithDialog(buffer.toString(), successCode, progressDialog);
                    else
                        listener.onResult(buffer.toString(), successCode);
                }
            });
        }


    }
}
