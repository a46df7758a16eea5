/*
 * Checked exception whose no-argument constructor sets one fixed message.
 */
package app.core;

public final class RecognizerException extends Exception {
  public RecognizerException() {
    super("Recognizer Cannot Create Instanse");
  }
}
