package com.mivanix.tickets.Act;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.model.CustomerMeta;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.TicketImage;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class Act_Send_Tikets extends AppCompatActivity {

    // Read by TicketRequestCallback, PaymentCallback, PayCancelListener and WebPayCallback.
    Context context;
    List<TicketImage> images = new ArrayList<>();
    double totalPrice;
    LoadingDialog loadingDialog;
    Translator translator;
    CustomerMeta session;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_send_tikets);
    }
}
