/*
 * Shows at most one dialog view at a time inside a container given by setLayoutDialogView.
 * addDialogView registers a DialogViewLifeCycle object and supplies the inflater that later shows
 * need. showDialogView posts a short delayed task to the main looper. That task hides the current
 * view, then calls the new view's setArguments, onCreate, onCreateView, onViewCreated and show in
 * that order, and adds its view to the container. The pending task, its handler and its target are
 * held together and cleared together by cancelPendingShow, so a later show or hide drops a show
 * that has not run yet. onDestroy hides the current view and destroys every registered one.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.ui.base.dialogview.DialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.DialogViewLifeCycle;

import java.util.ArrayList;

public class DialogViewFragment extends Fragment {

    /**
     * Registered views; contains checks keep each object in the list at most once.
     */
    private final ArrayList<DialogViewLifeCycle> listDialogView;
    /**
     * Inflater from the latest new registration; showDialogView throws while it is still null.
     */
    private LayoutInflater inflater;
    private ViewGroup layoutDialogView;
    /**
     * The view currently displayed, set only when a posted show finishes and cleared by
     * hideDialogView.
     */
    private DialogViewLifeCycle dialogView;
    private Handler pendingHandler;
    private Runnable pendingShow;
    private DialogViewLifeCycle pendingDialogView;

    public DialogViewFragment() {
        listDialogView = new ArrayList<>();
    }

    public void setLayoutDialogView(ViewGroup layoutDialogView) {
        this.layoutDialogView = layoutDialogView;
    }

    public void addDialogView(Context context, DialogViewLifeCycle dialogViewLifeCycle) {
        addDialogView(context, LayoutInflater.from(context), dialogViewLifeCycle);
    }

    public void addDialogView(Context context, LayoutInflater layoutInflater, DialogViewLifeCycle dialogViewLifeCycle) {

        if(dialogViewLifeCycle == null) return;

        // Adding an object that is already registered changes nothing, not even the stored
        // inflater.
        if(!listDialogView.contains(dialogViewLifeCycle)) {
            this.inflater = layoutInflater;
            listDialogView.add(dialogViewLifeCycle);
            dialogViewLifeCycle.setDialogViewFragment(this);
        }
    }

    public void removeDialogView(DialogViewLifeCycle dialogViewLifeCycle) {

        if(dialogViewLifeCycle == null) return;

        if(listDialogView.contains(dialogViewLifeCycle)) {
            listDialogView.remove(dialogViewLifeCycle);
            // Only the view on screen is hidden; onDestroy is called for any registered view that
            // is removed.
            if(dialogViewLifeCycle == dialogView) {
                hideDialogView(dialogViewLifeCycle);
            }
            dialogViewLifeCycle.onDestroy();
        }
    }

    public void showDialogView(Context context, DialogView dialogView, Bundle arguments) {
        if(dialogView == null) {
            return;
        }

        // Both preconditions throw instead of failing later inside the posted task: the container
        // must be set and at least one view registered.
        if(layoutDialogView == null) {
            throw new RuntimeException("Current Fragment Not Supported Dialog View Or You must Called setLayoutDialogView()");
        }
        if(inflater==null) {
            throw new RuntimeException("You must Called addDialogView() before calling this function.");
        }

        // Showing the view that is already current does nothing. this.dialogView is only updated
        // when the posted task runs. A show still pending is replaced by this one.
        cancelPendingShow();
        if(this.dialogView != dialogView) {
            // The handler is bound to the context's main looper, so the view work runs on the UI
            // thread.
            pendingHandler = new Handler(context.getMainLooper());
            pendingDialogView = dialogView;
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    // The pending fields are cleared first because this task is no longer waiting
                    // to run.
                    pendingShow = null;
                    pendingDialogView = null;
                    pendingHandler = null;
                    // On a first show the current view is null and this call returns at once;
                    // otherwise it hides the old view and sets the container to GONE, which the
                    // next line reverses.
                    hideDialogView(DialogViewFragment.this.dialogView);
                    layoutDialogView.setVisibility(View.VISIBLE);
                    layoutDialogView.removeAllViews();

                    dialogView.setArguments(arguments);
                    dialogView.onCreate(context);
                    // The view is inflated with no parent; the container receives it through
                    // addView below.
                    View view = dialogView.onCreateView(inflater, null, true);
                    dialogView.onViewCreated(view);

                    ViewGroup.LayoutParams layoutParams = getDialogViewLayoutParams();
                    layoutDialogView.addView(view, layoutParams);

                    dialogView.show();

                    DialogViewFragment.this.dialogView = dialogView;
                }
            };
            // Runs after a 10 ms delay, so several quick show calls leave only the last one to
            // run.
            pendingHandler.postDelayed(pendingShow, 10);
        }
    }

    /**
     * Can be called when nothing is pending; it still resets all three fields.
     */
    private void cancelPendingShow() {
        if(pendingShow != null && pendingHandler != null) {
            pendingHandler.removeCallbacks(pendingShow);
        }
        pendingShow = null;
        pendingDialogView = null;
        pendingHandler = null;
    }

    public void hideDialogView() {
        cancelPendingShow();
        hideDialogView(dialogView);
    }

    public void hideDialogView(DialogViewLifeCycle dialogViewLifeCycle) {
        if(dialogViewLifeCycle == null) {
            return;
        }
        // Hiding the view that is queued to show cancels that show.
        if(dialogViewLifeCycle == pendingDialogView) {
            cancelPendingShow();
        }

        // With no container set, hide() is not called and dialogView keeps its value.
        if (layoutDialogView != null) {
            layoutDialogView.removeAllViews();
            layoutDialogView.setVisibility(View.GONE);
            dialogViewLifeCycle.hide();
            dialogView = null;
        }
    }

    /**
     * Full size in both directions; public so a subclass can return other parameters.
     */
    public ViewGroup.LayoutParams getDialogViewLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pending show is cancelled first so it cannot post a view after this fragment is
        // destroyed.
        cancelPendingShow();
        hideDialogView(dialogView);

        for(DialogViewLifeCycle dialogViewLifeCycle: listDialogView) {
            if (dialogViewLifeCycle != null) {
                dialogViewLifeCycle.onDestroy();
            }
        }
        listDialogView.clear();
    }
}
