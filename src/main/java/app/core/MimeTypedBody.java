/*
 * Base for body parts that report a file name, MIME type, length and transfer encoding and write
 * themselves to a stream. The constructor rejects null and splits the type at the first '/'.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public abstract class MimeTypedBody
{
  public final String mimeType;
  private String subtype;
  private String type;
  
  public MimeTypedBody(String mimeType)
  {
    if (mimeType == null) {
      throw new IllegalArgumentException("MIME type may not be null");
    }
    this.mimeType = mimeType;
    // For example, "image/png" gives type "image" and subtype "png", while "text" has no slash and
    // is kept whole as the type with a null subtype.
    int i = mimeType.indexOf('/');
    if (i != -1)
    {
      this.type = mimeType.substring(0, i);
      this.subtype = mimeType.substring(i + 1);
      return;
    }
    this.type = mimeType;
    this.subtype = null;
  }
  
  public abstract String getFileName();
  
  public abstract String getMimeType();
  
  public abstract long getLength();
  
  public abstract String getTransferEncoding();
  
  public abstract void writeTo(OutputStream out)
    throws IOException;
}
