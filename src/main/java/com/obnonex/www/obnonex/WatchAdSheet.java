package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnonex.www.obnonex.ads.VideoAdsActivity;

/**
 * Offers a locked track for a watched ad, or the premium plans. unlockCallback runs only once an
 * ad has been watched to its reward.
 */
public class WatchAdSheet extends ExpandedBottomSheet {
    private static final int WATCH_AD_REQUEST = 122;

    private final Runnable unlockCallback;
    private final int trackId;

    public WatchAdSheet(Runnable unlockCallback, int trackId) {
        this.unlockCallback = unlockCallback;
        this.trackId = trackId;
    }

    /** The form the fragment manager restores after a recreation; it has no callback, so it closes. */
    public WatchAdSheet() {
        this(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (unlockCallback == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_ad_sheet, container, false);
        view.findViewById(R.id.watch_ad_button).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), VideoAdsActivity.class);
            intent.putExtra("track_id", trackId);
            startActivityForResult(intent, WATCH_AD_REQUEST);
        });
        view.findViewById(R.id.go_premium_button).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PremiumActivity.class));
            dismiss();
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WATCH_AD_REQUEST && data != null && data.getIntExtra("amount", 0) > 0) {
            unlockCallback.run();
            dismiss();
        }
    }
}
