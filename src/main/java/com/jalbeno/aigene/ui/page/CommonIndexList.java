/*
 * Shows an alphabetical index page. Each input group holds a letter under one key and a JSON array
 * of entries under another. The groups are flattened into one list of letter headers and entries,
 * and a side list of letters jumps to each header. The constructor builds both lists and records
 * each header's row, onBindView attaches them to two RecyclerViews, and a letter tap
 * smooth-scrolls the main list so that the header lands at its top edge. The selection callback is
 * handed to the main list's adapter.
 */
package com.jalbeno.aigene.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.commonAdapter.IndexLetterListAdapter;
import com.jalbeno.aigene.commonAdapter.IndexListAdapter;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.library.entity.LayoutMultipleItem;
import com.jalbeno.library.ui.UIToast;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class CommonIndexList extends CommonBackDelegate
{
    public static final String INDEX_LETTER_KEY = "index_key"; //字母key
    public static final String INDEX_ITEM_KEY = "index_item_key"; //项key
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>(); //列表数据
    private Context context = BaseConfig.getTabContext();
    /**
     * Flat rows for the main list, each header followed by its entries, in input order.
     */
    private ArrayList<LayoutMultipleItem> indexList = new ArrayList<LayoutMultipleItem>();
    private RecyclerView index_list_view = null;
    private IndexListAdapter adapter = null;
    private UIToast toast = BaseConfig.getToast();
    /**
     * One object per letter, holding the letter text and the row index of its header in indexList.
     */
    private ArrayList<JSONObject> letterList = new ArrayList<JSONObject>();
    private RecyclerView letterTextRecyclerView = null;
    private IndexLetterListAdapter letterAdapter = null;
    private OnSelect cb = null;

    public CommonIndexList(String title,String indexLetterKey,String indexItemKey,ArrayList<JSONObject> data_list,OnSelect OCL)
    {
        super(title);
        this.cb = OCL;
        list.addAll(data_list);
        int listLength = data_list.size();
        int letterPos = 0;
        for(int i=0;i<listLength;i++)
        {
            JSONObject data = data_list.get(i);
            String letter = data.getString(indexLetterKey);
            indexList.add(new LayoutMultipleItem(IndexListAdapter.INDEX_LETTER,letter));

            // The entries arrive as a JSON array string under the item key and are parsed into
            // objects.
            ArrayList<JSONObject> letterDatas = (ArrayList<JSONObject>)JSONObject.parseArray(data.getString(indexItemKey),JSONObject.class);
            for(int j=0;j<letterDatas.size();j++)
            {
                indexList.add(new LayoutMultipleItem(IndexListAdapter.INDEX_GROUP_ITEM,letterDatas.get(j)));
            }

            JSONObject letterJson = new JSONObject();
            letterJson.put("letter",letter);
            letterJson.put("pos",letterPos);
            letterList.add(letterJson);
            // The next header sits after this header and its entries. Groups of 2 and 3 entries
            // give header rows 0 and 3, and a third group would start at row 7.
            letterPos = letterPos + letterDatas.size() + 1;
        }
    }

    public static CommonIndexList getInstance(String title,String indexLetterKey,String indexItemKey,ArrayList<JSONObject> data_list,OnSelect OCL)
    {
        return new CommonIndexList(title,indexLetterKey,indexItemKey,data_list,OCL);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_index_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);
        adapter = new IndexListAdapter(indexList,cb);
        index_list_view = rootView.findViewById(R.id.index_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context){
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // 150/6 = 25, so scrolling takes 25 ms per inch, which at 480 dpi is about
                        // 0.052 ms per pixel.
                        return 150f/displayMetrics.densityDpi/6;
                    }
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Always moves the target's start edge to the list's start edge, so a
                        // letter's header snaps to the top whether it was above or below.
                        return boxStart-viewStart;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        index_list_view.setLayoutManager(layoutManager);
        index_list_view.setAdapter(adapter);

        letterTextRecyclerView = rootView.findViewById(R.id.letterTextRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(llm.VERTICAL);
        letterTextRecyclerView.setLayoutManager(llm);
        letterAdapter = new IndexLetterListAdapter(R.layout.com_letter_list_item,letterList);
        letterTextRecyclerView.setAdapter(letterAdapter);

        letterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject letterJSON = letterList.get(position);
                // pos is the header's row as recorded in the constructor, and it stays valid while
                // indexList is unchanged.
                int pos = letterJSON.getInteger("pos");
                index_list_view.smoothScrollToPosition(pos);
            }
        });
    }

    public interface OnSelect
    {
        void selected(JSONObject data);
    }
}
