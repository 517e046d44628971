/*
 * Pairs a Track and a User with an integer position, and equals compares them field by field.
 */
package app.data;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

public class PlaybackRecord {
   private Track podcast;
   private User genre;
   private int position;

   public int getPosition() {
      return this.position;
   }

   public Track getPodcast() {
      return this.podcast;
   }

   public User getGenre() {
      return this.genre;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public void setPodcast(Track podcast) {
      this.podcast = podcast;
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(!(object instanceof PlaybackRecord)) {
         return false;
      } else {
         PlaybackRecord other = (PlaybackRecord)object;
         boolean result;
         // Track ids are compared with == first, so a mismatch ends the check before the fuller
         // equals calls. podcast and genre must be non-null on this side, and other.getPodcast()
         // must be non-null too.
         if(this.podcast.getTrackId() == other.getPodcast().getTrackId() && this.podcast.equals(other.getPodcast()) && this.genre.equals(other.getGenre()) && this.position == other.getPosition()) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   public void setGenre(User genre) {
      this.genre = genre;
   }
}
