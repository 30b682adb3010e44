// Stand-in for the APICloud engine's call context: the call's JSON arguments, the activity,
// and the host's callback that takes each result.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    private final Context mContext;
    private final ValueCallback<JSONObject> mCallback;

    public UZModuleContext(String arguments, Context context, ValueCallback<JSONObject> callback) throws JSONException {
        super(arguments);
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    public void success(JSONObject result, boolean deleteCallback) {
        mCallback.onReceiveValue(result);
    }
}
