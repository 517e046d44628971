/*
 * Stand-in for media3-exoplayer-hls (androidx.media3.exoplayer.hls.HlsMediaSource), which is not
 * served here. Only what the app calls: Factory(DataSource.Factory).createMediaSource(MediaItem).
 * It does not parse HLS playlists: the source it returns reads the URI as a progressive stream.
 */
package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

public final class HlsMediaSource {

    private HlsMediaSource() {}

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
    }
}
