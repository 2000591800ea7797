package com.telmelix.android.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android runs it: the manifest's Application is already
 * created by Robolectric, the launcher activity is started, and every activity the app starts is
 * started in turn (with its result handed back to the one that asked for it). It reads the screen
 * (visible texts, a PNG) and acts on it (tap, type, back). Used by the start command (KioskShell)
 * and by the tests.
 */
public class AppDriver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** The newest activity, kept after it closes: Robolectric's record of starts is read through it. */
    private Activity lastActivity;
    private ShadowActivity.PermissionsRequest answeredRequest;
    private android.widget.Toast shownToast;
    private int shots;

    public Activity start(Class<? extends Activity> launcher) {
        newProcess();
        stack.add(new Entry(Robolectric.buildActivity(launcher, new Intent()).setup(), -1, null));
        lastActivity = current();
        settle(1500);
        return current();
    }

    /** The app's first start: the splash, the permission screen's Continue and Agree, then allow. */
    public void firstStart() {
        start(com.telmelix.android.kiosk.ui.base.activity.SplashActivity.class);
        tap("Continue");
        tap("Agree");
        answerPermissions(true);
    }

    /**
     * Each test is a new app process with its own files, but Robolectric keeps the classes' static
     * state: the singletons the app keeps from an earlier run (its open database, the printers) are
     * dropped here, and the manifest's content providers are there, as Android has them before the
     * app's code runs. Tests that call the app's code without a screen call this first.
     */
    public static void newProcess() {
        installContentProviders();
        try {
            for (String[] singleton : new String[][]{
                    {"com.telmelix.android.kiosk.storage.sqlite.DatabaseHelper", "instance"},
                    {"com.telmelix.android.kiosk.ui.utils.PrintController", "printController"},
                    {"com.telmelix.android.kiosk.print.PrintHandPrinter", "instance"}}) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean providersInstalled;

    /**
     * As Android does before the app runs: creates each content provider that the manifest
     * declares. Once: the libraries' providers keep what they set up in static state, which
     * Robolectric keeps from one test to the next.
     */
    @SuppressWarnings("unchecked")
    private static void installContentProviders() {
        if (providersInstalled) {
            return;
        }
        providersInstalled = true;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException("content providers", e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Lets the app run for about the given time: its background threads on the wall clock, the main
     * looper's clock (timers, delayed posts) along with it, and view animations as a drawn screen
     * would step them.
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            stepAnimations();
            followStartedActivities();
            dropFinished();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stepAnimations() {
        Activity activity = current();
        if (activity != null) {
            stepAnimations(activity.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            stepAnimations(dialog.getWindow().getDecorView());
        }
    }

    private static void stepAnimations(View view) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(),
                    new android.view.animation.Transformation());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stepAnimations(group.getChildAt(i));
            }
        }
    }

    /**
     * Waits until the screen shows the given activity, up to three times the given time: the times
     * are what an unloaded machine takes, and a loaded CI machine takes longer, most of all on a
     * test class's first start, when Robolectric instruments the classes that it loads.
     */
    public boolean waitFor(Class<? extends Activity> activity, long millis) {
        long end = System.currentTimeMillis() + 3 * millis;
        while (System.currentTimeMillis() < end) {
            settle(200);
            if (activity.isInstance(current())) {
                return true;
            }
        }
        return activity.isInstance(current());
    }

    private void followStartedActivities() {
        // Robolectric records every start twice: with its request code, and in the application's
        // plain list. The first is followed, the second only emptied.
        ShadowActivity.IntentForResult next;
        while (lastActivity != null && (next = shadowOf(lastActivity).getNextStartedActivityForResult()) != null) {
            launch(next.intent, next.requestCode);
        }
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // already followed above
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            System.out.println("(the app asked the system for " + intent + ": nothing here handles it)");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
                stack.get(stack.size() - 1).controller.pause().stop();
                stack.get(stack.size() - 1).stopped = true;
            }
            stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode, intent));
            lastActivity = current();
        } catch (ClassNotFoundException e) {
            System.out.println("(no such activity in the build: " + component.getClassName() + ")");
        }
    }

    private void dropFinished() {
        boolean changed = false;
        Entry started = null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i);
                if (!activity.isDestroyed()) {
                    entry.controller.pause().stop().destroy();
                }
                if (entry.requestCode >= 0 && i > 0) {
                    // as on Android, a caller that comes back on top is started before its result
                    // and resumed after it
                    if (i == stack.size() && stack.get(i - 1).stopped) {
                        started = stack.get(i - 1);
                        started.stopped = false;
                        started.controller.restart();
                    }
                    shadowOf(stack.get(i - 1).controller.get()).receiveResult(entry.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                changed = true;
            }
        }
        if (changed && !stack.isEmpty() && stack.get(stack.size() - 1).stopped) {
            stack.get(stack.size() - 1).stopped = false;
            stack.get(stack.size() - 1).controller.restart().resume();
        } else if (started != null && !stack.isEmpty() && stack.get(stack.size() - 1) == started) {
            started.controller.resume();
        }
    }

    private View screenRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** The visible texts of the screen, one line each, with the view's id name where it has one. */
    public List<String> screenTexts() {
        List<String> lines = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            lines.add("(no activity: the app has closed)");
            return lines;
        }
        lines.add("== " + activity.getClass().getName());
        collect(activity.getWindow().getDecorView(), lines);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            lines.add("-- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.PermissionsRequest request = pendingPermissionRequest();
        if (request != null) {
            lines.add("-- the system asks for " + String.join(", ", request.requestedPermissions) + ": allow | deny");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            lines.add("-- dialog");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        String line = line(view);
        if (line != null) {
            lines.add(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** The line the screen prints for the view, or null where it prints none. */
    private static String line(View view) {
        String id = idName(view);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            String kind = view instanceof EditText ? "input" : view.isClickable() ? "button" : "text";
            if (text.length() > 0 || view instanceof EditText) {
                // an input without an id is named by its hint in quotes, as tap and type take it
                String name = id != null ? " #" + id
                        : view instanceof EditText && tv.getHint() != null ? " \"" + tv.getHint() + "\"" : "";
                return "[" + kind + name + "] " + text
                        + (text.length() == 0 && tv.getHint() != null && id != null ? "(hint: " + tv.getHint() + ")" : "");
            }
        } else if (view instanceof ImageView && view.isClickable() && id != null) {
            return "[image button #" + id + "]";
        }
        return null;
    }

    /**
     * The controls and texts of the screen (its dialog where one shows) that a finger can't use:
     * of no width or height, outside the window where nothing scrolls them in, or a control whose
     * middle a touch hands to another view. One line each, with its screen line and its place.
     */
    public List<String> unusable() {
        List<String> faults = new ArrayList<>();
        View root = screenRoot();
        if (root != null) {
            unusable(root, root, faults);
        }
        return faults;
    }

    private static void unusable(View view, View root, List<String> faults) {
        if (!view.isShown()) {
            return;
        }
        String line = line(view);
        if (line == null && view.isClickable() && idName(view) != null && !(view instanceof ViewGroup)) {
            line = "[control #" + idName(view) + "]";
        }
        if (line != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String place = " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
            View scroller = view.getParent() instanceof View ? (View) view.getParent() : null;
            while (scroller != null && !(scroller.canScrollVertically(1) || scroller.canScrollVertically(-1)
                    || scroller.canScrollHorizontally(1) || scroller.canScrollHorizontally(-1)
                    || scroller instanceof android.widget.AdapterView)) {
                scroller = scroller.getParent() instanceof View ? (View) scroller.getParent() : null;
            }
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add("0 px: " + line + place);
            } else if (scroller == null && (at[0] < -1 || at[1] < -1 || at[0] + view.getWidth() > root.getWidth() + 1
                    || at[1] + view.getHeight() > root.getHeight() + 1)) {
                faults.add("off the screen: " + line + place);
            } else if (view.isClickable() && scroller == null) {
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                View taker = taker(root);
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
                if (taker == null || !related(taker, view)) {
                    faults.add("not reached by a touch: " + line + place + (taker == null ? "" : ", taken by " + taker));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unusable(((ViewGroup) view).getChildAt(i), root, faults);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (target.startsWith("#") ? target.substring(1).equals(idName(view))
                : target.startsWith("\"") ? view instanceof EditText && target.equals("\"" + ((EditText) view).getHint() + "\"")
                : target.startsWith("[") ? target.trim().equalsIgnoreCase(String.valueOf(line(view)).trim())
                : view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(target.trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the visible view with that text, with that id when the target starts with '#', the input
     * with that hint when it is in quotes, or the view of that screen line when it starts with '['
     * (where texts repeat, e.g. "[button] Cappuccino" beside "[text #title] Cappuccino").
     */
    public boolean tap(String target) {
        return tap(target, 1);
    }

    /** Taps the view that many times in a row, as quickly as a finger does (some screens count taps). */
    public boolean tap(String target, int times) {
        View view = findOnScreen(target);
        if (view == null) {
            return false;
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof android.widget.AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        for (int i = 0; i < times; i++) {
            // a finger's touch on the middle of the view, through its window: whatever lies on top
            // there takes it (a floating widget over its text, a view that counts touches); where
            // nothing takes it, the click or the list row's click
            if (!touch(view, 0, 0)) {
                if (clickable.getParent() instanceof android.widget.AdapterView && !clickable.isClickable()) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clickable.getParent();
                    int position = list.getPositionForView(clickable);
                    list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                } else {
                    clickable.performClick();
                }
            }
            settle(i + 1 < times ? 100 : 800);
        }
        return true;
    }

    private View findOnScreen(String target) {
        View root = screenRoot();
        View view = root == null ? null : find(root, target);
        if (view == null && root != null && current() != null && root != current().getWindow().getDecorView()) {
            view = find(current().getWindow().getDecorView(), target);
        }
        return view;
    }

    /**
     * A finger put on the middle of the view's shown part (in window coordinates, as the window
     * hands it on) and lifted after moving by (dx, dy) in ten steps; returns whether a view took it.
     * A view of no width or height is touched where its parent shows, as a finger touches the
     * button a cut-off label belongs to; one scrolled off the screen is not touched.
     */
    private static boolean touch(View view, float dx, float dy) {
        View target = view;
        while ((view.getWidth() == 0 || view.getHeight() == 0) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            return false;
        }
        float x = shown.exactCenterX() - dx / 2, y = shown.exactCenterY() - dy / 2;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        boolean taken = window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        View taker = taker(window);
        if (taken && taker != null && !related(taker, target) && (taker.isClickable() || !related(taker, view))) {
            // a view of another screen took it (e.g. that of a fragment the back key left, still
            // over the list), or a clickable one beside a button of no height: the finger is taken
            // back and the caller clicks. A view that takes touches without being clickable beside
            // a label of no height (a floating button's widget) keeps it.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
            return false;
        }
        int steps = dx != 0 || dy != 0 ? 10 : 0;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30 * i, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * i / steps, y + dy * i / steps, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30 * steps + 50, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return taken;
    }

    /** The view the window handed the last touch down to, following each group's touch target. */
    private static View taker(View window) {
        try {
            java.lang.reflect.Field target = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            target.setAccessible(true);
            View view = window;
            Object next;
            while (view instanceof ViewGroup && (next = target.get(view)) != null) {
                java.lang.reflect.Field child = next.getClass().getDeclaredField("child");
                child.setAccessible(true);
                view = (View) child.get(next);
            }
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether one view holds the other, or is it. */
    private static boolean related(View a, View b) {
        for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == b) return true;
        }
        for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == a) return true;
        }
        return false;
    }

    /**
     * Swipes a finger left, right, up or down across the list (or other scrolling view) that holds
     * the view with that text or id, or is it, over half of its size.
     */
    public boolean swipe(String target, String direction) {
        int dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
        int dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        View list = findOnScreen(target);
        // a finger moving left scrolls the list on to the right
        while (list != null && !(dx != 0 && list.canScrollHorizontally(-dx) || dy != 0 && list.canScrollVertically(-dy))) {
            list = list.getParent() instanceof View ? (View) list.getParent() : null;
        }
        if (list == null || !touch(list, dx * list.getWidth() / 2f, dy * list.getHeight() / 2f)) {
            return false;
        }
        settle(800);
        return true;
    }

    /** The topmost (last drawn) shown view with that id: screens added on top keep the ones under them. */
    public View top(String id) {
        return last(current().getWindow().getDecorView(),
                current().getResources().getIdentifier(id, "id", current().getPackageName()));
    }

    /** Clicks the topmost shown view with that id. */
    public boolean tapTop(String id) {
        View found = top(id);
        if (found == null) {
            return false;
        }
        found.performClick();
        settle(800);
        return true;
    }

    private static View last(View view, int id) {
        View found = view.getId() == id && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = last(((ViewGroup) view).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }

    /** Copies a folder, e.g. the stand-in's data for a test that changes it. */
    public static void copy(File from, File to) throws java.io.IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) copy(f, target);
            else java.nio.file.Files.copy(f.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The example catalog copied to target/NAME, with Espresso in the given mode, Cappuccino in form mode and the patched muffin in gallery mode. */
    public static File modeData(String name, String espressoMode) throws java.io.IOException {
        File data = new File("target/" + name);
        copy(new File("stubs/backend/data"), data);
        edit(new File(data, "catalog.json"), "\"search_keywords\": \"coffee espresso strong\",", "\"search_keywords\": \"coffee espresso strong\", \"mode\": \"" + espressoMode + "\",");
        edit(new File(data, "catalog.json"), "\"search_keywords\": \"coffee milk cappuccino\",", "\"search_keywords\": \"coffee milk cappuccino\", \"mode\": \"form\",");
        edit(new File(data, "patch.json"), "\"mode\": \"flip.book\"", "\"mode\": \"gallery\"");
        return data;
    }

    /** Edits a copied data file: the text must hold the part that is replaced. */
    public static void edit(File file, String from, String to) throws java.io.IOException {
        String text = java.nio.file.Files.readString(file.toPath());
        if (!text.contains(from)) throw new AssertionError(from);
        java.nio.file.Files.writeString(file.toPath(), text.replace(from, to));
    }

    /** The first shown view of that type under the given view, or null. */
    public static <T extends View> T shown(View view, Class<T> type) {
        if (!view.isShown()) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The fragment the screen shows under the content tag. */
    public androidx.fragment.app.Fragment content() {
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) current();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.tag_frag_content_data));
    }

    /**
     * Types the text into the input with that id ('#name') or hint (in quotes). Not into an input
     * that takes no focus: the app opens its own keyboard when it is tapped, as on a device.
     */
    public boolean type(String target, String text) {
        View root = screenRoot();
        View view = root == null ? null : find(root, target);
        if (!(view instanceof EditText) || !view.isFocusable()) {
            return false;
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle(300);
        return true;
    }

    private ShadowActivity.PermissionsRequest pendingPermissionRequest() {
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        return request == answeredRequest ? null : request;
    }

    /** Answers the system's permission request of the current screen, as a person would. */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = pendingPermissionRequest();
        if (request == null) {
            return false;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(800);
        return true;
    }

    /**
     * Types the text as key presses to the current screen, as a keyboard-wedge barcode scanner does
     * (the app gathers them until a pause); Android's virtual keyboard map gives each character's keys.
     */
    public void keys(String text) {
        for (android.view.KeyEvent event : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            current().dispatchKeyEvent(event);
        }
        settle(1500);
    }

    /**
     * Hands the app's messaging service (the one the manifest names for FCM's MESSAGING_EVENT) a
     * data message as FCM delivers it, an intent with the data as extras, then lets the app work.
     */
    @SuppressWarnings("unchecked")
    public void push(java.util.Map<String, String> data) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (java.util.Map.Entry<String, String> pair : data.entrySet()) {
            message.putExtra(pair.getKey(), pair.getValue());
        }
        ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(
                (Class<android.app.Service>) Class.forName(service.serviceInfo.name)).create().get()).handleIntent(message);
        settle(1000);
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle(800);
    }

    /** Draws the screen (and a dialog on top of it) into a PNG in the folder; returns the file. */
    public File screenshot(File folder) throws Exception {
        Activity activity = current();
        if (activity == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        folder.mkdirs();
        File file = new File(folder, String.format("%03d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A USB device with one printer-class interface, as a USB printer shows itself to Android. */
    public static android.hardware.usb.UsbDevice usbPrinter(int vendorId, int productId) {
        android.hardware.usb.UsbInterface printer = new android.hardware.usb.UsbInterface(0, 0, "printer",
                android.hardware.usb.UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new android.os.Parcelable[0]);
        android.hardware.usb.UsbConfiguration configuration = new android.hardware.usb.UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new android.os.Parcelable[]{printer});
        return new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "Printer maker",
                "USB printer", "1.0", new android.hardware.usb.UsbConfiguration[]{configuration}, "SN1",
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }
}
