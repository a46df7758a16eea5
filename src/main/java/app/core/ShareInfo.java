/*
 * Serializable share payload, so ShareDialog can pass it as an Intent extra.
 */
package app.core;

import java.io.Serializable;

public final class ShareInfo implements Serializable {
    public String title;
    public String text;
    public String link;
    public byte[] thumbnail;
    public String imageUrl;
}
