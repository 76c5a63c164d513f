package com.jalbeno.library.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;

/**
 * Fragment 基类
 * Every page gives its layout in setLayout() and fills it in onBindView(); the page stack and the
 * visibility callbacks go through the delegate, the same way BaseActivity does for the activity.
 */
public abstract class BaseDelegate extends Fragment implements ISupportFragment {

    /**
     * Created with the field, so it exists before onCreate forwards to it.
     */
    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);

    /**
     * 设置布局
     * @return layout id (Integer) or a View
     */
    public abstract Object setLayout();

    /**
     * 绑定视图, called with the page's root view before it is attached to the container.
     */
    public abstract void onBindView(@Nullable Bundle savedInstanceState, View rootView);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle call is forwarded to mDelegate after super. The delegate drives the page
        // stack and the visibility callbacks below.
        mDelegate.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Object layout = setLayout();
        // Any value that is not a View must be a layout id, or the cast throws ClassCastException.
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies the layout params.
        View rootView = layout instanceof View ? (View) layout : inflater.inflate((Integer) layout, container, false);
        // Runs before the view is returned, so getView() is still null inside onBindView.
        onBindView(savedInstanceState, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mDelegate.onHiddenChanged(hidden);
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    /**
     * @return 所在的 Activity
     */
    public FragmentActivity getSupportActivity() {
        // Null while the page is not attached.
        return getActivity();
    }

    /**
     * 懒加载: the first time the page becomes visible
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * 页面可见 (shown, uncovered or resumed)
     */
    @Override
    public void onSupportVisible() {
    }

    /**
     * 页面不可见 (hidden, covered, popped or paused)
     */
    @Override
    public void onSupportInvisible() {
    }

    /**
     * @return true to consume the back press
     */
    @Override
    public boolean onBackPressedSupport() {
        // false leaves the back press to the default handling.
        return false;
    }

    /**
     * 启动新页面, over the top page of the container this page lives in
     */
    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    /**
     * 启动新页面并关闭当前顶部页面
     */
    public void startWithPop(ISupportFragment toFragment) {
        mDelegate.startWithPop(toFragment);
    }

    /**
     * 出栈到 targetFragmentClass 后启动新页面
     */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment);
    }

    /**
     * 出栈
     */
    public void pop() {
        mDelegate.pop();
    }

    /**
     * 出栈到 targetFragmentClass
     * @param includeTargetFragment 是否包含该页面
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    /**
     * @return 子页面中的指定页面
     */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        // Searches only this page's child fragment manager.
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }
}
