/*
 * Runs one GET or POST in the background and reports the body or the failure to a Listener, with
 * the tag and a numeric code. execute builds the loading dialog on the calling thread and shows it
 * only if showDialog is set, then submits run to a one-thread executor. run picks the path by
 * method, and both paths post callbacks through the Handler bound to the constructing thread. Call
 * setParams and setShowDialog and set the listener before execute. GET reports the HTTP status,
 * 404 for exceptions, or 1000 when offline; POST reports 200 or 1000.
 */
package com.mivanix.tickets.submit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.mivanix.tickets.Custom.LoadingDialog;

public class RequestTask implements Runnable {
    Handler handler = new Handler();
    Context context;
    String url;
    String method;
    /**
     * executeGet sets it from the connection; on the POST path it stays 0.
     */
    private int responseCode = 0;
    LoadingDialog progressDialog;
    private ArrayList<NameValuePair> params;
    ExecutorService executor;
    private boolean showDialog = false;
    private Object tag;
    /**
     * The default listener does nothing, so results are dropped until a listener is assigned.
     */
    public Listener listener = new Listener() {
        @Override
        public void onSuccess(Object tag, String result, int code) {

        }

        @Override
        public void onError(Object tag, Exception error, int code) {

        }
    };

    public interface Listener {
        void onSuccess(Object tag, String result, int code);
        void onError(Object tag, Exception error, int code);
    }


    /**
     * method is compared to "GET" exactly, so any other value, "get" included, takes the POST
     * path.
     */
    public RequestTask(Context context, String url, String method) {
        this.method = method;
        this.url = url;
        this.context = context;
    }


    private void executeGet() {
        // When NetworkChecker.isConnected returns false, no request is made: onError gets a null
        // exception and code 1000, and the dialog built in execute is dismissed.
        if (!NetworkChecker.isConnected(context)) {
            progressDialog.dismiss();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(tag, null, 1000);
                    Log.i("Place", "Check onError no access net");
                }
            });
            return;


        }
        Boolean isError = false;


        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            // getResponseCode sends the request and waits for the status. A failure here lands in
            // the catch.
            responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                int c;
                // Reads one char at a time in the default charset until end of stream.
                while ((c = reader.read()) != -1) {

                    buffer.append((char) c);
                }
                Log.i("Place", "Result=" + buffer.toString());

            } else {
                isError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The exception is null here. A status error can be told from a thrown one
                        // by this null and the real status code.
                        listener.onError(tag, null, responseCode);
                    }
                });
            }
            connection.disconnect();
        } catch (final Exception ex) {
            isError = true;
            handler.post(new Runnable() {

                public void run() {
                    Log.i("Place", "Async Catch Error: " + String.valueOf(ex));
                    // Every thrown exception, a bad URL or an I/O failure alike, is reported with
                    // code 404.
                    listener.onError(tag, ex, 404);
                }
            });
        }
        if (!isError) {
            // Snapshots the status into a final local for the posted callback.
            final int code = responseCode;
            handler.post(new Runnable() {

                public void run() {
                    listener.onSuccess(tag, buffer.toString(), code);
                }
            });
        }
        // Runs on every path past the network check, whether or not the dialog was shown.
        progressDialog.dismiss();
    }


    /**
     * Unlike executeGet, there is no connectivity check. A status 200 body is reported as 200; any
     * other status and every failure are reported as 1000.
     */
    private void executePost() {
        String result = "";
        Boolean isError = false;


        //Http Post
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        try {
            HttpPost post = new HttpPost(url);
            // Sent as UTF-8, as in PostTask. params must be set with setParams first.
            HttpEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(entityRequest);
            post.addHeader("Cache-Control", "no-cache");

            response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }

            HttpEntity entityResponse = response.getEntity();
            // UTF-8 is used only when the response declares no charset.
            result = EntityUtils.toString(entityResponse, "UTF-8");
        } catch (ClientProtocolException e) {
            isError = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //onRequestFailed
                    listener.onError(tag, e, 1000);


                }
            });
        } catch (Exception e) {
            isError = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //onRequestFailed
                    listener.onError(tag, e, 1000);
                }
            });
        }

        if (!isError) {
            final String finalResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(tag, finalResult, HttpURLConnection.HTTP_OK);
                }
            });
        }
        // Unlike executeGet, this dismisses the dialog only when it was shown.
        if (showDialog) progressDialog.dismiss();

    }


    public void setShowDialog(Boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }


    public void execute() {


        // The dialog is built for every request, so context must be an Activity even when
        // showDialog is false.
        progressDialog = new LoadingDialog((Activity) context);
        progressDialog.setMessage("چند لحظه صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        if (showDialog) progressDialog.show();
        // Each call makes a new single-thread pool, and shutdown ends its thread after run
        // returns.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {

        if (method.equals("GET"))
            executeGet();
        else
            executePost();
    }
}
