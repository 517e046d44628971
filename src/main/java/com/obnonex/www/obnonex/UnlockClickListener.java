/*
 * Handles a tap on the sticky player's unlock-all-episodes control by first logging a click with
 * the content's track and channel ids, then choosing a path. If the coins cover the price, it
 * shows an UnlockTrackFragment whose ChannelOpenCallback reads this listener's fragment and
 * appearance to open the channel; otherwise it starts the premium flow.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.View;

import com.obnonex.www.obnonex.util.ContentActions;
import com.obnonex.www.obnonex.util.EcommerceEvents;

import app.commentmodel.Appearance;

class UnlockClickListener implements View.OnClickListener {
    final StickyMediaPlayerFragment fragment;
    final Appearance appearance;

    UnlockClickListener(StickyMediaPlayerFragment fragment, Appearance appearance) {
        this.fragment = fragment;
        this.appearance = appearance;
    }

    @Override
    public void onClick(View view) {
        Bundle itemParams = new Bundle();
        itemParams.putString(
                "screen_view", "sticky_media_player_unlock_all_episodes");
        itemParams.putInt("track_id", appearance.getContent().getTrackId());
        itemParams.putString("channel_id", appearance.getContent().getChannelId());
        EcommerceEvents.logClick(
                fragment.E(), "sticky_media_player_unlock_all_episodes", itemParams);

        // An unknown (null) balance counts as too little. For example, a balance of 50 against a
        // price of 30 unlocks with coins, while a balance of 20 goes to premium.
        if (fragment.coinBalance != null
                && fragment.coinBalance >= appearance.getContent().getPriceInCoins()) {
            UnlockTrackFragment unlockTrackFragment = new UnlockTrackFragment(
                    new ChannelOpenCallback(this));
            Bundle args = new Bundle();
            // Only the track id is passed in; the callback supplies the channel id later.
            args.putInt("track_id", appearance.getContent().getTrackId());
            unlockTrackFragment.setArguments(args);
            unlockTrackFragment.v2(
                    fragment.x().L(),
                    "UnlockTrackWithCoinsFragment");
        } else {
            ContentActions.startPremiumActivity(fragment, appearance.getContent().getChannelId());
        }
    }
}
