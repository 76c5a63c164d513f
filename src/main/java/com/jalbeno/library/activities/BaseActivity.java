/*
 * Base activity that hosts one fragment container on the Fragmentation library: it creates a
 * FrameLayout with the containerLayout id as the whole content view, loads the subclass's root
 * fragment into it on a fresh start, and forwards lifecycle, touch, back-press and animation hooks
 * to a SupportActivityDelegate. The navigation methods start, startWithPopTo, pop and popTo pass
 * straight to that same delegate, so every fragment stack change goes through one object.
 * Subclasses supply the root fragment through setRootDelegate.
 */
package com.jalbeno.library.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbeno.library.R;
import com.jalbeno.library.delegate.BaseDelegate;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements ISupportActivity {

    /**
     * 设置根Fragment
     * @return BaseDelegate
     */
    public abstract BaseDelegate setRootDelegate();

    /**
     * Created with the activity and used by every override; it must get onCreate, onPostCreate and
     * onDestroy in step with the activity for its stack handling to work.
     */
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    @Override
    protected  void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The delegate is told about creation before the container view exists and before the root
        // fragment is loaded.
        mDelegate.onCreate(savedInstanceState);

        // The global Fragmentation settings are installed on each onCreate; stack view mode NONE
        // turns off the stack viewer and debug(true) turns on the library's debug mode.
        Fragmentation.builder().
                stackViewMode(Fragmentation.NONE).
                debug(true).
                install();

        FrameLayout frame = new FrameLayout(this);

        // This id must match the one passed to loadRootFragment below, since that is where
        // fragments are placed.
        frame.setId(R.id.containerLayout);

        setContentView(frame);

        //加载根Fragment
        if (savedInstanceState == null)
        {
            // Loaded only on a first launch; on recreation the fragment manager restores its
            // fragments itself, so loading again would add a second root. The false flags mean no
            // back stack entry and no animation.
            mDelegate.loadRootFragment(R.id.containerLayout, setRootDelegate(), false, false);
        }
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return mDelegate;
    }

    /**
     * Perform some extra transactions.
     * 额外的事务：自定义Tag，添加SharedElement动画，操作非回退栈Fragment
     */
    @Override
    public ExtraTransaction extraTransaction() {
        return mDelegate.extraTransaction();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before super.onDestroy runs.
        mDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees the touch first; if it returns true, the normal view dispatch is
        // skipped.
        return mDelegate.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * 不建议复写该方法,请使用 {@link #onBackPressedSupport} 代替
     */
    @Override
    public final void onBackPressed() {
        // Back presses go through the delegate, which gives the fragments a chance to handle them
        // before onBackPressedSupport.
        mDelegate.onBackPressed();
    }

    /**
     * 该方法回调时机为,Activity回退栈内Fragment的数量 小于等于1 时,默认finish Activity
     * 请尽量复写该方法,避免复写onBackPress(),以保证SupportFragment内的onBackPressedSupport()回退事件正常执行
     */
    @Override
    public void onBackPressedSupport() {
        mDelegate.onBackPressedSupport();
    }

    /**
     * 由Fragment通过:
     * {@link me.yokeyword.fragmentation.SupportFragment#setFragmentAnimator(FragmentAnimator)}
     * {@link ISupportFragment#onCreateFragmentAnimator()}
     * 两种方式， 向Activity提供自定义 FragmentAnimator
     */
    @Override
    public FragmentAnimator getFragmentAnimator() {
        return mDelegate.getFragmentAnimator();
    }

    /**
     * @return FragmentAnimator 动画
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return mDelegate.onCreateFragmentAnimator();
    }

    /**
     * The given animator is ignored; getFragmentAnimator still returns what the delegate holds.
     */
    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {

    }

    @Override
    public void post(Runnable runnable) {
        // The runnable is handed to the delegate to be queued with its other actions.
        mDelegate.post(runnable);
    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Launch a fragment.
     *
     * @param to start targetFragmnet
     */
    public void start(final ISupportFragment to) {
        mDelegate.start(to);
    }

    /**
     * Launch a fragment.
     *
     * @param to          start targetFragmnet
     * @param launchMode: Similar to Activity's LaunchMode。
     */
    public void start(final ISupportFragment to, @ISupportFragment.LaunchMode int launchMode) {
        // launchMode takes one of ISupportFragment's launch modes such as STANDARD, SINGLETOP or
        // SINGLETASK.
        mDelegate.start(to, launchMode);
    }

    /**
     * Launch a fragment and pop to targetFragmentClass.
     *
     * @param targetFragmentClass target fragment
     * @param includeTargetFragment if true, include the targetFragment
     */
    public void startWithPopTo(final ISupportFragment to, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.startWithPopTo(to, targetFragmentClass, includeTargetFragment);
    }

    /**
     * Pop the child fragment.
     */
    public void pop() {
        mDelegate.pop();
    }

    /**
     * Pop the last fragment transition from the manager's fragment
     * back stack.
     * <p>
     * 出栈到targetFragmentClass
     *
     * @param targetFragmentClass   目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    /**
     * If you want to begin another FragmentTransaction immediately after popTo(), use this method.
     * 如果你想在出栈后, 立刻进行FragmentTransaction操作，请使用该方法
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /**
     * Like the form above, with an explicit pop animation resource.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim);
    }


    /**
     * @return 当前栈顶Fragment
     */
    public ISupportFragment getTopFragment() {
        // Both lookups read this activity's support fragment manager.
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    /**
     * @return 栈内的指定Fragment
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    /**
     * Returns this typed as BaseActivity for callers holding a narrower reference.
     */
    public BaseActivity getBaseActivity() {
        return this;
    }
}
