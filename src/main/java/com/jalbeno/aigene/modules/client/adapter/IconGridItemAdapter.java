/*
 * Fills a grid of icon-and-label cells from untyped map items and turns each cell into a
 * navigation shortcut. The item's type value decides two things: how its icon is loaded and what a
 * tap does. Some types switch tabs inside the home tab host, and others push a new page onto the
 * root delegate. The tab fragments are looked up only when a cell is tapped.
 */
package com.jalbeno.aigene.modules.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.HomeTab;
import com.jalbeno.aigene.modules.client.HomeTabBar;
import com.jalbeno.aigene.modules.client.community.AQPage;
import com.jalbeno.aigene.modules.client.community.KnowledgePage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsListPage;
import com.jalbeno.library.delegate.CommonDelegate;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class IconGridItemAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {


  private Context context = BaseConfig.getTabContext();

  public IconGridItemAdapter(int layoutResId, @Nullable List<Object> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder helper, Object item) {
    View container = helper.getView(R.id.gridItem);
    // Items must be HashMaps carrying type and name, and an icon whose kind depends on type; type
    // 4 also needs id and petType.
    HashMap<String, Object> object = (HashMap) item;
    int type = (Integer) object.get("type");
    // 渲染图标
    ImageView icon = helper.getView(R.id.gridIcon);
    // For types other than 4, icon must be an Integer drawable resource id. For type 4 it is
    // whatever Glide can load, such as a URL string.
    if (type != 4) {
      Drawable drawable = context.getResources().getDrawable((Integer) object.get("icon"), context.getResources().newTheme());
      icon.setImageDrawable(drawable);
    } else {
      Glide.with(context).load(object.get("icon")).into(icon);
    }
    // 渲染文字
    TextView text = helper.getView(R.id.gridText);
    text.setText((String) object.get("name"));

    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Fragments are resolved at click time, so HomeTab and HomeTabBar must already be children
        // of the tab delegate when a cell is tapped.
        CommonDelegate rootDelegate = BaseConfig.getRootDelegate();
        CommonDelegate delegate = BaseConfig.getTabDelegate();
        HomeTab tab = delegate.findChildFragment(HomeTab.class);
        HomeTabBar tabBar = delegate.findChildFragment(HomeTabBar.class);
        // Type 2 clears the bar highlight and shows tab index 4. Type 3 highlights tab 2 and shows
        // index 1. Types 0 and 1 open the knowledge and Q&A pages, and any other type ignores the
        // tap.
        if (type == 2) {
          tabBar.clearTabActive();
          tab.switchTab(4);
        } else if (type == 3) {
          tabBar.clearTabActive();
          tabBar.setTab2Active();
          tab.switchTab(1);
        } else if (type == 0) {
          //养宠知识库
          rootDelegate.start(new KnowledgePage());
        } else if (type == 1) {
          rootDelegate.start(new AQPage());
        } else if (type == 4) {
          // Both values are cast and unboxed, so a type 4 item without them throws when tapped.
          int id = (int) object.get("id");
          int petType = (int) object.get("petType");

          Bundle bundle = new Bundle();
          bundle.putInt("goods_cat_id", id);
          bundle.putInt("goods_p_id", petType);
          // GoodsListPage receives the category id under goods_cat_id and the pet type under
          // goods_p_id.
          rootDelegate.start(GoodsListPage.getInstance(bundle));
        }
      }
    });
  }
}
