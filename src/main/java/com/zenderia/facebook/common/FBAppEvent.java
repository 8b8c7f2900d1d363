/*
 * Copies each top-level key of a JSON object into a Bundle as a string, e.g. {"price":1.99}
 * becomes "price" with "1.99"; on a JSONException the keys already copied are kept.
 */
package com.zenderia.facebook.common;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FBAppEvent {
    public static Bundle getFBParamBundle(JSONObject obj) {
        Bundle params = new Bundle();
        try {
            Iterator<String> itr = obj.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = obj.getString(key);
                params.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
