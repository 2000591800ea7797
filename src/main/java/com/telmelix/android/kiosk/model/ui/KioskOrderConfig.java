/*
 * Turns the order configuration JSON into plain objects: customer profile sections keyed by
 * ProfileType, cart button texts and styling, print section styling, cart animation switches and
 * code flags. KioskOrderConfig.parse is the single entry point; it builds each section through the
 * nested parse methods or constructors, which read values through JSONReader, often with an
 * explicit default. Custom profile fields become CustomData subclasses that carry the user's
 * entered value and validate it into a localized error message or null. They also travel through a
 * Parcel, with one fixed field order shared by writeToParcel and the Parcel constructors. The
 * one-argument enum lookups are case-insensitive and fall back to a non-null constant.
 */
package com.telmelix.android.kiosk.model.ui;

import static com.telmelix.android.kiosk.api.json.JSONReader.getBoolean;
import static com.telmelix.android.kiosk.api.json.JSONReader.getInt;
import static com.telmelix.android.kiosk.api.json.JSONReader.getJSONObject;
import static com.telmelix.android.kiosk.api.json.JSONReader.getString;
import static com.telmelix.android.kiosk.api.json.JSONReader.getStringArray;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils.StringParam;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class KioskOrderConfig implements AppConstants {

  public boolean enable_get_code;

  /**
   * A free-text custom field whose trimmed length must fall within the min and max read from the
   * field's own JSON object.
   */
  public static class CustomDataText extends CustomData implements Parcelable {

    public int min;
    public int max;

    public CustomDataText(JSONObject jsonObject, String key) {
      super(jsonObject, key);

      min = getInt(jsonObject, "min");
      max = getInt(jsonObject, "max");
    }

    /**
     * Returns null when the value passes, otherwise a localized message naming the field title.
     * The checks run in this order: required but empty, then empty (accepted), then too short,
     * then too long. Example with min 3 and max 10: "  ab " trims to "ab" of length 2, so the
     * min-limit message is returned. An empty optional value returns null before either length
     * check runs.
     */
    @Override
    public String validate(Context context) {
      // A null value is treated as empty so trim and length never see null, and surrounding spaces
      // do not count toward the length.
      String text = TextUtils.isEmpty(value) ? "" : value.trim();

      // Check if it is required then it should not be empty.
      if (required && TextUtils.isEmpty(text)) {
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);

        return LocalizeStringUtils.getString(context, R.string.err_empty_profile_custom_text, paramData);
      }

      int length = text.length();

      // No need to proceed further, if value is empty.
      if (TextUtils.isEmpty(text)) return null;

      if (length < min) {
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);
        paramData.add(StringParam.PROFILE_CUSTOM_MIN_LIMIT, String.valueOf(min));

        return LocalizeStringUtils.getString(context, R.string.err_order_custom_min_limit, paramData);
      }

      // Max limit check
      if (length > max) {
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);
        paramData.add(StringParam.PROFILE_CUSTOM_MAX_LIMIT, String.valueOf(max));

        return LocalizeStringUtils.getString(context, R.string.err_order_custom_max_limit, paramData);
      }

      return null;
    }

    /**
     * Parent fields are written first, then min and max; the Parcel constructor must read them in
     * this same order or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);

      dest.writeInt(min);
      dest.writeInt(max);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Reads back what writeToParcel wrote: the parent's fields through super(in), then min and
     * max.
     */
    protected CustomDataText(Parcel in) {
      super(in);

      min = in.readInt();
      max = in.readInt();
    }

    /**
     * Lets Android rebuild CustomDataText instances and arrays of them from a Parcel.
     */
    public static final Creator<CustomDataText> CREATOR = new Creator<CustomDataText>() {
      @Override
      public CustomDataText createFromParcel(Parcel in) {
        return new CustomDataText(in);
      }

      @Override
      public CustomDataText[] newArray(int size) {
        return new CustomDataText[size];
      }
    };
  }

  /**
   * A choice field for the dropdown, radio and checkbox types. The allowed choices come from the
   * JSON key "values" into options, while the values list holds the current selections and starts
   * empty.
   */
  public static class CustomDataOptions extends CustomData implements Parcelable {

    public ArrayList<String> options;

    public ArrayList<String> values;
    public static final String DASH = "-";

    public CustomDataOptions(JSONObject jsonObject, String key) {
      super(jsonObject, key);

      options = getStringArray(jsonObject, "values");
      values = new ArrayList<>();
    }

    /**
     * Radio and checkbox fields are checked only through the selections list: a required field
     * with no selection gets an error, and any selection passes. Other types, such as dropdown,
     * check the single value string. There, required but blank fails, blank and optional passes,
     * and a non-blank value must appear in options, compared by ArrayList.contains.
     */
    @Override
    public String validate(Context context) {
      if (type == CustomType.RADIO || type == CustomType.CHECKBOX) {

        if (required && (values == null || values.isEmpty())) {
          LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
          paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);

          return LocalizeStringUtils.getString(context, R.string.err_required_profile_custom_from_options, paramData);
        }
      } else {
        String text = TextUtils.isEmpty(value) ? "" : value.trim();
        
        // Check if it is required then it should not be empty.
        if (required && TextUtils.isEmpty(text)) {
          LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
          paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);

          return LocalizeStringUtils.getString(context, R.string.err_empty_profile_custom_text, paramData);
        }

        // No need to proceed further, if value is empty.
        if (TextUtils.isEmpty(text)) return null;

        // Check whether value is available in the option list.
        if(!options.contains(value)) {
          LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
          paramData.add(StringParam.PROFILE_CUSTOM_TITLE, title);
          paramData.add(StringParam.PROFILE_CUSTOM_VALUE, value);

          return LocalizeStringUtils.getString(context, R.string.err_order_custom_invalid_value, paramData);
        }
      }

      return null;
    }

    /**
     * Parent fields go first, then options and selections as string lists, matching the read order
     * of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);

      dest.writeStringList(options);
      dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * createStringArrayList rebuilds the two lists in the order writeToParcel wrote them.
     */
    protected CustomDataOptions(Parcel in) {
      super(in);

      options = in.createStringArrayList();
      values = in.createStringArrayList();
    }

    public static final Creator<CustomDataOptions> CREATOR = new Creator<CustomDataOptions>() {
      @Override
      public CustomDataOptions createFromParcel(Parcel in) {
        return new CustomDataOptions(in);
      }

      @Override
      public CustomDataOptions[] newArray(int size) {
        return new CustomDataOptions[size];
      }
    };
  }

  /**
   * Shared state of a custom profile field: its JSON key, display title, flags, type and display
   * mode, plus the user-entered value, which the JSON constructor never sets, so it stays null
   * until assigned.
   */
  public static abstract class CustomData implements Parcelable {
    public String key;
    public String title;
    public boolean enable;
    public boolean required;
    public CustomType type;
    public CustomMode mode;

    public String value;

    /**
     * type falls back to CustomType.NA and mode to CustomMode.EDITABLE for missing or unknown
     * text, so neither is ever null. enable is passed true as its default and required is passed
     * false.
     */
    public CustomData(JSONObject jsonObject, String key) {
      this.key = key;

      title = getString(jsonObject, "title");
      enable = getBoolean(jsonObject, "enable", true);
      required = getBoolean(jsonObject, "required", false);
      type = CustomType.getByType(getString(jsonObject, "type"));
      mode = CustomMode.getByMode(getString(jsonObject, "mode"));
    }

    public abstract String validate(Context context);

    /**
     * Enums are written by their string codes; dereferencing type and mode works because the
     * lookups never yield null. Subclasses append their own fields after calling this, and the
     * Parcel constructor reads in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(key);
      dest.writeString(title);
      dest.writeByte((byte) (enable ? 1 : 0));
      dest.writeByte((byte) (required ? 1 : 0));
      dest.writeString(type.type);
      dest.writeString(mode.mode);
      dest.writeString(value);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The enum codes go back through the same lookups, so each code round-trips to the constant it
     * came from.
     */
    protected CustomData(Parcel in) {
      key = in.readString();
      title = in.readString();
      enable = in.readByte() != 0;
      required = in.readByte() != 0;
      type = CustomType.getByType(in.readString());
      mode = CustomMode.getByMode(in.readString());
      value = in.readString();
    }
  }

  /**
   * Each key of the custom object names one field, and the field object's type decides which
   * CustomData subclass is built. Unknown or missing types map to NA and match no case, so they
   * are skipped, as are fields whose enable flag is false.
   */
  public static class CustomProfile extends Profile {
    public ArrayList<CustomData> list = new ArrayList<>();

    public CustomProfile(JSONObject jsonObject) {
      super(jsonObject);

      // With no object the list stays empty, so isEnable returns false and parse leaves this
      // section out.
      if (jsonObject == null) return;

      Iterator<String> profileList = jsonObject.keys();
      while (profileList.hasNext()) {
        String key = profileList.next();
        JSONObject profileObj = getJSONObject(jsonObject, key);

        CustomType type = CustomType.getByType(getString(profileObj, "type"), CustomType.NA);

        switch (type) {
          case TEXT:
            CustomDataText textData = new CustomDataText(profileObj, key);
            if (textData.enable) {
              list.add(textData);
            }
            break;

          case DROPDOWN:
          case RADIO:
          case CHECKBOX:
            CustomDataOptions option = new CustomDataOptions(profileObj, key);
            if (option.enable) {
              list.add(option);
            }
            break;
        }
      }
    }

    /**
     * Enabled only when at least one field survived parsing, whatever the inherited enable flag
     * says; parse drops the section otherwise.
     */
    @Override
    public boolean isEnable() {
      return list != null && !list.isEmpty();
    }
  }

  public static class NameProfile extends Profile {

    public NameProfile(JSONObject jsonObject) {
      super(jsonObject);
    }
  }

  public static class PhoneProfile extends Profile {
    public boolean auth;

    public PhoneProfile(JSONObject jsonObject) {
      super(jsonObject);

      auth = getBoolean(jsonObject, "auth");
    }
  }

  /**
   * Built only through parse, from an object with id, note and code keys.
   */
  public static class PackageCodeData {
    public boolean code;
    public int id;
    public String note;

    private PackageCodeData() {
    }

    public static PackageCodeData parse(JSONObject jsonObject) {
      PackageCodeData data = new PackageCodeData();

      data.id = getInt(jsonObject, "id");
      data.note = getString(jsonObject, "note");
      data.code = getBoolean(jsonObject, "code");
      return data;
    }
  }

  public static class EmailProfile extends Profile {

    public EmailProfile(JSONObject jsonObject) {
      super(jsonObject);
    }
  }

  public static class AddressProfile extends Profile {

    public AddressProfile(JSONObject jsonObject) {
      super(jsonObject);
    }
  }

  /**
   * Keys of the "profile" object. parse skips NA, so a key that is literally "na" is ignored like
   * any unknown key.
   */
  public enum ProfileType {

    NAME("name"),
    PHONE("phone"),
    EMAIL("email"),
    ADDRESS("address"),
    CUSTOM("custom"),
    NA("na");

    private String name;

    ProfileType(String name) {
      this.name = name;
    }

    public static ProfileType getByName(String name) {
      return getByName(name, NA);
    }

    /**
     * Compares case-insensitively with each stored name, so "Phone" gives PHONE. Null or empty
     * input and unmatched text return the given default.
     */
    public static ProfileType getByName(String name, ProfileType defaultProfile) {
      if (!TextUtils.isEmpty(name)) {
        for (ProfileType type : values()) {
          if (name.equalsIgnoreCase(type.name)) {
            return type;
          }
        }
      }
      return defaultProfile;
    }
  }

  /**
   * Unlike the other one-argument lookups, getByMode falls back to EDITABLE rather than NA.
   */
  public enum CustomMode {

    EDITABLE("editable"),
    READONLY("readonly"),
    HIDDEN("hidden"),
    NA("na");

    public final String mode;

    CustomMode(String mode) {
      this.mode = mode;
    }

    public static CustomMode getByMode(String mode) {
      return getByMode(mode, EDITABLE);
    }

    public static CustomMode getByMode(String mode, CustomMode defaultMode) {
      if (!TextUtils.isEmpty(mode)) {
        for (CustomMode cmode : CustomMode.values()) {
          if (mode.equalsIgnoreCase(cmode.mode)) {
            return cmode;
          }
        }
      }
      return defaultMode;
    }
  }

  /**
   * CustomProfile picks the field class from this type; NA marks a type that is missing or not
   * recognized.
   */
  public enum CustomType {

    TEXT("text"),
    DROPDOWN("dropdown"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    NA("na");

    public final String type;

    CustomType(String type) {
      this.type = type;
    }

    public static CustomType getByType(String type) {
      return getByType(type, NA);
    }

    public static CustomType getByType(String type, CustomType defaultType) {
      if (!TextUtils.isEmpty(type)) {
        for (CustomType ptype : CustomType.values()) {
          if (type.equalsIgnoreCase(ptype.type)) {
            return ptype;
          }
        }
      }
      return defaultType;
    }
  }

  /**
   * Base for the profile sections. The one-argument constructor passes false as the default for
   * both enable and required, so parse leaves out a section whose enable is not read as true.
   */
  public abstract static class Profile {
    public boolean enable;
    public boolean required;

    public Profile(JSONObject jsonObject) {
      this(jsonObject, false, false);
    }

    public Profile(JSONObject jsonObject, boolean defaultEnable, boolean defaultRequired) {
      enable = getBoolean(jsonObject, "enable", defaultEnable);
      required = getBoolean(jsonObject, "required", defaultRequired);
    }

    public boolean isEnable() {
      return enable;
    }
  }

  /**
   * Stays null when the JSON has no profile object. Otherwise it holds only enabled sections, one
   * per ProfileType.
   */
  public Map<ProfileType, Profile> mapProfile;

  public DynamicCartButton dynamic_cart_button;
  public ProductCartButton product_cart_button;

  public boolean isEmpty() {
    return mapProfile == null || mapProfile.isEmpty();
  }

  /**
   * Returns null both when no sections are configured and when the requested type is absent or was
   * not enabled.
   */
  public Profile getProfile(ProfileType type) {

    if (isEmpty()) return null;

    return mapProfile.get(type);
  }

  public Print print;
  public boolean packageCode;

  public boolean animation_add_to_cart;
  public boolean animation_remove_from_cart;

  private KioskOrderConfig() {
  }

  /**
   * Only the profile block is guarded by a null check. The cart buttons, print and flags are
   * always assigned, and each nested parse returns a new object, so those object fields are never
   * null after this returns.
   */
  public static KioskOrderConfig parse(String json) {
    KioskOrderConfig config = new KioskOrderConfig();

    JSONObject jsonObject = JSONReader.getJSONObject(json);

    // Profile
    {
      JSONObject jsonProfileList = getJSONObject(jsonObject, "profile");
      if (jsonProfileList != null) {
        config.mapProfile = new HashMap<>();

        Iterator<String> profileList = jsonProfileList.keys();
        while (profileList.hasNext()) {
          String key = profileList.next();
          ProfileType profileType = ProfileType.getByName(key);
          // Unknown keys are skipped before their object is read.
          if (profileType == ProfileType.NA) continue;
          JSONObject profileObj = getJSONObject(jsonProfileList, key);
          Profile profile = null;

          switch (profileType) {
            case NAME:
              profile = new NameProfile(profileObj);
              break;

            case PHONE:
              profile = new PhoneProfile(profileObj);
              break;

            case EMAIL:
              profile = new EmailProfile(profileObj);
              break;

            case ADDRESS:
              profile = new AddressProfile(profileObj);
              break;

            case CUSTOM:
              profile = new CustomProfile(profileObj);
              break;
          }

          // Disabled sections, and custom sections with no enabled fields, are not stored.
          if (profile != null && profile.isEnable()) {
            config.mapProfile.put(profileType, profile);
          }
        }
      }
    }

    config.product_cart_button = ProductCartButton.parse(getJSONObject(jsonObject, "product_cart_button"));
    config.dynamic_cart_button = DynamicCartButton.parse(getJSONObject(jsonObject, "dynamic_cart_button"));

    // Print
    config.print = Print.parse(getJSONObject(jsonObject, "print"));

    // Animation
    {
      JSONObject animation = getJSONObject(jsonObject, "animation");
      // Both cart animations are on unless their object sets enable to false.
      config.animation_add_to_cart = getBoolean(getJSONObject(animation, "add_to_cart"), "enable", true);
      config.animation_remove_from_cart = getBoolean(getJSONObject(animation, "remove_from_cart"), "enable", true);
    }


    // Code config
    {
      // packageCode comes from config.code.enable and enable_get_code comes from config.code.get.
      JSONObject jsonConfigs = getJSONObject(jsonObject, "config");
      JSONObject code = getJSONObject(jsonConfigs, "code");
      config.packageCode = getBoolean(code, "enable");
      config.enable_get_code = getBoolean(code, "get");
    }

    return config;
  }

  /**
   * The print section: two header texts, yes and no buttons nested under "buttons", card colours,
   * and the auto flag, which defaults to true.
   */
  public static class Print {
    public Text header;
    public Text header_desc;
    public Button text_yes;
    public Button text_no;
    public boolean auto;
    public Card card;

    private static final boolean DEFAULT_AUTO = true;

    /**
     * Every part is constructed even when its JSON object is absent, so none of these fields are
     * null.
     */
    private static Print parse(JSONObject jsonObject) {
      Print print = new Print();

      print.auto = getBoolean(jsonObject, "auto", DEFAULT_AUTO);

      print.header = new Text(getJSONObject(jsonObject, "header"));

      print.header_desc = new Text(getJSONObject(jsonObject, "header_desc"));

      JSONObject buttons = getJSONObject(jsonObject, "buttons");

      print.text_yes = new Button(getJSONObject(buttons, "yes"));

      print.text_no = new Button(getJSONObject(buttons, "no"));

      print.card = new Card(getJSONObject(jsonObject, "card"));

      return print;
    }
  }

  public static class Text {
    public final String text;
    public final String color;
    private final int size;

    public Text(JSONObject jsonObject) {
      this.text = getString(jsonObject, "text");
      this.size = getInt(jsonObject, "size");
      this.color = JSONReader.getString(jsonObject, "color");
    }

    /**
     * Any size below 1 falls back to 28, so 0 or -5 give 28 while 18 stays 18.
     */
    public int getTextSize() {
      return size < 1 ? 28 : size;
    }
  }

  public static class Button extends Text {

    public final String bg;
    public static final int DEFAULT_RADIUS = 10;
    public final int radius;

    /**
     * Takes text, color and size from the same object, then adds bg and a corner radius that
     * defaults to 10.
     */
    public Button(JSONObject jsonObject) {
      super(jsonObject);

      bg = getString(jsonObject, "bg");
      radius = getInt(jsonObject, "radius", DEFAULT_RADIUS);
    }
  }

  public static class Card {
    public final String color;
    public final String border;

    /**
     * border falls back to color, so color must be assigned first. With neither key both are
     * "#FFFFFF"; with only color "#FF0000", the border is also "#FF0000".
     */
    public Card(JSONObject jsonObject) {
      color = getString(jsonObject, "color", "#FFFFFF");
      border = getString(jsonObject, "border", color);
    }
  }

  /**
   * Optional overrides for the cart button labels. The getters return the localized defaults when
   * an override is null or empty, which TextUtils.isEmpty treats alike.
   */
  public static class DynamicCartButton {
    private String empty_text;
    private String open_text;

    private DynamicCartButton() {
    }

    public static DynamicCartButton parse(JSONObject jsonObject) {
      DynamicCartButton dynamic = new DynamicCartButton();

      dynamic.empty_text = getString(jsonObject, "empty_text");
      dynamic.open_text = getString(jsonObject, "open_text");
      return dynamic;
    }

    public String getEmptyText(Context ctx) {
      if (TextUtils.isEmpty(empty_text)) return LocalizeStringUtils.getString(ctx, R.string.txt_cart_empty);
      else return empty_text;
    }

    public String getOpenText(Context ctx) {
      if (TextUtils.isEmpty(open_text)) return LocalizeStringUtils.getString(ctx, R.string.txt_open_cart);
      else return open_text;
    }
  }

  public static class ProductCartButton {
    public ProductCartButtonMode mode;
    private String text;

    private ProductCartButton() {
    }

    /**
     * Size is read with default 28 and then passed to ViewUtils.applyMinMaxAndDefaultValue with
     * bounds 8 and 256. text is kept raw so getText can substitute the localized label when it is
     * empty.
     */
    public static ProductCartButton parse(JSONObject jsonObject) {
      ProductCartButton product = new ProductCartButton();

      product.mode = ProductCartButtonMode.getByName(getString(jsonObject, "mode"));
      product.text = getString(jsonObject, "text");

      product.size = JSONReader.getInt(jsonObject, "size", DEFAULT_SIZE);
      product.size = ViewUtils.applyMinMaxAndDefaultValue(product.size, MIN_SIZE, MAX_SIZE);

      product.color = JSONReader.getString(jsonObject, "color", DEFAULT_COLOR);
      product.bg = JSONReader.getString(jsonObject, "bg", DEFAULT_BG);

      return product;
    }

    private static final String DEFAULT_COLOR = "#FFFFFF";
    private static final String DEFAULT_BG = "#000000";
    private static final int DEFAULT_SIZE = 28;
    private static final int MIN_SIZE = 8;
    private static final int MAX_SIZE = 256;

    public String color;
    public String bg;
    public int size;

    /**
     * Builds a button without JSON, in FULL mode, with the same default size and colours that
     * parse uses. Its empty text makes getText return the localized label.
     */
    public static ProductCartButton getDefault() {
      ProductCartButton default_product = new ProductCartButton();

      default_product.mode = ProductCartButtonMode.FULL;
      default_product.text = "";
      default_product.size = DEFAULT_SIZE;
      default_product.color = DEFAULT_COLOR;
      default_product.bg = DEFAULT_BG;

      return default_product;
    }

    /**
     * Converts the stored colour string through ColorUtils, passing the caller's opacity
     * percentage.
     */
    public int getColor(int opacityInPercentage) {
      return ColorUtils.getColor(color, 100, opacityInPercentage);
    }

    public int getBg(int opacityInPercentage) {
      return ColorUtils.getColor(bg, 100, opacityInPercentage);
    }

    public String getText(Context ctx) {
      if (TextUtils.isEmpty(text))
        return LocalizeStringUtils.getString(ctx, R.string.txt_open_cart);
      else
        return text;
    }
  }


}
