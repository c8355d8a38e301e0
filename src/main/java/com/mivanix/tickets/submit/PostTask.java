/*
 * Sends a form-encoded POST in the background and reports the body or the failure on the thread
 * that created the task. The constructor may show a loading dialog at once. execute runs run on a
 * one-thread executor, and run posts a success or error callback through the Handler to the
 * current listener. It uses the WithDialog variants when showDialog is set. Set the listener
 * before execute, because posted callbacks read the field only when they run.
 */
package com.mivanix.tickets.submit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import com.mivanix.tickets.Custom.LoadingDialog;

public class PostTask implements Runnable {
    /**
     * Created with the object, so it binds to the constructing thread's Looper, which must exist;
     * every callback runs there.
     */
    Handler handler = new Handler();
    String url;
    /**
     * Passed as the code to every callback, success included. It stays -1 unless a caller changes
     * it.
     */
    public int errorCode = -1;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    LoadingDialog progressDialog;

    ExecutorService executor;
    Future<?> future;
    /**
     * Checked only after the body is read. When set, it turns the result into a
     * CancellationException error instead of a success, and run clears it afterwards.
     */
    public boolean cancelled = false;
    public Boolean showDialog = false;
    /**
     * The default listener ignores every callback, so a task without setListener runs silently.
     */
    public Listener listener = new Listener() {
        @Override
        public void onSuccess( String result, int successCode) {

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
        void onSuccess( String result, int successCode);
        void onError(Exception error, int errorCode);

        void onErrorWithDialog(Exception error, int errorCode, LoadingDialog progressDialog);

        void onResultWithDialog(String result, int successCode, LoadingDialog progressDialog);
    }


    /**
     * When showDialog is true, the context must be an Activity and this must run on the UI thread,
     * because the dialog is shown here. The task never dismisses the dialog; it hands it to the
     * WithDialog callbacks.
     */
    public PostTask(Context context, String url, ArrayList<NameValuePair> params,Boolean showDialog) {
        this.url = url;
        this.params = params;
        this.showDialog = showDialog;
        if(showDialog) {
            progressDialog = new LoadingDialog((Activity) context);
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void execute(){
         // Each call makes a fresh pool. shutdown lets the submitted run finish and then ends the
         // thread.
         executor = Executors.newFixedThreadPool(1);
        future = executor.submit(PostTask.this);
        executor.shutdown();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        Boolean isError = false;

        StringBuffer buffer = new StringBuffer();
        AbstractHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(this.url);
            post.addHeader("Cache-Control", "no-cache");
            // Each pair in params becomes a URL-encoded form field in UTF-8.
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(entityRequest);

            // Only status 200 counts as success: an error page goes to the error callbacks.
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
            InputStream stream = response.getEntity().getContent();
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            // readLine drops line breaks, so they are put back between the lines.
            String line =  bufferedReader.readLine();
            // Breaks are added only between lines, so a body "a\nb\n" yields "a\nb" and the
            // trailing break is lost.
            while (line != null) {
                buffer.append(line);

                line = bufferedReader.readLine();
                if (line != null) buffer.append('\n');
            }
            // a cancelled request is reported by the catch below, as an error
            if (cancelled) throw new CancellationException();

        } catch (final Exception ex) {
            isError = true;
            // For a non-200 status, ex is the HttpResponseException thrown above.
            handler.post(new Runnable() {

                public void run() {
                    if(showDialog) {
                        listener.onErrorWithDialog(ex, errorCode, progressDialog);
                    }
                    else
                        {
                        listener.onError(ex, errorCode);
                    }
                }
            });
        } finally {
            // releases the connection and its stream
            client.getConnectionManager().shutdown();
        }
        // A cancelled run never posts a success.
        if(cancelled) {
            // The flag is reset so a later run of the same object is not treated as cancelled.
            cancelled = false;
            return;
        }

        if(!isError) {
            // The buffer is complete here and is read only inside the posted callback.
            handler.post(new Runnable() {

                public void run() {
                    if(showDialog) {
                        listener.onResultWithDialog(buffer.toString(), errorCode, progressDialog);
                    }
                    else
                        {
                        listener.onSuccess(buffer.toString(), errorCode);
                    }
                }
            });
        }


    }
}
