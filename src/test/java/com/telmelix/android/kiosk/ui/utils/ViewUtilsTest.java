/*
 * Checks that ViewUtils scales a catalog box's margins and padding by the kiosk's configured pixel
 * scale, and that colour strings fall back to a default when they don't parse. The scaling test
 * stores a config with pixel scale 150, parses a box from JSON and applies it to plain views,
 * comparing the resulting margins and padding. The colour test needs no config.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxModel;
import com.telmelix.android.kiosk.model.ui.box.BoxModelType;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @After
    public void forgetTheScaledConfig() {
        // KioskConfig keeps the parsed config in a static field: the next test reads its own
        KioskConfig.setUpdateConfig(true);
    }

    /**
     * The margin layout params start every margin at 0 and the padding at 1, so any value a test
     * reads back was set by ViewUtils.
     */
    private static View viewWithMargins(Context context) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
        view.setPadding(1, 1, 1, 1);
        return view;
    }

    @Test
    public void aCatalogBoxIsScaledByTheKiosksPixelScaleOnlyWhereAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With this scale every box value comes out at 1.5 times the config's: the left margin 8
        // becomes 12, and the top padding 10 becomes 15.
        SettingHelper.setKioskConfig(context, "{\"scale\":{\"pixel\":150,\"font\":100}}");
        // as the catalog config gives it: [top, right, bottom, left]
        BoxModel box = BoxModel.parse(new JSONObject(
                "{\"scroll_view\":{\"margin\":[2,4,6,8],\"padding\":[10,20,30,40]}}")).get(BoxModelType.SCROLL_VIEW);

        View view = viewWithMargins(context);
        ViewUtils.applyMarginAndPadding(view, box);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The JSON arrays run top, right, bottom, left, so the left margin comes from the fourth
        // entry, 8.
        assertEquals(12, margins.leftMargin);
        assertEquals(3, margins.topMargin);
        assertEquals(6, margins.rightMargin);
        assertEquals(9, margins.bottomMargin);
        assertEquals(60, view.getPaddingLeft());
        assertEquals(15, view.getPaddingTop());
        assertEquals(30, view.getPaddingRight());
        assertEquals(45, view.getPaddingBottom());

        // padding only (the category grid's card): the margins stay as they were
        View card = viewWithMargins(context);
        // With these flags the margins are left alone and only the padding is applied, so the left
        // margin stays at its initial 0 while the left padding is still scaled from 40 to 60.
        ViewUtils.applyMarginAndPadding(card, box, false, true);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).leftMargin);
        assertEquals(60, card.getPaddingLeft());

        // spaces the screens computed themselves are pixels, not scaled again
        View item = viewWithMargins(context);
        // BoxSpace values pass through unscaled despite the 150 scale: BoxSpace(4, 8) gives a left
        // margin of 4 and a top margin of 8, and BoxSpace(5) a bottom padding of 5.
        ViewUtils.applyMarginAndPadding(item, new BoxSpace(4, 8), new BoxSpace(5));
        assertEquals(4, ((ViewGroup.MarginLayoutParams) item.getLayoutParams()).leftMargin);
        assertEquals(8, ((ViewGroup.MarginLayoutParams) item.getLayoutParams()).topMargin);
        assertEquals(5, item.getPaddingBottom());
    }

    @Test
    public void aConfigColourIsKeptOnlyWhenItParses() {
        // A string is returned as given only when it parses as a colour; free text and null both
        // yield the fallback.
        assertEquals("#FF8800", ViewUtils.applyValidOrDefaultColor("#FF8800", "#000000"));
        assertEquals("#000000", ViewUtils.applyValidOrDefaultColor("orange-ish", "#000000"));
        assertEquals("#000000", ViewUtils.applyValidOrDefaultColor(null, "#000000"));
        assertEquals(Color.rgb(0xFF, 0x88, 0x00), ViewUtils.getColorInt("#FF8800", Color.BLUE));
        // An empty string and a hex string with invalid digits both give the fallback int.
        assertEquals(Color.BLUE, ViewUtils.getColorInt("", Color.BLUE));
        assertEquals(Color.BLUE, ViewUtils.getColorInt("#GG0000", Color.BLUE));
    }
}
