/*
 * Two value kinds, DEFAULT and STRING, as plain enum constants.
 */
package app.core;

public enum ValueType {
    DEFAULT,
    STRING
}
