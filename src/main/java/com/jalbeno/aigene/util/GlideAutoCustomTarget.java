package com.jalbeno.aigene.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalbeno.library.util.MiscUtilTool;

/**
 * Shows the loaded image at the full width of the view (the screen width before the view is laid
 * out) and sets the view's height so the image keeps its aspect ratio.
 */
public class GlideAutoCustomTarget extends CustomTarget<Drawable> {

    private ImageView imageView;
    private Context context;

    public GlideAutoCustomTarget(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // getWidth() is 0 before layout, hence the fallback to the screen width.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : MiscUtilTool.getScreenSize(context).x;
        int intrinsicWidth = resource.getIntrinsicWidth();
        int intrinsicHeight = resource.getIntrinsicHeight();
        // A drawable without an intrinsic size, such as a color, reports -1, and the view's height
        // is then left unchanged.
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // e.g. a 600x300 image on a 1080px wide view gets a height of 540.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Multiplying before dividing keeps precision; integer division then rounds down.
            params.height = width * intrinsicHeight / intrinsicWidth;
            imageView.setLayoutParams(params);
        }
        imageView.setImageDrawable(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Glide calls this when the request is cleared. The loaded drawable is swapped for the
        // placeholder, which may be null.
        imageView.setImageDrawable(placeholder);
    }
}
