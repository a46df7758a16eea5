/*
 * Implemented by objects that report their own in-memory size as an int.
 */
package app.core;

public interface MemorySizeable {
    int sizeInMemery();
}
