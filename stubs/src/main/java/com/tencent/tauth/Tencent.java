// Stand-in for the QQ SDK's Tencent entry point: starts the sign-in and hands its answer to an IUiListener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    /** The answer comes back to activity.onActivityResult with Constants.REQUEST_LOGIN. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    /** RESULT_OK with data: the data's extras as a JSONObject to onComplete; RESULT_CANCELED: onCancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            listener.onError(new UiError(resultCode, "login failed", null));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                response.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return true;
        }
        listener.onComplete(response);
        return true;
    }
}
