// Stand-in for Fragmentation's SupportFragmentDelegate (me.yokeyword.fragmentation): a page's stack and visibility.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Does the work for one page. Stack calls (start, pop...) act on the FragmentManager and container
 * the page lives in; loadRootFragment/loadMultipleRootFragment/showHideFragment act on the page's
 * child FragmentManager. The page forwards onCreate, onResume, onPause and onHiddenChanged here,
 * which drive onLazyInitView, onSupportVisible and onSupportInvisible.
 */
public class SupportFragmentDelegate {

    private final ISupportFragment support;
    private final Fragment fragment;

    /** Put there by start (so pop removes it); roots are false. */
    boolean started;
    /** The page hidden when this one was started, shown again when this one is popped. */
    Fragment covered;

    private boolean visible;
    private boolean lazyInitDone;
    private Bundle savedInstanceState;

    public SupportFragmentDelegate(ISupportFragment support) {
        this.support = support;
        this.fragment = (Fragment) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public void onResume() {
        updateVisible();
    }

    public void onPause() {
        updateVisible();
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisible();
    }

    /** Visible = resumed, not hidden and (if inside a page) that page visible; children follow. */
    void updateVisible() {
        Fragment parent = fragment.getParentFragment();
        // Unlike the library, this stub ignores setUserVisibleHint, so a resumed, unhidden page
        // that is offscreen in a pager still counts as visible.
        boolean now = fragment.isResumed() && !fragment.isHidden()
                && !(parent instanceof ISupportFragment && !SupportHelper.delegate(parent).visible);
        if (now == visible) return;
        visible = now;
        if (now) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedInstanceState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
        if (fragment.getHost() == null) return;
        for (Fragment child : SupportHelper.pages(fragment.getChildFragmentManager())) {
            SupportHelper.delegate(child).updateVisible();
        }
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    /** Roots are never popped and no animations run, so the two flags change nothing here. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        SupportHelper.loadRoots(fragment.getChildFragmentManager(), containerId, 0, toFragment);
    }

    /** Adds all pages to the container, showing the one at showPosition and hiding the others. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportHelper.loadRoots(fragment.getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment and hides every other page in its container. */
    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    /** Shows showFragment and hides hideFragment (every other page in its container when null). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show(show);
        for (Fragment f : SupportHelper.pages(fm)) {
            boolean hide = hideFragment == null ? f.getId() == show.getId() : f == hideFragment;
            if (hide && f != show) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
        SupportHelper.execute(fm);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    /** Adds toFragment over the top page of this page's container (hiding it). */
    public void start(ISupportFragment toFragment, @ISupportFragment.LaunchMode int launchMode) {
        SupportHelper.start(fragment.getParentFragmentManager(), fragment.getId(), toFragment);
    }

    /** Starts toFragment in place of the top page of this page's container. */
    public void startWithPop(ISupportFragment toFragment) {
        SupportHelper.startWithPop(fragment.getParentFragmentManager(), fragment.getId(), toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        SupportHelper.startWithPopTo(fragment.getParentFragmentManager(), fragment.getId(), toFragment, targetFragmentClass, includeTargetFragment);
    }

    /** Pops the last started page of this page's stack. */
    public void pop() {
        SupportHelper.pop(fragment.getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(fragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
}
