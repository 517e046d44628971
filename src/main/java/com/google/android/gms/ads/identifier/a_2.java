package com.google.android.gms.ads.identifier;

import android.net.Uri;

import java.util.Map;

import ping.BeaconLogger;

/** Sends the given parameters as query parameters of a ping URL in the background. */
final class a_2 extends Thread {

    final Map a;

    a_2(AdvertisingIdClient advertisingIdClient, Map map) {
        this.a = map;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Map<String, String> map = this.a;
        // The fixed id parameter comes first; the map's entries follow in its iteration order, one
        // query parameter per key.
        Uri.Builder buildUpon = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        for (String str : map.keySet()) {
            buildUpon.appendQueryParameter(str, map.get(str));
        }
        BeaconLogger.sendPing(buildUpon.build().toString());
    }
}
