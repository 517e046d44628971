package app.channels;

import java.util.ArrayList;

import app.data.Schedule;

/**
 * One section of the explore grid: a category with its title and the channels in it.
 */
public class SectionItem {
    private final int id;
    private final String title;
    private final ArrayList<Schedule> items;

    public SectionItem(int id, String title, ArrayList<Schedule> items) {
        this.id = id;
        this.title = title;
        this.items = items;
    }

    public int getId() {
        return id;
    }

    /** The category id, as ChannelListActivity takes it. */
    public int getCategory() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Schedule> getItems() {
        return items;
    }

    public ArrayList<Schedule> getChannels() {
        return items;
    }
}
