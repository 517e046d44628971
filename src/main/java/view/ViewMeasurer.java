/*
 * Measures a view against a given width and height, each paired with an AT_MOST or EXACTLY mode.
 * The public methods only choose the mode pair. The view's measured size is passed to l_2.d before
 * and after measuring. For example, measureExactHeight(v, 300, 50) lets the width reach 300 and
 * fixes the height at 50.
 */
package view;

import android.view.View;

import o6.l_2;

public abstract class ViewMeasurer {

  private static void measureView(View view, int desiredWidth, int desiredHeight, int widthMode, int heightMode) {
    l_2.d("\tdesired (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
    // A GONE view is measured with zero for both sizes, whatever was requested.
    if (view.getVisibility() == View.GONE) {
      desiredWidth = 0;
      desiredHeight = 0;
    }
    view.measure(
        View.MeasureSpec.makeMeasureSpec(desiredWidth, widthMode),
        View.MeasureSpec.makeMeasureSpec(desiredHeight, heightMode));
    l_2.d("\tactual (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
  }

  /**
   * Both dimensions use AT_MOST, so the view may come out smaller than the given sizes but not
   * larger.
   */
  public static void measureUnbounded(View view, int width, int height) {
    measureView(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
  }

  public static void measureExactHeight(View view, int desiredWidth, int height) {
    measureView(view, desiredWidth, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
  }

  public static void measureExactWidth(View view, int width, int desiredHeight) {
    measureView(view, width, desiredHeight, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
  }
}
