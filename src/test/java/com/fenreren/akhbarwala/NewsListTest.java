/*
 * Writes feed files into a temporary folder laid out the way FeedServer reads it, starts the app,
 * and compares what each list shows with what the feeds held. The helpers build a JSON article and
 * the row it should become from the same feed name and headline. That way a change in the JSON
 * keys or in news_item's views shows up here. Lists load on Volley threads, so each check first
 * waits for an adapter through RunApp.waitFor.
 */
package com.fenreren.akhbarwala;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.NetworkDispatcher;
import com.fenreren.akhbarwala.activity.MainActivity;
import com.fenreren.akhbarwala.stubs.FeedServer;
import com.fenreren.akhbarwala.stubs.RunApp;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    //The list sections' feeds, in the order of their tabs
    private static final String[] FEEDS = {"topnews", "national", "political", "punjab", "religion",
            "sports", "business", "career", "delhi", "editorial", "education", "entertainment"};
    private static final int PHOTOS = 12;

    @Rule
    public TemporaryFolder feeds = new TemporaryFolder();
    private FeedServer server;

    @Before
    public void serve() throws Exception {
        server = new FeedServer(feeds.getRoot());
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static String host(String feed) {
        return asList(FEEDS).indexOf(feed) >= 6 ? "www.dailynews.example" : "www.newsportal.example";
    }

    private void feed(String feed, String json) throws Exception {
        File file = new File(feeds.getRoot(), host(feed) + "/src/data/app-" + feed + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    private static String article(String feed, String head) {
        String at = "https://" + host(feed) + "/" + feed + "/" + head.replace(' ', '-');
        return "{\"articlehead\": \"" + head + "\", \"link\": \"" + at + ".html\", \"image\": \"" + at
                + ".jpg\", \"cgrycode\": \"" + feed + " desk\"}";
    }

    private static List<String> row(String feed, String head) {
        String at = "https://" + host(feed) + "/" + feed + "/" + head.replace(' ', '-');
        // The expected row, in the order RunApp.rows reads a news_item: image URL, then headline,
        // then category.
        return asList(at + ".jpg", head, feed + " desk");
    }

    private static RecyclerView loaded(ViewPager pager, int tab) throws Exception {
        final RecyclerView list = RunApp.list(RunApp.show(pager, tab));
        // waitFor gives up quietly after five seconds. If that happens, rows treats a null adapter
        // as an empty list.
        RunApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    //Pulls the list down, and gives the adapter that it showed before
    private static RecyclerView.Adapter<?> refresh(RecyclerView list) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Calls the SwipeRefreshLayout's private listener by reflection, as a pull-down gesture
        // would. This needs the list's parent to be that layout.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
        return before;
    }

    private static long volleyThreads() {
        // Counts Volley's network dispatcher threads in the whole JVM, which is how these tests
        // see how many request queues are running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static Uri opened() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getData();
    }

    @Test
    public void eachSectionListsItsOwnFeedSkippingBadElements() throws Exception {
        for (String feed : FEEDS) {
            // Between the two good articles sit a bare number and an object with no link, and
            // neither may become a row.
            feed(feed, "[" + article(feed, "first " + feed) + ", 42, {\"articlehead\": \"no link\", "
                    + "\"image\": \"x\", \"cgrycode\": \"y\"}, " + article(feed, "second " + feed) + "]");
        }
        ViewPager pager = RunApp.start();
        for (int tab = 0; tab < FEEDS.length; tab++) {
            assertEquals(asList(row(FEEDS[tab], "first " + FEEDS[tab]), row(FEEDS[tab], "second " + FEEDS[tab])),
                    RunApp.rows(loaded(pager, tab)));
        }
    }

    @Test
    public void aFailedFeedLeavesItsListEmptyAndTheOthersLoad() throws Exception {
        feed("national", "[" + article("national", "still here") + "]");
        ViewPager pager = RunApp.start();
        // There is no topnews file, so its fetch gets a 404 and the Top list stays empty while
        // National still fills.
        assertEquals(0, RunApp.rows(loaded(pager, 0)).size());
        assertEquals(asList(row("national", "still here")), RunApp.rows(loaded(pager, 1)));
    }

    @Test
    public void photosShowInTwoColumnsWithTheirCaptions() throws Exception {
        // Photo items use photohead and have no cgrycode, and the photohead is the caption
        // expected below.
        feed("photo", "[{\"photohead\": \"Fields at dawn\", \"link\": \"https://www.newsportal.example/p/1.html\", \"image\": \"https://www.newsportal.example/p/1.jpg\"},"
                + " {\"photohead\": \"River\", \"link\": \"https://www.newsportal.example/p/2.html\", \"image\": \"https://www.newsportal.example/p/2.jpg\"}]");
        RecyclerView grid = loaded(RunApp.start(), PHOTOS);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(asList(asList("https://www.newsportal.example/p/1.jpg", "Fields at dawn"), asList("https://www.newsportal.example/p/2.jpg", "River")),
                RunApp.rows(grid));
    }

    @Test
    public void pullingDownReloadsTheChangedFeedWithoutDoubles() throws Exception {
        feed("business", "[" + article("business", "old") + "]");
        ViewPager pager = RunApp.start();
        final RecyclerView list = loaded(pager, 6);
        feed("business", "[" + article("business", "new one") + ", " + article("business", "new two") + "]");
        final RecyclerView.Adapter<?> before = refresh(list);
        // Waits for a different adapter object. A reload replaces the adapter rather than adding
        // to the old one, which is why no old row remains.
        RunApp.waitFor(() -> list.getAdapter() != before);
        assertEquals(asList(row("business", "new one"), row("business", "new two")), RunApp.rows(list));
    }

    @Test
    public void aFeedThatFailsOnReloadShowsTheEmptiedListAndSaysSo() throws Exception {
        feed("political", "[" + article("political", "gone soon") + "]");
        final RecyclerView list = loaded(RunApp.start(), 2);
        // Deleting the file makes the reload get a 404.
        new File(feeds.getRoot(), host("political") + "/src/data/app-political.json").delete();
        final RecyclerView.Adapter<?> before = refresh(list);
        RunApp.waitFor(() -> list.getAdapter() != before);
        // Idles once more so the toast posted after the failed reload exists before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        assertEquals("Could not load this section. Pull down to try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadingStartsNoNewThreadsAndClosingTheAppStopsThem() throws Exception {
        feed("business", "[" + article("business", "again") + "]");
        // Built with a controller, unlike RunApp.start, so the test can later pause, stop and
        // destroy the activity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = loaded((ViewPager) app.get().findViewById(R.id.pager), 6);
        final long running = volleyThreads();
        for (int i = 0; i < 2; i++) {
            final RecyclerView.Adapter<?> before = refresh(list);
            RunApp.waitFor(() -> list.getAdapter() != before);
        }
        // After two reloads the count is unchanged, so reloading reuses the running queues.
        assertEquals(running, volleyThreads());
        // Tabs 0 and 1 were opened at the start, 5 to 7 around Business: five queues of four threads
        app.pause().stop().destroy();
        // Dispatcher threads end after destroy returns, so the count is polled before it is
        // checked.
        RunApp.waitFor(() -> volleyThreads() == running - 5 * 4);
        assertEquals(running - 5 * 4, volleyThreads());
    }

    @Test
    public void tappingAnArticleOrAPhotoOpensItsLink() throws Exception {
        feed("topnews", "[" + article("topnews", "tap me") + "]");
        feed("photo", "[{\"photohead\": \"c\", \"link\": \"https://www.newsportal.example/p/photo.html\", \"image\": \"https://www.newsportal.example/p/photo.jpg\"}]");
        ViewPager pager = RunApp.start();
        loaded(pager, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The headline "tap me" becomes tap-me in the link that article() built.
        assertEquals(Uri.parse("https://www.newsportal.example/topnews/tap-me.html"), opened());
        loaded(pager, PHOTOS).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Uri.parse("https://www.newsportal.example/p/photo.html"), opened());
    }
}
