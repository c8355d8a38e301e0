/*
 * Performs one HTTP GET on a background thread and reports the body or the failure to a
 * ResponseListener through a Handler. A caller constructs the task (optionally showing a loading
 * dialog), calls setListener, then execute, which runs run() on a one-thread executor. Success
 * delivers the body with successCode 0. A non-200 status, no connectivity or any exception
 * delivers failCode -1. The dialog variants of the callbacks receive the dialog; the task itself
 * never dismisses it, so those callbacks are where it can be closed.
 */
package com.mivanix.tickets.Module_Register.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.submit.NetworkChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlFetchTask implements Runnable {


    ExecutorService executor;
    Context context;
    LoadingDialog loadingDialog;

    public int failCode = -1;
    public int successCode = 0;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the task must
     * be created on a thread that has one, usually the UI thread, and every callback runs there.
     */
    Handler handler = new Handler();
    String url;
    Boolean withDialog = false;

    /**
     * Creates the task and, if requested, shows a loading dialog
     */
    public UrlFetchTask(Context con, String url, Boolean withDialog) {
        this.context = con;
        this.url = url;
        this.withDialog = withDialog;
        if (withDialog) {
            loadingDialog = new LoadingDialog((Activity) con);
            loadingDialog.setMessage("چند لحظه صبر کنید...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Each call creates its own single-thread pool; shutdown still lets the submitted run finish
     * and then lets the thread end.
     */
    public void execute() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    public interface ResponseListener {
        void onSuccess(String response, int code);

        void onError(Exception e, int code);

        void onErrorWithDialog(Exception e, int code, LoadingDialog loadingDialog);

        void onSuccessWithDialog(String response, int code, LoadingDialog loadingDialog);
    }


    /**
     * Supply default listener
     */
    public ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(String response, int code) {
        }

        @Override
        public void onError(Exception e, int code) {
        }

        @Override
        public void onErrorWithDialog(Exception e, int errorCode, LoadingDialog loadingDialog) {
        }

        @Override
        public void onSuccessWithDialog(String response, int successCode, LoadingDialog loadingDialog) {
        }
    };


    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }


    /**
     * Retrieves the URL on the executor thread and posts the result to the handler
     */
    @Override
    public void run() {

        Log.i("hami", "myUrl: " + url);
        // Set on every error path so the success post at the end is skipped once an error callback
        // has been posted.
        Boolean thereWasError = false;


        /**
         * Try to read from url, if failed then there was an error
         */
        final StringBuffer buffer = new StringBuffer();
        HttpURLConnection con = null;
        try {
            /**
             * Check for internet connection: without one there is no request, only the error
             */
            if (!NetworkChecker.isConnected(context)) throw new IOException("no connection");
            URL url;
            url = new URL(this.url);
            con = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; only 200 counts as success, so e.g. a 204 or a
            // 404 both report an error with a null exception.
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                int read;
                // No charset is given, so the body is decoded with the platform default charset,
                // one char at a time into buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((read = reader.read()) != -1) {
                    buffer.append((char) read);
                }
            } else {
                // The exception passed to the listener is null here, so listeners must cope with a
                // null exception for HTTP status failures.
                thereWasError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (withDialog)
                            listener.onErrorWithDialog(null, failCode, loadingDialog);
                        else
                            listener.onError(null, failCode);
                    }
                });
            }


        } catch (final Exception e) {
            thereWasError = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("hami", "Async Catch Error: " + e);

                    if (withDialog)
                        listener.onErrorWithDialog(e, failCode, loadingDialog);
                    else
                        listener.onError(e, failCode);
                }
            });


        } finally {
            // Runs on every path, including after a thrown exception, so the connection is always
            // released before any success post.
            if (con != null) con.disconnect();
        }


        /**
         * If there was no error then post the response to the listener.
         *
         * Otherwise leave.
         */
        if (!thereWasError) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The buffer is fully written before this Runnable is posted, so the listener
                    // sees the complete body.
                    if (withDialog)
                        listener.onSuccessWithDialog(buffer.toString(), successCode, loadingDialog);
                    else
                        listener.onSuccess(buffer.toString(), successCode);
                }
            });


        }

    }
}
