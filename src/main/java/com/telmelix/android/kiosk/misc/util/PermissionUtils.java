/*
 * Decides which permissions the kiosk needs, checks whether they are held and runs a two-step
 * request flow. Runtime permissions are checked through ContextCompat. The single custom
 * permission is only a boolean kept in SharedPrefs under its own name. requestPermissions reads a
 * per-permission SharedPrefs flag, where unset counts as not yet asked, to decide whether to show
 * PermissionDialog. The dialog then starts the system request, opens app settings once the system
 * will no longer prompt, or calls the dismiss callback on "later". The continue and later buttons
 * set that flag to false, so later calls show the dialog only when withoutPermissionDialog forces
 * it.
 */
package com.telmelix.android.kiosk.misc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.storage.setting.SPHelper;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.dialog.PermissionDialog;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

import java.util.ArrayList;

public class PermissionUtils implements AppConstants {
    /**
     * Serves both as the SharedPrefs key that holds this custom permission's granted state and as
     * the value matched in getPermissionText; it is never passed to the system.
     */
    private static final String CUSTOM_PERMISSION_INSTALLED_APP_DATA = "com.telmelix.android.kiosk.INSTALLED_APP_DATA";

    //Allow All Optional Permissions
    public static void allowAllOptionalPermission(Context context) {
        //Allow all custom permission into SharedPrefs
        SPHelper.putBoolean(context, CUSTOM_PERMISSION_INSTALLED_APP_DATA, true);
    }

    /**
     * Optional entries come first, then mandatory ones, and isAllPermissionGranted and
     * getAllPermissionArray both walk this combined list; on API 30 it is [INSTALLED_APP_DATA
     * (custom), CAMERA, RECORD_AUDIO].
     */
    public static ArrayList<PermissionData> getAllPermissions() {
        ArrayList<PermissionData> permissionList = new ArrayList<>();
        //Get Optional/Custom Permissions
        ArrayList<PermissionData> customPermission = getOptionalPermissions();
        if (!customPermission.isEmpty()) {
            permissionList.addAll(customPermission);
        }
        //Add Mandatory Permissions
        ArrayList<PermissionData> mandatoryPermission = getMandatoryPermissions();
        if (!mandatoryPermission.isEmpty()) {
            permissionList.addAll(mandatoryPermission);
        }
        return permissionList;
    }

    //Get All Permission Array
    public static String[] getAllPermissionArray() {
        // Produces the array handed to system calls such as shouldShowRequestPermissionRationale,
        // so custom entries are dropped because the system knows nothing of them; on API 23–29 it
        // yields WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO, and from API 30 only the last two.
        ArrayList<PermissionData> allPermissions = getAllPermissions();
        ArrayList<String> permissions = new ArrayList<>();
        //Adding only Android Permisson (Skip All Custom Permission)
        for (PermissionUtils.PermissionData pd : allPermissions) {
            if (!pd.custom)
                permissions.add(pd.permission);
        }
        // Sized exactly, so toArray fills this array instead of allocating a new one.
        String[] pArr = new String[permissions.size()];
        permissions.toArray(pArr);
        return pArr;
    }

    public static ArrayList<PermissionData> getMandatoryPermissions() {
        ArrayList<PermissionData> mandatoryPermissions = new ArrayList<>();
        // Storage write is listed only from API 23, when runtime permissions begin, through API
        // 29; from API 30 on it is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            mandatoryPermissions.add(new PermissionData(false, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        mandatoryPermissions.add(new PermissionData(false, Manifest.permission.CAMERA));
        mandatoryPermissions.add(new PermissionData(false, Manifest.permission.RECORD_AUDIO));
        return mandatoryPermissions;
    }

    public static ArrayList<PermissionData> getOptionalPermissions() {
        ArrayList<PermissionData> optionalPermissions = new ArrayList<>();
        // Marked custom, so its granted state is read from SharedPrefs and it is skipped when the
        // array for the system is built.
        optionalPermissions.add(new PermissionData(true, CUSTOM_PERMISSION_INSTALLED_APP_DATA));
        return optionalPermissions;
    }

    /**
     * Returns a string resource id for the dialog title when isTitle is true, else for the body;
     * read and write storage share one pair of texts, and an unknown permission gets the same
     * not-found message for both.
     */
    public static int getPermissionText(String permission, boolean isTitle) {
        int msg;
        switch (permission) {
            case CUSTOM_PERMISSION_INSTALLED_APP_DATA:
                msg = isTitle ? R.string.msg_permission_installed_app_data_title : R.string.msg_permission_installed_app_data;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE: {
                msg = isTitle ? R.string.msg_permission_storage_title : R.string.msg_permission_storage;
                break;
            }
            case Manifest.permission.CAMERA:
                msg = isTitle ? R.string.msg_permission_camera_title : R.string.msg_permission_camera;
                break;
            case Manifest.permission.RECORD_AUDIO:
                msg = isTitle ? R.string.msg_permission_microphpone_title : R.string.msg_permission_microphpone;
                break;
            default:
                msg = R.string.msg_permission_not_found;
                break;
        }
        return msg;
    }

    /**
     * True only when every custom entry has its SharedPrefs flag set to true and every runtime
     * permission passes checkSelfPermission; the first failure ends the loop with false.
     */
    public static boolean isAllPermissionGranted(Context context) {
        //Fetching All Permissions
        ArrayList<PermissionData> allPermissions = getAllPermissions();

        if (allPermissions.isEmpty())
            return true;

        boolean isAllGranted = true;
        for (PermissionData pd : allPermissions) {
            //If Permission is not Granted then return false
            String permission = pd.permission;
            if (pd.custom) {
                // A custom entry counts as not granted until allowAllOptionalPermission stores
                // true under its key.
                if (!SPHelper.getBoolean(context, permission, false)) {
                    return false;
                }
            } else if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return isAllGranted;
    }

    /**
     * This variant lets the stored asked-state alone decide whether the dialog appears.
     */
    public static void requestPermission(Activity activity, DialogContextWrapper fragmentManager, String permission, int reqCode, PermissionUtils.PermissionDismissCallback dismissCallback, int mWidthDp, int mHeightDp) {
        requestPermission(activity, fragmentManager, permission, reqCode, false, dismissCallback, mWidthDp, mHeightDp);
    }

    /**
     * Wraps one permission in an array and looks up its title and body texts, e.g. CAMERA gets the
     * camera title and message resources.
     */
    public static void requestPermission(Activity activity, DialogContextWrapper fragmentManager, String permission, int reqCode, boolean withoutPermissionDialog, PermissionUtils.PermissionDismissCallback dismissCallback, int mWidthDp, int mHeightDp) {
        requestPermissions(activity, fragmentManager
                , new String[]{permission},
                PermissionUtils.getPermissionText(permission, true),
                PermissionUtils.getPermissionText(permission, false),
                reqCode, withoutPermissionDialog, dismissCallback, mWidthDp, mHeightDp);
    }

    /**
     * Shows PermissionDialog only when at least one permission is missing and either some
     * permission's flag still reads true or withoutPermissionDialog forces it; every other
     * non-empty case, including all granted, fires dismissCallback at once. Example: CAMERA
     * missing, its flag already false, not forced: no dialog, the callback runs.
     */
    public static void requestPermissions(Activity activity
            , DialogContextWrapper fragmentManager
            , String[] permissions
            , int title
            , int descMsg, int reqCode
            , boolean withoutPermissionDialog
            , PermissionUtils.PermissionDismissCallback dismissCallback
            , int mWidthDp, int mHeightDp) {

        // A null or empty request does nothing, not even the callback.
        if (permissions == null || permissions.length < 1)
            return;

        //Fetch isNeverAsked permission details from SharedPrefs
        //If any of them is set, the permissions are requested
        boolean isNeverAsked = false;
        for (String perm : permissions) {
            // The flag is stored under the bare permission name and defaults to true, so on a
            // first run the dialog always appears if anything is missing.
            isNeverAsked = SPHelper.getBoolean(activity, perm, true);
            if (isNeverAsked) {
                break;
            }
        }

        //If not all Permissions are Granted
        if (!isPermissionGranted(activity, permissions)) {
            //If Permission is Never Asked or forceRequest =true
            //then show permission request dialog
            if (isNeverAsked || withoutPermissionDialog) {
                // From here the dialog's buttons decide whether dismissCallback runs, so this
                // method must not call it as well.
                PermissionUtils.showAppPermissionDialog(
                        activity, fragmentManager,
                        permissions,
                        title, descMsg, reqCode, dismissCallback, mWidthDp, mHeightDp);
                return;
            }
        }

        //If All Permission are Granted
        // Or no dialog is needed
        if (dismissCallback != null)
            dismissCallback.onDismiss();
    }

    public static void showAppPermissionDialog(Activity activity
            , DialogContextWrapper fragmentManager
            , String[] perms
            , int title
            , int message
            , int reqCode
            , PermissionUtils.PermissionDismissCallback dismissCallback
            , int mWidthDp, int mHeightDp) {

        if (perms == null || perms.length < 1) {
            if (dismissCallback != null)
                dismissCallback.onDismiss();
            return;
        }

        boolean isNeverAsked = false;

        //Permission counts as Never Ask when its "_never_ask" flag is false
        //and shouldShowRequestPermissionRationale() = false
        for (String p : perms) {
            // Only the continue button below writes _never_ask as false, so before the first
            // system prompt nothing counts as blocked; after it, a false rationale answer marks
            // the permission blocked, and the loop stops at the first one found.
            if (!SPHelper.getBoolean(activity, p + "_never_ask", true) && !isShowReqPermission(activity, p))
                isNeverAsked = true;
            else
                isNeverAsked = false;
            if (isNeverAsked)
                break;
        }

        // With no fragment manager no dialog can be shown, and the method returns without calling
        // dismissCallback.
        if (fragmentManager == null) {
            return;
        }

        int btnText = isNeverAsked ? R.string.txt_settings : R.string.txt_continue;
        // Copied into a variable that is never reassigned so the click lambda can capture it,
        // since isNeverAsked changes inside the loop.
        boolean isGotoSetting = isNeverAsked;
        PermissionDialog.show(fragmentManager, title, message, btnText, R.string.txt_later,
                v -> {
                    if (isGotoSetting) {
                        // A blocked permission can only be granted from the app's settings screen,
                        // so the button opens it and passes reqCode along.
                        IntentUtils.openAppSettings(activity, reqCode);
                    } else {
                        //Update Never Ask Status
                        for (String p : perms) {
                            // Both flags go false to record that the system prompt has been shown:
                            // the blocked check above then applies next time, and an unforced
                            // requestPermissions no longer reshows the dialog.
                            SPHelper.putBoolean(activity, p + "_never_ask", false);
                            SPHelper.putBoolean(activity, p, false);
                        }
                        // The outcome arrives in the activity's permission-result callback under
                        // reqCode; dismissCallback is not called on this path.
                        ActivityCompat.requestPermissions(activity, perms, reqCode);
                    }
                },
                v -> {
                    // The later button also marks the permissions as asked, so an unforced
                    // requestPermissions next time skips the dialog and goes straight to the
                    // callback.
                    for (String p : perms) {
                        SPHelper.putBoolean(activity, p, false);
                    }
                    if (dismissCallback != null)
                        dismissCallback.onDismiss();
                }, mWidthDp, mHeightDp);
    }

    public static boolean isShowReqPermission(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Looks up permission in the result arrays of a permission callback, which must be equal in
     * length and order; perms [CAMERA, RECORD_AUDIO] with res [GRANTED, DENIED] gives false for
     * RECORD_AUDIO, and a permission not in perms gives false.
     */
    public static boolean isPermissionGranted(String[] perms, int[] res, String permission) {
        for (int i = 0; i < perms.length; i++) {
            if (permission.equals(perms[i])) {
                return res[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty array counts as not granted; otherwise every entry must pass
     * checkSelfPermission.
     */
    public static boolean isPermissionGranted(Context context, String[] permissions) {
        if (permissions == null || permissions.length < 1)
            return false;
        for (String perm : permissions) {
            if (!isPermissionGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests nothing itself: it checks every system permission from getAllPermissionArray and
     * returns true if the system would show a rationale for any of them, without stopping early.
     */
    public static boolean requestPermissions(Activity activity) {
        boolean shouldProvideRationale = false;
        String[] permissions = getAllPermissionArray();
        for (String perm : permissions) {
            //Set Flag Enabled if "shouldShowRequestPermissionRationale" = true
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
                shouldProvideRationale = true;
        }
        return shouldProvideRationale;
    }

    /**
     * True when any supported entry's slug equals the requested slug ignoring case, e.g. "Camera"
     * matches "camera"; a null or empty list or a null request gives false.
     */
    public static boolean hasPermissions(ArrayList<DBTypeModel> supportedPermissions
            , VirtuBoxPermission requestedPermission) {
        if (supportedPermissions == null || supportedPermissions.isEmpty() || requestedPermission == null)
            return false;
        boolean hasSupport = false;
        for (DBTypeModel dbTypeModel : supportedPermissions) {
            if (requestedPermission.slug.equalsIgnoreCase(dbTypeModel.slug)) {
                hasSupport = true;
                break;
            }
        }
        return hasSupport;
    }

    /**
     * Runs when the flow ends without a system request: nothing was missing, no dialog was needed,
     * showAppPermissionDialog got an empty list, or the user chose later.
     */
    public interface PermissionDismissCallback {
        void onDismiss();
    }

    /**
     * When custom is true, permission is a SharedPrefs key rather than a system permission name.
     */
    public static class PermissionData {
        public boolean custom;
        public String permission;

        public PermissionData(boolean custom, String permission) {
            this.custom = custom;
            this.permission = permission;
        }
    }
}
