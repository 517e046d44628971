package app.data;

import java.util.Collections;
import java.util.List;

import o1.B_2;
import o1.k_2;
import o1.s_2;
import t1.l_2;

public final class ExploreFeedDao implements FeedCleaner {
   private final s_2 database;
   private final k_2 insertStatement;
   private final B_2 clearStatement;
   private final B_2 deleteOldStatement;

   public ExploreFeedDao(s_2 database) {
      this.database = database;
      this.insertStatement = new k_2(database) {
         @Override
         protected String e() {
            // nullif(?, 0) turns a bound _id of 0 into NULL, and OR REPLACE replaces any row whose
            // key conflicts.
            return "INSERT OR REPLACE INTO `explore_feed` (`_id`,`view_type`,`unique_view_type`,`metadata_track_id`,`metadata_category_id`,`metadata_channel_id`,`metadata_extra`,`time_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
         }

         @Override
         protected void i(l_2 statement, Object entity) {
            android.support.v4.media.session.b_2.a(entity);
            this.m(statement, null);
         }

         // Binding feed items is not supported; it always fails.
         protected void m(l_2 statement, AbstractFeedItem item) {
            throw null;
         }
      };
      this.clearStatement = new B_2(database) {
         @Override
         public String e() {
            return "DELETE from explore_feed";
         }
      };
      this.deleteOldStatement = new B_2(database) {
         @Override
         public String e() {
            // Strict less-than, so rows whose time_created equals the cutoff are kept.
            return "DELETE FROM explore_feed WHERE time_created < ?";
         }
      };
   }

   public static List emptyFeed() {
      return Collections.emptyList();
   }

   @Override
   public void deleteOlderThan(long cutoffTime) {
      this.database.d();
      l_2 statement = this.deleteOldStatement.b();
      statement.C0(1, cutoffTime);

      // The outer finally hands the statement back to deleteOldStatement even if e(), w() or i()
      // throws.
      try {
         this.database.e();

         // E() is reached only when w() returns normally, and i() runs either way.
         try {
            statement.w();
            this.database.E();
         } finally {
            this.database.i();
         }
      } finally {
         this.deleteOldStatement.h(statement);
      }

   }
}
