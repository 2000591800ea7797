package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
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

public class OrderUserInfoFragment extends ContentFragment implements PhoneOtpVerificationHelper.CustomProfileCallback {

    /**
     * Argument key for the order bundle; newInstance writes it and readArguments reads it back, so
     * both must use the same key.
     */
    private static final String BUNDLE_ITEMS = "items";
    /**
     * The caller's order bundle, mutated in place by isValid and then passed unchanged to
     * showOrderPreview; isValid writes into it without a null check, so a bundle must be supplied.
     */
    private Bundle apiOrderBundle;

    /**
     * Packs the catalog id under "catalog_id" together with the order bundle, so the fragment can
     * rebuild its state from arguments alone.
     */
    public static OrderUserInfoFragment newInstance(int catalogId, Bundle apiOrderBundle) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putBundle(BUNDLE_ITEMS, apiOrderBundle);
        OrderUserInfoFragment fragment = new OrderUserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DBAssetImage assetBg;
    /**
     * Stay null when the catalog has no order profile; every later use goes through
     * isProfileEnable, isProfileRequired or an instanceof check, so a null profile just means the
     * field is hidden and skipped.
     */
    private KioskOrderConfig.Profile nameProfile, phoneProfile, emailProfile, addressProfile, customProfile;
    private PhoneOtpVerificationHelper phoneOtpVerificationHelper;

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

    @Override
    public void init() {
        // The fragment is passed in as the CustomProfileCallback so the helper can trigger
        // showCustomProfiles and hideCustomProfiles.
        phoneOtpVerificationHelper = new PhoneOtpVerificationHelper(mContext, this, callback, this);
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // May be null if the arguments lack the bundle; see the note on apiOrderBundle.
        apiOrderBundle = args.getBundle(BUNDLE_ITEMS);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Background image for this catalog's cart screens; configView hides the background layer
        // when it is null or has no image.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);

        // Without an order profile all five profiles stay null, so name, email, address and the
        // custom block are hidden, and the phone helper is configured with null.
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
        return R.layout.theme5_layout_order_user_info;
    }

    @Override
    @CallSuper
    public void findView(View view) {
        super.findView(view);

        // Bg image
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));

        // User Info
        final View layoutUserInfo = view.findViewById(R.id.user_info_layout);
        tvLabelUserInfo = view.findViewById(R.id.label_user_info);
        // Name
        tvName = view.findViewById(R.id.tv_name);
        etName = view.findViewById(R.id.et_name);
        // Phone
        phoneOtpVerificationHelper.findViewById(view);
        // Email
        tvEmail = view.findViewById(R.id.tv_email);
        etEmail = view.findViewById(R.id.et_email);
        // Address
        tvAddress = view.findViewById(R.id.tv_address);
        etAddress = view.findViewById(R.id.et_address);
        // Custom
        llCustom = view.findViewById(R.id.custom_layout);
        // Error
        tvError = view.findViewById(R.id.error_msg);
        // Continue
        tvContinue = view.findViewById(R.id.order_continue);

        // getDimension returns a float pixel size, so it is rounded to the int that BoxSpace
        // takes.
        int space4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(mContext.getResources().getDimension(R.dimen.space_16));
        int space32 = Math.round(mContext.getResources().getDimension(R.dimen.space_32));

        // The same 4-unit spacing is applied to each label, input and container so the form keeps
        // an even rhythm; inputs also get 16-unit inner padding.
        ViewUtils.applyPadding(view, new BoxSpace(space4));
        ViewUtils.applyMargin(layoutUserInfo, new BoxSpace(space4));
        ViewUtils.applyMargin(tvLabelUserInfo, new BoxSpace(space4));
        ViewUtils.applyMargin(tvName, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etName, new BoxSpace(space4), new BoxSpace(space16));
        // The phone views belong to the helper, so it applies their spacing itself.
        phoneOtpVerificationHelper.applyMargin(mContext);
        ViewUtils.applyMargin(tvEmail, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etEmail, new BoxSpace(space4), new BoxSpace(space16));
        ViewUtils.applyMargin(tvAddress, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(etAddress, new BoxSpace(space4), new BoxSpace(space16));

        final View layoutContinue = view.findViewById(R.id.order_continue_layout);
        ViewUtils.applyMargin(layoutContinue, new BoxSpace(space4));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space8, space4));

        ViewUtils.applyMarginAndPadding(tvError, new BoxSpace(space32, space4), new BoxSpace(space4));
    }

    @Override
    @CallSuper
    public void configView() {
        super.configView();

        @ColorInt final int bgColor = getThemeBGColor();
        @ColorInt final int textColor = getThemeTextColor();
        @ColorInt final int screenColor = getScreenColor();

        // Both an image view and a gif view are handed to ImageUtils, which decides from the asset
        // which one is filled.
        if (assetBg != null && assetBg.hasImage()) {
            layoutBgGifAndImage.setVisibility(View.VISIBLE);
            layoutBgGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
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

        // User Info
        setText(tvLabelUserInfo, R.string.txt_user_info);
        // Name
        if (isProfileEnable(nameProfile)) {
            tvName.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);

            // A required field's label gets a leading "* " through setText, while the hint keeps
            // the plain name.
            setText(tvName, isProfileRequired(nameProfile), R.string.txt_name);
            setHint(etName, R.string.txt_name);
        } else {
            tvName.setVisibility(View.GONE);
            etName.setVisibility(View.GONE);
        }
        // Phone
        phoneOtpVerificationHelper.configView(phoneProfile);
        // Email
        if (isProfileEnable(emailProfile)) {
            tvEmail.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);

            setText(tvEmail, isProfileRequired(emailProfile), R.string.txt_email);
            setHint(etEmail, R.string.txt_email);
        } else {
            tvEmail.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
        }
        // Address
        if (isProfileEnable(addressProfile)) {
            tvAddress.setVisibility(View.VISIBLE);
            etAddress.setVisibility(View.VISIBLE);

            setText(tvAddress, isProfileRequired(addressProfile), R.string.txt_address);
            setHint(etAddress, R.string.txt_address);
        } else {
            tvAddress.setVisibility(View.GONE);
            etAddress.setVisibility(View.GONE);
        }
        // Custom
        configViewCustomProfile(null);

        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_continue), bgColor, textColor, null);

        // An empty string clears any message left from an earlier attempt.
        showError("");
    }

    /**
     * Rebuilds the custom rows from the config's CustomData list; the parameter, which shadows the
     * field, is a key-to-value map from a looked-up user profile, or null. Each enabled item takes
     * its value from the map when one exists, drops it if validate rejects it, is skipped if it is
     * hidden and already has a value, and otherwise gets a row built by its type.
     */
    private void configViewCustomProfile(Map<String, String> customProfile) {
        // Clearing first lets this run more than once, as showCustomProfiles does, without
        // duplicating rows.
        llCustom.removeAllViews();
        if (!(this.customProfile instanceof KioskOrderConfig.CustomProfile)) {
            llCustom.setVisibility(View.GONE);
            return;
        }

        final KioskOrderConfig.CustomProfile profile = (KioskOrderConfig.CustomProfile) this.customProfile;
        if (profile.list == null || profile.list.isEmpty()) {
            llCustom.setVisibility(View.GONE);
            return;
        }
        // With OTP on, no rows are shown until the helper has looked up the user and supplied the
        // map.
        if (phoneOtpVerificationHelper.isOtpEnabled() && customProfile == null) {
            llCustom.setVisibility(View.GONE);
            return;
        }
        llCustom.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        for (KioskOrderConfig.CustomData data : profile.list) {
            if (data == null || !data.enable) continue;

            // Looked up by the item's key in the fetched map; null when there is no map or no
            // entry, in which case the item keeps its existing value.
            final String customData = customProfile == null ? null : customProfile.get(data.key);

            if (!TextUtils.isEmpty(customData)) {
                // The CustomData object belongs to the catalog config, so this value is what the
                // row builders prefill and what isValid later validates and parcels.
                data.value = customData;
                final String invalidMessage = data.validate(mContext);

                // An invalid value is cleared and the item still gets its row, so it can be filled
                // in. Items after this one are added as usual.
                if (!TextUtils.isEmpty(invalidMessage)) {
                    data.value = "";
                }
            }

            // A hidden item that has a value gets no row but is still checked and sent by isValid;
            // for example, a hidden item whose fetched value passes validate is submitted without
            // the user ever seeing it.
            if (!TextUtils.isEmpty(data.value) && data.mode == KioskOrderConfig.CustomMode.HIDDEN)
                continue;

            // When an item's subclass does not match its type, null is passed and the row builder
            // returns early, so that item gets no row.
            switch (data.type) {
                case TEXT:
                    addCustomProfileText(inflater, data instanceof KioskOrderConfig.CustomDataText ? (KioskOrderConfig.CustomDataText) data : null);
                    break;

                case DROPDOWN:
                    addCustomProfileDropdown(inflater, data instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) data : null);
                    break;

                case RADIO:
                    addCustomProfileRadio(inflater, data instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) data : null);
                    break;

                case CHECKBOX:
                    addCustomProfileCheckbox(inflater, data instanceof KioskOrderConfig.CustomDataOptions ? (KioskOrderConfig.CustomDataOptions) data : null);
                    break;
            }
        }
    }

    /**
     * Builds one text row whose value is edited through the input dialog rather than typed in
     * place.
     */
    private void addCustomProfileText(LayoutInflater inflater, final KioskOrderConfig.CustomDataText data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.TEXT)
            return;

        @ColorInt final int white = ContextCompat.getColor(mContext, R.color.vp_white);
        @ColorInt final int black = ContextCompat.getColor(mContext, R.color.vp_black);
        @ColorInt final int grey = ContextCompat.getColor(mContext, R.color.vp_grey);
        @ColorInt final int lightGrey = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        // Read-only only when the mode is READONLY and there is a value; a read-only item with no
        // value is drawn and behaves as editable so it can still be filled.
        final boolean readOnly = isReadOnly(data);

        final View layout = inflater.inflate(R.layout.layout_order_user_custom_item_info, null, false);

        final TextView tvLabel = layout.findViewById(R.id.tv_label);

        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        final EditText etText = layout.findViewById(R.id.et_text);
        etText.setTextColor(readOnly ? grey : black);
        ViewUtils.setThemeColor(etText, isReadOnly(data) ? lightGrey : white, grey);
        ViewUtils.applyMarginAndPadding(etText, new BoxSpace(space4), new BoxSpace(space16));

        // The label gets the "* " prefix when required; the hint keeps the bare title.
        setText(tvLabel, data.required, data.title);
        setHint(etText, data.title);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows are appended in list order, so the on-screen order follows the config list.
        llCustom.addView(layout, lp);

        // Prefills from a fetched or previously entered value; an empty value leaves only the
        // hint.
        if (!TextUtils.isEmpty(data.value)) {
            etText.setText(data.value);
        }

        // Editable items, and any item still empty, open the dialog on tap; a non-editable mode
        // with a value gets no listener, so tapping does nothing.
        if (data.mode == KioskOrderConfig.CustomMode.EDITABLE || TextUtils.isEmpty(data.value)) {
            setCustomListener(etText, new InputDialog.Callback() {
                @Override
                public void onClose(String text) {
                    // The dialog result is written both to the view and to data.value, because
                    // isValid reads the data object, not the view.
                    etText.setText(text);
                    data.value = text;
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * Shared by all row builders for colouring and locking; the empty-value rule keeps unfilled
     * read-only items usable.
     */
    private boolean isReadOnly(KioskOrderConfig.CustomData data) {
        return data != null && data.mode == KioskOrderConfig.CustomMode.READONLY && !TextUtils.isEmpty(data.value);
    }

    /**
     * Builds one dropdown row backed by a spinner, with a "-" placeholder that stands for no
     * choice.
     */
    private void addCustomProfileDropdown(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.DROPDOWN || data.options == null || data.options.isEmpty())
            return;

        @ColorInt final int white = ContextCompat.getColor(mContext, R.color.vp_white);
        @ColorInt final int black = ContextCompat.getColor(mContext, R.color.vp_black);
        @ColorInt final int grey = ContextCompat.getColor(mContext, R.color.vp_grey);
        @ColorInt final int lightGrey = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean readOnly = isReadOnly(data);

        final View layout = inflater.inflate(R.layout.layout_order_user_custom_item_info_dropdown, null, false);

        final TextView tvLabel = layout.findViewById(R.id.tv_label);

        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        final FrameLayout spinnerLayout = layout.findViewById(R.id.spinner_layout);
        ViewUtils.setThemeColor(spinnerLayout, readOnly ? lightGrey : white, grey);
        ViewUtils.applyMarginAndPadding(spinnerLayout, new BoxSpace(space4), new BoxSpace(space16, space4));

        final Spinner spinnner = layout.findViewById(R.id.spinnner);

        setText(tvLabel, data.required, data.title);

        // The placeholder occupies index 0, so option i sits at index i + 1; for example, options
        // [S, M, L] give list [-, S, M, L].
        final ArrayList<String> list = new ArrayList<>(data.options.size() + 1);
        list.add("-");
        list.addAll(data.options);

        spinnner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, list) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Only the collapsed spinner view is overridden, so the read-only grey applies to
                // the shown choice and not to the open drop-down list.
                final View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(readOnly ? grey : black);

                return v;
            }
        });

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCustom.addView(layout, lp);

        // Choosing the placeholder empties data.value, and any other choice stores its text, so
        // data.value always mirrors the spinner.
        spinnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final Object object = adapterView.getItemAtPosition(position);
                if (object instanceof String) {
                    final String item = (String) object;
                    if ("-".equals(item)) {
                        data.value = "";
                        return;
                    }

                    data.value = item;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Preselects the stored value; with options [S, M, L] and value M the loop finds index 2.
        // A value not among the options leaves selection at 0, the placeholder stays shown, and
        // the row is not locked.
        if (!TextUtils.isEmpty(data.value)) {
            int selection = 0;
            for (int i = 0, len = list.size(); i < len; i++) {
                final String item = list.get(i);
                if (data.value.equals(item)) {
                    selection = i;
                    break;
                }
            }

            if (selection > 0) {
                spinnner.setSelection(selection);
                // The spinner is locked only when a stored value was actually found, matching
                // isReadOnly's rule that an empty read-only item stays usable.
                if (data.mode == KioskOrderConfig.CustomMode.READONLY) {
                    spinnner.setEnabled(false);
                    spinnner.setClickable(false);
                }
            }
        }
    }

    /**
     * Builds one single-choice row; the chosen option is kept in data.values rather than
     * data.value.
     */
    private void addCustomProfileRadio(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.RADIO || data.options == null || data.options.isEmpty())
            return;

        @ColorInt final int white = ContextCompat.getColor(mContext, R.color.vp_white);
        @ColorInt final int black = ContextCompat.getColor(mContext, R.color.vp_black);
        @ColorInt final int grey = ContextCompat.getColor(mContext, R.color.vp_grey);
        @ColorInt final int lightGrey = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean readOnly = isReadOnly(data);

        final View layout = inflater.inflate(R.layout.layout_order_user_custom_item_info_radio, null, false);

        final TextView tvLabel = layout.findViewById(R.id.tv_label);

        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        final FrameLayout radioGroupLayout = layout.findViewById(R.id.radio_group_layout);
        ViewUtils.setThemeColor(radioGroupLayout, readOnly ? lightGrey : white, grey);
        ViewUtils.applyMarginAndPadding(radioGroupLayout, new BoxSpace(space4), new BoxSpace(space16, space4));

        RadioGroup radioGroup = layout.findViewById(R.id.radio_group);

        setText(tvLabel, data.required, data.title);

        for (int i = 0, len = data.options.size(); i < len; i++) {
            final String option = data.options.get(i);
            // Button ids are the option's position plus one, starting at 1, and only need to be
            // unique inside this group.
            addRadioButton(inflater, data.values, radioGroup, option, i + 1);
        }
        // Read-only disables every button after they are all added, so the preselected one stays
        // checked but none can be changed.
        if (readOnly) {
            for (int i = 0, len = radioGroup.getChildCount(); i < len; i++)
                radioGroup.getChildAt(i).setEnabled(false);
        }

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCustom.addView(layout, lp);
    }

    /**
     * Adds one radio button, checks it if it equals the first entry of values, and keeps values in
     * step with its checked state.
     */
    private void addRadioButton(@NonNull LayoutInflater inflater, ArrayList<String> values, @NonNull RadioGroup radioGroup, final String option, int id) {
        RadioButton radioButton = (RadioButton) inflater.inflate(
                R.layout.form_radio_button, radioGroup, false /*attachToRoot*/);
        radioButton.setId(id);
        radioButton.setText(option);
        radioGroup.addView(radioButton);

        if (option.equals(values != null && !values.isEmpty() ? values.get(0) : "")) {
            // check runs before the listener is attached, so the initial preselection does not
            // alter values.
            radioGroup.check(id);
        }

        // The group unchecks the previous button when another is chosen, so with values [M] and a
        // tap on L, M is removed and L added, leaving [L]; if values is null, choices are not
        // recorded.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (values != null && !values.contains(option))
                        values.add(option);
                } else {
                    if (values != null) values.remove(option);
                }
            }
        });
    }

    /**
     * Builds one multi-choice row; data.values holds every checked option.
     */
    private void addCustomProfileCheckbox(LayoutInflater inflater, final KioskOrderConfig.CustomDataOptions data) {
        if (inflater == null || data == null || data.type != KioskOrderConfig.CustomType.CHECKBOX || data.options == null || data.options.isEmpty())
            return;

        @ColorInt final int white = ContextCompat.getColor(mContext, R.color.vp_white);
        @ColorInt final int black = ContextCompat.getColor(mContext, R.color.vp_black);
        @ColorInt final int grey = ContextCompat.getColor(mContext, R.color.vp_grey);
        @ColorInt final int lightGrey = ContextCompat.getColor(mContext, R.color.vp_light_grey);

        final boolean readOnly = isReadOnly(data);

        final View layout = inflater.inflate(R.layout.layout_order_user_custom_item_info_checkbox, null, false);

        final TextView tvLabel = layout.findViewById(R.id.tv_label);

        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(tvLabel, new BoxSpace(space4));

        LinearLayout checkboxLayout = layout.findViewById(R.id.checkbox_layout);
        ViewUtils.setThemeColor(checkboxLayout, readOnly ? lightGrey : white, grey);
        ViewUtils.applyMarginAndPadding(checkboxLayout, new BoxSpace(space4), new BoxSpace(space16, space4));

        setText(tvLabel, data.required, data.title);

        for (int i = 0, len = data.options.size(); i < len; i++) {
            final String option = data.options.get(i);
            addCheckbox(inflater, checkboxLayout, data.values, option);
        }
        // Read-only disables each checkbox but leaves their checked state as loaded from values.
        if (readOnly) {
            for (int i = 0, len = checkboxLayout.getChildCount(); i < len; i++)
                checkboxLayout.getChildAt(i).setEnabled(false);
        }

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCustom.addView(layout, lp);
    }

    /**
     * Adds one checkbox, checked when values already contains its option, and keeps values in step
     * as the user toggles it.
     */
    private void addCheckbox(@NonNull LayoutInflater inflater, @NonNull LinearLayout llCheckbox, ArrayList<String> values, final String option) {
        CheckBox checkBox = (CheckBox) inflater.inflate(
                R.layout.form_check_box, llCheckbox, false /*attachToRoot*/);
        int space4 = Math.round(llCheckbox.getResources().getDimension(R.dimen.space_4));

        ViewUtils.applyMargin(checkBox, new BoxSpace(space4));

        checkBox.setText(option);
        // With no values list the box keeps the selected state it was inflated with, and its
        // toggles are not recorded.
        checkBox.setChecked(values == null ? checkBox.isSelected() : values.contains(option));
        llCheckbox.addView(checkBox);

        // Attached after the initial setChecked so loading state does not change values; contains
        // guards against adding the same option twice.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (values != null && !values.contains(option))
                        values.add(option);
                } else {
                    if (values != null) values.remove(option);
                }
            }
        });
    }

    /**
     * A null profile counts as disabled, which is how absent fields are hidden.
     */
    private boolean isProfileEnable(KioskOrderConfig.Profile profile) {
        return profile != null && profile.isEnable();
    }

    /**
     * A null profile counts as optional.
     */
    private boolean isProfileRequired(KioskOrderConfig.Profile profile) {
        return profile != null && profile.required;
    }

    private void setText(TextView tv, @StringRes int stringResId) {
        setText(tv, false, stringResId);
    }

    private void setText(TextView tv, boolean isRequired, @StringRes int stringResId) {
        setText(tv, isRequired, LocalizeStringUtils.getString(mContext, stringResId));
    }

    /**
     * The "* " prefix is the only required-field marker the form uses.
     */
    private void setText(TextView tv, boolean isRequired, String text) {
        tv.setText(isRequired ? "* " + text : text);
    }

    private void setHint(EditText et, @StringRes int stringResId) {
        setHint(et, LocalizeStringUtils.getString(mContext, stringResId));
    }

    private void setHint(EditText et, final String text) {
        et.setHint(text);
    }

    @Override
    @CallSuper
    public void setListener() {
        super.setListener();

        // isValid both checks every field and writes them into apiOrderBundle, so the preview is
        // only requested after a fully successful pass.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isValid())
                    return;

                showError("");

                if (callback != null) callback.showOrderPreview(apiOrderBundle);
            }
        });

        // Standard fields open the input dialog on tap; the phone field's listeners are set by its
        // helper.
        setCustomListener(etName);
        phoneOtpVerificationHelper.setListener();
        setCustomListener(etEmail);
        setCustomListener(etAddress);
    }

    /**
     * The default dialog result only updates the view, which is what isValid reads for these
     * fields.
     */
    private void setCustomListener(EditText et) {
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

    private void setCustomListener(EditText et, final InputDialog.Callback callback) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomInputDialog(et, callback);
            }
        });
    }

    /**
     * The dialog starts from the field's current text, hint, input filters and input type, so it
     * edits under the same constraints as the field.
     */
    private void showCustomInputDialog(EditText et, final InputDialog.Callback callback) {

        final @ColorInt int bgColor = getThemeBGColor();

        final @ColorInt int textColor = getThemeTextColor();

        final @ColorInt int screenColor = getScreenColor();

        String text = et.getText().toString();
        String hint = et.getHint().toString();

        InputFilter[] filters = et.getFilters();
        int inputType = et.getInputType();
        InputDialog.show(
                mContext, bgColor, textColor, screenColor, text, hint, inputType, filters,
                LocalizeStringUtils.getString(mContext, R.string.txt_done),
                null, callback);
    }

    /**
     * Checks fields in order name, phone, email, address, custom, stopping at the first failure
     * with its message; fields already passed have been written into apiOrderBundle by then, and
     * disabled fields are stored as empty strings.
     */
    private boolean isValid() {
        String name = "";
        if (isProfileEnable(nameProfile)) {
            name = etName.getText().toString().trim();
            // Passes when the name is optional or non-empty; only a required, empty name fails.
            if (!isProfileRequired(nameProfile) || !TextUtils.isEmpty(name)) {
            } else {
                showError(R.string.err_empty_name);
                return false;
            }
        }

        apiOrderBundle.putString("name", name);

        String phone = "";
        // Phone is only read when the profile is a PhoneProfile; otherwise an empty phone is
        // stored.
        if (phoneProfile instanceof KioskOrderConfig.PhoneProfile) {
            final KioskOrderConfig.PhoneProfile phoneProfile = (KioskOrderConfig.PhoneProfile) this.phoneProfile;
            if (isProfileEnable(this.phoneProfile)) {
                final String countryPhone = phoneOtpVerificationHelper.getPhoneWithCountryCode();
                // Fails when a required number is empty or invalid, or when any non-empty number
                // is invalid; an empty optional number passes and still goes through the
                // verification check below.
                if (!(isProfileRequired(this.phoneProfile) &&
                        (TextUtils.isEmpty(countryPhone) ||
                                !ContactUtil.isValidNumber(countryPhone))
                        || (!TextUtils.isEmpty(countryPhone) && !ContactUtil.isValidNumber(countryPhone)))) {
                    phone = countryPhone;
                    // With auth on, the number must have been verified by the helper exactly as
                    // entered, country code included.
                    if (phoneProfile.auth && !phoneOtpVerificationHelper.isVerified(phone)) {
                        phoneOtpVerificationHelper.setError(R.string.err_phone_not_verified);
                        showError(R.string.err_phone_not_verified);
                        return false;
                    }
                } else {
                    // The error is shown both beside the phone field by the helper and in the
                    // shared error line.
                    phoneOtpVerificationHelper.setError(R.string.err_invalid_phone);
                    showError(R.string.err_invalid_phone);
                    return false;
                }
            }
        }

        apiOrderBundle.putString("phone", phone);

        String email = "";
        if (isProfileEnable(emailProfile)) {
            email = etEmail.getText().toString().trim();
            // Same rule as phone: a non-empty email must be valid, and an empty one fails only
            // when required.
            if (!(isProfileRequired(emailProfile) && (TextUtils.isEmpty(email) || !ContactUtil.isEmailValid(email)))
                    && (TextUtils.isEmpty(email) || ContactUtil.isEmailValid(email))) {
            } else {
                showError(R.string.err_invalid_email);
                return false;
            }
        }

        apiOrderBundle.putString("email", email);

        String address = "";
        if (isProfileEnable(addressProfile)) {
            address = etAddress.getText().toString().trim();
            // Address has no format check, only emptiness when required.
            if (isProfileRequired(addressProfile) && TextUtils.isEmpty(address)) {
                showError(R.string.err_empty_address);
                return false;
            }
        }
        apiOrderBundle.putString("address", address);

        final Bundle customProfileBundle = new Bundle();
        // Runs whenever the custom profile is enabled, even if its rows are hidden, as with OTP
        // before a lookup, so every enabled item is validated on whatever value it holds.
        if (isProfileEnable(customProfile)) {
            final KioskOrderConfig.CustomProfile customProfile = (KioskOrderConfig.CustomProfile) this.customProfile;
            final ArrayList<KioskOrderConfig.CustomData> list = customProfile.list;
            for (int i = 0, len = customProfile.list.size(); i < len; i++) {
                final KioskOrderConfig.CustomData data = customProfile.list.get(i);

                // Items without a key are skipped because the key is what names them in the
                // bundle.
                if (data == null || !data.enable || TextUtils.isEmpty(data.key))
                    continue;

                final String invalidMessage = data.validate(mContext);

                if (!TextUtils.isEmpty(invalidMessage)) {
                    showError(invalidMessage);
                    return false;
                }

                // The CustomData object itself is parcelled under its key, carrying value and
                // values as the rows left them.
                customProfileBundle.putParcelable(data.key, data);
            }
        }
        // Always stored, empty when the custom profile is disabled, so the "custom" key is present
        // on every successful pass.
        apiOrderBundle.putBundle("custom", customProfileBundle);

        return true;
    }

    private void showError(@StringRes int stringResId) {
        showError(LocalizeStringUtils.getString(mContext, stringResId));
    }

    /**
     * The update goes through ViewUtils.runOnUiThread; an empty string clears the message.
     */
    private void showError(final String error) {
        ViewUtils.runOnUiThread(() -> ViewUtils.setText(tvError, error));
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // Reports this screen as part of the cart flow for the floating button and tag tracking.
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();

        // Releases the phone helper along with the fragment's other resources.
        phoneOtpVerificationHelper.onDestroy();
    }

    @Override
    public void showCustomProfiles(APIOrderUserModel apiOrderUserModel) {
        // Rebuilds the custom rows from the looked-up user's profile map; with no map or a
        // disabled custom profile the rows are left as they are.
        if (apiOrderUserModel != null && apiOrderUserModel.profile != null && isProfileEnable(customProfile))
            configViewCustomProfile(apiOrderUserModel.profile);
    }

    @Override
    public void hideCustomProfiles() {
        // Hides the rows without removing them or clearing their values, so isValid still
        // validates and sends those items.
        llCustom.setVisibility(View.GONE);
    }
}
