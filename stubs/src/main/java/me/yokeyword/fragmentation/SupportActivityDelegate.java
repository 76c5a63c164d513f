// Stand-in for Fragmentation's SupportActivityDelegate (me.yokeyword.fragmentation): the activity's page stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Does the page stack work for an activity: its pages live on the activity's FragmentManager, and
 * stack calls act on the top page's container.
 */
public class SupportActivityDelegate {

    private final ISupportActivity support;
    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    /** Nothing to set up before the content view. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to do once the activity is created. */
    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** No transition animations run, so touches are never held back. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Offers the back press to the deepest visible page, then to the pages holding it; when none
     * takes it, the activity's onBackPressedSupport runs.
     */
    public void onBackPressed() {
        Fragment page = null;
        for (Fragment top = SupportHelper.top(fm(), -1); top != null;
             top = SupportHelper.top(top.getChildFragmentManager(), -1)) {
            page = top;
        }
        for (; page != null; page = page.getParentFragment()) {
            if (page instanceof ISupportFragment && ((ISupportFragment) page).onBackPressedSupport()) return;
        }
        support.onBackPressedSupport();
    }

    /** Pops the last started page of the activity's stack, or finishes the activity at its root. */
    public void onBackPressedSupport() {
        if (SupportHelper.lastStarted(fm()) != null) {
            pop();
        } else {
            activity.finish();
        }
    }

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = support.onCreateFragmentAnimator();
        return fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction() {
        };
    }

    /** Runs the runnable on the main thread after what is queued there now. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * This stub ignores addToBackStack and allowAnimation, which the library's loadRootFragment
     * applies.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        SupportHelper.loadRoots(fm(), containerId, 0, toFragment);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, @ISupportFragment.LaunchMode int launchMode) {
        Fragment top = SupportHelper.top(fm(), -1);
        if (top != null) SupportHelper.start(fm(), top.getId(), toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        Fragment top = SupportHelper.top(fm(), -1);
        if (top != null) SupportHelper.startWithPopTo(fm(), top.getId(), toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void pop() {
        SupportHelper.pop(fm());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(fm(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /** No animations run, so popAnim changes nothing. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }
}
