/*
 * A list of strings under its own type, adding no behaviour to ArrayList.
 */
package app.core;

import java.util.ArrayList;

public final class FormParams extends ArrayList<String> {
}
