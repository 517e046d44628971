/*
 * Mutable holder that pairs one Schedule, the channel, with one Chapter, the video, so
 * ShortViewHolder.bind can read both; each field stays null until set.
 */
package app.db.view;

import app.data.Chapter;
import app.data.Schedule;

public class ShortViewData {
    private Schedule channel;
    private Chapter video;

    public Schedule getChannel() {
        return this.channel;
    }

    public Chapter getVideo() {
        return this.video;
    }

    public void setChannel(Schedule channel) {
        this.channel = channel;
    }

    public void setVideo(Chapter video) {
        this.video = video;
    }
}
