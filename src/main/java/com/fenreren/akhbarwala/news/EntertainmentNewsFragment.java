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

import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.activity.NewsItem;
import com.fenreren.akhbarwala.adapter.NewsAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

/**
 * Lists the articles of the entertainment JSON feed and reloads them on a pull-to-refresh.
 */
public class EntertainmentNewsFragment extends Fragment {

    //The RecyclerView of articles
    private RecyclerView recyclerView;
    //The list of articles
    private List<NewsItem> articles;
    private SwipeRefreshLayout swipeRefresh;

    //Request queue
    private RequestQueue requestQueue;
    //Request for the JSON array of articles
    private JsonArrayRequest request;

    public EntertainmentNewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.entertainment_news, container, false);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorblack, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Responses only ever append to this list, so it is emptied here before the
                // reload; nothing else empties it.
                articles.clear();
                loadNews();
                swipeRefresh.setRefreshing(true);
                // The spinner stops on a fixed 3000 ms timer, not when the response arrives, so it
                // can stop before or after the articles appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        //Initializing the article list
        articles = new ArrayList<>();
        //Initializing recyclerview
        recyclerView = view.findViewById(R.id.entertainmentrecycle);
        // Must run after articles and recyclerView are assigned, since the response handler adds
        // to the one and shows the other.
        loadNews();
        return view;
    }

    private void loadNews() {
        // Each call drops the answer still due, so that no article is added twice, and replaces
        // the stored request; the queue is made on the first call and kept.
        if (request != null) {
            request.cancel();
        }
        request = new JsonArrayRequest("https://www.dailynews.example/src/data/app-entertainment.json",
                new com.android.volley.Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        //Parsing the json array
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element that is not an object or lacks any of the four keys
                            // throws and is skipped; the others still load in order.
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);
                                //Creating an article and giving it the values from the json object
                                NewsItem article = new NewsItem();
                                article.setTitle(object.getString("articlehead"));
                                article.setUrl(object.getString("link"));
                                article.setImageUrl(object.getString("image"));
                                article.setCategory(object.getString("cgrycode"));

                                //Adding the article to the list
                                articles.add(article);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //calling the method to show the articles
                        showArticles(articles);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            // A failure shows the list as it is, empty after a refresh, and says that it failed.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showArticles(articles);
                Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });

        //Creating the request queue on the first load
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        //Adding request to the queue
        requestQueue.add(request);
    }

    //Method to show the articles in the recyclerview
    private void showArticles(List<NewsItem> articleList) {
        //Creating our adapter
        NewsAdapter adapter = new NewsAdapter(getActivity(), articleList);

        //Now adding the adapter to recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter and layout manager are set on every response, over the same list.
        recyclerView.setAdapter(adapter);
    }

    // Drops the answer still due and stops the queue's threads when the screen goes
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            request.cancel();
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
