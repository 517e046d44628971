/*
 * Custom LinearLayout that shows seven one-letter day labels and keeps the selection as a list of
 * day indices 0 to 6, where index 0 is labelled M and 6 is the second S. populate rebuilds the
 * children from a given list. In modifiable mode each tap flips a label's selected state and adds
 * or removes its index, so getWeekday returns the current selection.
 */
package com.obnonex.www.obnonex.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonex.www.obnonex.R;

import java.util.ArrayList;

public class WeekdaysView extends LinearLayout {
    ArrayList<Integer> selectedDays = new ArrayList<>();

    public WeekdaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view's selected flag and the list are flipped separately, so they agree only while
     * populate seeded both from the same list.
     */
    private void toggleDay(int day, View view) {
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        if (selectedDays.contains(day)) {
            // Removal goes by position from indexOf because remove(day) with an int argument would
            // remove by position, not by value: with a list [3], tapping day 3 would try to remove
            // index 3 and throw.
            int position = selectedDays.indexOf(day);
            selectedDays.remove(position);
        } else {
            selectedDays.add(day);
        }
    }

    public void populate(ArrayList<Integer> selectedDays, boolean onModifiable) {
        // removeAllViewsInLayout drops the old labels without requesting a layout pass; the
        // addView calls below request one.
        removeAllViewsInLayout();
        // The caller's list is kept by reference, not copied, so later taps change that same list
        // object; a null list throws at the first contains call.
        this.selectedDays = selectedDays;
        Character[] dayStrings = {'M', 'T', 'W', 'T', 'F', 'S', 'S'};
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i <= 6; i++) {
            TextView day = (TextView)
                    inflater.inflate(
                            onModifiable ? R.layout.weekday_on : R.layout.weekday_off,
                            this, false);
            day.setText(dayStrings[i].toString());
            day.setSelected(this.selectedDays.contains(i));
            if (onModifiable) {
                // i changes each iteration, so the lambda needs this effectively final copy.
                int finalI = i;
                day.setOnClickListener(view -> toggleDay(finalI, view));
            }
            addView(day);
        }
    }

    public ArrayList<Integer> getWeekday()
    {
        return selectedDays;
    }
}
