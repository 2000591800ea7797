package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

/**
 * Theme dialog
 */
public class ThemeDialog {
	/**
	 * Dialog
	 */
	private static Dialog dialog;

	/**
	 * Show custom dialog
	 * 
	 * @param dialogContextWrapper
	 *            Dialog context wrapper
	 * @param stringTitle
	 *            Dialog title
	 * @param stringMessage
	 *            Dialog message
	 * @param stringPositive
	 *            Text for positive button
	 * @param rgbColorPositive
	 *            Positive button color
	 * @param textColorPositive
	 *            Text color row positive button
	 * @param stringNegative
	 *            Text for negative button
	 * @param rgbColorNegative
	 *            Negative button color
	 * @param textColorNegative
	 *            Text color row negative button
	 * @param onClickListenerPositive
	 *            Positive button click
	 * @param onClickListenerNegative
	 *            Negative button click
	 * @param backpressed
	 *            Back pressed key
	 */
	public static void show(final DialogContextWrapper dialogContextWrapper,
							final int stringTitle, final int stringMessage,
							final int stringPositive, final int rgbColorPositive,
							final int textColorPositive, final int stringNegative,
							final int rgbColorNegative, final int textColorNegative,
							final View.OnClickListener onClickListenerPositive,
							final View.OnClickListener onClickListenerNegative,
							final boolean backpressed) {
		// This shows the title, message and both buttons, with no extra view.
		show(dialogContextWrapper,
				stringTitle, true,
				stringMessage, true,
				stringPositive, rgbColorPositive, textColorPositive, true,
				stringNegative, rgbColorNegative, textColorNegative, true,
				onClickListenerPositive, onClickListenerNegative,
				null, null, backpressed);
	}

	/**
	 * Show dialog
	 *
	 * @param dialogContextWrapper           Dialog context wrapper
	 * @param stringTitle                    Dialog title
	 * @param isShowDialogTitle              Show dialog title
	 * @param stringMessage                  Dialog message
	 * @param isShowDialogMessage            Show dialog message
	 * @param stringPositive                 Text for positive button
	 * @param rgbColorPositive               Positive button color
	 * @param textColorPositive              Text color row positive button
	 * @param isShowDialogButtonPositive     Show positive button on dialog
	 * @param stringNegative                 Text for negative button
	 * @param rgbColorNegative               Negative button color
	 * @param textColorNegative              Text color row negative button
	 * @param isShowDialogButtonNegative     Show negative button on dialog
	 * @param onClickListenerPositive        Positive button click
	 * @param onClickListenerNegative        Negative button click
	 * @param extraLayoutView                Extra layout view
	 * @param extraLayoutViewLayoutParam     Extra layout param
	 * @param cancelable                     Back pressed key
	 */
	public static void show(final DialogContextWrapper dialogContextWrapper,
							final int stringTitle,
							final boolean isShowDialogTitle,
							final int stringMessage,
							final boolean isShowDialogMessage,
							final int stringPositive,
							final int rgbColorPositive,
							final int textColorPositive,
							final boolean isShowDialogButtonPositive,
							final int stringNegative,
							final int rgbColorNegative,
							final int textColorNegative,
							final boolean isShowDialogButtonNegative,
							final View.OnClickListener onClickListenerPositive,
							final View.OnClickListener onClickListenerNegative,
							final View extraLayoutView,
							final ViewGroup.LayoutParams extraLayoutViewLayoutParam,
							final boolean cancelable) {
		final Context context = dialogContextWrapper.context;
		// The resource IDs are resolved with the wrapper's context before the running check, so
		// this still runs when the dialog is later skipped.
		String stringTitleText = LocalizeStringUtils.getString(context, stringTitle);
		String stringMessageText = LocalizeStringUtils.getString(context, stringMessage);
		String stringPositiveText = LocalizeStringUtils.getString(context, stringPositive);
		String stringNegativeText = LocalizeStringUtils.getString(context, stringNegative);
		ThemeDialog.show(dialogContextWrapper,
				stringTitleText,
				isShowDialogTitle,
				stringMessageText,
				isShowDialogMessage,
				stringPositiveText,
				rgbColorPositive,
				textColorPositive,
				isShowDialogButtonPositive,
				stringNegativeText,
				rgbColorNegative,
				textColorNegative,
				isShowDialogButtonNegative,
				onClickListenerPositive,
				onClickListenerNegative,
				extraLayoutView,
				extraLayoutViewLayoutParam,
				cancelable);
	}

	/**
	 * Show dialog
	 *
	 * @param dialogContextWrapper           Dialog context wrapper
	 * @param stringTitle                    Dialog title
	 * @param isShowDialogTitle              Show dialog title
	 * @param stringMessage                  Dialog message
	 * @param isShowDialogMessage            Show dialog message
	 * @param stringPositive                 Text for positive button
	 * @param rgbColorPositive               Positive button color
	 * @param textColorPositive              Text color row positive button
	 * @param isShowDialogButtonPositive     Show positive button on dialog
	 * @param stringNegative                 Text for negative button
	 * @param rgbColorNegative               Negative button color
	 * @param textColorNegative              Text color row negative button
	 * @param isShowDialogButtonNegative     Show negative button on dialog
	 * @param onClickListenerPositive        Positive button click
	 * @param onClickListenerNegative        Negative button click
	 * @param extraLayoutView                Extra layout view
	 * @param extraLayoutViewLayoutParam     Extra layout param
	 * @param cancelable                     Back pressed key
	 */
	public static void show(final DialogContextWrapper dialogContextWrapper,
							final String stringTitle,
							final boolean isShowDialogTitle,
							final String stringMessage,
							final boolean isShowDialogMessage,
							final String stringPositive,
							final int rgbColorPositive,
							final int textColorPositive,
							final boolean isShowDialogButtonPositive,
							final String stringNegative,
							final int rgbColorNegative,
							final int textColorNegative,
							final boolean isShowDialogButtonNegative,
							final View.OnClickListener onClickListenerPositive,
							final View.OnClickListener onClickListenerNegative,
							final View extraLayoutView,
							final ViewGroup.LayoutParams extraLayoutViewLayoutParam,
							final boolean cancelable) {
		// If dialog is already shown hide first
		if(dialog != null) {
			// This hides the previous dialog by posting its dismiss to the UI thread. On the UI
			// thread, runOnUiThread runs at once, so the old dialog is gone before the new one is
			// built. From another thread, the dismiss is queued ahead of the build below, so the
			// order still holds. Only one dialog is tracked at a time, whatever activity it
			// belongs to.
			hide(dialogContextWrapper);
		}

		// This also catches a ClassCastException when the context is not an Activity. In that case
		// no dialog appears and the caller gets no signal.
		try{
			// Dialog can be show if activity is running
			if(dialogContextWrapper.isRunning()) {
				final Context context = dialogContextWrapper.context;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any failure here is caught and nothing is shown. If it happens after the
						// field is assigned, the field keeps the unshown dialog until the next
						// hide.
						try {
							// Dialog initialized
							if(dialog != null) {
								try { dialog.dismiss(); } catch (Exception ignored) { /* Cannot dismiss dialog */ }
							}
							dialog = new Dialog(dialogContextWrapper.context, R.style.full_screen_dialog);

							// Remove title bar from dialog
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

							// Create view from layout
							View view = LayoutInflater.from(context).inflate(R.layout.layout_theme_dialog, null, false);
							// requestWindowFeature must come before setContentView, or the
							// framework throws. Keep these two calls in this order.
							dialog.setContentView(view);

							// Back pressed key is cancelable
							dialog.setCancelable(cancelable);

							// getDimension returns density-scaled pixels as a float. It is rounded
							// because margins take whole pixels, e.g. 5dp at density 1.5 gives
							// 7.5, which rounds to 8.
							final int space_2 = Math.round(view.getResources().getDimension(R.dimen.space_2));
							final int space_4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
							final int space_5 = Math.round(view.getResources().getDimension(R.dimen.space_5));
							final int space_8 = Math.round(view.getResources().getDimension(R.dimen.space_8));
							final int space_10 = Math.round(view.getResources().getDimension(R.dimen.space_10));

							// Title margin from layout
							View title_layout = view.findViewById(R.id.title_layout);
							ViewUtils.applyMargin(title_layout, new BoxSpace(space_10, space_8, space_10, 0));

							// Title from layout
							final TextView title = (TextView) view.findViewById(R.id.title);

							// Margin for title
							ViewUtils.applyMargin(title, new BoxSpace(space_5, space_2));

							// Message from layout
							final TextView message = (TextView) view.findViewById(R.id.message);

							// Margin for message
							ViewUtils.applyMargin(message, new BoxSpace(space_5, space_2));

							// Divider
							final View divider = view.findViewById(R.id.divider);

							// Divider margin
							ViewUtils.applyMargin(divider, new BoxSpace(0, space_5));

							// The divider separates text from buttons, so it is shown only when at
							// least one button is visible.
							if(!isShowDialogButtonPositive && !isShowDialogButtonNegative) {
								divider.setVisibility(View.GONE);
							} else {
								divider.setVisibility(View.VISIBLE);
							}

							// Row for buttons
							View btn_layout = view.findViewById(R.id.btn_layout);

							// Row for buttons margin
							ViewUtils.applyMargin(btn_layout, new BoxSpace(space_5, space_5, space_5, space_10));

							// Positive button from layout
							final ScaleFactorSizeLayout btn_positive_layout = (ScaleFactorSizeLayout) view.findViewById(R.id.btn_positive_layout);

							// Margin for button layout
							ViewUtils.applyMargin(btn_positive_layout, new BoxSpace(space_4));

							final TextView btn_positive = (TextView) view.findViewById(R.id.btn_positive);

							// Padding for button
							ViewUtils.applyPadding(btn_positive, new BoxSpace(space_8, space_4));

							// Negative button from layout
							final ScaleFactorSizeLayout btn_negative_layout = (ScaleFactorSizeLayout) view.findViewById(R.id.btn_negative_layout);

							// Margin for button layout
							ViewUtils.applyMargin(btn_negative_layout, new BoxSpace(space_4));

							final TextView btn_negative = (TextView) view.findViewById(R.id.btn_negative);

							// Padding for button
							ViewUtils.applyPadding(btn_negative, new BoxSpace(space_8, space_4));

							// The extra area is used only when both the view and its params are
							// given; otherwise it collapses. A view that already has a parent
							// makes addView throw, and the catch below then drops the whole
							// dialog.
							final RelativeLayout extra_layout = (RelativeLayout) view.findViewById(R.id.extra_layout);
							if(extraLayoutView != null && extraLayoutViewLayoutParam != null) {
								extra_layout.setVisibility(View.VISIBLE);
								extra_layout.addView(extraLayoutView, extraLayoutViewLayoutParam);
							} else {
								extra_layout.setVisibility(View.GONE);
							}

							// Load dialog properties from parameters
							if(isShowDialogTitle) {
								title.setVisibility(View.VISIBLE);
								title.setText(stringTitle);
							} else {
								title.setVisibility(View.GONE);
							}
							if(isShowDialogMessage) {
								message.setVisibility(View.VISIBLE);
								message.setText(stringMessage);
							} else {
								message.setVisibility(View.GONE);
							}

							// A button is hidden by collapsing its wrapper layout, so the
							// wrapper's margin goes too.
							if(isShowDialogButtonPositive) {
								btn_positive_layout.setVisibility(View.VISIBLE);
								ViewUtils.setThemeProperty(btn_positive, stringPositive, rgbColorPositive, textColorPositive, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The click runs on the UI thread, so this hide finishes
										// and clears the shared field before the listener runs. A
										// listener may therefore open a new dialog, and this hide
										// will not close it.
										ThemeDialog.hide(dialogContextWrapper);
										if(onClickListenerPositive != null) {
											onClickListenerPositive.onClick(v);
										}
									}
								});
							} else {
								btn_positive_layout.setVisibility(View.GONE);
							}

							if(isShowDialogButtonNegative) {
								btn_negative_layout.setVisibility(View.VISIBLE);
								ViewUtils.setThemeProperty(btn_negative, stringNegative, rgbColorNegative, textColorNegative, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ThemeDialog.hide(dialogContextWrapper);
										if(onClickListenerNegative != null) {
											onClickListenerNegative.onClick(v);
										}
									}
								});
							} else {
								btn_negative_layout.setVisibility(View.GONE);
							}

							// Dialog is initialized and customized, finally show dialog
							dialog.show();
						}catch (Exception ex) { /* Dialog can't be show */ }
					}
				});
			}
		} catch (Exception e) { /* Cannot access to runOnUiThread from dialogContextWrapper.context */ }
	}

	/**
	 * Show custom dialog
	 *
	 * @param dialogContextWrapper
	 *            Dialog context wrapper
	 * @param customView
	 *            View what will be show in dialog
	 * @param customViewWidth
	 *            Width of custom view in dialog
	 * @param customViewHeight
	 *            Height of custom view in dialog
	 * @param cancelable
	 *            Back pressed key
	 */
	public static void show(final DialogContextWrapper dialogContextWrapper,
							final View customView,
							final int customViewWidth,
							final int customViewHeight,
							final boolean cancelable) {

		// Values for layout must be bigger or equal 1
		if(customView == null || customViewWidth < 1 || customViewHeight < 1) {
			// Invalid input returns before the hide, so any dialog already on screen stays open.
			return;
		}

		// If dialog is already shown hide first
		if(dialog != null) {
			hide(dialogContextWrapper);
		}

		try{
			// Dialog can be show if activity is running
			if(dialogContextWrapper.isRunning()) {
				((Activity)dialogContextWrapper.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Dialog initialized
							if(dialog != null) {
								try { dialog.dismiss(); } catch (Exception ignored) { /* Cannot dismiss dialog */ }
							}
							dialog = new Dialog(dialogContextWrapper.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

							// Remove title bar from dialog
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

							// The caller's view is used directly, so it is first detached from any
							// parent it still has, such as an earlier dialog.
							if(customView.getParent() instanceof ViewGroup) {
								((ViewGroup) customView.getParent()).removeView(customView);
							}
							dialog.setContentView(customView);

							// Back pressed key is cancelable
							dialog.setCancelable(cancelable);

							// The layout size is set in pixels after the content view. The guard
							// above rejects values below 1, so MATCH_PARENT (-1) and WRAP_CONTENT
							// (-2) cannot be passed here.
							dialog.getWindow().setLayout(customViewWidth, customViewHeight);

							// This replaces any click listener the view already had. Children with
							// their own listeners take their clicks first, so only taps on free
							// areas close the dialog.
							customView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(cancelable) {
										ThemeDialog.hide(dialogContextWrapper);
									}
								}
							});

							// Dialog is initialized and customized, finally show dialog
							dialog.show();
						}catch (Exception ex) { /* Dialog can't be show */ }
					}
				});
			}
		}catch (Exception e) { /* Cannot access to runOnUiThread from dialogContextWrapper.context */ }
	}
	
	/**
	 * Hide dialog
	 * 
	 * @param dialogContextWrapper
	 *            Dialog context wrapper
	 */
	public static void hide(final DialogContextWrapper dialogContextWrapper) {
		// With no dialog open, dismiss throws a NullPointerException, which is caught, so calling
		// hide is always harmless.
		try{
			((Activity)dialogContextWrapper.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						dialog.dismiss();
						// The field is cleared only after a successful dismiss, so a later show
						// does not try to hide it again.
						dialog = null;
					}catch (Exception ex) { /* Cannot dismiss dialog */ }
				}
			});
		} catch (Exception e) { /* Cannot access to runOnUiThread() from dialogContextWrapper.context */ }
	}
}
