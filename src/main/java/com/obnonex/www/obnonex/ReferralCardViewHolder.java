/*
 * Binds a referral card: it loads a fixed image into the card, and when the image is tapped it
 * logs the click and opens the signup referral screen.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

class ReferralCardViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    ImageView image;

    ReferralCardViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        image = (ImageView) view.findViewById(R.id.card_image_view);
    }

    private void onCardClicked(View view) {
        AnalyticsEvents.logClick(context, "signup_referral_card");
        Intent invitationIntent = new Intent(context, SignupReferralActivity.class);
        // Clear-top reuses an existing referral screen in the task and closes anything above it,
        // instead of stacking a second copy.
        invitationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(invitationIntent);
    }

    void bind() {
        Glide.with(context).load("https://cdn.app.example/icons/user_referral_card.png")
                .into(image);
        image.setOnClickListener(v -> onCardClicked(v));
    }
}
