/*
 * Holds a name and id as text. Both start as empty strings, so getters return null only when set
 * to null.
 */
package ir.cytalin.web;

/**
 * A province or city from the location service: its name and id.
 */
public class Place {
    private String name = "";
    private String id = "";

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
