/*
 * Keeps a list of callbacks without nulls or duplicates and runs a visitor over each one in list
 * order. register and unRegister skip null and rely on the list's equals-based contains, so
 * registering the same callback twice keeps a single entry. The list given to the constructor is
 * stored as is, not copied, and getCallbacks returns that same list, so changes made through
 * either side show in both.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import java.util.ArrayList;
import java.util.List;

public class SimpleRegisterHelper<T> {
    private final List<T> callbacks;

    public SimpleRegisterHelper() {
        this(new ArrayList<T>());
    }

    public SimpleRegisterHelper(List<T> list) {
        this.callbacks = list;
    }

    public void register(T callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        this.callbacks.add(callback);
    }

    public void unRegister(T callback) {
        if (callback == null || !callbacks.contains(callback)) {
            return;
        }
        this.callbacks.remove(callback);
    }

    public void clear() {
        this.callbacks.clear();
    }

    public void notifyCallback(NotifyCallback callback) {
        if (this.callbacks == null || this.callbacks.isEmpty()) {
            return;
        }
        for (T o : this.callbacks) {
            callback.notifyCallback(o);
        }
    }

    public List<T> getCallbacks() {
        return callbacks;
    }

    public interface NotifyCallback<T> {
        void notifyCallback(T callback);
    }
}
