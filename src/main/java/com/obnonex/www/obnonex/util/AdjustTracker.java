/*
 * Sends two kinds of events through the Adjust SDK, each under its own fixed event token and
 * tagged with the given channel id as a callback parameter; only the revenue event carries an
 * amount and currency.
 */
package com.obnonex.www.obnonex.util;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public abstract class AdjustTracker {
    public static void trackRevenueEvent(double revenue, String currency, String channelId) {
        AdjustEvent event = new AdjustEvent("b9edo9");
        event.setRevenue(revenue, currency);
        event.addCallbackParameter("channel_id", channelId);

        Adjust.trackEvent(event);
    }

    public static void trackChannelEvent(String channelId) {
        AdjustEvent event = new AdjustEvent("rhtq4c");
        event.addCallbackParameter("channel_id", channelId);

        Adjust.trackEvent(event);
    }
}
