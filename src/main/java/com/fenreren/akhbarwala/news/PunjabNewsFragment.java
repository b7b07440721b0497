/*
 * Fetches a JSON array of articles with Volley, turns each element into a NewsItem and lists them
 * in a vertical RecyclerView that a swipe reloads. onCreateView wires the views and triggers the
 * first load. Both callbacks of loadNews pass the shared articles list to showNews, which attaches
 * a fresh adapter to it. The request queue is made on the first load, kept for later refreshes,
 * and stopped in onDestroy after the pending request is cancelled.
 */
package com.fenreren.akhbarwala.news;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.fenreren.akhbarwala.adapter.NewsAdapter;

public class PunjabNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private JsonArrayRequest request;
    private RequestQueue requestQueue;
    private List<NewsItem> articles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.punjab_news,container,false);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorblack, R.color.colorAccent);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cleared ahead of the reload so the new response fills an empty list instead of
                // doubling the old one; if the reload fails, the error path shows it empty.
                articles.clear();

                loadNews();

                // The spinner is turned off by a Handler on the main thread after exactly 3000 ms,
                // independent of when the response or error arrives.
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        articles = new ArrayList<>();
        recyclerView = view.findViewById(R.id.punjabrecycle);

        loadNews();

        return view;
    }

    private void loadNews(){

        // Drops the answer still due from an earlier load, so that no article is added twice
        if (request != null) {
            request.cancel();
        }
        request = new JsonArrayRequest("https://www.newsportal.example/src/data/app-punjab.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // With a try per element and add placed after the four reads, one element missing
                // a key is skipped entirely while the others are kept: three elements, the second
                // lacking "articlehead", give two items.
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject cnews = response.getJSONObject(i);

                        NewsItem news = new NewsItem();
                        news.setCategory(cnews.getString("cgrycode"));
                        news.setImageUrl(cnews.getString("image"));
                        news.setUrl(cnews.getString("link"));
                        news.setTitle(cnews.getString("articlehead"));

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
                // This list is empty after a refresh or on a failed first load, so an adapter over
                // no items is set and the toast carries the message.
                showNews(articles);
                Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });

        if (requestQueue == null) {
            // Created once, on the first load, and reused by every refresh after it.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    private void showNews(List<NewsItem> articles){

        NewsAdapter adapter = new NewsAdapter(getActivity(), articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    // Drops the answer still due and stops the queue's threads when the screen goes
    @Override
    public void onDestroy() {
        // The queue exists only once loadNews has run, and loadNews sets request before creating
        // the queue, so request is set whenever this branch runs.
        if (requestQueue != null) {
            request.cancel();
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
