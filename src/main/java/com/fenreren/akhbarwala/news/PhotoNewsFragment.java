/*
 * Fetches a JSON array of entries with Volley, turns each element into a NewsItem and shows them
 * through a GalleryAdapter in a two-column grid that can be swiped to reload. onCreateView wires
 * the views and starts the first load. Both callbacks of loadNews pass the shared articles list to
 * showNews, which sets a new adapter and layout over it. The request queue is made on the first
 * load and reused until onDestroy cancels the request and stops the queue.
 */
package com.fenreren.akhbarwala.news;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.activity.NewsItem;
import com.fenreren.akhbarwala.adapter.GalleryAdapter;

public class PhotoNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private JsonArrayRequest request;
    private RequestQueue requestQueue;
    private List<NewsItem> articles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.photo_news,container,false);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorblack, R.color.colorAccent);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cleared first so a reload replaces the shown entries instead of adding a second
                // copy of them; a failed reload therefore leaves the grid empty.
                articles.clear();

                loadNews();

                // The spinner is hidden after a fixed 3000 ms, not when the response arrives, so
                // it can disappear before or after the data does.
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        recyclerView = view.findViewById(R.id.photorecycle);
        articles = new ArrayList<>();

        loadNews();

        return view;
    }

    private void loadNews() {

        // Drops the answer still due from an earlier load, so that no article is added twice
        if (request != null) {
            request.cancel();
        }
        request = new JsonArrayRequest("https://www.newsportal.example/src/data/app-photo.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Each element is parsed inside its own try, and add follows the three reads, so
                // an element missing "photohead", "image" or "link" is dropped alone: four
                // elements with one bad one give three items.
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject cnews = response.getJSONObject(i);

                        NewsItem news = new NewsItem();
                        // The "photohead" value is stored as the category, and no title is read
                        // for these entries.
                        news.setCategory(cnews.getString("photohead"));
                        news.setImageUrl(cnews.getString("image"));
                        news.setUrl(cnews.getString("link"));

                        // adding news to news array
                        articles.add(news);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                showNews(articles);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list may be empty here, on a failed first load or after a refresh cleared
                // it, so the grid gets an adapter over no items and the toast explains why.
                showNews(articles);
                Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });

        if (requestQueue == null) {
            // Created lazily on the first load and kept, so refreshes add to the same queue.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    private void showNews(List<NewsItem> articles) {

        GalleryAdapter adapter = new GalleryAdapter(getActivity(), articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Replaces the linear manager set just above, so the items are laid out two per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // Drops the answer still due and stops the queue's threads when the screen goes
    @Override
    public void onDestroy() {
        // A non-null queue shows loadNews has run, and since request is assigned before the queue
        // is created, request is non-null here as well.
        if (requestQueue != null) {
            request.cancel();
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
