/*
 * Also supplies the helpers the tests drive the app with. start builds MainActivity, show selects
 * a tab and idles the main looper, and list finds a screen's RecyclerView. waitFor polls up to 100
 * times at 50 ms and returns without failing if the condition never holds. rows binds every item
 * into a new holder and reads its image URL and texts depth first.
 */
package com.fenreren.akhbarwala.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.toolbox.NetworkImageView;
import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.activity.MainActivity;

/**
 * The app's start, under Robolectric (which stands in for the device): serves the feeds from
 * the folder given by -Dfeeds (by default stubs/feeds) through FeedServer, starts MainActivity,
 * shows each tab in turn and prints what it shows. Run it by name: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        try (FeedServer feeds = new FeedServer(new File(System.getProperty("feeds", "stubs/feeds")))) {
            ViewPager pager = start();
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                System.out.println("== " + pager.getAdapter().getPageTitle(tab));
                Fragment screen = show(pager, tab);
                if (screen.getView() instanceof WebView) {
                    System.out.println(shadowOf((WebView) screen.getView()).getLastLoadedUrl());
                    continue;
                }
                final RecyclerView list = list(screen);
                waitFor(() -> list.getAdapter() != null);
                for (List<String> row : rows(list)) {
                    System.out.println(String.join(" | ", row));
                }
            }
        }
    }

    //Starts the app as the launcher does, and gives its pager of sections
    public static ViewPager start() {
        return Robolectric.setupActivity(MainActivity.class).findViewById(R.id.pager);
    }

    //Shows the tab, and gives the screen that it shows
    public static Fragment show(ViewPager pager, int tab) {
        pager.setCurrentItem(tab, false);
        shadowOf(getMainLooper()).idle();
        return ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    public static RecyclerView list(Fragment screen) {
        ViewGroup layout = (ViewGroup) screen.getView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) layout.getChildAt(i);
            }
        }
        return null;
    }

    //Runs the main looper, where Volley delivers, until done or five seconds have passed
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    //What each row of the list shows: its image's URL, then its texts
    public static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> row = new ArrayList<>();
            shown(holder.itemView, row);
            rows.add(row);
        }
        return rows;
    }

    private static void shown(View view, List<String> row) {
        if (view instanceof NetworkImageView) {
            row.add((String) ReflectionHelpers.getField(view, "mUrl"));
        } else if (view instanceof TextView) {
            row.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
