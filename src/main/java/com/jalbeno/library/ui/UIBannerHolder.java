package com.jalbeno.library.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbeno.library.R;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

/**
 * One banner page: the image URL is loaded into the page's bannerImage view at the given pixel
 * size.
 */
public class UIBannerHolder extends Holder<String> {

    /**
     * Assigned from initView, which the Holder constructor calls before this class's constructor
     * body runs, so it must not have an initializer.
     */
    private ImageView imageView;
    private Context context;
    private int width, height;

    public UIBannerHolder(Context context, View itemView, int width, int height) {
        super(itemView);
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.bannerImage);
    }

    @Override
    public void updateUI(String data) {
        // Size is set on every bind, so a reused page view always takes this holder's width and
        // height before Glide loads into it.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        // centerCrop fills the fixed size completely and cuts off whatever overflows, instead of
        // leaving empty bars.
        Glide.with(context).load(data).centerCrop().into(imageView);
    }
}
