/*
 * IOException subclass that only passes its detail message to IOException.
 */
package app.core;

import java.io.IOException;

public final class ResponseIOException extends IOException {
  public ResponseIOException(String detailMessage) {
    super(detailMessage);
  }
}
