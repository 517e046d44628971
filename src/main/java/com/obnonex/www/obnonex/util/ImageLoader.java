package com.obnonex.www.obnonex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obnonex.www.obnonex.R;

public abstract class ImageLoader {
    public static void loadImageInto(Context context, String imageUrl, ImageView imageView) {
        // The cast requires an Activity context. Nothing is loaded once the activity is finishing.
        Activity activity = (Activity) context;
        if(activity != null && !activity.isFinishing()) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .c0(R.drawable.logo_lowres))
                    .j(R.drawable.logo_lowres))
                    .into(new E2.b_2(imageView) {
                        @Override
                        public void a(Object resource, F2.b_2 transition) {
                            setBitmap((Bitmap) resource, transition);
                        }

                        // Replaces the bound image with the bitmap, wrapped as a rounded drawable
                        // by AppUtils, instead of showing it directly.
                        public void setBitmap(Bitmap bitmap, F2.b_2 transition) {
                            ((ImageView)b).setImageDrawable(
                                    AppUtils.toRoundedDrawable(context, bitmap)
                            );
                        }
                    });
        }
    }
}
