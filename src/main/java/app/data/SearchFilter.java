/*
 * Holds search parameters: query text, sort, category, an index range, page, limit and score.
 * equals compares all eight fields.
 */
package app.data;

public class SearchFilter {
   private String query;
   private String sort;
   private int startIndex = 0;
   private int endIndex = 0;
   private int page;
   private String category;
   /**
    * Held as a double, so equals compares it with !=. That makes 0.0 and -0.0 count as equal,
    * while a NaN score makes a filter unequal to every other instance.
    */
   private double score = 0.0D;
   private int limit;

   public int getLimit() {
      return this.limit;
   }

   public String getQuery() {
      return this.query;
   }

   public String getCategory() {
      return this.category;
   }

   public String getSort() {
      return this.sort;
   }

   public int getEndIndex() {
      return this.endIndex;
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(!(object instanceof SearchFilter)) {
         return false;
      } else {
         SearchFilter other = (SearchFilter)object;
         boolean result;
         // Any single mismatch returns false. query, sort and category must be non-null on this
         // object, while null values on the other side only give false. For example, filters that
         // match in every field except page 2 against page 3 return false.
         if(!this.query.equals(other.getQuery()) || !this.sort.equals(other.getSort()) || this.startIndex != other.getStartIndex() || this.endIndex != other.getEndIndex() || this.page != other.getPage() || !this.category.equals(other.getCategory()) || other.getLimit() != this.limit || this.score != other.getScore()) {
            result = false;
            return result;
         }

         result = true;
         return result;
      }
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   public int getPage() {
      return this.page;
   }

   public double getScore() {
      return this.score;
   }

   public void setLimit(int limit) {
      this.limit = limit;
   }

   public void setQuery(String query) {
      this.query = query;
   }

   public void setCategory(String category) {
      this.category = category;
   }

   public void setSort(String sort) {
      this.sort = sort;
   }

   public void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
   }

   public void setStartIndex(int startIndex) {
      this.startIndex = startIndex;
   }

   public void setPage(int page) {
      this.page = page;
   }

   public void setScore(double score) {
      this.score = score;
   }
}
