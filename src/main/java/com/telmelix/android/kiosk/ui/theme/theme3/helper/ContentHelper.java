/*
 * Builds and fills the content panel for a selected product or category: it inflates one view per
 * section, adds them in the configured order, loads videos, packages, specifications and data sets
 * from the database on a worker thread, then fills adapters and sets section visibility on the UI
 * thread. Calls must run in order: constructor, init, findView and setListener, then update for
 * each selection. The adapters are built over the ...ForUI lists, which the populate methods clear
 * and refill in place. A generation counter drops loads that a newer update has replaced, and the
 * helper also receives video state changes.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.VideoActivity;
import com.telmelix.android.kiosk.ui.base.adapter.PackageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.theme.theme3.adapter.ContentAdapter;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Holds one selection at a time in model; the raw lists below belong to that model and are
 * replaced on each load.
 */
public class ContentHelper implements ContentAdapter.VideoCallback {

    private Context mContext;
    private BaseActivity baseActivity;
    private ExpandableGridModel model;
    private DBCatalogModel catalog;
    private ArrayList<DBTypeModel> permissions;

    /**
     * Raw results of the last load. They may be null: resetData nulls all of them, and a category
     * load sets only videos.
     */
    private ArrayList<DBVideoModel> videos;
    private ArrayList<DBPackageModel> packages;
    private ArrayList<DBSpecificationModel> specifications;
    private ArrayList<DataSetParser.DataSet> dataSets;

    /**
     * The same list objects are passed to the adapters when the adapters are created. The populate
     * methods clear and refill them and never assign new lists.
     */
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Stays 0 until setThemeBgColor is called. Headings and the removed-content message pick white
     * or black text from it.
     */
    private int bgColor;
    private DBCurrencyModel currency;

    private LinearLayout llSectionPackages;
    private LinearLayout llSectionDescription;
    private LinearLayout llSectionDataSets;
    private LinearLayout llSectionSpecifications;
    private LinearLayout llSectionVideos;

    // Hidden Content
    private RelativeLayout rlHiddenContent;
    private TextView tvRemovedContentMsg;

    //header
    private TextView tvHeadPackages;
    private TextView tvHeadDescription;
    private TextView tvHeadSpecifications;
    private TextView tvHeadVideos;

    // Body
    private RecyclerView rvPackages;
    private RecyclerView rvSpecifications;
    private RecyclerView rvVideos;
    private TextView tvDescription;

    private View vShadowPackages;
    private View vShadowSpecification;
    private View vShadowVideos;
    private View vShadowDescription;

    private ProgressBar pb;
    private LinearLayout llSections;

    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private VideoAdapter videoAdapter;

    private ContentAdapter.Callback callback;

    /**
     * loadLock lets only one worker load at a time. loadGeneration is raised on each new model.
     * Every worker and posted UI task compares the value it captured and quits if a newer update
     * has started. It is volatile so worker threads read the latest value.
     */
    private final Object loadLock = new Object();
    private volatile int loadGeneration;

    /**
     * The activity serves as both the Context and the BaseActivity. The permissions and currency
     * are stored as given and used for the whole life of the helper.
     */
    public ContentHelper(BaseActivity activity, DBCatalogModel catalog, SectionsOrderParser.SectionsOrder sectionsOrder, ArrayList<DBTypeModel> permissions, DBCurrencyModel currency) {
        this.baseActivity = activity;
        this.mContext = activity;
        this.catalog = catalog;
        this.sectionsOrder = sectionsOrder;
        this.inflater = LayoutInflater.from(activity);
        this.permissions = permissions;
        this.currency = currency;
    }

    /**
     * Must run before setListener, which does nothing while videoAdapter is null, and before any
     * configView, because setVideos attaches this adapter.
     */
    public void init() {
        videoAdapter = new VideoAdapter(mContext, videosForUI);
    }

    /**
     * Each section is inflated with attachToRoot false, so it joins llSections only through the
     * order loop below. Sections left out of the order are still bound and filled, but they are
     * never passed to ViewUtils.addView here.
     */
    public void findView(View view) {
        rlHiddenContent = view.findViewById(R.id.layout_hidden_content);
        tvRemovedContentMsg = view.findViewById(R.id.removed_content_msg);

        pb = view.findViewById(R.id.progress_bar);
        llSections = view.findViewById(R.id.layout_content);


        View packages = inflater.inflate(R.layout.theme3_activity_product_packages, llSections, false);
        llSectionPackages = packages.findViewById(R.id.sectionPackages);
        tvHeadPackages = packages.findViewById(R.id.text_packages);
        rvPackages = packages.findViewById(R.id.packages);
        vShadowPackages = packages.findViewById(R.id.shadow_packages);

        View description = inflater.inflate(R.layout.theme3_acivity_product_description, llSections, false);
        llSectionDescription = description.findViewById(R.id.sectionDescription);
        tvHeadDescription = description.findViewById(R.id.text_description);
        tvDescription = description.findViewById(R.id.description);
        vShadowDescription = description.findViewById(R.id.shadow_description);


        View dataSets = inflater.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = dataSets.findViewById(R.id.sectionDataSets);

        View specifications = inflater.inflate(R.layout.theme3_activity_product_specification, llSections, false);
        llSectionSpecifications = specifications.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = specifications.findViewById(R.id.text_specifications);
        rvSpecifications = specifications.findViewById(R.id.specifications);
        vShadowSpecification = specifications.findViewById(R.id.shadow_specification);

        View videos = inflater.inflate(R.layout.theme3_activity_product_videos, llSections, false);
        llSectionVideos = videos.findViewById(R.id.sectionVideos);
        tvHeadVideos = videos.findViewById(R.id.text_videos);
        rvVideos = videos.findViewById(R.id.videos);
        vShadowVideos = videos.findViewById(R.id.shadow_videos);

        // Sections are passed to ViewUtils.addView in the order their names are listed. With
        // VIDEOS then DESCRIPTION, videos come first, and packages, data sets and specifications
        // are never added. A null sectionsOrder adds nothing.
        if (sectionsOrder != null) {
            for (String name : sectionsOrder.ordersProduct) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT section = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(name);
                switch (section) {
                    case DESCRIPTION:
                        ViewUtils.addView(llSections, llSectionDescription);
                        break;
                    case PACKAGES:
                        ViewUtils.addView(llSections, llSectionPackages);
                        break;
                    case DATA_SETS:
                        ViewUtils.addView(llSections, llSectionDataSets);
                        break;
                    case VIDEOS:
                        ViewUtils.addView(llSections, llSectionVideos);
                        break;
                    case SPECIFICATION:
                        ViewUtils.addView(llSections, llSectionSpecifications);
                        break;

                }
            }
        }
    }

    /**
     * The click handler reads the model field when the click happens, not when it is registered.
     * While resetData has left model null, neither branch matches and a click does nothing.
     * ContentHelper.this.model is needed because the parameter named model shadows the field.
     */
    public void setListener() {
        if (videoAdapter != null) {
            videoAdapter.setOnClickListener(new VideoAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBVideoModel model) {
                    // The product check comes first, so a model that was both a product and a
                    // category would be handled as a product.
                    if (ContentHelper.this.model instanceof DBProductModel) {
                        DBProductModel product = (DBProductModel) ContentHelper.this.model;
                        onVideoClick(model, product);
                    } else if (ContentHelper.this.model instanceof DBCategoryModel) {
                        DBCategoryModel category = (DBCategoryModel) ContentHelper.this.model;
                        onVideoClick(model, category);
                    }
                }
            });
        }
    }

    /**
     * update runs one of three paths. If the model's row is gone from the database, it shows the
     * removed message and stops. A different model instance (reference compare) starts a full
     * reload. The same instance only repeats the empty check against data already loaded and calls
     * back at once on the caller's thread.
     */
    public void update(ExpandableGridModel model, final EmptyCallback callback) {
        // Restore the normal layout first, so a message shown for an earlier removed item does not
        // stay on screen.
        rlHiddenContent.setVisibility(View.VISIBLE);
        tvRemovedContentMsg.setVisibility(View.GONE);
        if (isShowRemovedContentMsg(model)) {
            return;
        }
        // Recheck video is downloading or not
        VideoHelper.getInstance(mContext).reCheck(videosForUI, catalog.id);

        if (this.model != model) {
            pb.setVisibility(View.VISIBLE);
            llSections.setVisibility(View.GONE);
            baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), baseActivity.getThemeBGColor());
            // resetData nulls model, so the new model must be assigned after it. setDescription
            // reads the field when the posted UI task runs.
            resetData();
            this.model = model;
            // Captured here and compared later. Two quick updates give generations 4 and 5, and
            // the worker or UI task holding 4 returns without touching the views.
            final int generation = ++loadGeneration;

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A worker that waited for the lock checks the generation again after getting
                    // it, so an outdated load never touches the shared fields.
                    synchronized (loadLock) {
                    if (generation != loadGeneration)
                        return;
                    if (model instanceof DBCategoryModel) {
                        final DBCategoryModel category = (DBCategoryModel) model;
                        loadFromStorage(category);
                        // The empty check runs on the worker, using the fields that
                        // loadFromStorage just set. Only the callback is posted to the UI thread.
                        if (isEmptyCategory(category)) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because another update may
                                    // have started between posting this task and running it.
                                    if (generation != loadGeneration)
                                        return;
                                    if (callback != null)
                                        callback.onEmptyContent();
                                }
                            });
                            return;
                        }

                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != loadGeneration)
                                    return;
                                // configView must run before updateUI. It attaches the adapters
                                // that updateUI then notifies, and it sets default section
                                // visibility that the populate methods then narrow from the loaded
                                // data.
                                configView(category);

                                updateUI(category);

                                pb.setVisibility(View.GONE);
                                llSections.setVisibility(View.VISIBLE);
                            }
                        });

                    } else if (model instanceof DBProductModel) {
                        final DBProductModel product = (DBProductModel) model;
                        loadFromStorage(product);
                        if (isEmptyProduct(product)) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (generation != loadGeneration)
                                        return;
                                    if (callback != null)
                                        callback.onEmptyContent();
                                }
                            });
                            return;
                        }
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != loadGeneration)
                                    return;
                                configView(product);
                                updateUI(product);

                                pb.setVisibility(View.GONE);
                                llSections.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                    }
                }
            });

            // The loader thread gets the highest priority, and a new thread is started for each
            // model change.
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        } else {
            // Same model: nothing is reloaded and the progress bar is not shown. The check reads
            // the lists stored by the earlier load.
            if (model instanceof DBCategoryModel) {
                DBCategoryModel category = (DBCategoryModel) model;
                if (isEmptyCategory(category)) {
                    if (callback != null)
                        callback.onEmptyContent();
                    return;
                }
            } else if (model instanceof DBProductModel) {
                DBProductModel product = (DBProductModel) model;
                if (isEmptyProduct(product)) {
                    if (callback != null)
                        callback.onEmptyContent();
                    return;
                }
            }
        }
    }

    /**
     * Looks the item up again by id and returns true when the database no longer has it. It also
     * hides the content and shows the message in that case. Models that are neither products nor
     * categories always return false.
     */
    private boolean isShowRemovedContentMsg(ExpandableGridModel model) {
        if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            DBProductModel uiProduct = DatabaseClient.getProduct(mContext, product.id);
            if (uiProduct == null) {

                rlHiddenContent.setVisibility(View.GONE);
                tvRemovedContentMsg.setTextColor(ViewUtils.isDarkTheme(bgColor) ? Color.WHITE : Color.BLACK);
                tvRemovedContentMsg.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            DBCategoryModel uiCategory = DatabaseClient.getCategory(mContext, category.id);
            if (uiCategory == null) {

                rlHiddenContent.setVisibility(View.GONE);
                tvRemovedContentMsg.setTextColor(ViewUtils.isDarkTheme(bgColor) ? Color.WHITE : Color.BLACK);
                tvRemovedContentMsg.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the raw fields and model are cleared. The ...ForUI lists keep their previous items
     * until the populate methods refill them.
     */
    private void resetData() {
        model = null;
        videos = null;
        packages = null;
        specifications = null;
        dataSets = null;
    }

    // Category
    private void configView(DBCategoryModel category) {
        llSectionPackages.setVisibility(View.GONE);
        llSectionSpecifications.setVisibility(View.GONE);
        llSectionDataSets.setVisibility(View.GONE);
        // The removed-content text is set here so the message is ready if a later update finds the
        // item deleted.
        tvRemovedContentMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));
        setDescription(category.getDescription(catalog));
        // The heading falls back from the category's own video heading, to the catalog's, to the
        // localized default. The Cap in the name suggests capitalising, but that happens inside
        // StringUtils.
        setVideos(StringUtils.getStringWithFallbacksCap(mContext, category.getHeading(HeadingUtils.HeadingCategory.VIDEO), catalog.getHeading(HeadingUtils.HeadingCategory.VIDEO), R.string.txt_videos));

    }

    /**
     * Visibility here comes only from the VIDEO permission. populateVideos later also hides the
     * section when there are no videos.
     */
    private void setVideos(String heading) {
        llSectionVideos.setVisibility(View.VISIBLE);
        setThemeHeading(tvHeadVideos, vShadowVideos, heading);
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.VIDEO))
            llSectionVideos.setVisibility(View.VISIBLE);
        else
            llSectionVideos.setVisibility(View.GONE);


        // The adapter is attached once. Without this check, each update would add another
        // DividerItemDecoration and draw the dividers again.
        if (rvVideos.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            DividerItemDecoration horizontalDecoration = new DividerItemDecoration(mContext, layoutManager.getOrientation());
            rvVideos.addItemDecoration(horizontalDecoration);
            rvVideos.setLayoutManager(layoutManager);
            rvVideos.setAdapter(videoAdapter);
        }
    }

    /**
     * Matches the white or black choice used for the removed-content message, so headings and the
     * message contrast with bgColor in the same way.
     */
    private int getThemeColor() {
        return ViewUtils.isDarkTheme(bgColor) ? Color.WHITE : Color.BLACK;
    }

    /**
     * For a product, the heading uses the product's description heading and falls back to the
     * catalog's. For a category, the catalog heading is passed as both choices. This reads the
     * model field, so update must assign it before this runs.
     */
    private void setDescription(String description) {
        llSectionDescription.setVisibility(View.VISIBLE);

        String text = StringUtils.getStringWithFallbacksCap(mContext, model instanceof DBProductModel ? ((DBProductModel) model).getHeading(HeadingUtils.HeadingProduct.DESCRIPTION) : catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), R.string.txt_description);
        setThemeHeading(tvHeadDescription, vShadowDescription, text);

        // When the description is empty, the section is hidden and tvDescription keeps whatever
        // text it had before.
        if (StringUtils.isEmptyString(description)) {
            llSectionDescription.setVisibility(View.GONE);
        } else {
            llSectionDescription.setVisibility(View.VISIBLE);

            tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
            tvDescription.setText(description);
        }
        tvDescription.setTextColor(baseActivity.getThemeTextColor());

    }

    private void setThemeHeading(TextView tvHead, View shadow, String text) {
        tvHead.setTextColor(getThemeColor());
        tvHead.setText(text);
        // The shadow view under each heading gets the activity's theme background colour.
        baseActivity.setThemeBGColor(shadow);
    }

    // Product
    private void configView(DBProductModel product) {
        llSectionVideos.setVisibility(View.VISIBLE);
        llSectionPackages.setVisibility(View.VISIBLE);
        llSectionSpecifications.setVisibility(View.VISIBLE);
        llSectionDataSets.setVisibility(View.VISIBLE);

        // Clears the previous product's data set views at once, before the data sets for this
        // product are rebuilt once the section's size is known.
        llSectionDataSets.removeAllViews();

        tvRemovedContentMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));
        setDescription(product.item_description);


        setVideos(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.VIDEO), catalog.getHeading(HeadingUtils.HeadingProduct.VIDEO), R.string.txt_videos));

        String packageHead = StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.PACKAGE), catalog.getHeading(HeadingUtils.HeadingProduct.PACKAGE), R.string.txt_packages);
        setThemeHeading(tvHeadPackages, vShadowPackages, packageHead);
        // Created only on the first product. The catalog configs and currency passed here stay
        // fixed for later products, and only the items in packagesForUI change.
        if (rvPackages.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvPackages, new PackageAdapter(mContext, catalog.package_configs, currency, packagesForUI));
        }

        String specificationHead = StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), catalog.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), R.string.txt_specifications);
        setThemeHeading(tvHeadSpecifications, vShadowSpecification, specificationHead);
        if (rvSpecifications.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvSpecifications, new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI));
        }
    }

    /**
     * Turns off scrolling on both axes so the list does not scroll by itself. LinearLayoutManager
     * defaults to vertical, so the divider decoration draws a line between rows.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(mContext, layoutManager.getOrientation());
        recyclerView.addItemDecoration(horizontalDecoration);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the worker thread and fills only videos. The other raw lists stay null from
     * resetData.
     */
    private void loadFromStorage(DBCategoryModel category) {
        int categoryId = category.id;
        videos = DatabaseClient.getVideosByCategoryId(mContext, categoryId);
    }

    /**
     * Runs on the worker thread while holding loadLock. It does one database read for each list,
     * and data sets are parsed from the product's datasets field.
     */
    private void loadFromStorage(DBProductModel product) {
        int productId = product.id;
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        if (product != null) {
            dataSets = DataSetParser.parse(product.datasets);
        }
    }

    /**
     * Only videos need filling for a category. The description was already set in configView.
     */
    private void updateUI(DBCategoryModel category) {
        populateVideos();
    }

    /**
     * Called from a posted UI task. The notify calls inside the populate methods are posted again
     * through ViewUtils.runOnUiThread.
     */
    private void updateUI(DBProductModel product) {
        populatePackages();
        populateSpecifications();
        populateVideos();
        populateDataSets();
    }

    /**
     * Copies the non-null entries into the adapter's list, so [a, null, b] becomes [a, b]. The
     * section shows only if at least one package is left.
     */
    private void populatePackages() {
        packagesForUI.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel product : packages) {
                if (product != null) {
                    packagesForUI.add(product);
                }
            }
        }

        if (packagesForUI != null && !packagesForUI.isEmpty()) {
            llSectionPackages.setVisibility(View.VISIBLE);
        } else {
            llSectionPackages.setVisibility(View.GONE);
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * The adapter is null when configView never attached one to this list. In that case there is
     * nothing to refresh.
     */
    private void notifyAdapter(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void populateSpecifications() {
        specificationsForUI.clear();
        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel specification : specifications) {
                if (specification != null) {
                    specificationsForUI.add(specification);
                }
            }
        }

        if (specificationsForUI != null && !specificationsForUI.isEmpty()) {
            llSectionSpecifications.setVisibility(View.VISIBLE);
        } else {
            llSectionSpecifications.setVisibility(View.GONE);
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvSpecifications);
            }
        });
    }

    /**
     * The data sets are built only after ViewUtils.getViewSize reports the section's size, because
     * DataSetUtils.addDataSet takes the width. The callback passed on is the
     * ContentAdapter.Callback from setCallback, and it may be null if setCallback was never
     * called.
     */
    private void populateDataSets() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llSectionDataSets.setVisibility(View.GONE);
                if (dataSets == null || dataSets.isEmpty()) {
                    llSectionDataSets.setVisibility(View.GONE);
                } else {
                    llSectionDataSets.setVisibility(View.VISIBLE);
                    llSectionDataSets.removeAllViews();
                    ViewUtils.getViewSize(llSectionDataSets, new ViewUtils.ViewSizeCallback() {
                        @Override
                        public void size(int width, int height) {
                            // Reads the dataSets field when the size callback fires, not when the
                            // task was posted.
                            for (DataSetParser.DataSet dataSet : dataSets) {
                                DataSetUtils.addDataSet(baseActivity, callback, llSectionDataSets, dataSet, width, bgColor, currency);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the same video objects as the raw list, so a state change made through videosForUI is
     * also seen in videos.
     */
    private void populateVideos() {
        videosForUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video != null) {
                    videosForUI.add(video);
                }
            }
        }

        // Refresh the download state of the videos shown
        VideoHelper.getInstance(mContext).reCheck(videosForUI, catalog.id);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.notifyDataSetChanged();
                // The section needs both the VIDEO permission and at least one video to show.
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                    if (videosForUI == null || videosForUI.isEmpty()) {
                        llSectionVideos.setVisibility(View.GONE);
                    } else {
                        llSectionVideos.setVisibility(View.VISIBLE);
                    }
                } else {
                    llSectionVideos.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Acts on the video's current state. DOWNLOAD logs and requests the file. PLAY logs and opens
     * VideoActivity with catalogId and videoId extras. DOWNLOADING and ADDED_IN_QUEUE show a
     * toast. Any other state does nothing.
     */
    private void onVideoClick(DBVideoModel video, DBCategoryModel category) {
        switch (video.state) {
            case DOWNLOAD: {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT), video, category);
                VideoHelper.getInstance(mContext).getVideoFile(video, catalog.id);
                break;
            }
            case PLAY: {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.TRIGGER.CONTENT), video, category);
                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.putExtra("catalogId", catalog.id);
                intent.putExtra("videoId", video.id);
                baseActivity.startActivity(intent);
                break;
            }
            case DOWNLOADING: {
                baseActivity.toast(R.string.msg_downloading);
                break;
            }
            case ADDED_IN_QUEUE: {
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
            }
        }
    }

    /**
     * Same handling as the category version. Only the subject passed to the analytics events
     * differs.
     */
    private void onVideoClick(DBVideoModel video, DBProductModel product) {
        switch (video.state) {
            case DOWNLOAD: {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT), video, product);

                VideoHelper.getInstance(mContext).getVideoFile(video, catalog.id);
                break;
            }
            case PLAY: {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.TRIGGER.CONTENT), video, product);

                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.putExtra("catalogId", catalog.id);
                intent.putExtra("videoId", video.id);
                baseActivity.startActivity(intent);
                break;
            }

            case DOWNLOADING: {
                baseActivity.toast(R.string.msg_downloading);
                break;
            }
            case ADDED_IN_QUEUE: {
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
            }
        }
    }

    //For Video
    @Override
    public void notifyVideoStateChange(final DBVideoModel modelToChange) {
        // Copies the new state onto the first shown video with the same id, such as id 7 moving
        // from DOWNLOADING to PLAY, then redraws the list. Videos not shown are ignored.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel videoModel : videosForUI) {
                    if (videoModel.id == modelToChange.id) {
                        videoModel.state = modelToChange.state;
                        break;
                    }
                }
                if (videoAdapter != null)
                    videoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A product counts as empty only when its description is empty and packages, specifications,
     * videos and data sets are all null or empty. With an empty description and one video, it
     * returns false. It reads the loaded fields, so it is meaningful only after loadFromStorage
     * for this product.
     */
    public boolean isEmptyProduct(DBProductModel product) {
        if (product == null)
            return true;

        if (TextUtils.isEmpty(product.item_description)) {
            if (packages == null || packages.isEmpty()) {
                if (specifications == null || specifications.isEmpty()) {
                    if (videos == null || videos.isEmpty()) {
                        return dataSets == null || dataSets.isEmpty();
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * A category counts as empty when its description, taken through the catalog, is empty and it
     * has no loaded videos.
     */
    public boolean isEmptyCategory(DBCategoryModel category) {
        if (category == null)
            return true;

        if (TextUtils.isEmpty(category.getDescription(catalog))) {
            return videos == null || videos.isEmpty();
        }
        return false;
    }

    /**
     * This must be set before update for data sets to receive it, because populateDataSets passes
     * it on when it builds them.
     */
    public void setCallback(ContentAdapter.Callback callback) {
        this.callback = callback;
    }

    /**
     * Set this before update. isShowRemovedContentMsg, the headings and the data sets all read
     * bgColor when they run.
     */
    public void setThemeBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * The helper itself handles video state changes, through notifyVideoStateChange.
     */
    public ContentAdapter.VideoCallback getVideoCallback() {
        return this;
    }

    /**
     * On the reload path, onEmptyContent is posted to the UI thread. On the same-model path, it
     * runs at once on the thread that called update.
     */
    public interface EmptyCallback {
        void onEmptyContent();
    }

}
