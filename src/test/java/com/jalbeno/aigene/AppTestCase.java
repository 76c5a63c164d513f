package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.Server;

/**
 * Drives the app from MainActivity as a user does, against the stand-in server started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Server server;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The backend property is set before any test
        // starts the app.
        server = Server.start(0);
        System.setProperty("aigene.backend", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A test that failed while offline leaves the next one online. */
    @After
    public void backOnline() {
        online();
    }

    /** Launches MainActivity and waits past the splash countdown until the first page has its data. */
    protected void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances Robolectric's clock by 4 s without real waiting, which carries the app
        // past the splash countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
    }

    /** Runs the main looper until the server has been quiet for a while. */
    protected void settle() {
        // quiet counts consecutive rounds in which the server handled no new request. Four such
        // rounds of about 60 ms each end the wait.
        int quiet = 0;
        int seen = -1;
        // After 15 s of real time the loop stops without failing, so a server that never goes
        // quiet only slows the test.
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Requests are answered on other threads, so real time must pass for them. Idling the
            // looper alone would not let them finish.
            sleep(40);
            int handled = server.handled();
            quiet = handled == seen ? quiet + 1 : 0;
            seen = handled;
        }
        // One more pass runs the callbacks posted by the last answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which is what ends this loop on timeout.
                fail("timed out waiting for " + what + "; screen: " + screenText());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives network threads time to deliver while the condition is still
            // false.
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The window a user sees on top: the showing dialog, else the activity. */
    protected View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so isShowing decides whether it is on
        // top.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The texts shown on screen, in layout order. */
    protected List<String> screenText() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view whose text equals the given one. */
    protected TextView findText(String text) {
        return find(screen(), text);
    }

    private static TextView find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this id on screen (the top page's, when several pages use the id). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        List<View> found = new ArrayList<>();
        collectId(screen(), id, found);
        if (found.isEmpty()) {
            fail("no shown view " + activity.getResources().getResourceEntryName(id) + "; screen: " + screenText());
        }
        // In traversal order, views of a page added later come later. Taking the last match
        // therefore picks the topmost page's view.
        return (V) found.get(found.size() - 1);
    }

    /** Whether a view with this id is shown on screen. */
    protected boolean shows(int id) {
        List<View> found = new ArrayList<>();
        collectId(screen(), id, found);
        return !found.isEmpty();
    }

    private static void collectId(View v, int id, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectId(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The first view of this type in v's tree (a picker's wheel, say). */
    protected static <V extends View> V find(View v, Class<V> type) {
        // Unlike the other lookups, this one ignores isShown and also finds hidden views.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user answers the system's permission dialog for every permission in it. */
    protected void answerPermissions(boolean allow) {
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The permission request sits in both started-activity queues. This takes it off the plain
        // queue too, so later checks of started activities do not see it.
        assertEquals(shadowOf(activity).getNextStartedActivity(), ask);
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting on the application makes later permission checks agree with the answer sent
            // below.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
        settle();
    }

    /** The user grants storage and refuses the camera when asked for both. */
    protected void answerStorageOnly() {
        // Storage is granted before the answer, so later checks find it granted even though the
        // answer reports every name denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(false);
    }

    protected void tap(int id) {
        view(id).performClick();
        settle();
    }

    protected void tapText(String text) {
        waitFor("text " + text, () -> findText(text) != null);
        View v = findText(text);
        // Click handlers often sit on a row container and not on its text, so the first clickable
        // ancestor gets the click. The walk stops at the root.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** On a login or bind page: asks the server for the phone's SMS code, then logs in with it. */
    protected void logInBySms(String phone) {
        type(R.id.mobile_input, phone);
        tap(R.id.code_btn);
        // The server records the code it sent for each phone, so the test types the real one.
        type(R.id.code_input, server.lastCode(phone));
        tap(R.id.login_btn);
    }

    protected void type(int id, String text) {
        EditText input = view(id);
        input.setText(text);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown page of the given class, searched through every fragment manager. */
    protected <T extends Fragment> T page(Class<T> type) {
        T found = page(activity.getSupportFragmentManager(), type);
        assertNotNull("no shown " + type.getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // isVisible skips hidden tabs. Child managers are searched depth-first, so a nested
            // page is found under its parent.
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T child = page(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A finger pulling the list down from its top and letting go. */
    protected void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at y 50 and then makes 20 moves of 40 px, ending at 850: an 800 px
        // pull over 300 ms of event time.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 50 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 850, 0));
        // This checks before the end of the spinner animation is reported below, since the page
        // only gets the refresh after that.
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // The spinner hands the refresh to the page when its settle animation ends, which a
        // device reports from a draw pass; Robolectric draws nothing, so that end is reported here.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    java.lang.reflect.Method end = child.getClass().getMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // One second of looper time lets the spinner's remaining animation finish before waiting
        // on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The resumed page of this class whose view is on screen (pagers resume only their current page). */
    protected <T extends Fragment> T visible(Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            // Child fragments are appended to the list being walked, which searches every level
            // breadth-first without recursion. isVisible already implies a view, so getView is not
            // null here.
            if (type.isInstance(f) && f.isResumed() && f.isVisible() && f.getView().isShown()) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no resumed " + type.getSimpleName());
    }

    /** A pull while offline stops its spinner; a pull when back online asks again. */
    protected void pullFailsThenWorks(SwipeRefreshLayout swipe) {
        offline();
        pull(swipe);
        // A refused connection fails at once, so the spinner must already be stopped once settle
        // returns.
        assertFalse(swipe.isRefreshing());
        online();
        pull(swipe);
        // The second pull reaches the server, and its spinner also stops once the answer arrives.
        assertFalse(swipe.isRefreshing());
    }

    /** Scrolls the list a row at a time to its end, so its footer asks for the next page. */
    protected void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 12; i++) {
            // The position is capped at the last row. With 12 steps, a list longer than 12 rows
            // only reaches position 11.
            list.scrollToPosition(Math.min(i, list.getAdapter().getItemCount() - 1));
            settle();
        }
    }

    /** Requests fail as on a lost network (the backend setting points at a closed port) until online(). */
    protected void offline() {
        // The socket is bound to a free loopback port and closed straight away, leaving a port
        // with no listener so connections are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("aigene.backend", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void online() {
        System.setProperty("aigene.backend", server.baseUrl());
    }

    /** Runs the steps while the stand-in server holds back its answers (a slow network), then lets them come. */
    protected void whileServerWaits(Runnable steps) {
        Object data;
        try {
            // The field is read by name, so renaming store in the server breaks this helper.
            Field store = server.getClass().getDeclaredField("store");
            store.setAccessible(true);
            data = store.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the server answers each request while holding its data's lock
        synchronized (data) {
            steps.run();
        }
        // Once the lock is released the held answers arrive, and settle waits for them.
        settle();
    }
}
