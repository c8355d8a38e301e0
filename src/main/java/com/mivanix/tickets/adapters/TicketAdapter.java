/*
 * Binds the user's ticket rows from a list it shares with its owner, so the owner must notify the
 * adapter after changing that list. Each bind fills the text views, asks the ticket to prepare its
 * display data, loads its image through loadImage, and sets a click listener that sends the
 * ticket's JSON to Act_MainAds. The font is read once in the constructor and applied when each
 * holder is made.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_MainAds;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.Ticket;
import com.mivanix.tickets.prefs.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The user's own ads: title, date, state and image. A tap opens the ad's owner screen.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketHolder> {

    private Context context;
    private int cellLayout;
    private List<Ticket> tickets;
    private Typeface typeface;

    public TicketAdapter(Context context, int cellLayout, List<Ticket> tickets) {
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
    public void onBindViewHolder(final TicketHolder holder, int position) {
        Ticket ticket = tickets.get(position);
        holder.title.setText(ticket.getTitle());
        holder.date.setText(Ticket.formatDate(ticket.getDate(), context));
        holder.state.setText(Ticket.getStatusText(ticket, context));
        // Runs before getImageUrl on the next line, so the URL is read after the ticket has
        // prepared its display data.
        ticket.prepareDisplay();
        loadImage(context, holder.image, ticket.getImageUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, because rows may
                // have moved since. NO_POSITION means the row is being removed or the data changed
                // before a new layout, and the tap is ignored.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // The extra carries the ticket's raw JSON, so the next screen receives the ad as
                // that string, not as an object from this list.
                context.startActivity(new Intent(context, Act_MainAds.class)
                        .putExtra(Act_MainAds.jsonTicketsKey, tickets.get(current).getJson()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * An empty URL clears the view instead of loading.
     */
    static void loadImage(Context context, ImageView image, String url) {
        // cancelRequest stops a load still running for this reused view's previous row, which
        // could otherwise land on the cleared view. Setting null removes the old picture.
        // TicketAdapter2 also uses this method.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(null);
        } else {
            Picasso.with(context).load(url).into(image);
        }
    }

    class TicketHolder extends RecyclerView.ViewHolder {

        TextView title, date, state;
        ImageView image;

        /**
         * The font is applied once here, not on every bind, because it never changes for a row.
         */
        TicketHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_ticket_title);
            date = view.findViewById(R.id.cell_ticket_date);
            state = view.findViewById(R.id.cell_ticket_state);
            image = view.findViewById(R.id.cell_ticket_img);
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            state.setTypeface(typeface);
        }
    }
}
