package state;

/**
 * Playback state of a playlist row. A track put into the playlist starts at the column's default
 * state, 0.
 */
public final class TrackState {
    private TrackState() {
    }

    public static int getInitial() {
        return 0;
    }
}
