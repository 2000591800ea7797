/*
 * Shows a chooser where the user picks a demo catalog and a kiosk theme, previews them, then sends
 * the pair to the API and opens the splash screen on success. onCreate fixes the orientation from
 * the screen size and builds the sort comparator. configViewDemos first switches the API to the
 * demo domain when it differs from the current one, or launches the splash when a kiosk token
 * already exists; otherwise it attaches the two list adapters and requests the demo list.
 * onApiClientSuccess loads catalogs and themes from the database, and foundDemoCatalog fills both
 * lists on the UI thread and picks the initial selection. A tag filter dialog edits a local
 * selection map that is only written back to the tag groups when it is applied.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.cmd.CommandType;
import com.telmelix.android.kiosk.misc.cmd.CommandUtil;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.KioskDemoTag;
import com.telmelix.android.kiosk.model.ui.KioskDemoTagGroup;
import com.telmelix.android.kiosk.model.ui.KioskThemeGroupModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.RVIconTitleAdapter;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.dialog.ThemeDialog;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CircleIconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives both the demo-list and demo-add API results through onApiClientSuccess, and reports
 * REGISTER plus the three sync command types through getIgnoredCommandList.
 */
public class DemoDetailsActivity extends BaseActivity implements APIClientCallBack, CommandUtil.IgnoreCommandsOnActivity {
    private static final String LOG_CLASS = "DemoDetailsActivity";
    /**
     * Set once in onCreate and never changed; it picks the layout file, the list scroll direction,
     * the word the catalogs are sorted by and which theme group is listed first.
     */
    private boolean isVertical = false;

    /**
     * The full catalog set shared by reference with the catalog adapter; filterCatalogs hands the
     * adapter a new list, so this one keeps every catalog for later filter passes to search.
     */
    private List<DBCatalogModel> listDemoCatalogsUI = new ArrayList<>();

    /**
     * Shared by reference with the theme adapter, so populateKioskThemes must refill it in place
     * rather than replace it; the two lists below are buckets merged into it.
     */
    private List<DBKioskThemeModel> listKioskThemesUI = new ArrayList<>();
    private List<DBKioskThemeModel> listKioskThemesHorizontal = new ArrayList<>();
    private List<DBKioskThemeModel> listKioskThemesVertical = new ArrayList<>();

    /**
     * Raw rows read from DatabaseClient once the demo-list call succeeds; themes are only loaded
     * when at least one catalog exists.
     */
    private ArrayList<DBCatalogModel> demoCatalogs;
    private ArrayList<DBKioskThemeModel> kioskThemes;

    /**
     * Group headers for theme items; the group matching the device orientation gets vp_theme_bg
     * and the other gets vp_red.
     */
    private KioskThemeGroupModel groupVertical;
    private KioskThemeGroupModel groupHorizontal;

    /**
     * The current picks; updateCatalogInfo, the start button and addKioskDemo all stop early while
     * either is null.
     */
    private DBCatalogModel selectedCatalog;
    private DBKioskThemeModel selectedKioskTheme;

    private Comparator<DBCatalogModel> orientationComparator;

    // Views
    private LinearLayout llDemoListContent;
    private CircleIconHelper cihBack, cihBackApi, cihFilter, cihEnquiry;
    private AppCompatEditText etSearch;

    private LinearLayout llDemo, llHeader, llCatalogInfo;
    private RecyclerView rvDemoCatalogs, rvThemes;
    private FlexboxLayout flexboxLayout, fblTags;
    private ImageView ivCatalogLogo;
    private TextView tvCatalogTitle, tvCatalogTheme, tvCatalogDesc;
    private Button bKioskStartBtn;
    private TextView tvErrorMsgDemo;

    private RelativeLayout rlLayoutApiCall;
    private ProgressBar pb;
    private TextView tvErrorMsg;

    /**
     * Tag names read from the "default" array of the stored demo JSON, with DEMO_TAG_READY_ONLY
     * used when that array is missing or empty.
     */
    private ArrayList<String> listDefaultTags = new ArrayList<>();
    private ArrayList<KioskDemoTagGroup> listKioskDemoTagGroup = new ArrayList<>();
    /**
     * Groups indexed by name so the select-all handler can find a group's colours from the name
     * shown in its row; a later group with the same name replaces an earlier one.
     */
    private Map<String, KioskDemoTagGroup> mapKioskDemoTagGroup = new HashMap<>();

    /**
     * True from onCreate until processor finishes, so findView, configView and setListener do
     * nothing if they run again after that.
     */
    private boolean once;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A square screen counts as horizontal; for example 1080 wide by 1920 high gives true,
        // 1920 by 1080 gives false.
        isVertical = (DeviceUtils.getWidth(this) < DeviceUtils.getHeight(this));

        setupActivity(LOG_CLASS, (isVertical) ? R.layout.activity_demo_details_vertical : R.layout.activity_demo_details, BaseActivity.TAG.NO_ACTION_BAR);

        cihBack = new CircleIconHelper();
        cihBackApi = new CircleIconHelper();
        cihFilter = new CircleIconHelper(true);
        cihEnquiry = new CircleIconHelper();

        groupVertical = new KioskThemeGroupModel(LocalizeStringUtils.getString(mContext, R.string.txt_vertical_theme), isVertical ? R.color.vp_theme_bg : R.color.vp_red, R.color.vp_theme_text);
        groupHorizontal = new KioskThemeGroupModel(LocalizeStringUtils.getString(mContext, R.string.txt_horizontal_theme), isVertical ? R.color.vp_red : R.color.vp_theme_bg, R.color.vp_theme_text);
        // The word the comparator looks for inside catalog titles, matching the device
        // orientation.
        final String query = (isVertical ? "vertical" : "horizontal");
        // Puts catalogs whose lower-cased title contains the orientation word ahead of those that
        // do not, and ties everything else. With a vertical device, "Retail Vertical" against
        // "Bank" returns -1, so Retail sorts first; because Collections.sort is stable, catalogs
        // within each half keep their incoming order.
        orientationComparator = new Comparator<DBCatalogModel>() {
            @Override
            public int compare(DBCatalogModel o1, DBCatalogModel o2) {
                String title1 = o1.title.trim().toLowerCase();
                String title2 = o2.title.trim().toLowerCase();

                boolean paramET1Has = title1.contains(query);
                boolean paramET2Has = title2.contains(query);

                if (paramET1Has && paramET2Has)
                    return 0;
                else if (paramET1Has)
                    return -1;
                else if (paramET2Has)
                    return 1;
                else
                    return 0;
            }
        };

        once = true;
    }

    @Override
    public void updateUI() {
        // empty implementation
    }

    @Override
    public void configData() {
        // Uses the default colour theme and an empty title, since this screen shows no page title
        // bar.
        mTheme = ColorTheme.getDefault();
        mPageTitle = "";
    }

    @Override
    public void readIntent() {
        // empty implementation
    }

    @Override
    public void loadFromStorage() {
        // empty implementation
    }

    @Override
    public void findView() {
        if (!once)
            return;

        llDemoListContent = findViewById(R.id.layout_demo_list_content);
        etSearch = findViewById(R.id.search);

        llDemo = findViewById(R.id.layout_demo);
        rvDemoCatalogs = findViewById(R.id.rv_demo_catalogs);
        rvThemes = findViewById(R.id.rv_themes);
        flexboxLayout = findViewById(R.id.flexbox_layout);

        llCatalogInfo = findViewById(R.id.layout_catalog_info);
        llHeader = findViewById(R.id.layout_header);
        ivCatalogLogo = findViewById(R.id.catalog_logo);
        tvCatalogTitle = findViewById(R.id.catalog_title);
        tvCatalogTheme = findViewById(R.id.catalog_theme);
        tvCatalogDesc = findViewById(R.id.catalog_description);
        fblTags = findViewById(R.id.tags);
        bKioskStartBtn = findViewById(R.id.b_kiosk_start);
        tvErrorMsgDemo = findViewById(R.id.error_msg_demo);

        rlLayoutApiCall = findViewById(R.id.layout_api_call);
        pb = findViewById(R.id.progress_bar);
        tvErrorMsg = findViewById(R.id.error_msg);

        cihBack.findView(findViewById(R.id.layout_back));
        cihBackApi.findView(findViewById(R.id.layout_back_api));
        cihFilter.findView(findViewById(R.id.layout_filter));
        cihEnquiry.findView(findViewById(R.id.layout_enquiry));
    }

    @Override
    public void configView() {
        if (!once)
            return;

        configViewDemos();
    }

    private void configViewDemos() {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int errColor = ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.GRAY;

        ViewUtils.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), bgColor);

        // Both back buttons get the same arrow; cihBackApi sits on the loading/error panel,
        // cihBack on the list panel.
        cihBack.configView(mContext, androidx.appcompat.R.drawable.abc_ic_ab_back_material, bgColor, textColor);
        cihBackApi.configView(mContext, androidx.appcompat.R.drawable.abc_ic_ab_back_material, bgColor, textColor);

        // When a demo domain is set and differs from the current domain, the client is
        // reinitialised against the demo domain before any list request, and the list panel stays
        // hidden until that finishes.
        String currentDomain = SettingHelper.getCurrentDomain(mContext);
        String demoDomain = SettingHelper.getDemoDomain(mContext);
        if (!TextUtils.isEmpty(currentDomain) && !TextUtils.isEmpty(demoDomain) && !currentDomain.equals(demoDomain)) {
            rlLayoutApiCall.setVisibility(View.VISIBLE);
            llDemoListContent.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);

            // The callback may arrive off the UI thread, so all view work is posted with
            // runOnUiThread; the exact string "api_client_success" means success and re-enters
            // configViewDemos from the top.
            APIClient.initDomain(mContext, demoDomain, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(final String result, final APIClientCallBack.TAG tag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("api_client_success".equals(result)) {
                                configViewDemos();
                            } else {
                                pb.setVisibility(View.GONE);
                                tvErrorMsg.setVisibility(View.VISIBLE);

                                // Falls back to the localised generic error; only the three known
                                // failure tags get a specific message, and any other tag keeps the
                                // fallback.
                                String msg = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
                                switch (tag) {
                                    case SET_ENVIRONMENT:
                                        msg = "Environment not initialised";
                                        break;
                                    case VERSION_CHECK:
                                        msg = "Session not generated";
                                        break;
                                    case REGISTER_KIOSK:
                                        msg = "Registration Failed.";
                                        break;
                                }

                                tvErrorMsg.setText(msg);
                            }
                        }
                    });
                }
            }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);

            // Stops here so the adapters and the demo-list call are only set up on the second
            // pass, after the domain switch has reported back.
            return;
        }

        // A stored kiosk API token means this device is already set up, so the demo chooser is
        // skipped and the splash screen is opened instead.
        if (!TextUtils.isEmpty(SettingHelper.getKioskApiToken(mContext))) {
            IntentUtils.launchSplash(mContext);

            return;
        }

        llDemoListContent.setVisibility(View.VISIBLE);
        rlLayoutApiCall.setVisibility(View.GONE);

        cihFilter.configView(mContext, R.drawable.filter, bgColor, textColor);
        cihEnquiry.configView(mContext, android.R.drawable.ic_menu_help, bgColor, textColor);

        // The null check keeps a second pass through configViewDemos from replacing an adapter and
        // dropping its click listener.
        if (rvDemoCatalogs.getAdapter() == null) {
            // The adapter is given the shared list itself, so later clear/add/sort calls on
            // listDemoCatalogsUI followed by a notify show up without a new adapter.
            RVIconTitleAdapter adapterDC = new RVIconTitleAdapter(mContext, this.listDemoCatalogsUI, 0, isVertical);
            LinearLayoutManager layoutManagerDC = new LinearLayoutManager(mContext, (isVertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL), false);
            rvDemoCatalogs.setLayoutManager(layoutManagerDC);
            rvDemoCatalogs.setAdapter(adapterDC);

            // Each tap replaces the chosen catalog and redraws the preview; the theme list below
            // works the same way for the chosen theme.
            adapterDC.setOnItemClickListener(new RVIconTitleAdapter.OnItemClickListener<DBCatalogModel>() {
                @Override
                public void onItemClick(DBCatalogModel selectedCatalog, int selectedItemPosition) {
                    DemoDetailsActivity.this.selectedCatalog = selectedCatalog;
                    updateCatalogInfo();
                }
            });
        }

        if (rvThemes.getAdapter() == null) {
            RVIconTitleAdapter adapterT = new RVIconTitleAdapter(mContext, this.listKioskThemesUI, 0, isVertical);
            LinearLayoutManager layoutManagerT = new LinearLayoutManager(mContext, (isVertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL), false);
            rvThemes.setLayoutManager(layoutManagerT);
            rvThemes.setAdapter(adapterT);

            adapterT.setOnItemClickListener(new RVIconTitleAdapter.OnItemClickListener<DBKioskThemeModel>() {
                @Override
                public void onItemClick(DBKioskThemeModel selectedKioskTheme, int selectedItemPosition) {
                    DemoDetailsActivity.this.selectedKioskTheme = selectedKioskTheme;
                    updateCatalogInfo();
                }
            });
        }

        // Error text is white on a dark screen colour and gray otherwise, so it stays readable on
        // either.
        tvErrorMsg.setTextColor(errColor);
        tvErrorMsgDemo.setTextColor(errColor);

        this.callApi();
    }

    /**
     * Shows the loading panel with the back button hidden; setErrorMsg shows the back button again
     * if the request fails.
     */
    private void callApi() {
        llDemoListContent.setVisibility(View.GONE);
        rlLayoutApiCall.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        cihBackApi.hide();
        tvErrorMsg.setVisibility(View.GONE);

        this.getDemoList();
    }

    private void getDemoList() {
        // Passes this activity as callback, so the result lands in onApiClientSuccess with the
        // KIOSK_DEMO_LIST tag.
        APIClient.getKioskDemoList(mContext, this, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    public void setListener() {
        if (!once)
            return;

        // Both back buttons just close the screen; neither calls any API.
        cihBack.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cihBackApi.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cihFilter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        cihEnquiry.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Search Textbox Listener
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // empty
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Runs the adapter's own filter on the trimmed text, so leading or trailing spaces
                // do not change the match.
                RecyclerView.Adapter adapter = rvDemoCatalogs.getAdapter();
                if (adapter instanceof RVIconTitleAdapter) {
                    String text = sequence.toString().trim();
                    ((RVIconTitleAdapter) adapter).getFilter().filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the selection snaps back to the first visible item, so the
                // preview never points at a catalog the filter has hidden.
                RecyclerView.Adapter adapter = rvDemoCatalogs.getAdapter();
                if (adapter instanceof RVIconTitleAdapter) {
                    RVIconTitleAdapter rvAdapter = (RVIconTitleAdapter) adapter;

                    // reset selected item
                    rvAdapter.setSelectedItemPos(0);
                    selectedCatalog = (DBCatalogModel) rvAdapter.getSelectedItem();
                    updateCatalogInfo();
                }
            }
        };
        // etSearch is made non-focusable, so taps open InputDialog instead of editing in place;
        // the dialog gets the current text, hint and input filters and writes its final text back
        // on close.
        this.addCustomKeyboard(etSearch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldValue = etSearch.getText().toString().trim();
                String hint = etSearch.getHint().toString();
                InputFilter[] inputFilters = etSearch.getFilters();

                InputDialog.show(mContext,
                        getThemeBGColor(), getScreenColor(), getThemeTextColor(), oldValue, hint, InputType.TYPE_CLASS_TEXT, inputFilters,
                        LocalizeStringUtils.getString(mContext, R.string.txt_done), watcher, new InputDialog.Callback() {
                            @Override
                            public void onClose(String inputText) {
                                etSearch.setText(inputText);
                            }

                            @Override
                            public void onDismiss() {
                                // empty
                            }
                        });
            }
        });

        // Starts the demo for the chosen catalog and theme, showing a generic toast if either is
        // still missing.
        bKioskStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDemoListContent.setVisibility(View.GONE);
                rlLayoutApiCall.setVisibility(View.VISIBLE);
                llDemoListContent.setVisibility(View.VISIBLE);
                rlLayoutApiCall.setVisibility(View.GONE);

                if (selectedCatalog == null || selectedKioskTheme == null) {
                    toast(R.string.err_something_went_wrong);
                    return;
                }

                // The theme id is looked up as a string code. The check is true when device and
                // theme orientation differ; for example a vertical device with a horizontal theme
                // opens a warning whose Start button still calls addKioskDemo, while Cancel does
                // nothing.
                KioskTheme theme = KioskTheme.getByCode(String.valueOf(selectedKioskTheme.id));
                if (isVertical && !theme.isVerticalTheme() || !isVertical && theme.isVerticalTheme()) {
                    ThemeDialog.show(dialogContextWrapper,
                            R.string.txt_theme_not_compatible,
                            R.string.msg_theme_not_compatible,
                            R.string.txt_cancel,
                            getThemeBGColor(),
                            getThemeTextColor(),
                            R.string.txt_start,
                            getThemeTextColor(),
                            getThemeBGColor(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addKioskDemo();
                        }
                    }, true);
                } else {
                    addKioskDemo();
                }
            }
        });
    }

    //<editor-fold desc="FILTER DIALOG">
    private void showFilterDialog() {
        final int bgColor = getThemeBGColor();
        final int textColor = getThemeTextColor();

        final Map<String, Boolean> localMap = new HashMap<>();
        if (!listKioskDemoTagGroup.isEmpty()) {
            for (KioskDemoTagGroup tagGroup : listKioskDemoTagGroup) {
                final ArrayList<KioskDemoTag> tags = tagGroup.tags;
                if (tags == null || tags.isEmpty()) {
                    continue;
                }

                for (KioskDemoTag tag : tags) {
                    localMap.put(tag.getTagKey(), tag.selected);
                }
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final View viewContent = inflater.inflate(R.layout.layout_filter, null, false);

        final TextView tvTitle = viewContent.findViewById(R.id.title);
        tvTitle.setText(R.string.txt_filter);

        final CheckBox checkboxSelectAll = viewContent.findViewById(R.id.checkbox);
        final LinearLayoutCompat llTagGroup = viewContent.findViewById(R.id.layout_tag_group);

        // The select-all box starts checked only when every tag in every group is selected; with
        // no groups the loop never runs and it starts checked.
        final int len = listKioskDemoTagGroup.size();
        boolean checkboxSelected = true;
        for (int i = 0; i < len; i++) {
            final KioskDemoTagGroup tagGroup = listKioskDemoTagGroup.get(i);
            // i + 1 is used as the row's view id, so the first row gets id 1.
            checkboxSelected &= (addTagView(inflater, localMap, llTagGroup, i + 1, tagGroup));
        }


        checkboxSelectAll.setChecked(checkboxSelected);
        // Walks the inflated rows instead of the data, reading each row's group name back from its
        // label to find the group's colours in mapKioskDemoTagGroup, then restyles every chip and
        // writes the new state into localMap.
        checkboxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                final int groupCount = llTagGroup.getChildCount();
                for (int indexGroup = 0; indexGroup < groupCount; indexGroup++) {
                    final View viewGroup = llTagGroup.getChildAt(indexGroup);
                    if (viewGroup == null) {
                        continue;
                    }

                    final TextView tvTagName = viewGroup.findViewById(R.id.tv_group_name);
                    final String nameTagGroup = tvTagName.getText().toString();

                    final FlexboxLayout flexboxLayout = viewGroup.findViewById(R.id.flexbox_layout);
                    if (flexboxLayout == null) {
                        continue;
                    }

                    final int tagCount = flexboxLayout.getChildCount();
                    for (int indexTag = 0; indexTag < tagCount; indexTag++) {
                        final View viewTag = flexboxLayout.getChildAt(indexTag);
                        if (!(viewTag instanceof TextView)) {
                            continue;
                        }

                        final TextView tvTag = (TextView) viewTag;
                        final String nameTag = tvTag.getText().toString();

                        final KioskDemoTagGroup tagGroup = mapKioskDemoTagGroup.get(nameTagGroup);
                        final String tagKey = KioskDemoTag.getTagKey(nameTagGroup, nameTag);

                        final int bgDarkColor = ColorUtils.getTextColor(mContext, tagGroup.color);
                        final int bgColorLocal = ColorUtils.getBgColor(mContext, tagGroup.bg);

                        // A selected chip uses the group's dark text colour as background with the
                        // light colour as text; an unselected chip swaps the two.
                        ViewUtils.setThemeProperty(tvTag, nameTag,
                                checked ? bgDarkColor : bgColorLocal,
                                checked ? bgColorLocal : bgDarkColor,
                                null
                        );

                        localMap.put(tagKey, checked);
                    }
                }
            }
        });

        // The Apply button uses text colour on background colour and Reset the reverse; the last
        // two listeners handle Apply and Reset.
        ThemeDialog.show(dialogContextWrapper,
                R.string.txt_select, false,
                R.string.txt_description, false,
                R.string.txt_apply_selected,
                textColor,
                bgColor,
                true,
                R.string.txt_reset,
                bgColor,
                textColor,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First checks whether any tag in the map is selected at all.
                        boolean tagSelected = false;

                        Iterator<String> iterator = localMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            Boolean tagValue = localMap.get(iterator.next());

                            if (tagValue != null && tagValue) {
                                tagSelected = true;
                                break;
                            }
                        }

                        // Only when something is selected are the map values copied back onto the
                        // tag objects, collecting the selected keys; with nothing selected
                        // filterTags is null, so filterApplySelected returns and both the tag
                        // flags and the list stay as they were.
                        final ArrayList<String> filterTags;
                        if (tagSelected) {
                            filterTags = new ArrayList<>();

                            for (KioskDemoTagGroup tagGroup : listKioskDemoTagGroup) {
                                if (tagGroup == null)
                                    continue;

                                if (tagGroup.tags == null || tagGroup.tags.isEmpty())
                                    continue;

                                for (KioskDemoTag tag : tagGroup.tags) {
                                    if (tag == null)
                                        continue;

                                    final String tagKey = tag.getTagKey();
                                    final Boolean tagValue = localMap.get(tagKey);

                                    tag.selected = (tagValue != null && tagValue);
                                    if (tag.selected)
                                        filterTags.add(tagKey);
                                }
                            }
                        } else {
                            filterTags = null;
                        }

                        filterApplySelected(filterTags);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterReset();
                    }
                }, viewContent, layoutParams, true);
    }

    /**
     * Adds one group row with a chip per tag and returns true only when every chip starts
     * selected; a group with zero tags returns true. Each chip click flips its key in localMap and
     * restyles that chip.
     */
    private boolean addTagView(LayoutInflater inflater, final Map<String, Boolean> localMap, LinearLayoutCompat llTagGroup, int tagId, final KioskDemoTagGroup tagGroup) {
        final View viewGroup = inflater.inflate(R.layout.layout_kiosk_demo_tags_item, llTagGroup, false);
        viewGroup.setId(tagId);

        final TextView tvTagName = viewGroup.findViewById(R.id.tv_group_name);
        final FlexboxLayout flexboxLayout = viewGroup.findViewById(R.id.flexbox_layout);

        flexboxLayout.setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP);
        flexboxLayout.setAlignContent(com.google.android.flexbox.AlignContent.CENTER);
        flexboxLayout.setAlignItems(com.google.android.flexbox.AlignItems.CENTER);

        // The dark shade comes from the group's colour field and the light shade from its bg
        // field; these two are swapped to show the selected state.
        final int bgDarkColor = ColorUtils.getTextColor(mContext, tagGroup.color);
        final int bgColorLocal = ColorUtils.getBgColor(mContext, tagGroup.bg);

        tvTagName.setText(tagGroup.name);

        boolean tagGroupSelected = true;

        final int len = tagGroup.tags.size();
        for (int indexTag = 0; indexTag < len; indexTag++) {
            final KioskDemoTag tag = tagGroup.tags.get(indexTag);
            final TextView child = (TextView) inflater.inflate(R.layout.theme_button_text, null, false);

            final String finalTag = tag.getTag();
            final String tagKey = tag.getTagKey();

            // A tag key missing from the map counts as unselected.
            final Boolean tagValue = localMap.get(tagKey);
            final boolean selected = (tagValue != null && tagValue);

            tagGroupSelected &= selected;

            ViewUtils.setThemeProperty(child, finalTag,
                    selected ? bgDarkColor : bgColorLocal,
                    selected ? bgColorLocal : bgDarkColor,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Boolean tagValue = localMap.get(tagKey);
                            boolean selected = (tagValue != null && tagValue);

                            selected = !selected;

                            localMap.put(tagKey, selected);

                            ViewUtils.setThemeProperty(child, finalTag,
                                    selected ? bgDarkColor : bgColorLocal,
                                    selected ? bgColorLocal : bgDarkColor,
                                    null
                            );
                        }
                    }
            );

            // Four dp, rounded to whole pixels, is used as the margin on every side of each chip.
            final int px2 = Math.round(ViewUtils.getDpToPx(mContext, 4));

            final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.leftMargin = px2;
            layoutParams.rightMargin = px2;
            layoutParams.topMargin = px2;
            layoutParams.bottomMargin = px2;

            flexboxLayout.addView(child, layoutParams);
        }

        llTagGroup.addView(viewGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return tagGroupSelected;
    }

    /**
     * Calls reset on every group, then collects the keys of tags still selected afterwards and
     * filters by them; the badge shows that count, and when it is zero filterCatalogs returns at
     * once, leaving the list unchanged.
     */
    private void filterReset() {
        ArrayList<String> allTags = new ArrayList<>(1);

        if (listKioskDemoTagGroup != null && !listKioskDemoTagGroup.isEmpty()) {
            for (KioskDemoTagGroup tagGroup : listKioskDemoTagGroup) {
                if (tagGroup == null)
                    continue;

                tagGroup.reset();

                if (tagGroup.tags == null || tagGroup.tags.isEmpty())
                    continue;

                for (KioskDemoTag tag : tagGroup.tags) {
                    if (tag.selected) {
                        allTags.add(tag.getTagKey());
                    }
                }
            }
        }

        filterCatalogs(allTags);
        cihFilter.setBadgeCount(allTags.size());
    }

    /**
     * A null or empty tag list leaves the list and badge unchanged; otherwise the badge shows the
     * number of tags applied.
     */
    private void filterApplySelected(final ArrayList<String> filterTags) {
        if (filterTags == null || filterTags.isEmpty())
            return;

        filterCatalogs(filterTags);

        cihFilter.setBadgeCount(filterTags.size());
    }

    /**
     * Keeps each catalog whose demo tags contain at least one filter key, so tags within a filter
     * combine as OR. For example filter keys a and b keep a catalog tagged only b and drop one
     * tagged only c. The search always starts from the full listDemoCatalogsUI.
     */
    private void filterCatalogs(final ArrayList<String> filterTags) {
        if (filterTags.isEmpty())
            return;

        ArrayList<DBCatalogModel> filterCatalogs = new ArrayList<>();
        for (DBCatalogModel catalog : this.listDemoCatalogsUI) {
            final CatalogConfig config = catalog.getConfig();
            if (config == null || config.demo == null || config.demo.tags == null || config.demo.tags.isEmpty())
                continue;

            for (String filterTag : filterTags) {
                if (config.demo.tags.contains(filterTag)) {
                    filterCatalogs.add(catalog);
                    break;
                }
            }
        }

        // Sorted again so orientation-matching catalogs still come first after filtering.
        Collections.sort(filterCatalogs, this.orientationComparator);

        // With no match the list area is hidden and an empty message shown; otherwise the adapter
        // gets the new list, scrolls to the top and the first item becomes the chosen catalog.
        if (filterCatalogs.isEmpty()) {
            llDemo.setVisibility(View.GONE);
            tvErrorMsgDemo.setVisibility(View.VISIBLE);
            tvErrorMsgDemo.setText(R.string.err_empty_demo_catalog);
        } else {
            llDemo.setVisibility(View.VISIBLE);
            tvErrorMsgDemo.setVisibility(View.GONE);

            RVIconTitleAdapter adapter = (RVIconTitleAdapter) rvDemoCatalogs.getAdapter();
            adapter.setList(filterCatalogs);
            adapter.notifyDataSetChanged(true);

            rvDemoCatalogs.scrollToPosition(0);
            adapter.setSelectedItemPos(0);
            selectedCatalog = (DBCatalogModel) adapter.getSelectedItem();

            updateCatalogInfo();
        }

        // The header chips are rebuilt on both outcomes, so they always show the tags that
        // produced the current list.
        updateFilterTags();
    }

    /**
     * Clears and refills the header with one chip per selected tag, using its tag key as the
     * label, 16 as font size and 2 dp margins, in group then tag order.
     */
    private void updateFilterTags() {
        flexboxLayout.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        for (KioskDemoTagGroup tagGroup : this.listKioskDemoTagGroup) {
            if (tagGroup == null || tagGroup.tags == null || tagGroup.tags.isEmpty()) {
                continue;
            }

            final int bgDarkColor = ColorUtils.getTextColor(mContext, tagGroup.color);
            final int bgColorLocal = ColorUtils.getBgColor(mContext, tagGroup.bg);
            final int px2 = Math.round(ViewUtils.getDpToPx(mContext, 2));

            for (KioskDemoTag tag : tagGroup.tags) {
                if (tag == null || !tag.selected) {
                    continue;
                }

                addTagView(flexboxLayout, inflater, tag.getTagKey(), 16, bgColorLocal, bgDarkColor, px2);
            }
        }
    }
    //</editor-fold>

    private void addTagView(FlexboxLayout layout, LayoutInflater inflater, String tagName, int fontSize, int primaryColor, int secondaryColor, int margin) {
        final TextView child = (TextView) inflater.inflate(R.layout.theme_button_text, null, false);

        ViewUtils.setThemeProperty(child, tagName, fontSize, primaryColor, secondaryColor, null);
        child.setAllCaps(false);

        final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;

        layout.addView(child, layoutParams);
    }

    /**
     * A null field is ignored. Turning off focus stops the system keyboard from opening, and
     * clickable keeps taps reaching the listener.
     */
    private void addCustomKeyboard(EditText editText, View.OnClickListener onClickListener) {
        if (editText == null)
            return;

        editText.setFocusable(false);
        editText.setClickable(true);

        if (onClickListener != null)
            editText.setOnClickListener(onClickListener);
    }

    /**
     * Sends the two ids to the API; the result comes back to onApiClientSuccess with the
     * KIOSK_DEMO_ADD tag, and the loading panel replaces the list meanwhile.
     */
    private void addKioskDemo() {
        if (selectedCatalog == null || selectedKioskTheme == null)
            return;

        APIClient.addKioskDemo(mContext, this, selectedCatalog.id, selectedKioskTheme.id, APIThread.THREAD_TYPE.FOREGROUND_THREAD);

        llDemoListContent.setVisibility(View.GONE);
        rlLayoutApiCall.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the list has no adapter or one of a different type, so callers must check.
     */
    private RVIconTitleAdapter getRVAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RVIconTitleAdapter)
            return (RVIconTitleAdapter) adapter;
        return null;
    }

    /**
     * Clears once only after the base processing has finished, so the guarded setup hooks run
     * during that pass and are skipped afterwards.
     */
    @Override
    public void processor() {
        super.processor();

        this.once = false;
    }

    /**
     * Result strings are compared ignoring case here. Both error paths and foundDemoCatalog post
     * their view work to the UI thread; tags other than the two handled are ignored.
     */
    @Override
    public void onApiClientSuccess(String result, APIClientCallBack.TAG apiTag) {
        if (apiTag == APIClientCallBack.TAG.KIOSK_DEMO_LIST) {
            if ("api_client_success".equalsIgnoreCase(result)) {
                // Catalogs come from the local database, not from the result string, so the call
                // is only a signal that the database was refreshed.
                demoCatalogs = DatabaseClient.getDemoCatalogs(mContext);
                if (demoCatalogs == null || demoCatalogs.isEmpty()) {
                    this.setErrorMsg(R.string.err_empty_demo_catalog);
                } else {
                    kioskThemes = DatabaseClient.getKioskThemes(mContext);
                    this.foundDemoCatalog();
                }
            } else {
                this.setErrorMsg(R.string.err_server_unreachable);
            }
        } else if (apiTag == APIClientCallBack.TAG.KIOSK_DEMO_ADD) {
            if ("api_client_success".equalsIgnoreCase(result)) {
                IntentUtils.launchSplash(mContext);
            } else {
                this.setErrorMsg(R.string.err_server_unreachable);
            }
        }
    }

    /**
     * Rebuilds the tag groups from the JSON stored under "key_kiosk_demo"; the group list is
     * cleared first, so an empty setting leaves no groups and the filter button is then hidden.
     */
    private void initKioskDemoTags() {
        listKioskDemoTagGroup.clear();

        String kioskDemoTags = SettingHelper.getString(mContext, "key_kiosk_demo", null);
        if (TextUtils.isEmpty(kioskDemoTags)) {
            return;
        }

        final JSONObject demoJSON = JSONReader.getJSONObject(kioskDemoTags);

        final JSONArray jsonArray = JSONReader.getJSONArray(demoJSON, "default");
        final ArrayList<String> defaultTags = JSONReader.getStringArray(jsonArray);

        listDefaultTags.clear();
        if (defaultTags == null || defaultTags.isEmpty()) {
            listDefaultTags.add(DEMO_TAG_READY_ONLY);
        } else {
            listDefaultTags.addAll(defaultTags);
        }

        // The default tag names are passed to the parser together with the "tags" object; a null
        // or empty result adds no groups.
        final ArrayList<KioskDemoTagGroup> parsedTags = KioskDemoTagGroup.parses(JSONReader.getJSONObject(demoJSON, "tags"), listDefaultTags);
        if (parsedTags != null && !parsedTags.isEmpty()) {
            listKioskDemoTagGroup.addAll(parsedTags);
        }

        mapKioskDemoTagGroup.clear();
        for (KioskDemoTagGroup tagGroup : listKioskDemoTagGroup) {
            if (tagGroup == null)
                continue;

            mapKioskDemoTagGroup.put(tagGroup.name, tagGroup);
        }
    }

    /**
     * The order matters: catalogs and themes are filled before initPreSelected reads each
     * adapter's selected item, and updateCatalogInfo needs both selections to draw anything.
     */
    private void foundDemoCatalog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlLayoutApiCall.setVisibility(View.GONE);
                llDemoListContent.setVisibility(View.VISIBLE);

                populateDemoCatalogs();
                populateKioskThemes();
                initPreSelected();
                updateCatalogInfo();
            }
        });
    }

    /**
     * Copies each adapter's current selection into the fields; a missing adapter or an item of
     * another type leaves the old value in place.
     */
    private void initPreSelected() {
        RVIconTitleAdapter adapterC = getRVAdapter(rvDemoCatalogs);
        if (adapterC != null) {
            Object selectedItem = adapterC.getSelectedItem();
            if (selectedItem instanceof DBCatalogModel) {
                selectedCatalog = (DBCatalogModel) selectedItem;
            }
        }

        RVIconTitleAdapter adapterT = getRVAdapter(rvThemes);
        if (adapterT != null) {
            Object selectedItem = adapterT.getSelectedItem();
            if (selectedItem instanceof DBKioskThemeModel) {
                selectedKioskTheme = (DBKioskThemeModel) selectedItem;
            }
        }
    }

    /**
     * Redraws the preview from the chosen catalog's theme colours and the chosen theme's title,
     * and does nothing until both are picked.
     */
    private void updateCatalogInfo() {
        if (selectedCatalog == null || selectedKioskTheme == null)
            return;

        int bgColor = ColorUtils.getBgColor(mContext, selectedCatalog.getTheme().bg);
        int textColor = ColorUtils.getTextColor(mContext, selectedCatalog.getTheme().text);
        int screenColor = ColorUtils.getScreenColor(mContext, selectedCatalog.getTheme().screen);

        // The description uses white on a dark screen colour and gray otherwise, like the error
        // text.
        int errColor = ViewUtils.isDarkTheme(screenColor) ? Color.WHITE : Color.GRAY;

        llCatalogInfo.setBackgroundColor(screenColor);
        llHeader.setBackgroundColor(bgColor);
        tvCatalogTitle.setTextColor(textColor);
        tvCatalogTheme.setTextColor(textColor);
        tvCatalogDesc.setTextColor(errColor);

        // Tags
        fblTags.removeAllViews();
        CatalogConfig config = selectedCatalog.getConfig();
        if (config != null && config.demo != null && !config.demo.tags.isEmpty()) {
            fblTags.setVisibility(View.VISIBLE);

            final LayoutInflater inflater = LayoutInflater.from(mContext);

            int px1 = Math.round(ViewUtils.getDpToPx(mContext, 1));
            for (String tag : config.demo.tags) {
                addTagView(fblTags, inflater, tag, 8, textColor, bgColor, px1);
            }
        } else {
            fblTags.setVisibility(View.GONE);
        }

        ViewUtils.setText(tvCatalogTitle, selectedCatalog.title);
        ViewUtils.setText(tvCatalogTheme, selectedKioskTheme.title);
        ViewUtils.setText(tvCatalogDesc, selectedCatalog.item_description);

        // A catalog without a logo shows the bundled default image; otherwise the small-size image
        // is loaded.
        DBImageModel image = null;
        if (selectedCatalog.hasLogo()) {
            image = selectedCatalog.logo();
        }

        if (image == null) {
            ivCatalogLogo.setImageResource(R.drawable.vp_default);
        } else {
            ImageUtils.setImage(mContext, ivCatalogLogo, image, VirtuboxImageSize.SMALL);
        }

        KioskTheme theme = KioskTheme.getByCode(String.valueOf(selectedKioskTheme.id));

        int bg_color, text_color;
        // The start button turns vp_red when the theme orientation differs from the device, the
        // same test the start button uses before warning.
        if (isVertical && !theme.isVerticalTheme() || !isVertical && theme.isVerticalTheme()) {
            bg_color = R.color.vp_red;
            text_color = R.color.vp_theme_text;
        } else {
            bg_color = R.color.vp_theme_bg;
            text_color = R.color.vp_theme_text;
        }
        String txtStart = LocalizeStringUtils.getString(mContext, R.string.txt_start);
        ViewUtils.setThemeProperty(bKioskStartBtn, txtStart,
                ContextCompat.getColor(mContext, bg_color),
                ContextCompat.getColor(mContext, text_color), null);
    }

    /**
     * Reloads tags first, because filterReset below depends on the fresh groups. Null catalogs are
     * skipped, the rest sorted by orientation, and filterReset then applies the tags still
     * selected after reset, which can narrow the list and pick its first item.
     */
    private void populateDemoCatalogs() {
        initKioskDemoTags();

        listDemoCatalogsUI.clear();

        if (demoCatalogs != null && !demoCatalogs.isEmpty()) {
            for (DBCatalogModel catalog : demoCatalogs) {
                if (catalog == null)
                    continue;

                listDemoCatalogsUI.add(catalog);
            }
        }

        Collections.sort(listDemoCatalogsUI, this.orientationComparator);

        RecyclerView.Adapter adapter = rvDemoCatalogs.getAdapter();
        if (adapter instanceof RVIconTitleAdapter) {
            ((RVIconTitleAdapter) adapter).notifyDataSetChanged(true);
        }

        filterReset();

        if (listKioskDemoTagGroup.isEmpty()) {
            cihFilter.hide();
        } else {
            cihFilter.show();
        }
    }

    /**
     * Splits the themes by the orientation of their theme code and tags each item with the
     * matching group header; the device's own orientation bucket is listed first, so a vertical
     * device shows vertical themes before horizontal ones.
     */
    private void populateKioskThemes() {
        listKioskThemesUI.clear();
        listKioskThemesHorizontal.clear();
        listKioskThemesVertical.clear();

        if (kioskThemes != null && !kioskThemes.isEmpty()) {
            for (DBKioskThemeModel item : kioskThemes) {
                KioskTheme theme = KioskTheme.getByCode(String.valueOf(item.id));
                if (item == null)
                    continue;

                if (theme.isVerticalTheme()) {
                    item.group = groupVertical;
                    listKioskThemesVertical.add(item);
                } else {
                    item.group = groupHorizontal;
                    listKioskThemesHorizontal.add(item);
                }
            }
        }

        if (isVertical) {
            listKioskThemesUI.addAll(listKioskThemesVertical);
            listKioskThemesUI.addAll(listKioskThemesHorizontal);
        } else {
            listKioskThemesUI.addAll(listKioskThemesHorizontal);
            listKioskThemesUI.addAll(listKioskThemesVertical);
        }

        // The list is refilled in place, so notifying the existing adapter is enough to redraw it.
        RecyclerView.Adapter adapter = rvThemes.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Posted to the UI thread because API callbacks may arrive elsewhere; it stops the spinner and
     * shows the back button so the user can leave.
     */
    private void setErrorMsg(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.GONE);
                cihBackApi.show();
                tvErrorMsg.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, resId));
            }
        });
    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    /**
     * A new list is built on each call, holding REGISTER, FULL_SYNC, SILENT_SYNC and SYNC.
     */
    @Override
    public ArrayList<CommandType> getIgnoredCommandList() {
        final ArrayList<CommandType> list = new ArrayList<>();
        list.add(CommandType.REGISTER);
        list.add(CommandType.FULL_SYNC);
        list.add(CommandType.SILENT_SYNC);
        list.add(CommandType.SYNC);
        return list;
    }
}
