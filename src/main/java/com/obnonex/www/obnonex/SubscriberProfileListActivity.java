package com.obnonex.www.obnonex;

/**
 * The argument key of the subscriber lists: the channel's id (a string) under EXTRA_USER_ID.
 */
public class SubscriberProfileListActivity {
    public static final String EXTRA_USER_ID = "channel_id";
    public static final String ARG_ID = EXTRA_USER_ID;
}
