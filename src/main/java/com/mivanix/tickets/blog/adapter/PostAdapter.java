/*
 * Binds blog posts to the fixed cell_adp_post layout, unlike the other adapters, which take a
 * layout from the caller. Each bind sets the title and an excerpt and thumbnail that HtmlUtils
 * derives from the post. It then either loads the thumbnail with Picasso or hides the image view.
 */
package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.prefs.AppPreferences;
import com.mivanix.tickets.submit.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Blog post rows: title, excerpt and thumbnail. Taps are handled by the list's owner.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostHolder> {

    private Context context;
    private List<Post> posts;
    private Typeface typeface;

    public PostAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
        this.typeface = AppPreferences.getTypeface(context);
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_adp_post, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        Post post = posts.get(position);
        holder.title.setText(post.getTitle());
        holder.excerpt.setText(HtmlUtils.getExcerpt(post));
        // Derived from the post on every bind, not cached.
        String thumbnail = HtmlUtils.getThumbnail(post);
        // A post without an image shows no thumbnail.
        if (TextUtils.isEmpty(thumbnail)) {
            // The pending load is cancelled first, so a slower request for the row this view
            // showed before cannot fill it after it is hidden.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
        } else {
            // Visibility is turned back on because a recycled holder may have been hidden by an
            // earlier post that had no image.
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(thumbnail).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    class PostHolder extends RecyclerView.ViewHolder {

        TextView title, excerpt;
        ImageView image;

        PostHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cell_post_title);
            excerpt = view.findViewById(R.id.cell_post_excerpt);
            image = view.findViewById(R.id.cell_post_img);
            // The fonts are applied once per holder; the image view needs none.
            title.setTypeface(typeface);
            excerpt.setTypeface(typeface);
        }
    }
}
