package com.jalbeno.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.jalbeno.library.ui.UIToast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the pages: sizes, input checks, dates, files and the package version.
 */
public class MiscUtilTool {

    /**
     * Dates are exchanged with the server as text in this form, e.g. "2020-05-01".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * Adding 0.5 before the cast rounds to nearest. For example, 10 dp at density 2.75 is 27.5,
     * which gives 28 rather than 27.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Screen size in pixels; x is the width and y the height.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Returns true for a valid mobile number; otherwise shows a toast and returns false.
     */
    public static boolean checkMobile(String mobile, UIToast toast) {
        // TextUtils.isEmpty covers null and "" only, so "   " passes this check and is reported by
        // the format check instead.
        if (TextUtils.isEmpty(mobile)) {
            toast.setMessage("手机号不能为空").show();
            return false;
        }
        // matches() needs the whole string to fit. "13800000001" passes, while "1380000" and
        // "23800000023" fail.
        if (!MOBILE.matcher(mobile).matches()) {
            toast.setMessage("手机号格式不正确").show();
            return false;
        }
        return true;
    }

    /**
     * Returns true when value is empty (blank counts as empty) and then shows msg as a toast.
     */
    public static boolean isEmpty(String value, String msg, UIToast toast) {
        // Unlike checkMobile, trim makes text of only spaces count as empty.
        if (value == null || value.trim().isEmpty()) {
            toast.setMessage(msg).show();
            return true;
        }
        return false;
    }

    public static String getTime(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * Parses "yyyy-MM-dd"; text in another form gives today's date.
     */
    public static Date getTime(String time) {
        try {
            // The format is lenient, so "2020-13-01" rolls over into January of the next year, and
            // trailing text after a valid date is ignored. A null time throws rather than giving
            // today.
            return new SimpleDateFormat(DATE_FORMAT).parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * The file's bytes as Base64 without line breaks; an unreadable file gives "".
     */
    public static String imageToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // An empty file gives "" as well, the same as an unreadable one.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The app's version code as text, e.g. "12".
     */
    public static String packageCode(Context context) {
        try {
            // This looks up the app's own package, so the "" fallback only comes from the package
            // lookup failing.
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads a file from assets as UTF-8 text; a missing asset gives "".
     */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Decoding is always UTF-8, whatever the platform default is.
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream. Just the n bytes actually read are copied, so a
        // short last read adds no stale buffer bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
