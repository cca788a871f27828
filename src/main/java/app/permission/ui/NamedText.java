/*
 * Holds a name and a description as public, mutable fields; the no-argument constructor starts
 * both as empty strings rather than null.
 */
package app.permission.ui;

public class NamedText {

    public String name;
    public String description;

    public NamedText() {
        this.name = "";
        this.description = "";
    }

    public NamedText(final String name, final String description) {
        this.name = name;
        this.description = description;
    }

}
