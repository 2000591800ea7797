/*
 * Feeds country rows to a spinner. The closed view shows a flag and the calling code, and each
 * drop-down row also shows the country name and a divider. Both paths go through initView, which
 * reuses or inflates a layout, loads the flag image from the app assets by alpha code, and fills
 * in the text. The callers then set margins on the returned view. The list is held by reference
 * and is exposed through getList.
 */
package com.telmelix.android.kiosk.country;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<CountryInfo> list;
    /**
     * Pixel sizes of the 5dp and 10dp dimension resources, rounded once here and reused for every
     * margin set during binding.
     */
    private int space5dp, space10dp;
    private AssetManager assetManager;

    public CountrySpinnerAdapter(Context context, ArrayList<CountryInfo> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        assetManager = context.getAssets();

        space5dp = Math.round(context.getResources().getDimension(R.dimen.space_5));
        space10dp = Math.round(context.getResources().getDimension(R.dimen.space_10));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountryInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = initView(position, convertView, parent, R.layout.layout_country_flag, false);
        // Margins are set on every bind, so a recycled view ends up with the same spacing as a
        // freshly inflated one.
        ViewUtils.applyMargin(view.findViewById(R.id.country_iso_numeric_code), new BoxSpace(space5dp, 0, 0,0));
        return view;
    }

    private View initView(int position, View convertView, ViewGroup parent, int resourceId,
                          boolean isVisibleCountryName)
    {
        // A layout is inflated only when no view is passed in for reuse; a reused view keeps its
        // children, and only their content is replaced below.
        if(convertView == null)
            convertView = layoutInflater.inflate(resourceId, parent, false);

        CountryInfo i = getItem(position);

        ImageView countryFlag = convertView.findViewById(R.id.country_flag);
        Bitmap bitmap = null;
        // The flag is read from assets at CountryFlag/flag_<alpha code>.png and decoded on each
        // bind; a missing file throws IOException, which is logged and leaves bitmap null.
        try (InputStream flagStream = assetManager.open(
                "CountryFlag/flag_" + i.getCountryIsoAlphaCode() + ".png")) {
            bitmap = BitmapFactory.decodeStream(flagStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fall back to the app logo when no flag asset exists for the country
        if(bitmap == null)
            countryFlag.setImageResource(R.drawable.vp_logo);
        else
            countryFlag.setImageBitmap(bitmap);

        TextView countryIsoNumericCode = convertView.findViewById(R.id.country_iso_numeric_code);
        countryIsoNumericCode.setText(i.getCountryIsoNumericCode());

        // The closed layout is bound with this flag false, so it never looks up country_name and
        // need not contain that view.
        if(!isVisibleCountryName)
            return convertView;

        TextView countryName = convertView.findViewById(R.id.country_name);
        countryName.setText(i.getCountryName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = initView(position, convertView, parent, R.layout.layout_country_flag_drop_down, true);
        // The divider is hidden only under the last row: with 5 countries, position 4 hides it and
        // positions 0 to 3 show it.
        view.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        BoxSpace boxSpace = new BoxSpace(space10dp);
        ViewUtils.applyMargin(view.findViewById(R.id.content_layout), boxSpace);
        ViewUtils.applyMargin(view.findViewById(R.id.country_flag_layout), new BoxSpace(space5dp, 0,0,0));
        ViewUtils.applyMargin(view.findViewById(R.id.country_name), new BoxSpace(space5dp, 0));
        ViewUtils.applyMargin(view.findViewById(R.id.country_iso_numeric_code), new BoxSpace(space10dp, 0,0,0));

        return view;
    }

    public ArrayList<CountryInfo> getList() {
        return list;
    }
}
