/*
 * Starts MainActivity on Robolectric against the local test server and checks two paths. A full
 * start waits through the splash countdown, then finds the community home page and waits for its
 * list to fill with server rows before scrolling to a known row. A back press during the countdown
 * finishes the activity, which is then destroyed while the main looper runs five more seconds, so
 * a delayed page start after that would surface as an exception.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbeno.aigene.modules.client.HomePage;
import com.jalbeno.aigene.modules.client.community.IndexPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app starts as its users start it: splash, then the community home filled from the server. */
public class AppStartTest extends AppTestCase {

    @Test
    public void startReachesCommunityHomeWithServerRows() {
        // startApp idles the looper four seconds past the splash, then settles until the server
        // goes quiet.
        startApp();
        // The home page must be shown first; page() also searches child fragment managers, which
        // is how IndexPage is found inside it.
        page(HomePage.class);
        IndexPage home = page(IndexPage.class);
        RecyclerView rows = home.getView().findViewById(R.id.layout_frame);
        // The list's adapter is filled only after the server answers, so this polls instead of
        // checking once.
        waitFor("home rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 4);
        System.out.println("SCREEN: " + String.join(" | ", screenText()));
        rows.scrollToPosition(5);
        settle();
        System.out.println("SCREEN: " + String.join(" | ", screenText()));
        // findText only matches shown views, so the row must be on screen after the scroll above.
        assertNotNull(findText("幼犬一天喂几次？"));
    }

    @Test
    public void leavingDuringTheSplashCountdownOpensNothingLater() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().onBackPressed();
        assertTrue(app.get().isFinishing());
        app.pause().stop().destroy();
        // Nothing is asserted after this: the five idle seconds give any delayed callback from the
        // countdown the chance to run and throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
