/*
 * Maps a key string to a verification result of type T. Empty keys are never stored.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class VerifiedAnswer<T> extends FormAnswer
{
    protected Map<String, T> mapVerified = new HashMap<>();


    /**
     * Returns null both for an empty key and for a key that has no entry.
     */
    T isVerified (String key)
    {
        if (TextUtils.isEmpty(key)) return null;

        if (!mapVerified.containsKey(key)) return null;

        return mapVerified.get(key);
    }

    /**
     * Unlike isVerified, this does not check for an empty key first. An empty key still finds
     * nothing, because setVerified never stores one.
     */
    T getVerified (String key)
    {
        return mapVerified.get(key);
    }

    void setVerified (String key, T data)
    {
        if (TextUtils.isEmpty(key)) return;

        mapVerified.put(key, data);
    }
}
