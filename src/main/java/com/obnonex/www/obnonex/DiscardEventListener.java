package com.obnonex.www.obnonex;

import event.bus.core.EventListener;

/**
 * Follows the recorder's state (0 idle or discarded, 1 recording, 2 paused, 4 saved) and shows
 * the matching controls.
 */
class DiscardEventListener extends EventListener<Integer> {
    private final MediaRecorderFragment fragment;

    DiscardEventListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Integer state) {
        MediaRecorderFragment.updateState(fragment, state);
    }
}
