/*
 * Holds a singer's name and picture id as text; both stay null until set.
 */
package ir.cytalin.ava;

/**
 * A singer of the top-artists list: name and picture id.
 */
public class TopArtist {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
