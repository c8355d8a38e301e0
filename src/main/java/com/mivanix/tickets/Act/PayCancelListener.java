/*
 * Handles the payment dialog being dismissed without a choice. It reaches the ticket activity
 * through the PaymentCallback and then the TicketRequestCallback that created it.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mivanix.tickets.R;

class PayCancelListener implements DialogInterface.OnCancelListener {

    final PaymentCallback paymentCallback;

    PayCancelListener(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The ad was already posted and its images uploaded before this dialog showed, so the
        // caller still gets OK without a payment.
        paymentCallback.ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
        paymentCallback.ticketsRequestCallback.ticketsActivity.finish();
        // A translated notice tells the user that payment was cancelled.
        Toast.makeText(paymentCallback.ticketsRequestCallback.ticketsActivity, paymentCallback.ticketsRequestCallback.ticketsActivity.translator.translate(paymentCallback.ticketsRequestCallback.ticketsActivity.getResources().getString(R.string.alert_tickets_str_cancle_pay)), Toast.LENGTH_SHORT).show();
    }
}
