package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.model.PayUtils;
import com.mivanix.tickets.submit.ApiUrls;

/**
 * Handles the pay dialog choice. Both paths report OK, close the form and open a payment screen.
 */
class WebPayCallback implements PayDialog.Listener {

    final PaymentCallback paymentCallback;

    WebPayCallback(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    @Override
    public void onWebPayResult(String cartable) {
        // finish() only schedules closing, so starting the next activity afterwards still works.
        paymentCallback.ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
        paymentCallback.ticketsRequestCallback.ticketsActivity.finish();
        // The web payment URL is built from the order id, the chosen cartable and the session
        // customer.
        paymentCallback.ticketsRequestCallback.ticketsActivity.startActivity(new Intent(paymentCallback.ticketsRequestCallback.ticketsActivity.context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, ApiUrls.toWebUrl(ApiUrls.buildPaymentUrl(String.valueOf(paymentCallback.orderId), cartable, paymentCallback.ticketsRequestCallback.ticketsActivity.session.getCustomer()))));
    }

    @Override
    public void onMarketPayResult(String purchaseToken) {
        paymentCallback.ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
        paymentCallback.ticketsRequestCallback.ticketsActivity.finish();
        // Market payment gets the order info, with the purchase token under "ext_sku".
        paymentCallback.ticketsRequestCallback.ticketsActivity.startActivity(new Intent(paymentCallback.ticketsRequestCallback.ticketsActivity, Act_PayMarket.class).putExtra("ext_in", PayUtils.buildPayParams(paymentCallback.orderId, paymentCallback.ticketsRequestCallback.ticketsActivity.userId, paymentCallback.postId, paymentCallback.ticketsRequestCallback.title, paymentCallback.ticketsRequestCallback.content, paymentCallback.ticketsRequestCallback.contact, "")).putExtra("ext_sku", purchaseToken));
    }
}
