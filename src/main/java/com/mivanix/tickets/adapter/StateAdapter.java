/*
 * Binds region states to rows of a cell layout chosen by the caller, showing each state's name in
 * the app font. The holder hides both image views when it is created, and no bind shows them
 * again, so recycled rows keep them hidden.
 */
package com.mivanix.tickets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.region.State;

import java.util.List;

/**
 * State rows in the category cell: the name only; the chevron and the image are hidden.
 */
public class StateAdapter extends RecyclerView.Adapter<StateAdapter.StateHolder> {

    private Context context;
    private int cellLayout;
    private List<State> states;
    private Typeface typeface;

    /**
     * The list is held by reference, so the caller must notify this adapter after changing it.
     */
    public StateAdapter(Context context, int cellLayout, List<State> states) {
        this.context = context;
        this.cellLayout = cellLayout;
        this.states = states;
        this.typeface = AppPreferences.getTypeface(context);
    }

    @Override
    public StateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        return new StateHolder(view);
    }

    @Override
    public void onBindViewHolder(StateHolder holder, int position) {
        holder.title.setText(states.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    class StateHolder extends RecyclerView.ViewHolder {

        TextView title;

        StateHolder(View view) {
            super(view);
            // The layout must have cell_cats_txt, cell_cats_img and cell_cats_imgcat. If any is
            // missing, findViewById gives null and the holder throws.
            title = view.findViewById(R.id.cell_cats_txt);
            title.setTypeface(typeface);
            view.findViewById(R.id.cell_cats_img).setVisibility(View.GONE);
            view.findViewById(R.id.cell_cats_imgcat).setVisibility(View.GONE);
        }
    }
}
