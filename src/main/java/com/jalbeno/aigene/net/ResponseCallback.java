/*
 * Receives each request's outcome from Response on the main thread: onSuccess gets the parsed JSON
 * body, onFail gets no details.
 */
package com.jalbeno.aigene.net;

import com.alibaba.fastjson.JSONObject;

public interface ResponseCallback {
    void onSuccess(JSONObject response);
    void onFail();
}
