/*
 * One selectable tag within a named demo tag group; its selected flag starts from a shared list of
 * default keys of the form group:tag.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;

public class KioskDemoTag implements Cloneable {

    private final String groupName;
    private final String tag;
    private final ArrayList<String> listDefaultTags;

    public boolean selected;

    private KioskDemoTag(String groupName, String tag, ArrayList<String> listDefaultTags) {
        this.groupName = groupName;
        this.tag = tag;
        this.listDefaultTags = listDefaultTags;

        reset();
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the strings and default list but has
     * its own selected flag.
     */
    @Override
    protected KioskDemoTag clone() throws CloneNotSupportedException {
        return (KioskDemoTag)super.clone();
    }

    /**
     * Creates one tag per non-empty string in the array, all sharing listDefaultTags; a null or
     * empty array gives an empty list.
     */
    public static ArrayList<KioskDemoTag> parses(String group, JSONArray tagsJSON, ArrayList<String> listDefaultTags) {
        final ArrayList<KioskDemoTag> list = new ArrayList<KioskDemoTag>();

        if(tagsJSON == null) {
            return list;
        }

        final int len = tagsJSON.length();
        if(len <= 0) {
            return list;
        }

        String tag;
        KioskDemoTag demoTag;
        for(int i = 0; i < len; i++) {
            tag = JSONReader.getString(tagsJSON, i);
            if(TextUtils.isEmpty(tag)) {
                continue;
            }

            demoTag = new KioskDemoTag(group, tag, listDefaultTags);
            list.add(demoTag);
        }

        return list;
    }

    public String getTag() {
        return tag;
    }

    public String getTagKey() {
        return getTagKey(groupName, tag);
    }

    /**
     * For group "colors" and tag "red" the key is "colors:red"; a null group shows up as "null" in
     * the key.
     */
    public static String getTagKey(String group, String tag) {
        return  group + ":" + tag;
    }

    /**
     * Sets selected to whether this tag's key is in the default list, and to false when the list
     * is null; the constructor calls this, so every tag starts at its default.
     */
    public void reset() {
        this.selected = listDefaultTags != null && listDefaultTags.contains(getTagKey());
    }

}
