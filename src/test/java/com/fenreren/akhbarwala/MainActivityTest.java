/*
 * Starts the app under Robolectric with a FeedServer that has no feed files, then checks the tab
 * layout and the e-paper screen. For the e-paper it checks the start page, how a WebView download
 * is handed to DownloadManager, and which links are sent to other apps. Each test gets a fresh
 * temporary folder and server. The server is closed afterwards so the JVM's proxy and trust
 * settings go back to what they were.
 */
package com.fenreren.akhbarwala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import com.fenreren.akhbarwala.news.BusinessNewsFragment;
import com.fenreren.akhbarwala.news.CareerNewsFragment;
import com.fenreren.akhbarwala.news.DelhiNewsFragment;
import com.fenreren.akhbarwala.news.EditorialNewsFragment;
import com.fenreren.akhbarwala.news.EducationNewsFragment;
import com.fenreren.akhbarwala.news.EntertainmentNewsFragment;
import com.fenreren.akhbarwala.news.EpaperFragment;
import com.fenreren.akhbarwala.news.NationalNewsFragment;
import com.fenreren.akhbarwala.news.PhotoNewsFragment;
import com.fenreren.akhbarwala.news.PoliticalNewsFragment;
import com.fenreren.akhbarwala.news.PunjabNewsFragment;
import com.fenreren.akhbarwala.news.ReligionNewsFragment;
import com.fenreren.akhbarwala.news.SportsNewsFragment;
import com.fenreren.akhbarwala.news.TopNewsFragment;
import com.fenreren.akhbarwala.stubs.FeedServer;
import com.fenreren.akhbarwala.stubs.RunApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder feeds = new TemporaryFolder();
    private FeedServer server;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        // no feeds: every section's fetch fails, and the app goes on
        server = new FeedServer(feeds.getRoot());
        pager = RunApp.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void startsWithTheFourteenTitledSectionsTopFirst() {
        String[] titles = {"Top", "National", "Political", "Punjab", "Religion", "Sports", "Business",
                "Career", "Delhi", "Editorial", "Education", "Entertainment", "Photos", "E-paper"};
        Class<?>[] screens = {TopNewsFragment.class, NationalNewsFragment.class,
                PoliticalNewsFragment.class, PunjabNewsFragment.class, ReligionNewsFragment.class,
                SportsNewsFragment.class, BusinessNewsFragment.class, CareerNewsFragment.class,
                DelhiNewsFragment.class, EditorialNewsFragment.class, EducationNewsFragment.class,
                EntertainmentNewsFragment.class, PhotoNewsFragment.class, EpaperFragment.class};
        assertEquals(0, pager.getCurrentItem());
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int tab = 0; tab < titles.length; tab++) {
            assertEquals(titles[tab], pager.getAdapter().getPageTitle(tab));
            // show selects the tab and idles the main looper, so the fragment exists by now and
            // its class can be checked against the fixed order in getItem.
            assertEquals(screens[tab], RunApp.show(pager, tab).getClass());
        }
    }

    @Test
    public void epaperShowsItsPageWithJavaScriptOn() {
        // Tab 13 is the last one, E-paper, and its fragment's root view is the WebView itself.
        WebView page = (WebView) RunApp.show(pager, 13).getView();
        assertEquals("https://www.dailynews.example/app/epaper/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void epaperDownloadGoesToDownloadManagerForThePublicDownloadsFolder() {
        WebView page = (WebView) RunApp.show(pager, 13).getView();
        String url = "https://www.dailynews.example/app/epaper/today.pdf";
        // Plays the WebView's download callback by hand, passing the URL, user agent, content
        // disposition, MIME type and a length of 10 bytes.
        shadowOf(page).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The request must name a file called download in the public Downloads folder, whatever
        // the URL's own file name is.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "download")), shadowOf(request).getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void epaperHandsPhoneAndWhatsAppLinksToAnotherAppAndLoadsTheRest() {
        WebView page = (WebView) RunApp.show(pager, 13).getView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        Application app = RuntimeEnvironment.getApplication();
        for (String link : new String[] {"tel:+911612345678", "whatsapp://send?phone=911612345678"}) {
            // true means the app handles the link itself and the WebView does not load it.
            assertTrue(client.shouldOverrideUrlLoading(page, link));
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own link.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(link), started.getData());
        }
        // An https link gives false, so the WebView loads it and no app is started.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.dailynews.example/app/epaper/page2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // with no app for the link, nothing is started and the app goes on
        shadowOf(app).checkActivities(true);
        // The link is still reported as handled, so the WebView does not try to load the whatsapp
        // scheme either.
        assertTrue(client.shouldOverrideUrlLoading(page, "whatsapp://send?phone=911612345678"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
