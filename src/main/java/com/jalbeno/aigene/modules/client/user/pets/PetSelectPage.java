/*
 * Shows a pet-type chooser with a dog icon and a cat icon. A tap stores the choice in index and
 * passes it straight to the callback supplied at construction. Nothing is returned from the page
 * itself.
 */
package com.jalbeno.aigene.modules.client.user.pets;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;

public class PetSelectPage extends CommonBackDelegate {

    /**
     * Holds the last pick: 1 for dog, 2 for cat, or the constructor's value (0 from the
     * one-argument getInstance) until a tap.
     */
    private int index = 1;

    private View root = null;

    private ImageView dogView = null;

    private ImageView catView = null;

    /**
     * Must be non-null, because each tap calls it without a check.
     */
    private OnSelectedCallback callback;

    public PetSelectPage(String title, int index, OnSelectedCallback callback) {
        super(title);
        this.index = index;
        this.callback = callback;
    }
    public static PetSelectPage getInstance(OnSelectedCallback callback) {
        return new PetSelectPage("选择宠物种类", 0, callback);
    }

    public static PetSelectPage getInstance(int index, OnSelectedCallback callback) {
        return new PetSelectPage("选择宠物种类", index, callback);
    }

    @Override
    public Object setLayout() {
        return R.layout.com_pets;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        root = rootView;

        // The listener is created before dogView and catView are found; this works because it
        // reads them only on click. It compares view ids, so a tap on any other view reports the
        // current index unchanged.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == dogView.getId()) {
                    index = 1;
                } else if (view.getId() == catView.getId()) {
                    index = 2;
                }
                callback.OnSelectPet(index);
            }
        };

        dogView = rootView.findViewById(R.id.dog_icon);
        catView = rootView.findViewById(R.id.cat_icon);

        dogView.setOnClickListener(listener);
        catView.setOnClickListener(listener);

    }

    /**
     * Receives 1 or 2 from a tap on the dog or cat icon.
     */
    public interface OnSelectedCallback {
        void OnSelectPet(int index);
    }
}
