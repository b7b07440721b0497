/*
 * Binds a list of NewsItem photos to grid cells inflated from gallery_item. Each image is drawn
 * through the ImageLoader shared with NewsAdapter, and taps are passed to NewsAdapter.open. The
 * list passed in is kept as the same reference and read again on every bind.
 */
package com.fenreren.akhbarwala.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.activity.NewsItem;

/**
 * Shows each photo as a grid cell with its caption. Tapping a photo opens its link in another
 * app.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private Context context;
    private List<NewsItem> photos;
    private ImageLoader imageLoader;

    public GalleryAdapter(Context context, List<NewsItem> photos) {
        this.context = context;
        this.photos = photos;
        // This is the same loader and cache that every NewsAdapter uses, so a photo another tab
        // has already fetched can be drawn from memory.
        imageLoader = NewsAdapter.sharedImageLoader(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself. parent is still
        // passed so that gallery_item's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewsItem photo = photos.get(position);
        holder.image.setImageUrl(photo.getImageUrl(), imageLoader);
        //Photo items carry their caption in the category
        holder.caption.setText(photo.getCategory());
        // The listener is set on every bind because holders are reused for other positions.
        // Without it, a recycled cell would open the previous photo's link.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsAdapter.open(context, photo.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView image;
        TextView caption;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            caption = view.findViewById(R.id.caption);
        }
    }
}
