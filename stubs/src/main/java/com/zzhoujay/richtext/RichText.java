// Stand-in for the RichText library (com.zzhoujay.richtext): shows HTML in a TextView through android.text.Html.
// Pictures are not fetched (Html shows a placeholder for <img>), so there is no image cache to set up or clear.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    /** Nothing to set up: this stand-in keeps no image cache. */
    public static void initCacheDir(Context context) {
    }

    /** Nothing to release: into() works at once and keeps no loads bound to the tag. */
    public static void clear(Object tag) {
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /** The tag only matters for pending image loads, which this stand-in never has. */
    public RichText bind(Object tag) {
        return this;
    }

    /** Image size: unused, as no images are loaded. */
    public RichText size(int width, int height) {
        return this;
    }

    /** Image fitting: unused, as no images are loaded. */
    public RichText autoFix(boolean autoFix) {
        return this;
    }

    @SuppressWarnings("deprecation")
    public void into(TextView textView) {
        textView.setText(Html.fromHtml(html));
    }
}
