/*
 * Loads an image URL as a bitmap with Glide and shows it in an ImageView as a rounded drawable,
 * using the low-resolution logo both while loading and on failure.
 */
package com.obnonex.www.obnonex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.R;

public abstract class ImageLoader {
    public static void loadImageInto(Context context, String imageUrl, ImageView imageView) {
        // The context must be an Activity, or this cast throws; the finishing check skips the load
        // for an activity that is closing.
        Activity activity = (Activity) context;
        if(activity != null && !activity.isFinishing()) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .placeholder(R.drawable.logo_lowres))
                    .error(R.drawable.logo_lowres))
                    .into(new BitmapImageViewTarget(imageView) {
                        // Overrides the default bitmap handling so the image passes through
                        // AppUtils.toRoundedDrawable before it is set.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition transition) {
                            setBitmap((Bitmap) resource, transition);
                        }

                        public void setBitmap(Bitmap bitmap, Transition transition) {
                            ((ImageView)view).setImageDrawable(
                                    AppUtils.toRoundedDrawable(context, bitmap)
                            );
                        }
                    });
        }
    }
}
