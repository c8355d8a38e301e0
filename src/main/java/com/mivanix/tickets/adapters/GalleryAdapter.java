/*
 * Shows a list of image URL strings in an AdapterView, one ImageView per position, loaded with
 * Picasso. Rows are reused through a GalleryHolder stored in each view's tag.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanix.tickets.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {


    private Context context;
    private List<String> items;
    /**
     * This field is reassigned on every getView call and only refers to the row currently being
     * bound.
     */
    GalleryAdapter.GalleryHolder holder;
    private LayoutInflater inflater;

    public GalleryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the URL, so callers needing the URL must index the list
        // they supplied.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Each new row is inflated from R.layout.list_gallery with no parent.
            view = inflater.inflate(R.layout.list_gallery, null);
            holder = new GalleryAdapter.GalleryHolder();
            holder.image = (ImageView) view.findViewById(R.id.gallery_img);
            view.setTag(holder);
        } else {
            holder = (GalleryAdapter.GalleryHolder) view.getTag();
        }

        // Clearing first stops a reused row from showing the previous image while the new load
        // runs.
        holder.image.setImageBitmap(null);

        try {
            Picasso.with(context).load(items.get(i)).into(holder.image);

        } catch (Exception e) {
            // The broken-image drawable appears only when setting up the request throws.
            // Asynchronous load failures do not reach this catch.
            holder.image.setImageResource(R.drawable.img_broken);
        }

        return view;
    }

    static class GalleryHolder {

        ImageView image;
    }
}
