/*
 * Holds the event, page and trigger for one analytics call, and replaces any null with the
 * matching PLACEHOLDER so AnalyticsUtils can read each value without a null check.
 */
package com.telmelix.android.kiosk.integration.analytics;

public class AnalyticsModel implements AnalyticsConstants {
    public EVENT event;
    public PAGE page;
    public TRIGGER trigger;

    public AnalyticsModel(EVENT event, TRIGGER trigger) {
        this(event, null, trigger);
    }

    public AnalyticsModel(EVENT event, PAGE page, TRIGGER trigger) {
        this.event = event == null ? EVENT.PLACEHOLDER : event;
        this.page = page == null ? PAGE.PLACEHOLDER : page;
        this.trigger = trigger == null ? TRIGGER.PLACEHOLDER : trigger;
    }
}
