/*
 * Binds NewsItem articles to rows inflated from news_item, setting the image URL, headline and
 * category and attaching a click listener for that article's link. It also owns two helpers the
 * gallery reuses. The first is a process-wide ImageLoader, created by the first adapter and kept
 * afterwards. The second is open, which turns a link into an ACTION_VIEW intent.
 */
package com.fenreren.akhbarwala.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.activity.NewsItem;

/**
 * Shows each article as a row: its image, headline and category. Tapping a row opens the
 * article's link in another app.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context context;
    private List<NewsItem> articles;
    private ImageLoader imageLoader;

    public NewsAdapter(Context context, List<NewsItem> articles) {
        this.context = context;
        this.articles = articles;
        imageLoader = sharedImageLoader(context);
    }

    //One image loader, with a small memory cache, for the NetworkImageViews of every list
    private static ImageLoader sharedImageLoader;

    static ImageLoader sharedImageLoader(Context context) {
        if (sharedImageLoader == null) {
            // sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes. The 21st
            // image pushes out the least recently used one.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // The application context is passed so that the queue does not keep the activity that
            // happened to build the first adapter.
            sharedImageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()),
                    new ImageLoader.ImageCache() {
                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }
        return sharedImageLoader;
    }

    //Hands the link on to whatever app views it
    static void open(Context context, String url) {
        // No category or flags are added, so which app opens the link is left to the system's
        // resolution of the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewsItem article = articles.get(position);
        holder.image.setImageUrl(article.getImageUrl(), imageLoader);
        holder.title.setText(article.getTitle());
        holder.category.setText(article.getCategory());
        // A new listener is attached on each bind because the holder may have shown another
        // article before. It captures the final article above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(context, article.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView image;
        TextView title;
        TextView category;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            category = view.findViewById(R.id.category);
        }
    }
}
