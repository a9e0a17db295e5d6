/*
 * Caches one JSON response per subclass in SharedPreferences and loads data either cache-first or
 * server-first. Subclasses supply the raw response through getResponseString and turn it into T
 * through parseJson; the base versions of both return null, so a subclass that overrides neither
 * always gets null. Each fetch method stores the given bundle in the bundle field before reading
 * anything.
 */
package com.solbeno.freshfood.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class AbstractManager<T> {
    public Context context;
    public Bundle bundle;
    public String TAG = "DEFAULT_TAG"; // 子类必须实现自己的TAG,否则不能保存和获取本地的数据。
    public boolean needCache = true;

    public AbstractManager(Context context) {
        this.context = context;
    }

    public T getDataLocalPriority(Bundle bundle) {
        this.bundle = bundle;
        T data = getDataFromLocal(bundle);
        if (data == null) {
            data = getDataFromServer(bundle);
        }
        return data;
    }

    public T getDataServerPriority(Bundle bundle) {
        this.bundle = bundle;
        T data = getDataFromServer(bundle);
        if (data == null) {
            data = getDataFromLocal(bundle);
        }
        return data;
    }

    public T getDataFromLocal(Bundle bundle) {
        this.bundle = bundle;
        // TAG names both the preferences file and the key inside it, so subclasses sharing a TAG
        // read and overwrite the same cache, and clear wipes that whole file.
        String response = getSharedPreferences().getString(TAG, "");
        return parseJson(response);
    }

    public T getDataFromServer(Bundle bundle) {
        this.bundle = bundle;
        String response = getResponseString(bundle);
        T data = parseJson(response);
        // Only a response that parsed to non-null is cached, so a failed fetch leaves the previous
        // cache in place.
        if (data != null && needCache) {
            save(response);
        }
        return data;
    }

    protected String getResponseString(Bundle bundle) {
        return null;
    }

    protected T parseJson(String response) {
        return null;
    }

    protected void save(String response) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TAG, response);
        editor.commit();
    }

    public void clear() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.commit();
    }

    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
