/*
 * Shows search suggestions from a database cursor as single text rows and reports taps to a
 * callback. The adapter starts without a cursor, so rows appear only once one is supplied through
 * the CursorAdapter methods. Each bind reads the id, title, query and source columns by name, and
 * the tap passes either the stored query or the title, depending on whether the row has a source.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telmelix.android.kiosk.R;

public class SearchSuggestionAdapter extends CursorAdapter {

    private final LayoutInflater layoutInflater;
    private boolean isDarkTheme;
    public Callback callback;

    public interface Callback {
        void onItemClick(int dbId, String suggestionText, String source);
    }

    public SearchSuggestionAdapter(Context context, Callback callback) {
        this(context, callback, true);
    }

    /**
     * isDarkTheme true gives gray text on a white row and false gives white text on a gray row;
     * the two-argument constructor passes true.
     */
    public SearchSuggestionAdapter(Context context, Callback callback, boolean isDarkTheme) {
        // Starts with no cursor and no flags, so the list is empty and no content observer is
        // registered until a cursor is given.
        super(context, null, 0);
        layoutInflater = LayoutInflater.from(context);
        this.callback = callback;
        this.isDarkTheme = isDarkTheme;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.layout_search_suggestion_item, parent, false);
    }

    @Override
    public void bindView(@NonNull View view, Context context, @NonNull Cursor cursor) {
        final int id = getInt(cursor, "id");
        final String dbTitle = getString(cursor, "title");
        final String dbQuery = getString(cursor, "_search_query");
        final String dbSource = getString(cursor, "_search_source");

        int textColor = (isDarkTheme) ? Color.GRAY : Color.WHITE;
        int bgColor = (isDarkTheme) ? Color.WHITE : Color.GRAY;
        view.setBackgroundColor(bgColor);

        TextView title = view.findViewById(R.id.title);
        title.setTextColor(textColor);
        title.setText(dbTitle);

        // Rows with no source send the _search_query column and rows with a source send their
        // title; for example, a row with an empty source and query "shoes" reports "shoes".
        final String query = TextUtils.isEmpty(dbSource) ? dbQuery : dbTitle;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onItemClick(id, query, dbSource);
                }
            }
        });
    }

    /**
     * Returns an empty string when the cursor is null or lacks the column, so bindView still works
     * on a cursor without every expected column.
     */
    public static String getString(Cursor cursor, String col) {
        if (cursor == null) return "";
        int index = cursor.getColumnIndex(col);
        if (index < 0) return "";
        else return cursor.getString(index);
    }

    /**
     * Returns -1 for a null cursor and 0 when the column is absent, otherwise the column's int
     * value.
     */
    public static int getInt(Cursor cursor, String col) {
        if (cursor == null) return -1;
        int index = cursor.getColumnIndex(col);
        if (index < 0) return 0;
        else return cursor.getInt(index);
    }
}
