/*
 * Receives the result of uploading the ad's images once the server has created the order. It keeps
 * the order id, post id and server message from TicketRequestCallback, which WebPayCallback and
 * PayCancelListener later read through this object.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.submit.ImageUploader;

class PaymentCallback implements ImageUploader.UploadListener {

    final int orderId;
    final int postId;
    final String msg;
    final TicketRequestCallback ticketsRequestCallback;

    PaymentCallback(TicketRequestCallback ticketsRequestCallback, int orderId, int postId, String msg) {
        this.ticketsRequestCallback = ticketsRequestCallback;
        this.orderId = orderId;
        this.postId = postId;
        this.msg = msg;
    }

    @Override
    public void onError(Exception ex) {
        // On upload failure it only hides the loading dialog and logs the error, so the ticket
        // screen stays open.
        ticketsRequestCallback.ticketsActivity.loadingDialog.dismiss();
        ex.printStackTrace();
    }

    @Override
    public void onComplete(int count) {
        ticketsRequestCallback.ticketsActivity.loadingDialog.dismiss();
        // A positive total shows the pay dialog with the amount as text. A total of 0 or less
        // closes the ticket screen with OK.
        if (ticketsRequestCallback.ticketsActivity.totalPrice > 0) {
            Dialog dialog = new PayDialog(ticketsRequestCallback.ticketsActivity, new WebPayCallback(this), String.valueOf(ticketsRequestCallback.ticketsActivity.totalPrice));
            dialog.setOnCancelListener(new PayCancelListener(this));
            dialog.show();
        } else {
            ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
            ticketsRequestCallback.ticketsActivity.finish();
        }
        // The server's message is shown in both branches, translated first.
        Toast.makeText(ticketsRequestCallback.ticketsActivity.context, ticketsRequestCallback.ticketsActivity.translator.translate(msg), Toast.LENGTH_SHORT).show();
    }
}
