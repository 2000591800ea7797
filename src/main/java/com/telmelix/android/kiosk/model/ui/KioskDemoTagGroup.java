/*
 * Builds demo tag groups from a JSON object whose keys are group names and whose values hold a
 * text colour, a background and a tag array. The default-tag list is passed down to every tag so
 * each starts selected or not, and reset later returns the whole group to those defaults.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class KioskDemoTagGroup {

    public final String name;
    public final String color;
    public final String bg;
    public final ArrayList<KioskDemoTag> tags;

    private KioskDemoTagGroup(String name, JSONObject tag, ArrayList<String> listDefaultTags) {
        this.name = name;
        this.color = JSONReader.getString(tag, "color");
        this.bg = JSONReader.getString(tag, "bg");
        this.tags = KioskDemoTag.parses(name, JSONReader.getJSONArray(tag, "tags"), listDefaultTags);
    }

    /**
     * Returns each tag in the group to its default selection, skipping null entries.
     */
    public void reset() {
        if(tags == null || tags.isEmpty()) {
            return;
        }

        for(KioskDemoTag tag: tags) {
            if(tag == null) {
                continue;
            }

            tag.reset();
        }
    }

    /**
     * Builds one group per key of the object; groups that end up with no tags are left out of the
     * result.
     */
    public static ArrayList<KioskDemoTagGroup> parses(JSONObject tagsGroupJSON, ArrayList<String> listDefaultTags) {
        final Iterator<String> iterator = tagsGroupJSON.keys();
        String name;
        JSONObject tag;
        final ArrayList<KioskDemoTagGroup> list = new ArrayList<KioskDemoTagGroup>();
        KioskDemoTagGroup tagGroup;
        ArrayList<KioskDemoTag> demoTags;
        while (iterator.hasNext()) {
            name = iterator.next();

            tag = JSONReader.getJSONObject(tagsGroupJSON, name);

            tagGroup = new KioskDemoTagGroup(name, tag, listDefaultTags);

            demoTags = tagGroup.tags;
            if(demoTags == null || demoTags.isEmpty()) {
                continue;
            }

            list.add(tagGroup);
        }

        return list;
    }
}
