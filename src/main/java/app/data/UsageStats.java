/*
 * Holds usage figures: a label, summary and title, a start and end, a length, and int count, total
 * and level, each with a getter and setter. count, total and level start at 0 through
 * DefaultValues. getPeriod is the only derived value.
 */
package app.data;

public class UsageStats {

        private String label;

        private String summary;
        private int start;
        private int end;
        private int count = DefaultValues.getDefaultValue();
        private int total = DefaultValues.getDefaultValue();
        private int level = DefaultValues.getDefaultValue();
        private String title;
        private int length;

        public int getCount() {
                return count;
        }

        public int getTotal() {
                return total;
        }

        public String getLabel() {
                return label;
        }

        public String getSummary() {
                return summary;
        }

        public int getStart() {
                return start;
        }

        public int getPeriod() {
                // Integer division truncates toward zero: a total of 95 gives 3, 29 gives 0 and
                // -45 gives -1. The value is computed on each call, so it follows setTotal at
                // once.
                return total / 30;
        }

        public int getEnd() {
                return end;
        }

        public int getLevel() {
                return level;
        }

        public String getTitle() {
                return title;
        }

        public int getLength() {
                return length;
        }

        public void setCount(int count) {
                this.count = count;
        }

        public void setTotal(int total) {
                this.total = total;
        }

        public void setLabel(String label) {
                this.label = label;
        }

        public void setSummary(String summary) {
                this.summary = summary;
        }

        public void setStart(int start) {
                this.start = start;
        }

        public void setEnd(int end) {
                this.end = end;
        }

        public void setLevel(int level) {
                this.level = level;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public void setLength(int length) {
                this.length = length;
        }
}
