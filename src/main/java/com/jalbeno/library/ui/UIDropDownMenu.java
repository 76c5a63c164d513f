/*
 * Drop-down menu laid out in code. It has a horizontal tab strip on top, a mask filling the space
 * below it, a popup container pinned to the mask's top, and a tap layer between the popup's bottom
 * and the mask's bottom. init must run before switchPopupWithShow: it attaches the tab adapter and
 * loads the popup fragments into the popup container. showPopup and hidePopup toggle the three
 * overlay views together, and hiding notifies the optional listener.
 */
package com.jalbeno.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbeno.library.R;
import com.jalbeno.library.adaper.UIDropDownTabListAdapter;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.util.MiscUtilTool;

import me.yokeyword.fragmentation.SupportFragmentDelegate;

public class UIDropDownMenu extends ConstraintLayout {

    /**
     * This field, popupDelegate and tabListAdapter stay null until init is called.
     */
    private SupportFragmentDelegate supportFragmentDelegate = null;
    private CommonDelegate[] popupDelegate = null;
    private UIDropDownTabListAdapter tabListAdapter = null;

    private RecyclerView tabListView;
    private Context context;
    private ConstraintLayout popupView;
    private ConstraintLayout maskLayout;
    private ConstraintLayout maskClickLayout;
    private ConstraintLayout tabContainerView;

    private int tabHeight = 40;
    private int maskColor = Color.BLACK;

    private int offSetToTop = 0;
    private OnPopupClosed onPopupClosed = null;

    public interface OnPopupClosed {

        void onClosed();

    }

    public UIDropDownMenu(Context context) {
        this(context, null);
    }

    public UIDropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIDropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UIDropDownMenu);
        // Read as an integer and treated as dp, e.g. the default 40 is converted by dp2px at
        // construction.
        tabHeight = typedArray.getInteger(R.styleable.UIDropDownMenu_tabHeight, tabHeight);
        maskColor = typedArray.getColor(R.styleable.UIDropDownMenu_maskColor, maskColor);
        offSetToTop = typedArray.getInteger(R.styleable.UIDropDownMenu_offSetToTop, offSetToTop);
        typedArray.recycle();


        // Transparent, so only the child views paint.
        setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // tab view container
        tabContainerView = new ConstraintLayout(context);

        LayoutParams tabContainerViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, MiscUtilTool.dp2px(getContext(), tabHeight));
        tabContainerView.setLayoutParams(tabContainerViewLayoutParams);
        // Ids are required because ConstraintSet connects views by id; this one also names the
        // container used by init.
        tabContainerView.setId(R.id.dropDownMenuTabView);
        tabContainerView.setBackground(getResources().getDrawable(R.drawable.border_bottom));
        // tab recycler view
        tabListView = new RecyclerView(context);
        // With WRAP_CONTENT width and left/right constraints to the container, a strip narrower
        // than the container is centred.
        ViewGroup.LayoutParams tabListViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabListView.setLayoutParams(tabListViewLayoutParams);
        tabListView.setId(R.id.dropDownMenuTabRecyclerView);

        // mask layout
        maskLayout = new ConstraintLayout(context);
        // Height 0 lets the constraints set the height, from the tab strip's bottom down to the
        // parent's bottom.
        LayoutParams maskLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        maskLayout.setLayoutParams(maskLayoutParams);
        maskLayout.setId(R.id.dropDownMenuMask);
        maskLayout.setBackgroundColor(maskColor);
        // Being clickable, the mask consumes touches so they do not reach views beneath it.
        maskLayout.setClickable(true);
        // All three overlay views start hidden and are toggled together by showPopup and
        // hidePopup.
        maskLayout.setVisibility(GONE);

        // popup container
        popupView = new ConstraintLayout(context);
        LayoutParams popupViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(popupViewLayoutParams);
        popupView.setId(R.id.dropDownMenuPopupFrameLayout);
        popupView.setVisibility(GONE);

        // mask click layout
        maskClickLayout = new ConstraintLayout(context);
        // Height 0 stretches this layer from the popup's bottom to the mask's bottom, so only taps
        // below the popup close it.
        LayoutParams maskClickLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        maskClickLayout.setLayoutParams(maskClickLayoutParams);
        maskClickLayout.setId(R.id.dropDownMenuMaskClickLayout);
        maskClickLayout.setVisibility(GONE);
        maskClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UIDropDownMenu.this.hidePopup();
            }
        });


        tabContainerView.addView(tabListView);

        // Later children draw on top, so the popup sits above the mask and the tap layer above
        // both.
        this.addView(tabContainerView);
        this.addView(maskLayout);
        this.addView(popupView);
        this.addView(maskClickLayout);

        ConstraintSet globalConstraintSet = new ConstraintSet();
        // Cloned after all addView calls so the set includes every child's id.
        globalConstraintSet.clone(this);

        // tabContainerView
        globalConstraintSet.connect(tabContainerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // maskLayout
        globalConstraintSet.connect(maskLayout.getId(), ConstraintSet.TOP, tabContainerView.getId(), ConstraintSet.BOTTOM, 0);
        globalConstraintSet.connect(maskLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // popupView
        globalConstraintSet.connect(popupView.getId(), ConstraintSet.TOP, maskLayout.getId(), ConstraintSet.TOP, 0);
        // maskClickLayout
        globalConstraintSet.connect(maskClickLayout.getId(), ConstraintSet.TOP, popupView.getId(), ConstraintSet.BOTTOM, 0);
        globalConstraintSet.connect(maskClickLayout.getId(), ConstraintSet.BOTTOM, maskLayout.getId(), ConstraintSet.BOTTOM, 0);

        globalConstraintSet.applyTo(this);

        ConstraintSet tabViewContainerConstraintSet = new ConstraintSet();
        // A separate set is needed because a ConstraintSet applies only to the direct children of
        // one layout.
        tabViewContainerConstraintSet.clone(tabContainerView);

        // tabListView
        tabViewContainerConstraintSet.connect(tabListView.getId(), ConstraintSet.LEFT, tabContainerView.getId(), ConstraintSet.LEFT, 0);
        tabViewContainerConstraintSet.connect(tabListView.getId(), ConstraintSet.RIGHT, tabContainerView.getId(), ConstraintSet.RIGHT, 0);

        tabViewContainerConstraintSet.applyTo(tabContainerView);

    }

    /**
     * Call once before any switch: all popup fragments are loaded into the popup container, with
     * position 0 as the one shown.
     */
    public void init(
            UIDropDownTabListAdapter tabListAdapter,
            CommonDelegate[] popupDelegate,
            SupportFragmentDelegate supportFragmentDelegate
    ) {
        this.tabListAdapter = tabListAdapter;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tabListView.setLayoutManager(linearLayoutManager);
        tabListView.setAdapter(this.tabListAdapter);

        this.supportFragmentDelegate = supportFragmentDelegate;
        this.popupDelegate = popupDelegate;

        supportFragmentDelegate.loadMultipleRootFragment(
                R.id.dropDownMenuPopupFrameLayout,
                0,
                this.popupDelegate
        );
    }

    /**
     * Changes visibility only; which fragment is shown is set by switchPopupWithShow.
     */
    public void showPopup() {
        popupView.setVisibility(VISIBLE);
        maskLayout.setVisibility(VISIBLE);
        maskClickLayout.setVisibility(VISIBLE);
    }

    /**
     * index must be within the array passed to init; skipShow true swaps the shown fragment
     * without opening the overlay.
     */
    public void switchPopupWithShow(int index, boolean skipShow) {
        supportFragmentDelegate.showHideFragment(popupDelegate[index]);
        if (skipShow == true) return;
        this.showPopup();
    }

    /**
     * The listener fires on every hide, including a tap on the area below the popup.
     */
    public void hidePopup() {
        popupView.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
        maskClickLayout.setVisibility(GONE);

        if (onPopupClosed != null) {
            onPopupClosed.onClosed();
        }

    }

    public void setOnPopupClosed(OnPopupClosed onPopupClosed) {
        this.onPopupClosed = onPopupClosed;
    }
}
