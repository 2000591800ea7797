/*
 * Parses the main content design JSON into a card config and a content config, each built by its
 * own parse from the "card" and "content" objects; the private constructor leaves parse as the
 * only way in.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class MainContentDesignConfig {

  public CardDesignConfig card;
  public ContentDesignConfig content;

  private MainContentDesignConfig() {
  }

  public static MainContentDesignConfig parse(JSONObject jsonObject) {
    MainContentDesignConfig item = new MainContentDesignConfig();
    item.card = CardDesignConfig.parse(JSONReader.getJSONObject(jsonObject, "card"));
    item.content = ContentDesignConfig.parse(JSONReader.getJSONObject(jsonObject, "content"));

    return item;
  }
}
