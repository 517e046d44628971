/*
 * Summary of a schedule with public title, category, subtitle and sequence fields plus the
 * Schedule itself; equality checks all five.
 */
package app.data;

public class ScheduleSummary {
    public String title;
    public String category;
    public int sequence;
    public String subtitle;
    public Schedule schedule;

    public Schedule getSchedule() {
        return schedule;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
        return category;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ScheduleSummary)) return false;

        ScheduleSummary summary = (ScheduleSummary) obj;

        // title, subtitle and category must be non-null on this side to match, and schedule must
        // be set, because the comparison defers to Schedule.equals, which needs its own title,
        // slug and category.
        return sequence == summary.getSequence()
                && title != null && title.equals(summary.getTitle())
                && subtitle != null && subtitle.equals(summary.getSubtitle())
                && category != null && category.equals(summary.getCategory())
                && schedule.equals(summary.getSchedule());
    }

}
