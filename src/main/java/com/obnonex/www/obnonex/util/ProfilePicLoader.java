package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;

/**
 * Shows a user's profile picture cropped to a circle, with the default avatar until it loads or
 * when there is none.
 */
public abstract class ProfilePicLoader {
    public static void loadProfilePicture(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .into(imageView);
    }
}
