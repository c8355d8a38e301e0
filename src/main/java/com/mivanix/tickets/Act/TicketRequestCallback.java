/*
 * Handles the server's answer to posting an ad from Act_Send_Tikets. When the result is "1" it
 * stores the total on the activity and uploads the activity's images to the new post. Control then
 * passes to a PaymentCallback, which keeps this object for the ad's title, content and contact.
 * Any other answer, bad JSON or a connection error hides the loading dialog and shows a message.
 */
package com.mivanix.tickets.Act;

import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.submit.ImageUploader;
import com.mivanix.tickets.submit.PostTask;

import org.json.JSONException;
import org.json.JSONObject;

class TicketRequestCallback implements PostTask.Listener {

    final String title;
    final String content;
    final String contact;
    final Act_Send_Tikets ticketsActivity;


    TicketRequestCallback(Act_Send_Tikets ticketsActivity, String title, String content, String contact) {
        this.ticketsActivity = ticketsActivity;
        this.title = title;
        this.content = content;
        this.contact = contact;
    }

    @Override
    public void onSuccess(String result, int resultCode) {
        try {
            JSONObject response = new JSONObject(result);
            // The success flag is compared as text, so only the exact string "1" counts.
            if (response.getString("result").equals("1")) {
                final int orderId = response.getInt("order_id");
                final int postId = response.getInt("post_id");
                final String msg = response.getString("msg");
                try {
                    // The total is trimmed and parsed, so " 25000 " gives 25000.0. Any parse
                    // failure is ignored and totalPrice keeps its previous value.
                    ticketsActivity.totalPrice = Double.valueOf(response.getString("total").trim());
                } catch (Exception e) {
                }
                // The upload needs the post id, so it can only start after the server has
                // answered.
                ImageUploader imageUploader = new ImageUploader(ticketsActivity.context, postId, ticketsActivity.images);
                imageUploader.setListener(new PaymentCallback(this, orderId, postId, msg));
                imageUploader.uploadAll();
            } else {
                // A refused ad: loading is hidden and the server's message is shown.
                ticketsActivity.loadingDialog.dismiss();
                Toast.makeText(ticketsActivity.context, ticketsActivity.translator.translate(response.getString("msg")), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing key or unreadable body is reported as a server error, not a connection
            // error.
            ticketsActivity.loadingDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(ticketsActivity.context, ticketsActivity.translator.translate(ticketsActivity.getResources().getString(R.string.internet_error)) + "\n" + ticketsActivity.translator.translate(ticketsActivity.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Exception ex, int resultCode) {
        // A failed request shows the connection variant of the error message.
        ticketsActivity.loadingDialog.dismiss();
        Toast.makeText(ticketsActivity.context, ticketsActivity.translator.translate(ticketsActivity.getResources().getString(R.string.internet_error)) + "\n" + ticketsActivity.translator.translate(ticketsActivity.getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorWithDialog(Exception ex, int resultCode, LoadingDialog loadingDialog) {
        // The dialog-based variants only close the dialog they are given.
        loadingDialog.dismiss();
    }

    @Override
    public void onResultWithDialog(String result, int resultCode, LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
    }
}
