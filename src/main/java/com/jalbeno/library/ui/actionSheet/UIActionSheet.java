/*
 * Shows a list, supplied as a RecyclerView adapter, in a dialog pinned to the bottom of the screen
 * at full width. onCreateDialog sets the dialog theme, and onCreateView inflates the layout.
 * onViewCreated then stores the root view so initView can find the RecyclerView and attach the
 * divider, layout manager and adapter. Each onResume resizes and repositions the window, and
 * onDismiss tells an optional hide listener before the normal dismissal runs.
 */
package com.jalbeno.library.ui.actionSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbeno.library.R;
import com.jalbeno.library.adaper.UIActionSheetAdapter;
import com.jalbeno.library.ui.UILinearDivider;

public class UIActionSheet extends DialogFragment {
    private View root = null;
    private RecyclerView recyclerView = null;
    private UIActionSheetAdapter adapter;
    /**
     * Null until setOnHideListener is called; onDismiss skips the call while it is null.
     */
    private OnHideListener onHideListener = null;

    /**
     * Returns a new builder on each call; its build method creates the sheet.
     */
    public static UIActionSheetBuilder builder() {
        return new UIActionSheetBuilder();
    }

    /**
     * The adapter is held only in this field, so a fragment recreated by the system through the
     * no-argument constructor starts without one.
     */
    public UIActionSheet(UIActionSheetAdapter adapter) {
        this.adapter = adapter;
    }

    public UIActionSheet() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_action_sheet, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // root must be set before initView, which looks up the RecyclerView inside it.
        root = view;
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        recyclerView = root.findViewById(R.id.actionSheetRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Rows are separated by the app background color; the divider gets the fixed size 5 and
        // the vertical orientation.
        int dividerColor = getContext().getResources().getColor(R.color.backgroundColor);
        UILinearDivider divider = new UILinearDivider(getContext(), dividerColor, 5, RecyclerView.VERTICAL);

        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is null when the no-argument constructor was used, so the list then shows no
        // rows.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // The attributes are written on every resume so the sheet spans the full width, is only as
        // tall as its content and sits at the bottom of the screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        super.onResume();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener runs before the fragment's own dismissal handling.
        if (onHideListener != null) {
            onHideListener.onHide();
        }
        super.onDismiss(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the dialog with the
        // fragment's theme; set afterwards, the actionSheet style would not reach this dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.actionSheet);

        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnHideListener {
        void onHide();
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }
}
