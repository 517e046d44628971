/*
 * Completion callback for a channel fetch that keeps the context, channel id and comment id, and
 * when the channel arrives calls DeepLinkHandler.openChannelComments again with those values.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;

import app.channels.CommentLoader;

class ChannelFetchCallback implements CommentLoader.CommentLoadCallback {
    final Context context;
    final String channelId;
    final int commentId;

    ChannelFetchCallback(Context context, String channelId, int commentId)
    {
        this.context = context;
        this.channelId = channelId;
        this.commentId = commentId;
    }

    @Override
    public void onChannelFetched() {
        DeepLinkHandler.openChannelComments(this.context, this.channelId, this.commentId);
    }
}
