/*
 * Search box that opens a result list when the keyboard's search action or the action button is
 * used. The type given to the constructor chooses the list: 1 opens VideoListPage, 2 GoodsListPage
 * and 3 JFGoodsListPage. Each is started on the root delegate with the typed text as keywords, and
 * any other type makes search do nothing.
 */
package com.jalbeno.aigene.modules.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.community.VideoListPage;
import com.jalbeno.aigene.modules.client.life.JFGoodsListPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsListPage;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;

public class SearchPage extends CommonBackDelegate {

    /**
     * Selects the result page in search(); it is fixed at construction.
     */
    private int type;
    /**
     * Sent as goods_p_id for type 2 only; stays 1 when the two-argument constructor is used.
     */
    private int petType = 1;
    private String keywords = "";
    private EditText searchInput = null;
    private TextView submit = null;

    private CommonDelegate rootDelegate = BaseConfig.getRootDelegate();

    public SearchPage(String pageName, int type) {
        super(pageName);
        this.type = type;
    }

    public SearchPage(String pageName, int type, int petType) {
        super(pageName);
        this.type = type;
        this.petType = petType;
    }

    @Override
    public Object setLayout() {
        return R.layout.page_search;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);

        searchInput = root.findViewById(R.id.search);
        submit = root.findViewById(R.id.action);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    private void search() {
        // An empty box still searches, with an empty keyword string.
        String searchKey = String.valueOf(searchInput.getText());

        if (this.type == 1) {
            Bundle videoArgs = new Bundle();
            videoArgs.putString("goods_keywords", searchKey);
            rootDelegate.start(VideoListPage.getInstance(searchKey, videoArgs));
        } else if (this.type == 2) {
            Bundle sargs = new Bundle();
            // Category id 0 and page_from 1 are the same for every goods search started here.
            sargs.putInt("goods_cat_id", 0);
            sargs.putString("goods_keywords", searchKey);
            sargs.putInt("goods_p_id", this.petType);
            sargs.putInt("page_from", 1);
            rootDelegate.start(GoodsListPage.getInstance(sargs));
        } else if (this.type == 3) {
            Bundle args = new Bundle();
            args.putString("jf_goods_keywords", searchKey);
            rootDelegate.start(JFGoodsListPage.getInstance(searchKey, args));
        }
    }
}
