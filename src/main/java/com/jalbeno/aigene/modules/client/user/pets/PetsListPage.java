/*
 * Shows the logged-in user's pets as a paged list with pull-to-refresh and load-more, and opens
 * the add or edit form. getList requests one page and either replaces or appends the adapter data.
 * The shared fields page, loading and isEnd keep load-more from firing during a request or past
 * the last page. Adding first goes through PetSelectPage to pick the kind, while tapping an item
 * opens the form with that item's JSON. Both pass a callback that pops back to this list and
 * reloads page 1.
 */
package com.jalbeno.aigene.modules.client.user.pets;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.AppPage;
import com.jalbeno.aigene.modules.client.adapter.PetsAdapter;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.ui.UILinearDivider;
import com.jalbeno.library.ui.UILoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class PetsListPage extends CommonBackDelegate {

    private AppPage delegate = (AppPage)BaseConfig.getRootDelegate();

    /**
     * One-based page number sent to the server; a refresh resets it to 1, and a load-more raises
     * it by one.
     */
    private int page = 1;
    /**
     * Starts true so that load-more cannot fire before the first request finishes.
     */
    private boolean loading = true;
    /**
     * Set from has_next on every successful response; it stops further load-more requests once
     * true.
     */
    private boolean isEnd = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;

    private ArrayList<JSONObject> petsList = new ArrayList<>();
    /**
     * The adapter is built on petsList, so its setNewData and addData calls change the list shown.
     */
    private PetsAdapter adapter = new PetsAdapter(R.layout.com_pet_item, petsList);

    public PetsListPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_common_with_back_list;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        super.onBindView(savedInstanceState, rootView);

        setActionView("添加宠物", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The kind picked in PetSelectPage becomes PET_TYPE, and PET_ID 0 makes the form
                // add a new pet.
                delegate.start(PetSelectPage.getInstance(new PetSelectPage.OnSelectedCallback() {
                    @Override
                    public void OnSelectPet(int petType) {
                        Bundle arguments = new Bundle();
                        arguments.putInt(PetsAddOrEditPage.PET_TYPE, petType);
                        arguments.putInt(PetsAddOrEditPage.PET_PAGE_TYPE, 1);
                        arguments.putInt(PetsAddOrEditPage.PET_ID, 0);
                        PetsListPage.this.delegate.start(
                                PetsAddOrEditPage.getInstance(arguments, new OnAddOrEditPets() {
                                    @Override
                                    public void end() {
                                        // Returns to this list, closing the pages above it, then
                                        // reloads from the first page.
                                        PetsListPage.this.delegate.popTo(PetsListPage.class, false);
                                        PetsListPage.this.page = 1;
                                        getList(true);
                                    }
                                })
                        );
                    }
                }));
            }

        });

        this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh also clears isEnd, so load-more works again after the last
                // page was reached.
                PetsListPage.this.page = 1;
                PetsListPage.this.isEnd = false;
                PetsListPage.this.getList(true);
            }
        });

        Resources.Theme theme = getContext().getResources().newTheme();
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter);

        int dividerColor = getContext().getResources().getColor(R.color.transparent, theme);
        UILinearDivider divider = new UILinearDivider(getContext(), dividerColor, 5, LinearLayoutManager.VERTICAL);
        this.recyclerView.addItemDecoration(divider);

        adapter.bindToRecyclerView(this.recyclerView);
        adapter.setEmptyView(R.layout.ui_list_empty);
        adapter.setLoadMoreView(new UILoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skips the request while one is running or when the server has reported no next
                // page.
                if(PetsListPage.this.loading || PetsListPage.this.isEnd) return;
                PetsListPage.this.page++;
                PetsListPage.this.getList(false);
            }
        }, this.recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject item = (JSONObject) adapter.getItem(position);
                int petId = item.getInteger("pet_id");
                // parent_id holds the pet kind, which the form uses for its default image, breed
                // list and save request.
                int petType = item.getInteger("parent_id");

                Bundle arguments = new Bundle();
                arguments.putInt(PetsAddOrEditPage.PET_TYPE, petType);
                arguments.putInt(PetsAddOrEditPage.PET_PAGE_TYPE, 2);
                arguments.putInt(PetsAddOrEditPage.PET_ID, petId);
                // The whole item is passed as JSON text, so the form fills its fields without a
                // further request.
                arguments.putString(PetsAddOrEditPage.PET_STRING, JSONObject.toJSONString(item));
                PetsListPage.this.delegate.start(
                        PetsAddOrEditPage.getInstance(arguments, new OnAddOrEditPets() {
                            @Override
                            public void end() {
                                PetsListPage.this.delegate.popTo(PetsListPage.class, false);
                                PetsListPage.this.page = 1;
                                getList(true);
                            }
                        })
                );
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The first load happens on lazy init rather than in onBindView.
        getList(true);
    }

    /**
     * With isRefresh true, the answer replaces the list; otherwise it is appended. loading stays
     * true until the answer or failure arrives.
     */
    private void getList(boolean isRefresh) {
        this.loading = true;
        // The page this request asks for; an answer whose page a later refresh has reset is dropped.
        final int requestPage = this.page;

        User user = BaseConfig.getUser(1);

        RequestParams params = new RequestParams();
        params.put("page", this.page);
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());

        Http.get("https://petapp.example/api/pet/pet_list", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (requestPage != PetsListPage.this.page) return;
                ArrayList<JSONObject> data = (ArrayList<JSONObject>) JSONObject.parseArray(result.getString("data"), JSONObject.class);

                if(isRefresh) {
                    adapter.setNewData(data);
                } else {
                    adapter.addData(data);
                }

                // A has_next of 0 marks the last page; for example, a user with one page of pets
                // gets loadMoreEnd right after the first load.
                PetsListPage.this.isEnd = result.getInteger("has_next") == 0 ? true : false;
                if(PetsListPage.this.isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

                loading = false;
                adapter.notifyDataSetChanged();

                PetsListPage.this.swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail() {
                if (requestPage != PetsListPage.this.page) return;
                loading = false;
                PetsListPage.this.swipeRefreshLayout.setRefreshing(false);
                // A failed load-more steps page back, so the next attempt asks for the same page
                // again; a failed refresh leaves page and data as they were.
                if (!isRefresh) {
                    PetsListPage.this.page--;
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    /**
     * Called by the form after a successful save or delete, so the list can close it and reload.
     */
    public interface OnAddOrEditPets {
        void end();
    }
}
