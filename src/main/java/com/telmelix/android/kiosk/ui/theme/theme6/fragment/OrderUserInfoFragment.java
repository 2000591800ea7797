/*
 * Collects the customer's name, phone, email, address and configurable custom fields for an order,
 * then hands the order on to a preview step. The lifecycle overrides run in sequence:
 * readArguments takes the order bundle, loadFromStorage reads the background asset and each
 * field's profile from the catalog config, findView and configView build and show only the enabled
 * fields, and setListener wires tap-to-edit dialogs and the continue button. On continue, isValid
 * checks the fields one by one and writes each accepted value into apiOrderBundle; only a full
 * pass forwards that bundle to callback.showOrderPreview. Phone entry and OTP checks go through
 * PhoneOtpVerificationHelper, which calls back into showCustomProfiles or hideCustomProfiles to
 * rebuild the custom fields with a stored profile or hide them.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.api.APIOrderUserModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.helper.PhoneOtpVerificationHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements CustomProfileCallback so the phone helper can push a fetched user profile back in.
 * The custom fields are then rebuilt with that profile's values filled in.
 */
public class OrderUserInfoFragment extends ContentFragment implements PhoneOtpVerificationHelper.CustomProfileCallback {

    private static final String BUNDLE_ITEMS = "items";

    /**
     * The items bundle is stored under BUNDLE_ITEMS and read back by readArguments. The catalog id
     * is stored under the "catalog_id" key.
     */
    public static OrderUserInfoFragment newInstance(int catalogId, Bundle items) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putBundle(BUNDLE_ITEMS, items);
        OrderUserInfoFragment fragment = new OrderUserInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private LayoutGifAndImage layoutBgGifAndImage;
    private TextView tvLabelUserInfo;
    private TextView tvName;
    private EditText etName;
    private TextView tvEmail;
    private EditText etEmail;
    private TextView tvAddress;
    private EditText etAddress;
    private LinearLayout llCustom;
    private TextView tvError;
    private TextView tvContinue;

    /**
     * Order data received as an argument; isValid adds the user fields to it before it is passed
     * to showOrderPreview, so it must be non-null by the time continue is tapped.
     */
    private Bundle apiOrderBundle;
    /**
     * These stay null when the catalog has no order profile; every check goes through
     * isProfileEnable and isProfileRequired, which treat null as disabled and optional.
     */
    private KioskOrderConfig.Profile nameProfile;
    private KioskOrderConfig.Profile phoneProfile;
    private KioskOrderConfig.Profile emailProfile;
    private KioskOrderConfig.Profile addressProfile;
    private KioskOrderConfig.Profile customProfile;
    private DBAssetImage assetBg;
    private PhoneOtpVerificationHelper phoneOtpVerificationHelper;


    @Override
    public void init() {
        // Created in init because findView, configView, setListener and freeMemory all delegate to
        // this helper.
        phoneOtpVerificationHelper = new PhoneOtpVerificationHelper(mContext, this, callback, this);
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        apiOrderBundle = bundle.getBundle(BUNDLE_ITEMS);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // May be null; configView then hides the background layer instead of loading an image.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);

        // With an empty order profile all five profiles remain null, so every built-in field is
        // hidden and isValid writes empty strings for them.
        if (!CatalogConfig.isEmptyOrderProfile(catalogConfig)) {
            nameProfile = catalogConfig.order.getProfile(KioskOrderConfig.ProfileType.NAME);
            phoneProfile = catalogConfig.order.getProfile(KioskOrderConfig.ProfileType.PHONE);
            emailProfile = catalogConfig.order.getProfile(KioskOrderConfig.ProfileType.EMAIL);
            addressProfile = catalogConfig.order.getProfile(KioskOrderConfig.ProfileType.ADDRESS);
            customProfile = catalogConfig.order.getProfile(KioskOrderConfig.ProfileType.CUSTOM);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_layout_order_user_info;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
        View userInfoLayout = view.findViewById(R.id.user_info_layout);
        tvLabelUserInfo = view.findViewById(R.id.label_user_info);
        tvName = view.findViewById(R.id.tv_name);
        etName = view.findViewById(R.id.et_name);
        // The helper looks up its own phone views inside the same root view, which is why it has
        // to exist before findView runs.
        phoneOtpVerificationHelper.findViewById(view);
        tvEmail = view.findViewById(R.id.tv_email);
        etEmail = view.findViewById(R.id.et_email);
        tvAddress = view.findViewById(R.id.tv_address);
        etAddress = view.findViewById(R.id.et_address);
        llCustom = view.findViewById(R.id.custom_layout);
        tvError = view.findViewById(R.id.error_msg);
        tvContinue = view.findViewById(R.id.order_continue);

        // Dimension resources come back as float pixels and are rounded to whole pixels for the
        // BoxSpace margins and paddings below.
        int space4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(mContext.getResources().getDimension(R.dimen.space_16));
        int space32 = Math.round(mContext.getResources().getDimension(R.dimen.space_32));

        ViewUtils.applyPadding(view, new BoxSpace(space4));
        ViewUtils.applyMargin(userInfoLayout, new BoxSpace(space4));
        ViewUtils.applyMargin(tvLabelUserInfo, new BoxSpace(space4));
        ViewUtils.applyMargin(tvName, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etName, new BoxSpace(space4), new BoxSpace(space16));

        phoneOtpVerificationHelper.applyMargin(mContext);

        ViewUtils.applyMargin(tvEmail, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etEmail, new BoxSpace(space4), new BoxSpace(space16));
        ViewUtils.applyMargin(tvAddress, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etAddress, new BoxSpace(space4), new BoxSpace(space16));
        ViewUtils.applyMargin(view.findViewById(R.id.order_continue_layout), new BoxSpace(space4));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space8, space4));

        ViewUtils.applyMarginAndPadding(tvError, new BoxSpace(space32, space4), new BoxSpace(space4));
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        getScreenColor();

        // The background layer is shown only when the cart asset exists and actually carries an
        // image; otherwise the whole layer is GONE.
        if (assetBg != null && assetBg.hasImage()) {
            layoutBgGifAndImage.setVisibility(View.VISIBLE);
            layoutBgGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ImageUtils chooses between the gif and the static image target; the callback only
            // supplies the two views of the background layout.
            ImageUtils.setGifAndImage(mContext, assetBg.getImage(), VirtuboxImageSize.ORIGINAL, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public ImageView getImageView() {
                    return layoutBgGifAndImage.imageView;
                }

                @Override
                public GifView getGifView() {
                    return layoutBgGifAndImage.gifView;
                }
            });
        } else {
            layoutBgGifAndImage.setVisibility(View.GONE);
        }

        setText(tvLabelUserInfo, R.string.txt_user_info);

        // Label and input are shown or hidden together; a required field gets the "* " prefix
        // through setText.
        if (isProfileEnable(nameProfile)) {
            tvName.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);
            setText(tvName, isProfileRequired(nameProfile), R.string.txt_name);
            setHint(etName, R.string.txt_name);
        } else {
            tvName.setVisibility(View.GONE);
            etName.setVisibility(View.GONE);
        }

        // The helper owns the phone row and applies the same enable and required handling to it.
        phoneOtpVerificationHelper.configView(phoneProfile);

        if (isProfileEnable(emailProfile)) {
            tvEmail.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);
            setText(tvEmail, isProfileRequired(emailProfile), R.string.txt_email);
            setHint(etEmail, R.string.txt_email);
        } else {
            tvEmail.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
        }

        if (isProfileEnable(addressProfile)) {
            tvAddress.setVisibility(View.VISIBLE);
            etAddress.setVisibility(View.VISIBLE);
            setText(tvAddress, isProfileRequired(addressProfile), R.string.txt_address);
            setHint(etAddress, R.string.txt_address);
        } else {
            tvAddress.setVisibility(View.GONE);
            etAddress.setVisibility(View.GONE);
        }

        // A null prefill means no user profile yet, so when OTP is enabled the custom block starts
        // hidden until showCustomProfiles supplies one.
        configViewCustomProfile(null);

        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_continue),
                bgColor, textColor, null);

        // Clears any error left over from an earlier validation attempt.
        showError("");
    }

    /**
     * Rebuilds the custom-field block from scratch, so the removeAllViews call keeps repeated
     * calls from stacking duplicate rows. prefillMap maps each item key to a stored value.
     */
    private void configViewCustomProfile(Map<String, String> prefillMap) {
        llCustom.removeAllViews();
        if (customProfile instanceof KioskOrderConfig.CustomProfile) {
            KioskOrderConfig.CustomProfile data = (KioskOrderConfig.CustomProfile) customProfile;
            if (data.list != null && !data.list.isEmpty()) {
                // With OTP enabled, custom fields are shown only once the user's profile is available
                if(phoneOtpVerificationHelper.isOtpEnabled() && prefillMap == null) {
                    llCustom.setVisibility(View.GONE);
                    return;
                }

                llCustom.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                for (KioskOrderConfig.CustomData item : data.list) {
                    if (item != null && item.enable) {
                        // A prefill is applied only when it is non-empty, and it overwrites
                        // item.value on the shared config object. That value then shows in the row
                        // and is later validated and sent by isValid.
                        String prefill = prefillMap == null ? null : prefillMap.get(item.key);
                        if(!TextUtils.isEmpty(prefill)) {
                            item.value = prefill;
                            // A prefill that fails the item's own validation is dropped by
                            // clearing the value. This also wipes any value the item held before,
                            // so for example a bad stored entry leaves the field blank for the
                            // user to fill in.
                            String validateError = item.validate(mContext);
                            if(!TextUtils.isEmpty(validateError)) {
                                item.value = "";
                            }
                        }

                        // A HIDDEN item that already has a value gets no row, but it stays in the
                        // config list, so isValid still validates it and sends it with the order.
                        if(!TextUtils.isEmpty(item.value) && item.mode == KioskOrderConfig.CustomMode.HIDDEN) {
                            continue;
                        }

                        // When an item's class does not match its type, the builder receives null
                        // and returns early, so that item simply gets no row.
                        switch (item.type) {
                            case TEXT:
                                addCustomProfileText(inflater, item instanceof KioskOrderConfig.CustomDataText ? (KioskOrderConfig.CustomDataText) item : null);
                                break;

                            case RADIO:
                                addCustomProfileRadio(inflater, item instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) item : null);
                                break;

                            case DROPDOWN:
                                addCustomProfileDropdown(inflater, item instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) item : null);
                                break;

                            case CHECKBOX:
                                addCustomProfileCheckbox(inflater, item instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) item : null);
                                break;
                        }
                    }
                }
            } else {
                llCustom.setVisibility(View.GONE);
            }
        } else {
            llCustom.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one text row. It is read-only (grey text and background) only when the mode is
     * READONLY and a value is present.
     */
    private void addCustomProfileText(LayoutInflater inflater, final KioskOrderConfig.CustomDataText data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.TEXT) {
            return;
        }

        int bgColor = ContextCompat.getColor(mContext, R.color.vp_white);
        int textColor = ContextCompat.getColor(mContext, R.color.vp_black);
        int hintColor = ContextCompat.getColor(mContext, R.color.vp_grey);
        int readOnlyColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean isReadOnly = isReadOnly(data);
        // Inflated without a parent; layout params are supplied when the row is added to llCustom
        // below.
        View container = inflater.inflate(R.layout.layout_order_user_custom_item_info, null, false);

        TextView tvLabel = container.findViewById(R.id.tv_label);
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        final EditText etText = container.findViewById(R.id.et_text);
        etText.setTextColor(isReadOnly ? hintColor : textColor);

        ViewUtils.setThemeColor(etText, isReadOnly(data) ? readOnlyColor : bgColor, hintColor);

        ViewUtils.applyMarginAndPadding(etText, new BoxSpace(space4), new BoxSpace(space16));

        setText(tvLabel, data.required, data.title);
        setHint(etText, data.title);

        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCustom.addView(container, containerLayoutParam);

        if (!TextUtils.isEmpty(data.value)) {
            etText.setText(data.value);
        }

        // Tap-to-edit is attached for EDITABLE items or any item still empty. For example, a
        // READONLY item with value "A1" gets no listener, while a READONLY item with "" stays
        // editable and is not greyed.
        if (data.mode == KioskOrderConfig.CustomMode.EDITABLE || TextUtils.isEmpty(data.value)) {
            setCustomListener(etText, new InputDialog.Callback() {
                @Override
                public void onClose(String text) {
                    etText.setText(text);
                    // The value is written back to the config item as well as the view, because
                    // isValid validates and sends the item, not the EditText.
                    data.value = text;
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * READONLY alone is not enough: an empty value leaves the field editable so that it can still
     * be filled in.
     */
    private boolean isReadOnly(KioskOrderConfig.CustomData data) {
        return data != null && data.mode == KioskOrderConfig.CustomMode.READONLY && !TextUtils.isEmpty(data.value);
    }


    /**
     * Builds a dropdown row; items with no options get no row.
     */
    private void addCustomProfileDropdown(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.DROPDOWN || data.options == null || data.options.isEmpty()) {
            return;
        }

        int bgColor = ContextCompat.getColor(mContext, R.color.vp_white);
        final int textColor = ContextCompat.getColor(mContext, R.color.vp_black);
        final int hintColor = ContextCompat.getColor(mContext, R.color.vp_grey);
        final int readOnlyColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean isReadOnly = isReadOnly(data);
        View container = inflater.inflate(R.layout.layout_order_user_custom_item_info_dropdown, null, false);

        TextView tvLabel = container.findViewById(R.id.tv_label);
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        final FrameLayout spinnerLayout = container.findViewById(R.id.spinner_layout);

        ViewUtils.setThemeColor(spinnerLayout, isReadOnly ? readOnlyColor : bgColor, hintColor);

        ViewUtils.applyMarginAndPadding(spinnerLayout, new BoxSpace(space4), new BoxSpace(space16, space4));

        final Spinner spinner = container.findViewById(R.id.spinnner);

        setText(tvLabel, data.required, data.title);


        // "-" is the placeholder entry meaning no selection
        ArrayList<String> list = new ArrayList<>(1 + data.options.size());
        // The placeholder takes index 0, so each option moves up by one. For example, options
        // ["S","M"] become ["-","S","M"] and "M" sits at index 2.
        list.add("-");
        list.addAll(data.options);

        // Overrides only the closed spinner's view so its text turns grey when the item is
        // read-only; the open dropdown list keeps the default styling.
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final TextView tvText = view.findViewById(android.R.id.text1);
                tvText.setTextColor(isReadOnly ? hintColor : textColor);
                return view;
            }
        };

        spinner.setAdapter(adapter);

        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCustom.addView(container, containerLayoutParam);

        // The listener is attached before setSelection below, so the programmatic preselection
        // also goes through this handler and keeps data.value in step with the spinner.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    String dropdownItem = (String) item;
                    // Choosing the placeholder stores an empty string rather than "-", so the item
                    // reads as having no value.
                    if ("-".equals(dropdownItem)) {
                        data.value = "";
                    } else {
                        data.value = dropdownItem;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Finds the position of the stored value in the placeholder-prefixed list. A value that
        // matches no option falls back to index 0, so nothing is preselected.
        if (!TextUtils.isEmpty(data.value)) {
            int index = 0;
            int size = list.size();
            for (; index < size; index++) {
                String selectedItem = list.get(index);
                if (data.value.equals(selectedItem)) {
                    break;
                }
            }
            if (index >= size) {
                index = 0;
            }

            if (index > 0) {
                spinner.setSelection(index);

                // The spinner is locked only when a READONLY value matched an option. An unmatched
                // READONLY value still gets the grey background from isReadOnly but stays
                // selectable.
                if (data.mode == KioskOrderConfig.CustomMode.READONLY) {
                    spinner.setEnabled(false);
                    spinner.setClickable(false);
                }
            }
        }
    }

    /**
     * Builds a single-choice radio row. The choice is kept in data.values, while read-only status
     * is still decided by data.value through isReadOnly.
     */
    private void addCustomProfileRadio(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.RADIO || data.options == null || data.options.isEmpty()) {
            return;
        }

        int bgColor = ContextCompat.getColor(mContext, R.color.vp_white);
        ContextCompat.getColor(mContext, R.color.vp_black);
        final int hintColor = ContextCompat.getColor(mContext, R.color.vp_grey);
        final int readOnlyColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean isReadOnly = isReadOnly(data);
        View container = inflater.inflate(R.layout.layout_order_user_custom_item_info_radio, null, false);

        TextView tvLabel = container.findViewById(R.id.tv_label);
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        FrameLayout layoutRadioGroup = container.findViewById(R.id.radio_group_layout);
        ViewUtils.setThemeColor(layoutRadioGroup, isReadOnly ? readOnlyColor : bgColor, hintColor);
        ViewUtils.applyMarginAndPadding(layoutRadioGroup, new BoxSpace(space4), new BoxSpace(space16, space4));

        final RadioGroup radioGroup = container.findViewById(R.id.radio_group);

        setText(tvLabel, data.required, data.title);

        // Button ids are assigned 1, 2, 3 in option order through the pre-increment; they only
        // need to be unique within this group.
        int id = 0;
        for (String option : data.options) {
            addRadioButton(inflater, data.values, radioGroup, option, ++id);
        }
        // Disables every button after they are all added, so a read-only item shows its
        // preselection but cannot be changed.
        if (isReadOnly) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                radioGroup.getChildAt(i).setEnabled(false);
            }
        }

        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCustom.addView(container, containerLayoutParam);
    }

    /**
     * Adds one radio button. It is checked before its change listener is attached, so the initial
     * selection does not modify values.
     */
    private void addRadioButton(LayoutInflater inflater, final ArrayList<String> values, RadioGroup radioGroup, final String option, int id) {
        RadioButton radioItem = (RadioButton) inflater.inflate(R.layout.form_radio_button, radioGroup, false);

        radioItem.setId(id);
        radioItem.setText(option);
        radioGroup.addView(radioItem);
        // The preselected option is the first entry of values, or none when values is null or
        // empty.
        String selectedValue = values != null && !values.isEmpty() ? values.get(0) : "";
        if (option.equals(selectedValue)) {
            radioGroup.check(id);
        }

        // Switching buttons adds the newly checked option and removes the one that was unchecked,
        // so values follows the current choice.
        radioItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (values != null && !values.contains(option)) {
                        values.add(option);
                    }
                } else {
                    if (values != null) {
                        values.remove(option);
                    }
                }
            }
        });
    }

    /**
     * Builds a multi-choice checkbox row. Every checked option is kept in data.values, and
     * read-only status again comes from data.value.
     */
    private void addCustomProfileCheckbox(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.CHECKBOX || data.options == null || data.options.isEmpty()) {
            return;
        }

        final int bgColor = ContextCompat.getColor(mContext, R.color.vp_white);
        ContextCompat.getColor(mContext, R.color.vp_black);
        final int hintColor = ContextCompat.getColor(mContext, R.color.vp_grey);
        final int readOnlyColor = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        boolean isReadOnly = isReadOnly(data);
        View container = inflater.inflate(R.layout.layout_order_user_custom_item_info_checkbox, null, false);

        TextView tvLabel = container.findViewById(R.id.tv_label);
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        LinearLayout layoutCheckBox = container.findViewById(R.id.checkbox_layout);
        ViewUtils.setThemeColor(layoutCheckBox, isReadOnly ? readOnlyColor : bgColor, hintColor);
        ViewUtils.applyMarginAndPadding(layoutCheckBox, new BoxSpace(space4), new BoxSpace(space16, space4));

        setText(tvLabel, data.required, data.title);

        for (String option : data.options) {
            addCheckbox(inflater, layoutCheckBox, data.values, option);
        }
        if (isReadOnly) {
            for (int i = 0; i < layoutCheckBox.getChildCount(); i++) {
                layoutCheckBox.getChildAt(i).setEnabled(false);
            }
        }

        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCustom.addView(container, containerLayoutParam);
    }

    /**
     * Adds one checkbox, with its initial state taken from whether values already contains the
     * option.
     */
    private void addCheckbox(LayoutInflater inflater, LinearLayout container, final ArrayList<String> values, final String option) {
        final CheckBox cbItem = (CheckBox) inflater.inflate(R.layout.form_check_box, container, false);

        int space4 = Math.round(container.getResources().getDimension(R.dimen.space_4));
        ViewUtils.applyMargin(cbItem, new BoxSpace(space4));

        cbItem.setText(option);

        // With no values list, the box keeps its own inflated selected state and the change
        // listener below has nothing to update.
        boolean isChecked = values == null ? cbItem.isSelected() : values.contains(option);
        cbItem.setChecked(isChecked);

        container.addView(cbItem);

        cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The contains check stops duplicate entries; remove drops the option when the box
                // is unticked.
                if (isChecked) {
                    if (values != null && !values.contains(option)) {
                        values.add(option);
                    }
                } else {
                    if (values != null) {
                        values.remove(option);
                    }
                }
            }
        });
    }

    /**
     * Null counts as disabled, so a missing profile hides its field and skips its validation.
     */
    private boolean isProfileEnable(KioskOrderConfig.Profile profile) {
        return profile != null && profile.isEnable();
    }

    private boolean isProfileRequired(KioskOrderConfig.Profile profile) {
        return profile != null && profile.required;
    }

    private void setText(TextView view, int resId) {
        setText(view, false, resId);
    }

    private void setText(TextView view, boolean required, int resId) {
        setText(view, required, LocalizeStringUtils.getString(mContext, resId));
    }

    /**
     * A required field has "* " put in front of its label. For example, "Name" becomes "* Name".
     */
    private void setText(TextView view, boolean required, String text) {
        if (required) {
            text = "* " + text;
        }
        view.setText(text);
    }

    private void setHint(EditText editText, int resId) {
        setHint(editText, LocalizeStringUtils.getString(mContext, resId));
    }

    private void setHint(EditText editText, String hint) {
        editText.setHint(hint);
    }


    @Override
    public void setListener() {
        super.setListener();
        // The order moves on only after isValid passes. With no callback the fields are still
        // validated and stored, but nothing opens.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    showError("");
                    if (callback != null) {
                        callback.showOrderPreview(apiOrderBundle);
                    }
                }
            }
        });
        // Name, email and address are edited through a dialog opened on tap; the phone field's
        // listeners are set up by the helper.
        setCustomListener(etName);
        phoneOtpVerificationHelper.setListener();
        setCustomListener(etEmail);
        setCustomListener(etAddress);
    }

    /**
     * Default callback for the built-in fields: it copies the dialog's text into the field and
     * stores nothing else.
     */
    private void setCustomListener(final EditText et) {
        setCustomListener(et, new InputDialog.Callback() {
            @Override
            public void onClose(String text) {
                et.setText(text);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    private void setCustomListener(final EditText et, final InputDialog.Callback callback) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomInputDialog(et, callback);
            }
        });
    }

    /**
     * The dialog mirrors the field's current text, hint, input type and filters, so the same input
     * constraints apply in the dialog. The field must already have a hint, which setHint provides
     * in every path here.
     */
    private void showCustomInputDialog(EditText editText, InputDialog.Callback callback) {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();
        String inputText = editText.getText().toString();
        String hintText = editText.getHint().toString();
        InputFilter[] filters = editText.getFilters();
        int inputType = editText.getInputType();
        String positiveLabel = LocalizeStringUtils.getString(mContext, R.string.txt_done);
        InputDialog.show(mContext, bgColor, textColor, screenColor, inputText, hintText, inputType, filters, positiveLabel, null, callback);
    }

    /**
     * Validation stops at the first failing field. Fields checked before the failure have already
     * been written into apiOrderBundle; later fields keep whatever the bundle held before.
     */
    private boolean isValid() {
        String name = "";
        if (isProfileEnable(nameProfile)) {
            name = etName.getText().toString().trim();

            if (isProfileRequired(nameProfile) && TextUtils.isEmpty(name)) {
                showError(R.string.err_empty_name);
                return false;
            }
        }

        // A disabled name field is stored as an empty string, not left out.
        apiOrderBundle.putString("name", name);
        String phone;
        // A phone profile that is not a PhoneProfile, including a null one, is treated as absent,
        // and the phone is sent as "".
        if (phoneProfile instanceof KioskOrderConfig.PhoneProfile) {
            KioskOrderConfig.PhoneProfile phoneProfile = (KioskOrderConfig.PhoneProfile) this.phoneProfile;
            phone = "";
            if (isProfileEnable(this.phoneProfile)) {
                phone = phoneOtpVerificationHelper.getPhoneWithCountryCode();

                // Because && binds tighter than ||, this fails when a required phone is empty or
                // invalid, or when any non-empty phone is invalid. For example, an optional empty
                // phone passes, while an optional "12" fails if ContactUtil rejects it.
                if (isProfileRequired(this.phoneProfile) && (TextUtils.isEmpty(phone) || !ContactUtil.isValidNumber(phone))
                        || !TextUtils.isEmpty(phone) && !ContactUtil.isValidNumber(phone)) {
                    phoneOtpVerificationHelper.setError(R.string.err_invalid_phone);
                    showError(R.string.err_invalid_phone);
                    return false;
                }

                // When auth is on, the helper must report this exact country-coded number as
                // verified; a number edited after verification fails here.
                if(phoneProfile.auth && !phoneOtpVerificationHelper.isVerified(phone)) {
                    phoneOtpVerificationHelper.setError(R.string.err_phone_not_verified);
                    showError(R.string.err_phone_not_verified);
                    return false;
                }
            }
        } else {
            phone = "";
        }

        apiOrderBundle.putString("phone", phone);
        String email;
        if (isProfileEnable(emailProfile)) {
            email = etEmail.getText().toString().trim();

            // Uses the same precedence as the phone check: a required email must be present and
            // valid, and an optional email must be valid whenever it is filled in.
            if (isProfileRequired(emailProfile)
                    && (TextUtils.isEmpty(email) || !ContactUtil.isEmailValid(email))
                    || !TextUtils.isEmpty(email) && !ContactUtil.isEmailValid(email)) {
                showError(R.string.err_invalid_email);
                return false;
            }
        } else {
            email = "";
        }

        apiOrderBundle.putString("email", email);
        String address = "";
        if (isProfileEnable(addressProfile)) {
            address = etAddress.getText().toString().trim();

            if (isProfileRequired(addressProfile) && TextUtils.isEmpty(address)) {
                showError(R.string.err_empty_address);
                return false;
            }
        }

        apiOrderBundle.putString("address", address);
        // The custom bundle is always stored, and stays empty when the custom profile is disabled.
        Bundle custom = new Bundle();
        if (isProfileEnable(customProfile)) {
            // Relies on an enabled custom profile being a CustomProfile whose list is non-null.
            KioskOrderConfig.CustomProfile custom_profile = (KioskOrderConfig.CustomProfile) customProfile;
            ArrayList<KioskOrderConfig.CustomData> list = custom_profile.list;

            int i = 0, n = custom_profile.list.size();
            for (; i < n; i++) {
                KioskOrderConfig.CustomData data = custom_profile.list.get(i);

                // Items without a key are skipped. Items with a key are validated even when
                // hidden, and a duplicate key replaces the earlier item in the bundle.
                if (data != null && data.enable && !TextUtils.isEmpty(data.key)) {
                    String err = data.validate(mContext);
                    if (!TextUtils.isEmpty(err)) {
                        showError(err);
                        return false;
                    }
                    // The whole config item is parcelled, so the order carries both its value and
                    // its values list.
                    custom.putParcelable(data.key, data);
                }
            }
        }
        apiOrderBundle.putBundle("custom", custom);
        return true;
    }

    private void showError(int resId) {
        showError(LocalizeStringUtils.getString(mContext, resId));
    }

    private void showError(final String err) {
        // Posts through ViewUtils so callers need not be on the UI thread; an empty string clears
        // the message.
        ViewUtils.runOnUiThread(() -> ViewUtils.setText(tvError, err));
    }

    /**
     * This page reports itself as the cart page, both for the floating buttons and for its tag
     * item.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    /**
     * Lets the OTP helper release its own resources along with the fragment.
     */
    @Override
    protected void freeMemory() {
        super.freeMemory();
        phoneOtpVerificationHelper.onDestroy();
    }

    /**
     * Fills the custom fields from the fetched profile; because the prefill map is non-null, they
     * are shown even when OTP is enabled.
     */
    @Override
    public void showCustomProfiles(APIOrderUserModel apiOrderUserModel) {
        if(apiOrderUserModel != null && apiOrderUserModel.profile != null && isProfileEnable(customProfile)) {
            configViewCustomProfile(apiOrderUserModel.profile);
        }
    }

    /**
     * Only hides the block; the items keep their values, and isValid still validates and sends
     * them.
     */
    @Override
    public void hideCustomProfiles() {
        llCustom.setVisibility(View.GONE);
    }
}
