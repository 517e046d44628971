/*
 * Room data access for the explore_feed table. The constructor builds one insert adapter and two
 * shared delete statements against the given database, and deleteOlderThan runs the age-based
 * delete inside a transaction. Each shared statement is acquired, bound, executed and then
 * released back for reuse.
 */
package app.data;

import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ExploreFeedDao implements FeedCleaner {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertStatement;
   private final SharedSQLiteStatement clearStatement;
   private final SharedSQLiteStatement deleteOldStatement;

   public ExploreFeedDao(RoomDatabase database) {
      this.database = database;
      this.insertStatement = new EntityInsertionAdapter(database) {
         @Override
         protected String createQuery() {
            // INSERT OR REPLACE swaps out any row whose key clashes with the new one, and nullif
            // turns a bound _id of 0 into NULL.
            return "INSERT OR REPLACE INTO `explore_feed` (`_id`,`view_type`,`unique_view_type`,`metadata_track_id`,`metadata_category_id`,`metadata_channel_id`,`metadata_extra`,`time_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, Object entity) {
            java.util.Objects.requireNonNull(entity);
            this.m(statement, null);
         }

         // Binding feed items is not supported; it always fails.
         protected void m(SupportSQLiteStatement statement, AbstractFeedItem item) {
            throw null;
         }
      };
      this.clearStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE from explore_feed";
         }
      };
      this.deleteOldStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // The test is strict less-than: with a cutoff of 1000, a row created at 999 is deleted
            // and one created at 1000 is kept.
            return "DELETE FROM explore_feed WHERE time_created < ?";
         }
      };
   }

   /**
    * Returns the shared immutable empty list, so any attempt to add to it throws
    * UnsupportedOperationException.
    */
   public static List emptyFeed() {
      return Collections.emptyList();
   }

   @Override
   public void deleteOlderThan(long cutoffTime) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteOldStatement.acquire();
      statement.bindLong(1, cutoffTime);

      try {
         // setTransactionSuccessful is reached only if the delete did not throw. endTransaction
         // then commits, or otherwise rolls back, and the outer finally releases the statement in
         // either case.
         this.database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.deleteOldStatement.release(statement);
      }

   }
}
