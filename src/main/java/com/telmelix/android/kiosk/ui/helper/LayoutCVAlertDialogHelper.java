/*
 * Styles a card-style alert dialog from a print alert config. findView caches the card, title,
 * message and two action views, then applies dimension-based card properties and margins.
 * configView turns a KioskOrderConfig.Print into AlertDialogData through its builder, resolving
 * colors against white and black resources. It then paints the card, fills the texts and sets up
 * both buttons. Any text or button with empty text is hidden. findView must run before configView
 * and setVisibility, which use the fields it sets.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class LayoutCVAlertDialogHelper {
    private View view;
    private CardView cv;
    private LinearLayoutCompat llChild;

    private TextView tvTitle;
    private TextView tvMessage;


    private FrameLayout flActionNegative;
    private TextView tvActionNegative;

    private FrameLayout flActionPositive;
    private TextView tvActionPositive;

    public LayoutCVAlertDialogHelper() {

    }

    /**
     * Rounds three dimensions to whole pixels. space_4 is used for most margins and for the card's
     * first BoxSpace, while space_2 and space_3 fill the other card properties.
     */
    public void findView(Context context, View root) {
        this.view = root;

        Resources resources = context.getResources();
        cv = root.findViewById(R.id.card_view);
        llChild = cv.findViewById(R.id.card_view_child);

        tvTitle = root.findViewById(R.id.title);
        tvMessage = root.findViewById(R.id.message);

        flActionNegative = root.findViewById(R.id.action_negative_layout);
        tvActionNegative = root.findViewById(R.id.action_negative);

        flActionPositive = root.findViewById(R.id.action_positive_layout);
        tvActionPositive = root.findViewById(R.id.action_positive);

        int imageSizeRound = Math.round(resources.getDimension(R.dimen.space_2));
        int paddingSpaceRound = Math.round(resources.getDimension(R.dimen.space_3));
        int MarginLeftSpaceRound = Math.round(resources.getDimension(R.dimen.space_4));

        ViewUtils.setCardViewProps(cv, new BoxSpace(MarginLeftSpaceRound), new BoxSpace(imageSizeRound), MarginLeftSpaceRound, paddingSpaceRound);

        ViewUtils.applyMargin(tvTitle, new BoxSpace(MarginLeftSpaceRound));
        ViewUtils.applyMargin(tvMessage, new BoxSpace(MarginLeftSpaceRound, 0));

        ViewUtils.applyMargin(tvActionNegative, new BoxSpace(MarginLeftSpaceRound));
        ViewUtils.applyMargin(tvActionPositive, new BoxSpace(MarginLeftSpaceRound));
    }

    public void configView(Context context, KioskOrderConfig.Print alert, View.OnClickListener negativeOnClickListener, View.OnClickListener positiveOnClickListener) {
        // Card colors pass white as the default resource to ColorUtils.getColor, and the title and
        // message colors pass black. The negative action is built from text_yes, whose label goes
        // through StringUtils.getStringWithFallbacks along with R.string.txt_print. The positive
        // action is built from text_no with its text used as given, so an empty text_no hides that
        // button.
        AlertDialogData data = new AlertDialogData.Builder()
                .setColorCardBg(new AlertDialogData.LayoutProperty(ColorUtils.getColor(context, alert.card.border, R.color.vp_white)))
                .setColorLayout(new AlertDialogData.LayoutProperty(ColorUtils.getColor(context, alert.card.color, R.color.vp_white)))
                .setTitle(new AlertDialogData.TextProperty(alert.header.text, alert.header.getTextSize(), ColorUtils.getColor(context, alert.header.color, R.color.vp_black)))
                .setMessage(new AlertDialogData.TextProperty(alert.header_desc.text, alert.header_desc.getTextSize(), ColorUtils.getColor(context, alert.header_desc.color, R.color.vp_black)))
                .setActionNegative(new AlertDialogData.ButtonProperty(StringUtils.getStringWithFallbacks(context, alert.text_yes.text, alert.text_yes.text, R.string.txt_print), alert.text_yes.getTextSize(), ColorUtils.getTextColor(context, alert.text_yes.color), ColorUtils.getBgColor(context, alert.text_yes.bg), alert.text_yes.radius, negativeOnClickListener))
                .setActionPositive(new AlertDialogData.ButtonProperty(alert.text_no.text, alert.text_no.getTextSize(), ColorUtils.getTextColor(context, alert.text_no.color), ColorUtils.getBgColor(context, alert.text_no.bg), alert.text_no.radius, positiveOnClickListener))
                .build();

        // The card itself takes the border color, and its child layout takes the fill color.
        cv.setCardBackgroundColor(data.colorCardBg.bg);

        llChild.setBackgroundColor(data.colorLayout.bg);

        setText(tvTitle, data.title);

        setText(tvMessage, data.message);

        setButton(flActionNegative, tvActionNegative, data.actionNegative);

        setButton(flActionPositive, tvActionPositive, data.actionPositive);
    }

    /**
     * A null property or empty text hides the view. Otherwise all-caps is turned off and the
     * color, the gravity from align and a scaled sp size are applied. ButtonProperty is passed in
     * here as a TextProperty, so buttons reuse this method.
     */
    private void setText(TextView textview, AlertDialogData.TextProperty textProperty) {
        if (textProperty == null || TextUtils.isEmpty(textProperty.text)) {
            textview.setVisibility(View.GONE);
        } else {
            textview.setVisibility(View.VISIBLE);
            textview.setAllCaps(false);
            textview.setTextColor(textProperty.color);
            textview.setGravity(textProperty.align);
            ScaleFactorUtils.setTextSize(textview.getContext(), textview, TypedValue.COMPLEX_UNIT_SP, textProperty.textSize);
            textview.setText(textProperty.text);
        }
    }

    private void setButton(FrameLayout flayout, TextView textview, AlertDialogData.ButtonProperty buttonProperty) {
        // Empty text hides the whole frame, not just the label.
        if (buttonProperty == null || TextUtils.isEmpty(buttonProperty.text)) {
            flayout.setVisibility(View.GONE);
        } else {
            flayout.setVisibility(View.VISIBLE);
            setText(textview, buttonProperty);
            Context context = textview.getContext();
            Resources resources = context.getResources();
            // The radius, converted from dp to pixels, drives the padding. Horizontal padding is
            // the larger of space_4 and the radius; vertical padding is the smaller of space_4 and
            // half that value. Say space_4 is 16 px and the radius is 20 dp on a 2x screen, giving
            // 40 px: padding is then 40 horizontal and min(16, 20) = 16 vertical. With a 4 dp
            // radius (8 px) it is 16 horizontal and 8 vertical.
            int paddingDpToPx = Math.round(ViewUtils.getDpToPx(context, buttonProperty.radius));
            int paddingSpaceRound = Math.round(resources.getDimension(R.dimen.space_4));
            int paddingSpaceRoundMax = Math.max(Math.round(resources.getDimension(R.dimen.space_4)), paddingDpToPx);
            int paddingSpaceRoundMaxReduced = Math.min(paddingSpaceRound, paddingSpaceRoundMax / 2);
            textview.setPadding(paddingSpaceRoundMax, paddingSpaceRoundMaxReduced, paddingSpaceRoundMax, paddingSpaceRoundMaxReduced);

            // The background and text colors are applied with the same pixel radius that was used
            // for the padding.
            ViewUtils.setThemeColor(textview, buttonProperty.bg, buttonProperty.color, paddingDpToPx, true, 2);

            textview.setOnClickListener(buttonProperty.onClickListener);
        }
    }

    /**
     * Shows the whole root view passed to findView, or removes it from the layout.
     */
    public void setVisibility(boolean display) {
        view.setVisibility(display ? View.VISIBLE : View.GONE);
    }
}
