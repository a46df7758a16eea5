/*
 * Holds an immutable name and value, printed as "name: value".
 */
package app.core;

public final class NameValuePair {

    final String name;

    final String value;

    NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return name + ": " + value;
    }

}
