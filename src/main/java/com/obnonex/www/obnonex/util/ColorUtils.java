package com.obnonex.www.obnonex.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.palette.graphics.Palette;

/**
 * Colour helpers for the palette tints of covers and cards.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour with its alpha set to factor (0..1) of full opacity; 0.3f gives a 30% opaque tint.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(255 * Math.max(0f, Math.min(1f, factor)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int withAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    public static int setAlphaComponent(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    public static int adjustColor(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /**
     * Each of red, green and blue multiplied by factor, so 0.55f darkens a colour to 55%.
     */
    public static int scaleColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /**
     * A gradient from the palette's dominant colour to transparent, in the given direction, as the
     * view's background. A palette without a dominant swatch leaves the view as it is.
     */
    public static void applyGradient(Palette palette, View view, GradientDrawable.Orientation orientation) {
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch == null) {
            return;
        }
        view.setBackground(new GradientDrawable(orientation,
                new int[]{swatch.getRgb(), adjustAlpha(swatch.getRgb(), 0f)}));
    }
}
