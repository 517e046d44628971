/*
 * Pairs a public name with a Selection category; because the fields are public, the getters and
 * setters are just one way to reach them.
 */
package app.data;

public class NamedItem {
    public String name;
    public Selection category;

    public String getName() {
        return name;
    }

    public Selection getCategory() {
        return category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(Selection category) {
        this.category = category;
    }

}
