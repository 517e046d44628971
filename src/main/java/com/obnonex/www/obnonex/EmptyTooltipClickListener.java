package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

/**
 * The empty track list on one's own profile: a tap opens the recorder.
 */
class EmptyTooltipClickListener implements View.OnClickListener {
    final UserFragment fragment;

    EmptyTooltipClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getContext(), MediaRecordActivity.class));
    }
}
