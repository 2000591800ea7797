/*
 * Declares the steps an activity supplies, from reading its intent to processing.
 */
package com.telmelix.android.kiosk.ui.base.activity;

interface InterfaceActivity {

    void init();

    void readIntent();

    boolean isValidActivity();

    void findView();

    void configView();

    void updateUI();

    void loadFromStorage();

    void configData();

    void setListener();

    void processor();
}
