/*
 * Base for the kiosk's screens, running one fixed setup sequence and sharing themed UI helpers. A
 * subclass calls setupActivity with a log name, window tags and a layout. Every onResume then runs
 * configActivity: it reads the theme from the intent and asks the subclass to read its intent and
 * storage. If the subclass says it is valid, the subclass hooks run in a fixed order; otherwise
 * the screen finishes with RESULT_CANCELED. The theme held in mTheme colors the status bar, action
 * bar, menu icons and dialogs, and the startActivity override passes it on to each screen started
 * from here. The class also keeps the window in immersive full-screen mode and registers itself
 * with the application while resumed. It offers shared dialog, keyboard, toast, map-route and
 * catalog-error helpers.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.VirtuKiosk;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.AdapterSelectable;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Abstract screen base whose configActivity chain calls readIntent, loadFromStorage,
 * isValidActivity, configData, updateUI, findView, configView and setListener, none of which are
 * implemented in this class, so each concrete screen must supply them.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity implements
        InterfaceActivity,
        AppConstants,
        AnalyticsConstants {

    /**
     * Sentinel meaning the decor view's original system UI flags have not been captured yet.
     */
    private static final int DEFAULT_VISIBILITY = -1;
    /**
     * Static, so it is shared by every screen: the most recent setupActivity call sets the tag
     * that all toast logging uses.
     */
    static String LOG_CLASS = "";
    /**
     * True only between onResume and onPause; onBackPressed ignores back presses while it is
     * false.
     */
    private boolean activityVisible;
    /**
     * Holds the decor view's own flags, captured once, which are OR-ed back in each time the
     * immersive flags are reapplied.
     */
    private int systemUiVisibility = DEFAULT_VISIBILITY;
    public DialogContextWrapper dialogContextWrapper;
    public ColorTheme mTheme;
    public String mPageTitle;
    protected Context mContext;
    protected VirtuKiosk app;
    /**
     * Starts empty, so before setupActivity runs no tag check matches and the default window and
     * action bar setup applies.
     */
    protected ArrayList<TAG> mTags = new ArrayList<>();
    /**
     * When true, back closes every activity in this task affinity instead of just this screen.
     */
    protected boolean mFinishOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be VirtuKiosk; the reference is used for
        // current-activity tracking and key routing.
        app = (VirtuKiosk) getApplicationContext();
        // Play services is checked here and again on every onResume.
        updateGooglePlayServices();
        // Created here and released in onDestroy; the shared alert helper draws its dialogs
        // through it.
        dialogContextWrapper = new DialogContextWrapper(this);
        // Obtaining the instance sets up analytics for this context; the returned object is not
        // kept.
        FirebaseAnalytics.getInstance(this);
    }

    private void updateGooglePlayServices() {
        // Both exceptions are only printed, so a device with missing or outdated Play services
        // still opens the screen.
        try {
            GoogleApiAvailabilityLight.getInstance().verifyGooglePlayServicesIsAvailable(this, 0);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setupActivity overload ends in the list version; TAG.NONE matches no check, so it
     * selects all defaults.
     */
    protected void setupActivity(String logClass, int layoutidContentView) {
        setupActivity(logClass, layoutidContentView, TAG.NONE);
    }

    protected void setupActivity(String logClass, int layoutidContentView, TAG TAGS) {
        // Wraps the single tag in a new list so all tag checks can use contains.
        ArrayList<TAG> TAGS_TEMP = new ArrayList<>();
        TAGS_TEMP.add(TAGS);
        setupActivity(logClass, layoutidContentView, TAGS_TEMP);
    }

    protected void setupActivity(String logClass, int layoutidContentView, ArrayList<TAG> TAGS) {
        // Overwrites the static tag for all screens.
        LOG_CLASS = logClass;
        // Stores the caller's list object itself, so later changes the caller makes to it change
        // this screen's tag checks.
        this.mTags = TAGS;
        // initActivity must run before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        initActivity();
        setContentView(layoutidContentView);
    }

    private void initActivity() {
        Window win = getWindow();
        // NO_ACTION_BAR removes the title and goes full screen; otherwise the action bar is
        // requested as an overlay on top of the content.
        if (mTags.contains(TAG.NO_ACTION_BAR)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        // The screen stays awake, the window resizes for the keyboard, and the keyboard starts
        // hidden.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setRequestedOrientation(getScreenOrientation());
        // mContext is only set here, so helpers that use it, such as toast, the dialogs and the
        // color getters, need setupActivity to have run first.
        mContext = this;
    }

    /**
     * Returns free rotation when no API token is stored. Otherwise it locks to the sensor variant
     * only when the current orientation already matches the kiosk theme. For example, a vertical
     * theme held in portrait gives SENSOR_PORTRAIT, but a vertical theme held in landscape gives
     * USER, so the mismatch is left as it is for showWrongOrientationAlertDialog to report.
     */
    private int getScreenOrientation() {
        if (TextUtils.isEmpty(SettingHelper.getApiToken(this))) {
            return ActivityInfo.SCREEN_ORIENTATION_USER;
        }
        int currentOrientation = getResources().getConfiguration().orientation;
        KioskTheme kioskTheme = SettingHelper.getKioskTheme(this);
        if (kioskTheme.isVerticalTheme() && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (!kioskTheme.isVerticalTheme() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_USER;
        }
    }

    /**
     * Applies the same theme-versus-orientation test as getScreenOrientation and returns silently
     * when they match. On a mismatch it fills a localized message with the catalog, kiosk and
     * theme details and shows a one-button alert.
     */
    public void showWrongOrientationAlertDialog(DBCatalogModel catalogModel) {
        if (mContext == null || catalogModel == null) {
            return;
        }
        int currentOrientation = getResources().getConfiguration().orientation;
        KioskTheme kioskTheme = SettingHelper.getKioskTheme(mContext);

        if (kioskTheme.isVerticalTheme() && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        } else if (!kioskTheme.isVerticalTheme() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        LocalizeStringUtils.StringParamData params = new LocalizeStringUtils.StringParamData();
        params.add(LocalizeStringUtils.StringParam.CATALOG_TITLE, catalogModel.title);
        params.add(LocalizeStringUtils.StringParam.CATALOG_ID, String.valueOf(catalogModel.id));
        params.add(LocalizeStringUtils.StringParam.KIOSK_TITLE, SettingHelper.getKioskTitle(mContext));
        params.add(LocalizeStringUtils.StringParam.KIOSK_ID, String.valueOf(SettingHelper.getKioskId(mContext)));
        params.add(LocalizeStringUtils.StringParam.KIOSK_THEME, kioskTheme.getThemeName());
        // Every orientation other than portrait, undefined included, is reported as "HORIZONTAL".
        params.add(LocalizeStringUtils.StringParam.ORIENTATION, currentOrientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "HORIZONTAL");
        String msg = LocalizeStringUtils.getString(mContext, R.string.err_wrong_orientation, params);
        // The catalog logo is shown as the icon only when the catalog has one; otherwise null is
        // passed.
        AppAlertDialogs.showAlertMessageDialogWithIcon(dialogContextWrapper,
                LocalizeStringUtils.getString(mContext, R.string.txt_invalid_theme),
                msg,
                LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                getThemeBGColor(),
                getThemeTextColor(),
                catalogModel.hasLogo() ? catalogModel.logo() : null,
                null);
    }

    /**
     * Runs on every onResume, so the whole chain repeats each time the screen returns to the
     * front. The theme is read first so that every later step sees the current colors, and
     * customActionBar runs before init so the views are found after the bar is styled.
     */
    protected void configActivity() {
        readMetaDataFromIntent();
        readIntent();
        loadFromStorage();
        if (isValidActivity()) {
            configData();
            customActionBar();
            init();
            updateUI();
            processor();
            // Forces onPrepareOptionsMenu to run again, so the menu icons are retinted with the
            // colors just loaded.
            ActivityCompat.invalidateOptionsMenu((Activity) mContext);
        } else {
            // An invalid screen returns RESULT_CANCELED with isValidActivity=false, which lets a
            // caller that started it for a result tell this case apart.
            Intent intent = new Intent();
            intent.putExtra("isValidActivity", false);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Each color getter passes the theme's color string to ColorUtils, or an empty string when
     * there is no theme, together with a default color resource.
     */
    public int getThemeBGColor() {
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.bg, R.color.vp_theme_bg);
    }

    public int getThemeTextColor() {
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.text, R.color.vp_theme_text);
    }

    public int getScreenColor() {
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.screen, R.color.vp_activity_bg);
    }

    public int getHeadingColor() {
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.heading, R.color.vp_soft_black);
    }

    public int getContentColor() {
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.content, R.color.vp_black);
    }

    public int getContentBGColor() {
        // Also passes the content background opacity, or 100 when there is no theme.
        return ColorUtils.getColor(mContext, mTheme == null ? "" : mTheme.content_bg, mTheme == null ? 100 : mTheme.content_bg_opacity, R.color.vp_white);
    }

    public void customActionBar() {

        final int BG = getThemeBGColor();
        final int TEXT = getThemeTextColor();
        // Uses the app name as the title when no page title has been set.
        String TITLE = StringUtils.isEmptyString(mPageTitle) ? getResources().getString(R.string.app_name) : mPageTitle;

        Window window = getWindow();
        if (window != null) {
            // The status bar takes the theme background, and setSystemUiVisibility chooses light
            // or dark status icons to contrast with it.
            setSystemUiVisibility();
            window.setStatusBarColor(BG);
        }

        if (!mTags.contains(TAG.NO_ACTION_BAR)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                ViewGroup actionBarLayout;
                DBImageModel logo = getActionBarLogo();
                View customView = actionBar.getCustomView();
                // On later runs, such as each onResume, the existing custom view is reused, so the
                // layout is inflated only once. The icon variant is chosen only when
                // getActionBarLogo returns a logo.
                if (customView == null) {
                    actionBarLayout = (ViewGroup) getLayoutInflater().inflate(logo == null ? R.layout.toolbar_title : R.layout.toolbar_title_with_icon, null);
                } else {
                    actionBarLayout = (ViewGroup) customView;
                }

                TextView tvTitle = actionBarLayout.findViewById(R.id.title);
                tvTitle.setSelected(true);
                tvTitle.setTextColor(TEXT);
                tvTitle.setText(TITLE);

                if (logo != null) {
                    ImageView ivIcon = actionBarLayout.findViewById(R.id.icon);
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setTag(1);
                    ImageUtils.setImage(mContext, ivIcon, logo, VirtuboxImageSize.SMALL);
                }

                actionBar.setBackgroundDrawable(new ColorDrawable(BG));
                actionBar.setDisplayShowCustomEnabled(true);

                // NO_BACK_BUTTON keeps the custom title and the home area but drops the up arrow.
                if (mTags.contains(TAG.NO_BACK_BUTTON)) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                } else {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
                }

                // The custom view is attached only on first inflation, centered for CENTER_TITLE
                // and left-aligned otherwise.
                if (customView == null) {
                    if (mTags.contains(TAG.CENTER_TITLE)) {
                        actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    } else {
                        actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
                    }
                }

                // Clears the hosting Toolbar's content insets so the custom title starts flush at
                // the edge instead of after the default padding.
                customView = actionBar.getCustomView();
                if (customView != null) {
                    ViewParent parent = customView.getParent();
                    if (parent != null && parent instanceof Toolbar) {
                        Toolbar parentBar = (Toolbar) parent;
                        parentBar.setContentInsetsAbsolute(0, 0);
                        parentBar.setContentInsetStartWithNavigation(0);
                    }
                }
            }
        }
    }

    /**
     * Runs only on API 23 and above, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists. The listener
     * reapplies the flags whenever the system changes them, for example after a swipe reveals the
     * bars.
     */
    public void setSystemUiVisibility() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null) {
                final View decorView = window.getDecorView();
                if (decorView != null) {
                    setSystemUiVisibility(decorView);
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            //Set flag again
                            setSystemUiVisibility(decorView);
                        }
                    });
                }
            }
        }
    }

    /**
     * The first call captures the decor view's own flags; every call then ORs in the immersive
     * flags. When the theme background is not dark, for example white, LIGHT_STATUS_BAR is added
     * so the status icons are drawn dark and stay readable.
     */
    private void setSystemUiVisibility(View decorView) {
        if (systemUiVisibility == DEFAULT_VISIBILITY) {
            systemUiVisibility = decorView.getSystemUiVisibility();
        }
        final int defaultVisibility = getOtherSystemUiVisibility();
        if (ViewUtils.isDarkTheme(getThemeBGColor())) {
            decorView.setSystemUiVisibility(defaultVisibility | systemUiVisibility);
        } else {
            decorView.setSystemUiVisibility(defaultVisibility | systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void toast(int strId) {
        toast(LocalizeStringUtils.getString(mContext, strId));
    }

    /**
     * The toast is posted to the UI thread, so it may be called from background threads. Any
     * failure, such as mContext not yet set, is swallowed and nothing is shown.
     */
    public void toast(final String msg) {
        LogUtils.d(LOG_CLASS, "toast", msg);
        try {
            ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable th) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every menu icon is tinted with the theme text color on each menu preparation.
        int TEXT = getThemeTextColor();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            setColorFilterOnDrawable(menu.getItem(i).getIcon(), TEXT);
        }
        mTags.contains(TAG.NO_ACTION_BAR);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the drawable as the view's background, not its image, then tints it with the theme
     * background color.
     */
    public void setImageDrawable(ImageView view, int id) {
        view.setBackground(ContextCompat.getDrawable(mContext, id));
        setThemeBGColor(view);
    }

    public void setThemeBGColor(View view) {
        int TEXT = getThemeBGColor();
        Drawable drawable = view.getBackground();
        setColorFilterOnDrawable(drawable, TEXT);
    }

    public void setColorFilterOnDrawable(Drawable drawable, int textColor) {
        if (drawable == null) {
            return;
        }

        // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its transparency,
        // so icon shapes keep their outline.
        drawable.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    private View getActionBarView() {
        // Looks up the action bar container id by name in this app's package at runtime.
        final int actionBarId = mContext.getResources().getIdentifier(
                "action_bar_container", "id", mContext.getPackageName());
        return findViewById(actionBarId);
    }

    public void hideSoftKey() {
        // Uses the focused view's window token; when nothing has focus, the keyboard is left
        // alone.
        final View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            IBinder focusToken = currentFocus.getWindowToken();
            hideSoftKey(focusToken);
        }
    }

    public void hideSoftKey(IBinder focusToken) {
        // Any exception from the input method service is swallowed, so callers never fail just
        // because the keyboard was not hidden.
        try {
            if (focusToken != null) {
                InputMethodManager IMM = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                if (IMM != null) {
                    IMM.hideSoftInputFromWindow(focusToken, 0);
                }
            }
        } catch (Exception ex) {

        }
    }

    public void showSoftKey(final View view) {
        try {
            if (view != null) {
                InputMethodManager IMM = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                if (IMM != null) {
                    IMM.showSoftInput(view, 0);
                }
            }
        } catch (Exception ex) {

        }
    }

    protected void startActivityWithFinishAffinity(Intent intent) {
        // The task is finished first and the new screen is started from the finishing activity.
        // The startActivity override still adds the theme.
        finishAffinity();
        startActivity(intent);
    }

    protected void startActivityWithFinish(Intent intent) {
        finish();
        startActivity(intent);
    }

    protected void restartActivity() {
        // Reuses the original intent, so its extras, including the theme, carry over to the new
        // instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    private void readMetaDataFromIntent() {
        Intent intent = getIntent();
        // Copies the theme passed by the screen that started this one, if the intent carries it.
        if (intent != null && intent.hasExtra("theme")) {
            mTheme = getIntent().getParcelableExtra("theme");
        }
    }

    private void writeMetaDataInIntent(Intent intent) {
        // Callers opt out by putting writeMetaData=false in the intent; by default, any theme
        // already in the intent is overwritten with this screen's theme.
        if (intent.getBooleanExtra("writeMetaData", true)) {
            if (mTheme != null) {
                intent.putExtra("theme", mTheme);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call made through this class, including startActivityWithFinish,
        // startActivityWithFinishAffinity and restartActivity, goes through here.
        writeMetaDataInIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            setSystemUiVisibility();
        }
    }

    @Override
    protected void onResume() {
        // The screen registers as current and reruns the full config chain before super.onResume,
        // then is marked visible.
        app.setCurrentActivity(this);
        configActivity();
        activityVisible = true;
        super.onResume();
        updateGooglePlayServices();
    }

    @Override
    protected void onPause() {
        // The current-activity entry is cleared on pause and again in onDestroy.
        app.clearCurrentActivity(this);
        activityVisible = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing at all on screens tagged NO_ACTION_BAR or NO_BACK_BUTTON. Otherwise
        // mFinishOnBack closes the task, and a normal back is taken only while the screen is
        // visible.
        if (!mTags.contains(TAG.NO_ACTION_BAR) && !mTags.contains(TAG.NO_BACK_BUTTON)) {
            if (mFinishOnBack) {
                finishAffinity();
            } else if (activityVisible) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity, because no child view consumed it, hides the
        // keyboard.
        hideSoftKey();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home/up, is treated as back, so a subclass with real menu
        // actions must override this.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void init() {
        // Paints the content root with the theme screen color unless the subclass turns this off
        // through applyScreenColor, then runs the subclass view hooks in order.
        if (applyScreenColor()) {
            View parentLayout = findViewById(android.R.id.content);
            if (parentLayout != null) {
                parentLayout.setBackgroundColor(getScreenColor());
            }
        }
        findView();
        configView();
        setListener();
    }

    public void showAlertDialog(
            int titleId,
            int messageId,
            int positiveBtnId,
            int negativeBtnId,
            View.OnClickListener positiveBtnListener,
            View.OnClickListener negativeBtnListener
    ) {
        // The dialog cannot be cancelled by back or an outside tap; each button calls its optional
        // listener and then dismisses.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());//keep the activity's system UI flags

        TextView tvTitle = dialog.findViewById(R.id.title);
        tvTitle.setText(LocalizeStringUtils.getString(mContext, titleId));

        TextView tvMessage = dialog.findViewById(R.id.message);
        tvMessage.setText(LocalizeStringUtils.getString(mContext, messageId));

        // The positive button uses the theme background and text colors, and the negative button
        // uses the same pair swapped, so the two buttons look inverted.
        ViewUtils.setThemeProperty((TextView) dialog.findViewById(R.id.btn_positive),
                LocalizeStringUtils.getString(mContext, positiveBtnId),
                getThemeBGColor(),
                getThemeTextColor(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveBtnListener != null) {
                            positiveBtnListener.onClick(view);
                        }
                        dialog.dismiss();
                    }
                });

        ViewUtils.setThemeProperty((TextView) dialog.findViewById(R.id.btn_negative),
                LocalizeStringUtils.getString(mContext, negativeBtnId),
                getThemeTextColor(),
                getThemeBGColor(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (negativeBtnListener != null) {
                            negativeBtnListener.onClick(view);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void showListDialog(int titleId, int searchHintId, int dismissBtnId, int emptyTextId, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The shorter overloads pass null for header, footer and dismiss listener.
        showListDialog(titleId, searchHintId, dismissBtnId, emptyTextId, adapter, null, null, listener);
    }

    public void showListDialog(
            int titleId,
            int searchHintId,
            int dismissBtnId,
            int emptyTextId,
            BaseAdapter adapter,
            View header,
            View footer,
            AdapterView.OnItemClickListener listener
    ) {
        showListDialog(titleId, searchHintId, dismissBtnId, emptyTextId, adapter, header, footer, listener, null);
    }

    public void showListDialog(
            int titleId,
            int searchHintId,
            int dismissBtnId,
            int emptyTextId,
            BaseAdapter adapter,
            View header,
            View footer,
            AdapterView.OnItemClickListener listener,
            DialogInterface.OnDismissListener listener1
    ) {
        // Shows a non-cancellable, full-width list dialog. Picking an item calls the listener and
        // dismisses; the dismiss button only closes the dialog.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = dialog.findViewById(R.id.title);
        // The title and empty text are set straight from string resources, unlike the alert
        // dialog, which goes through LocalizeStringUtils.
        tvTitle.setText(titleId);

        final EditText etSearch = dialog.findViewById(R.id.et_search);
        // The search box is offered only for Filterable adapters, and every text change reruns the
        // adapter's filter.
        if (adapter instanceof Filterable) {
            etSearch.setVisibility(View.VISIBLE);
            etSearch.setHint(searchHintId);
            final Filterable filterable = (Filterable) adapter;
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    filterable.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(android.text.Editable editable) {
                }
            });

            // Hides the keyboard when "Search" is pressed
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        etSearch.clearFocus();
                        hideSoftKey(etSearch.getWindowToken());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Hides the search view if less than 3 objects!
            if (adapter != null && adapter.getCount() < 3) {
                etSearch.setVisibility(View.GONE);
            } else {
                etSearch.setVisibility(View.VISIBLE);
            }

        } else {
            etSearch.setVisibility(View.GONE);
        }

        final ListView lv = dialog.findViewById(R.id.list_view);
        if (header != null) {
            lv.addHeaderView(header);
        }
        if (footer != null) {
            lv.addFooterView(footer);
        }


        // Item clicks are wired only if the adapter already holds items here, so an adapter that
        // starts empty gets no click handling. ListView positions count header rows, so with a
        // header, position 0 is the header.
        if (adapter != null && adapter.getCount() > 0) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    lv.setSelection(i);
                    if (listener != null) {
                        listener.onItemClick(adapterView, view, i, l);
                    }
                    dialog.dismiss();
                }
            });
        }
        final TextView tvEmptyMsg = (TextView) dialog.findViewById(R.id.empty_msg);
        tvEmptyMsg.setText(emptyTextId);

        if (adapter != null) {
            // The empty message is toggled only when the adapter sends a change notification, and
            // it shows only when the list is empty with no header or footer.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (adapter.isEmpty() && header == null && footer == null) {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }
                }
            });

            lv.setAdapter(adapter);
        }


        ViewUtils.setThemeProperty((TextView) dialog.findViewById(R.id.btn_dismiss),
                getString(dismissBtnId),
                getThemeTextColor(),
                getThemeBGColor(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


        dialog.show();
        // Set after show, so the listener runs on any later dismiss, whether from an item click or
        // the dismiss button.
        dialog.setOnDismissListener(listener1);
        // Restores the highlighted row only when the adapter reports an index within 0 to count-1.
        if (adapter instanceof AdapterSelectable) {
            int selectedIndex = ((AdapterSelectable) adapter).getSelectedIndex();
            if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
                lv.setSelection(selectedIndex);
            }
        }
    }

    public boolean hasPermissions(ArrayList<DBTypeModel> permissions, VirtuBoxPermission permission) {
        return PermissionUtils.hasPermissions(permissions, permission);
    }

    public boolean showTakeMeThere(ArrayList<DBTypeModel> permissions, int mapPointId, int facilityId, ProductConfig.TakeMeThereMode takeMeThereMode) {
        // HIDE or no mode hides the route button; PRODUCT checks a map point, and MAP_FACILITY
        // checks a facility.
        if (takeMeThereMode == null || takeMeThereMode == ProductConfig.TakeMeThereMode.HIDE) {
            return false;
        } else if (takeMeThereMode == ProductConfig.TakeMeThereMode.PRODUCT) {
            return showTakeMeThere(permissions, mapPointId);
        } else if (takeMeThereMode == ProductConfig.TakeMeThereMode.MAP_FACILITY) {
            return showFacilityTakeMeThere(permissions, facilityId);
        }
        return false;
    }

    /**
     * Needs the MAP permission, a valid kiosk map point and a valid facility id.
     */
    public boolean showFacilityTakeMeThere(ArrayList<DBTypeModel> permissions, int facilityId) {
        if (!hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            return false;
        }
        int kioskMapPoint = SettingHelper.getKioskMapPointId(mContext);
        boolean isValidKioskMapPoint = DatabaseClient.isValidMapPoint(mContext, kioskMapPoint);
        boolean isValidFacility = DatabaseClient.isValidFacilityId(mContext, facilityId);
        return isValidKioskMapPoint && isValidFacility;
    }

    /**
     * Needs the MAP permission and valid kiosk and target points. Each of the two points must also
     * lie on a track or be a connector point; otherwise no route is offered.
     */
    public boolean showTakeMeThere(ArrayList<DBTypeModel> permissions, int mapPointId) {
        if (!hasPermissions(permissions, VirtuBoxPermission.MAP)) {
            return false;
        }
        int kioskMapPointId = SettingHelper.getKioskMapPointId(mContext);
        boolean isValidKioskMapPoint = DatabaseClient.isValidMapPoint(mContext, kioskMapPointId);
        boolean isValidPoint = DatabaseClient.isValidMapPoint(mContext, mapPointId);
        if (!isValidKioskMapPoint || !isValidPoint) {
            return false;
        }

        boolean isKioskMapPointConnected = DatabaseClient.isPointConnectedWithTrack(mContext, kioskMapPointId) ||
                DatabaseClient.isConnectorPoint(mContext, kioskMapPointId);
        boolean isMapPointConnected = DatabaseClient.isPointConnectedWithTrack(mContext, mapPointId) ||
                DatabaseClient.isConnectorPoint(mContext, mapPointId);

        return isKioskMapPointConnected && isMapPointConnected;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog wrapper created in onCreate.
        app.clearCurrentActivity(this);
        dialogContextWrapper.onDestroy();
        super.onDestroy();
    }

    /**
     * Returns the catalog's root category unless KIOSK_GROUP is granted and the stored kiosk
     * category is positive and exists. For example, root 10 with a stored group 25 that exists
     * gives 25, while a stored 0 gives 10. A null catalog gives 0.
     */
    protected int getKioskCategoryId(DBCatalogModel catalogModel, ArrayList<DBTypeModel> permissions) {
        if (catalogModel == null) {
            return 0;
        }
        int categoryId = catalogModel.root_category_id;
        if (hasPermissions(permissions, VirtuBoxPermission.KIOSK_GROUP)) {
            int kioskGroupId = SettingHelper.getKioskCategoryId(mContext);

            if (kioskGroupId > 0 && DatabaseClient.hasCategory(mContext, kioskGroupId)) {
                categoryId = kioskGroupId;
            }
        }
        return categoryId;
    }

    /**
     * The checks run in order and the first match opens an error screen, finishing the whole task,
     * and returns true. The order is: app disabled, then missing KIOSK permission, then an empty
     * catalog without usable maps, then an unpublished catalog. A null catalog returns false
     * without any check.
     */
    protected boolean checkError(DBCatalogModel catalogModel, ArrayList<DBTypeModel> permissions) {
        if (catalogModel == null) {
            return false;
        }
        int CATALOG_ID = catalogModel.id;
        if (SettingHelper.isAppDisable(mContext)) {
            startActivityWithFinishAffinity(new Intent(mContext, ErrorAppDisableActivity.class));
            return true;

        } else if (!hasPermissions(permissions, VirtuBoxPermission.KIOSK)) {
            startActivityWithFinishAffinity(new Intent(mContext, ErrorKioskPermissionNotFoundActivity.class));
            return true;

        } else if (DatabaseClient.isEmptyCatalog(mContext, catalogModel)
                && (!hasPermissions(permissions, VirtuBoxPermission.MAP)
                || !DatabaseClient.catalogHasMaps(mContext, CATALOG_ID))) {
            // An empty catalog is still shown when it has maps to display
            startActivityWithFinishAffinity(new Intent(mContext, ErrorEmptyCatalogActivity.class));
            return true;
        } else if (catalogModel != null && TextUtils.isEmpty(catalogModel.published_at)) {
            startActivityWithFinishAffinity(new Intent(mContext, ErrorEmptyCatalogActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The application gets each key first; only if it returns false does normal activity
        // handling run.
        return app.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return app.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * NONE is a placeholder that matches no check.
     */
    public enum TAG {NO_BACK_BUTTON, NO_ACTION_BAR, CENTER_TITLE, NONE}

    /**
     * Subclasses return false to keep their own root background instead of the theme screen color.
     */
    protected boolean applyScreenColor() {
        return true;
    }

    @Override
    public void processor() {

    }

    public DBImageModel getActionBarLogo() {
        return null;
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. The sticky mode lets
     * a swipe show the bars only briefly; subclasses may override the set.
     */
    protected int getOtherSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

}
