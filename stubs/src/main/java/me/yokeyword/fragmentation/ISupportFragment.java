// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): a page of a page stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A page; implementations are androidx Fragments.
 */
public interface ISupportFragment {

    /** Always pushes a new page. */
    int STANDARD = 0;

    @IntDef({STANDARD})
    @Retention(RetentionPolicy.SOURCE)
    @interface LaunchMode {
    }

    SupportFragmentDelegate getSupportDelegate();

    /** The first time the page becomes visible, just before that first onSupportVisible. */
    void onLazyInitView(@Nullable Bundle savedInstanceState);

    /** The page became visible: resumed, not hidden, and its parent page visible. */
    void onSupportVisible();

    /** The page stopped being visible (hidden, covered, popped or paused). */
    void onSupportInvisible();

    /** @return true when the page consumed the back press */
    boolean onBackPressedSupport();
}
