/*
 * Mutable track metadata: artist, album, genre, codec and url, timing, position and rating
 * numbers, plus a long timestamp. The setters store values without checks, and equals looks at
 * nothing but rating.
 */
package app.data;

public class TrackInfo {
   private int version;
   private String artist;
   private int duration;
   private String album;
   private int year;
   private String genre;
   private int rating;
   private String url;
   private int position;
   private String codec;
   /**
    * This is the only long field, wide enough for millisecond epoch values; every other number
    * here is an int.
    */
   private long timestamp;
   private int bitrate;

   public String getAlbum() {
      return this.album;
   }

   public String getArtist() {
      return this.artist;
   }

   public int getRating() {
      return this.rating;
   }

   public int getPosition() {
      return this.position;
   }

   public int getBitrate() {
      return this.bitrate;
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(object instanceof TrackInfo) {
         TrackInfo other = (TrackInfo)object;
         // Only rating decides the result. A track with rating 4 equals any other TrackInfo with
         // rating 4, even with a different artist, url or duration. Any argument that is not a
         // TrackInfo, null included, gives false through the instanceof check.
         if(this.rating != other.rating) {
            boolean notEqual = false;
            boolean result = notEqual;
            return result;
         } else {
            boolean equal = true;
            return equal;
         }
      } else {
         boolean wrongType = false;
         return wrongType;
      }
   }

   public int getVersion() {
      return this.version;
   }

   public String getCodec() {
      return this.codec;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public int getDuration() {
      return this.duration;
   }

   public int getYear() {
      return this.year;
   }

   public String getGenre() {
      return this.genre;
   }

   public String getUrl() {
      return this.url;
   }

   public void setAlbum(String album) {
      this.album = album;
   }

   public void setArtist(String artist) {
      this.artist = artist;
   }

   public void setRating(int rating) {
      this.rating = rating;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public void setBitrate(int bitrate) {
      this.bitrate = bitrate;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public void setCodec(String codec) {
      this.codec = codec;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setDuration(int duration) {
      this.duration = duration;
   }

   public void setYear(int year) {
      this.year = year;
   }

   public void setGenre(String genre) {
      this.genre = genre;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
