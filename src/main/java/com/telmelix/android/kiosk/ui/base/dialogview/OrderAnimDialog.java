/*
 * Plays a short animation confirming that an order item was added or removed. It shows a logo, a
 * text and a price, then dismisses itself. The caller passes the logo, its size name, the texts
 * and the animation type in the arguments bundle. readArguments copies them into fields, findView
 * binds the views and configView starts the sequence. Adding slides the logo in, fades in the text
 * and price, then fades in a selection icon. Removing fades out a close icon, then slides the logo
 * out. Both sequences end in autoClose, which dismisses the dialog DELAY milliseconds later on the
 * main thread.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class OrderAnimDialog extends BaseDialogView {

    /**
     * Only ANIM_ADD is tested in configView, so ANIM_REMOVE and any other value take the removal
     * sequence.
     */
    public static final int ANIM_ADD = 0;
    public static final int ANIM_REMOVE = 1;

    /**
     * Used as milliseconds by autoClose, so the dialog closes 500 ms after the last step. It is
     * also passed as the extra argument of AnimUtils.applyAnimation.
     */
    private static final long DELAY = 500;

    /**
     * Argument keys that readArguments reads back; the caller must fill them into the bundle.
     */
    public static final String LOGO = "logo";
    public static final String LOGO_SIZE = "logo_size";
    public static final String TEXT = "text";
    public static final String PRICE = "price";
    public static final String ANIM = "anim";

    private FrameLayout flLogoLayout;
    private ImageView ivLogo;
    private ImageView ivIcon;
    private TextView tvText;
    private TextView tvPrice;

    private DBImageModel logo;
    private VirtuboxImageSize logoSize;
    private String text;
    private String price;
    private int animType;

    /**
     * The bundle starts empty, so the keys above must be put into getArguments() before
     * readArguments runs. If nothing is stored, getInt(ANIM) yields 0, which selects ANIM_ADD, and
     * the string fields stay null.
     */
    public static OrderAnimDialog newInstance() {
        Bundle bundle = new Bundle();
        OrderAnimDialog fragment = new OrderAnimDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_order_anim;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);

        logo = arguments.getParcelable(LOGO);
        // Maps the stored size name back to a VirtuboxImageSize, passing null as the second
        // argument of getBySize.
        logoSize = VirtuboxImageSize.getBySize(arguments.getString(LOGO_SIZE),null);
        text = arguments.getString(TEXT);
        price = arguments.getString(PRICE);
        animType = arguments.getInt(ANIM);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        flLogoLayout = view.findViewById(R.id.logo_layout);
        ivLogo = view.findViewById(R.id.logo);
        ivIcon = view.findViewById(R.id.icon);
        tvText = view.findViewById(R.id.text);
        tvPrice = view.findViewById(R.id.price);
    }



    @Override
    protected void configView() {
        super.configView();

        ImageUtils.setImage(mContext, ivLogo, logo,logoSize);
        ViewUtils.setText(tvText, text);
        ViewUtils.setText(tvPrice, price);

        // Each step is started from the listener given to the previous applyAnimation call, so the
        // steps run as a chain rather than all at once.
        if(animType == ANIM_ADD){
            ivIcon.setImageResource(R.drawable.circle_select);
            // Kept hidden until the text step, so the icon appears only through its own fade-in.
            ivIcon.setVisibility(View.GONE);

            AnimUtils.applyAnimation(flLogoLayout, R.anim.slide_in_top, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.applyAnimation(tvText, R.anim.fade_in, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ivIcon.setVisibility(View.VISIBLE);
                            AnimUtils.applyAnimation(ivIcon, R.anim.fade_in,DELAY, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    autoClose(DELAY);
                                }
                            });
                        }
                    });

                    // The price fade starts alongside the text fade, from the same logo-slide
                    // listener.
                    AnimUtils.applyAnimation(tvPrice, R.anim.fade_in, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        }else {
            // Removal starts from a visible close icon and fades it out before the logo slides
            // away.
            ivIcon.setImageResource(R.drawable.icon_close);
            ivIcon.setVisibility(View.VISIBLE);

            AnimUtils.applyAnimation(ivIcon, R.anim.fade_out,DELAY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden once its fade has run, so the icon stays gone for the rest of the
                    // sequence.
                    ivIcon.setVisibility(View.GONE);
                    AnimUtils.applyAnimation(flLogoLayout, R.anim.slide_out_top, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                autoClose(DELAY);
                        }
                    });
                }
            });

            // Text and price fade in at once, independently of the icon-and-logo chain.
            AnimUtils.applyAnimation(tvText, R.anim.fade_in, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            AnimUtils.applyAnimation(tvPrice, R.anim.fade_in, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    /**
     * Posts dismiss to a Handler on the main Looper, so it runs on the UI thread DELAY ms after
     * the calling listener.
     */
    private void autoClose(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delay);
    }
}
