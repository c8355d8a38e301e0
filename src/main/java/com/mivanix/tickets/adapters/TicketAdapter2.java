/*
 * Fills ticket rows for a list shared with its owner. Title and date come from the Ticket; price
 * and city are read from the ticket's stored JSON on every bind. Images go through
 * TicketAdapter.loadImage, so an empty URL clears the view instead of leaving a recycled picture.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The public ad list: title, date, price, city and image. Taps are handled by the list's owner.
 */
public class TicketAdapter2 extends RecyclerView.Adapter<TicketAdapter2.TicketHolder> {

    private Context context;
    private int cellLayout;
    private List<Ticket> tickets;
    private Typeface typeface;

    public TicketAdapter2(Context context, int cellLayout, List<Ticket> tickets) {
        this.context = context;
        this.cellLayout = cellLayout;
        this.tickets = tickets;
        this.typeface = AppPreferences.getTypeface(context);
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        return new TicketHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {
        Ticket ticket = tickets.get(position);
        holder.title.setText(ticket.getTitle());
        holder.date.setText(Ticket.formatDate(ticket.getDate(), context));
        // Price and city are read from the ad's JSON.
        String price = "";
        String city = "";
        // optString gives "" for a missing key, so an ad without price or city shows blank text.
        // Malformed JSON also leaves both as "", and the error is only printed. Example:
        // {"price":"100"} shows "100" and an empty city.
        try {
            JSONObject json = new JSONObject(ticket.getJson());
            price = json.optString("price");
            city = json.optString("city");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both are set on every bind, even when empty, so a recycled row never keeps the previous
        // ad's values.
        holder.price.setText(price);
        holder.city.setText(city);
        ticket.prepareDisplay();
        TicketAdapter.loadImage(context, holder.image, ticket.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    class TicketHolder extends RecyclerView.ViewHolder {

        TextView title, date, price, city;
        ImageView image;

        TicketHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_ticket_title);
            date = view.findViewById(R.id.cell_ticket_date);
            price = view.findViewById(R.id.cell_ticket_price);
            // The city goes into the cell_ticket_state view, the same layout slot TicketAdapter
            // uses for the state text.
            city = view.findViewById(R.id.cell_ticket_state);
            image = view.findViewById(R.id.cell_ticket_img);
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            price.setTypeface(typeface);
            city.setTypeface(typeface);
        }
    }
}
