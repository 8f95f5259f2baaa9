/*
 * Binds StoryItem rows for a RecyclerView and routes two kinds of tap. The item list and the three
 * preview views belong to the hosting screen. The adapter only reads the list, so the screen must
 * call notifyDataSetChanged after changing it, and a picture tap fills and shows the preview
 * views. Row taps go to the listener set through setOnStoryClickListener.
 */
package com.norrera.storysaver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrera.storysaver.R;
import com.norrera.storysaver.StoryItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of pictures and usernames. A tap on a row goes to the listener; a tap on a picture shows it
 * in the screen's preview overlay.
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<StoryItem> items;
    private final ImageView previewImage;
    private final RelativeLayout previewLayout;
    private final TextView previewUsername;
    /**
     * Null until set; row taps are ignored while it is null.
     */
    private OnStoryClickListener listener;

    public interface OnStoryClickListener {
        void onStoryClick(int pos, View view);
    }

    public StoryAdapter(Context context, ArrayList<StoryItem> items, ImageView previewImage, RelativeLayout previewLayout, TextView previewUsername) {
        this.context = context;
        this.items = items;
        this.previewImage = previewImage;
        this.previewLayout = previewLayout;
        this.previewUsername = previewUsername;
    }

    public void setOnStoryClickListener(OnStoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StoryItem item = items.get(position);
        holder.username.setText(item.getUsername());
        // Picasso loads asynchronously into the holder's ImageView, and a new request into the
        // same view replaces a recycled row's pending one.
        Picasso.with(context).load(item.getImageUrl()).into(holder.picture);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at tap time, not captured at bind time, so a row that
                    // has since moved reports its current index.
                    listener.onStoryClick(holder.getAdapterPosition(), view);
                }
            }
        });
        holder.picture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // item is captured at bind time, so the preview shows the row's content as last
                // bound.
                Picasso.with(context).load(item.getImageUrl()).into(previewImage);
                previewUsername.setText(item.getUsername());
                previewLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView username;

        ViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binding does not search the row's views again.
            picture = (ImageView) view.findViewById(R.id.img_story);
            username = (TextView) view.findViewById(R.id.txt_story_username);
        }
    }
}
