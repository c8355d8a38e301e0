/*
 * Binds blog categories to rows of a cell layout chosen by the caller, setting only each row's
 * name. The layout must contain the three ids the holder looks up, or the holder fails on a null
 * view. The two image views are hidden once when the holder is made and stay hidden through
 * recycling.
 */
package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.model.Category;
import com.mivanix.tickets.prefs.AppPreferences;

import java.util.List;

/**
 * Blog category rows in the category cell: the name only; the chevron and the image are hidden.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private Context context;
    private int cellLayout;
    private List<Category> categories;
    private Typeface typeface;

    /**
     * The font is read once here and applied to each new holder; the list is held by reference, so
     * changes need a notify.
     */
    public CategoryAdapter(Context context, int cellLayout, List<Category> categories) {
        this.context = context;
        this.cellLayout = cellLayout;
        this.categories = categories;
        this.typeface = AppPreferences.getTypeface(context);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cellLayout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Only the text changes per bind; nothing else in the row depends on the category.
        holder.title.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView title;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_cats_txt);
            title.setTypeface(typeface);
            view.findViewById(R.id.cell_cats_img).setVisibility(View.GONE);
            view.findViewById(R.id.cell_cats_imgcat).setVisibility(View.GONE);
        }
    }
}
