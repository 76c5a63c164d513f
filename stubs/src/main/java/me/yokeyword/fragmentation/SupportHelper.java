// Stand-in for Fragmentation's SupportHelper (me.yokeyword.fragmentation); also holds the page stack work.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page stack is the list of pages (ISupportFragments) added to one FragmentManager, in the order
 * they were added. Root pages (loadRootFragment/loadMultipleRootFragment) stay; pages put there by
 * start are popped again, each showing the page it covered.
 */
public class SupportHelper {

    /** @return the last added page of fm that is not hidden, or null */
    public static ISupportFragment getTopFragment(FragmentManager fm) {
        return (ISupportFragment) top(fm, -1);
    }

    /** @return the last added page of fm whose class is fragmentClass, or null */
    public static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        return fragmentClass.cast(find(fm, fragmentClass));
    }

    static List<Fragment> pages(FragmentManager fm) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ISupportFragment) pages.add(f);
        }
        return pages;
    }

    static SupportFragmentDelegate delegate(Object page) {
        return ((ISupportFragment) page).getSupportDelegate();
    }

    static Fragment find(FragmentManager fm, Class<?> pageClass) {
        List<Fragment> pages = pages(fm);
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getClass() == pageClass) return pages.get(i);
        }
        return null;
    }

    /** Last page not hidden, in the container (any container when containerId is -1). */
    static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> pages = pages(fm);
        for (int i = pages.size() - 1; i >= 0; i--) {
            Fragment f = pages.get(i);
            if (!f.isHidden() && (containerId == -1 || f.getId() == containerId)) return f;
        }
        return null;
    }

    static Fragment lastStarted(FragmentManager fm) {
        List<Fragment> pages = pages(fm);
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (delegate(pages.get(i)).started) return pages.get(i);
        }
        return null;
    }

    static void loadRoots(FragmentManager fm, int containerId, int showPosition, ISupportFragment... roots) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < roots.length; i++) {
            Fragment f = (Fragment) roots[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void start(FragmentManager fm, int containerId, ISupportFragment to) {
        change(fm, Collections.<Fragment>emptyList(), containerId, to, top(fm, containerId), true);
    }

    /** Puts to in place of the top page of the container; to is a root when that page was one. */
    static void startWithPop(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment top = top(fm, containerId);
        if (top == null) {
            start(fm, containerId, to);
            return;
        }
        SupportFragmentDelegate d = delegate(top);
        change(fm, Collections.singletonList(top), containerId, to, d.covered, d.started);
    }

    static void startWithPopTo(FragmentManager fm, int containerId, ISupportFragment to, Class<?> targetClass, boolean includeTarget) {
        Fragment target = find(fm, targetClass);
        if (target == null) {
            start(fm, containerId, to);
            return;
        }
        List<Fragment> gone = above(fm, target, includeTarget);
        change(fm, gone, target.getId(), to, includeTarget ? delegate(target).covered : target, true);
    }

    /** Removes the last started page and shows the page it covered. */
    static void pop(FragmentManager fm) {
        Fragment top = lastStarted(fm);
        if (top != null) change(fm, Collections.singletonList(top), 0, null, delegate(top).covered, false);
    }

    /** Removes the started pages above the last page of targetClass (and that page too if asked). */
    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget, Runnable afterPop) {
        Fragment target = find(fm, targetClass);
        if (target == null) return;
        change(fm, above(fm, target, includeTarget), 0, null, includeTarget ? delegate(target).covered : target, false);
        if (afterPop != null) afterPop.run();
    }

    private static List<Fragment> above(FragmentManager fm, Fragment target, boolean includeTarget) {
        List<Fragment> pages = pages(fm);
        List<Fragment> gone = new ArrayList<>();
        if (includeTarget) gone.add(target);
        for (Fragment f : pages.subList(pages.indexOf(target) + 1, pages.size())) {
            if (delegate(f).started) gone.add(f);
        }
        return gone;
    }

    /**
     * One transaction: removes gone, then either adds to over under (hiding under) or, with no to,
     * shows under again.
     */
    private static void change(FragmentManager fm, List<Fragment> gone, int containerId, ISupportFragment to, Fragment under, boolean started) {
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : gone) ft.remove(f);
        if (to != null) {
            SupportFragmentDelegate d = to.getSupportDelegate();
            d.started = started;
            d.covered = under;
            ft.add(containerId, (Fragment) to, to.getClass().getName());
            if (under != null) ft.hide(under);
        } else if (under != null) {
            ft.show(under);
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    /** Runs the queued transactions now, so the new pages are there when the call returns. */
    static void execute(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException busy) {
            // fm is in the middle of its own transactions (this came from a page's lifecycle
            // callback); it runs the queued ones as soon as it is done with those.
        }
    }
}
