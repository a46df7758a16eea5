package app.core;

/**
 * Transforms an instance of a string into another
 */
public interface StringTransformer {
    String transform(String res);
}
