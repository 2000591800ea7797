/*
 * Holds an SQL text fragment and its positional argument strings. Chained addArg calls and merge
 * build the text and argument list together, so each placeholder keeps its value in the same
 * order.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SQLQueryArgsModel {

    public final List<String> args;

    public String query;

    public SQLQueryArgsModel(String query) {
        this(query, new ArrayList<String>());
    }

    public SQLQueryArgsModel(SQLQueryArgsModel sqlQueryArgsModel) {
        // The copy gets its own args list, so addArg or merge on either model leaves the other
        // unchanged.
        this(sqlQueryArgsModel.query, new ArrayList<>(sqlQueryArgsModel.args));
    }

    /**
     * Keeps the given list itself rather than a copy, so later addArg or merge calls change the
     * caller's list as well.
     */
    public SQLQueryArgsModel(String query, List<String> args) {
        this.query = query;
        this.args = args;
    }

    /**
     * Ints and booleans are stored through String.valueOf, so 5 becomes "5" and true becomes
     * "true".
     */
    public SQLQueryArgsModel addArg(int paramValue) {
        args.add(String.valueOf(paramValue));
        return this;
    }

    public SQLQueryArgsModel addArg(boolean paramValue) {
        args.add(String.valueOf(paramValue));
        return this;
    }

    public SQLQueryArgsModel addArg(String paramValue) {
        args.add(paramValue);
        return this;
    }

    /**
     * A null model, or one with empty query text, is skipped along with its args. For example, "a
     * = ?" merged with " AND b = ?" and args ["2"] gives "a = ? AND b = ?" with ["2"] appended.
     */
    public SQLQueryArgsModel merge(SQLQueryArgsModel mergeQuery) {
        if (mergeQuery != null && !TextUtils.isEmpty(mergeQuery.query)) {
            query += mergeQuery.query;
            if (mergeQuery.args != null && !mergeQuery.args.isEmpty()) {
                args.addAll(mergeQuery.args);
            }
        }
        return this;
    }
}
