/*
 * Horizontal, centred row that shows a list of tag strings as text views, with a small separator
 * image between neighbours and none after the last. setTags clears the earlier children first, so
 * each call replaces the whole row.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonex.www.obnonex.R;

import java.util.ArrayList;

public class TagsLayout extends LinearLayout {

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTags(ArrayList<String> tags) {
        removeAllViews();

        for (int i = 0; i < tags.size(); ++i) {
            TextView textView = new TextView(getContext());
            textView.setText(tags.get(i));
            textView.setPadding(20, 0, 20, 0);
            textView.setTextColor(getResources().getColor(R.color.content_fg));
            addView(textView);

            // For three tags the children are text, separator, text, separator, text, which is
            // five views. An empty list leaves the row empty.
            if (i < tags.size() - 1) {
                ImageView separatorImage = new ImageView(getContext());
                int size = 8;
                // The separator is 8 raw pixels square, not scaled by density.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
                separatorImage.setLayoutParams(layoutParams);
                separatorImage.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_separator));
                addView(separatorImage);
            }
        }

    }
}
