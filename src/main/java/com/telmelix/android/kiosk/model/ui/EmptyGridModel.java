/*
 * Stateless ExpandableGridModel for a grid item that carries no data.
 */
package com.telmelix.android.kiosk.model.ui;

public class EmptyGridModel implements ExpandableGridModel {}
