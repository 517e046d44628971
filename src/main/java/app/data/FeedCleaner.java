package app.data;

/**
 * ExploreFeedDao implements this with a strict less-than on time_created.
 */
public interface FeedCleaner {
   // Removes feed entries created before the given time.
   void deleteOlderThan(long cutoffTime);
}
