/*
 * Keeps views taken off a WheelView's item layout in two free lists for reuse, and also carries
 * static helpers that AES-encrypt a string and return it as hex. detachOutOfRange fills the lists
 * from the layout and pollView takes views back out; clear empties both lists but keeps them
 * allocated.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class ViewRecycler {

  List<View> headViews;
  List<View> tailViews;
  private WheelView state;

  public ViewRecycler(WheelView state) {
    this.state = state;
  }

  public ViewRecycler() {}


  /**
   * Walks the children, child i showing item firstIndex, and removes each one outside range.start
   * to range.start + count - 1. Items past the data of a non-circular wheel go to tailViews, the
   * rest to headViews. Example: firstItem 3, range start 5, count 3: items 3 and 4 are removed and
   * 5 is returned.
   */
  public final int detachOutOfRange(LinearLayout contentLayout, int firstItem, ItemRange range) {
    for (int i = 0, firstIndex = firstItem; i < contentLayout.getChildCount(); firstIndex++) {
      if (!(firstIndex >= range.start 
          && firstIndex <= range.start + range.count - 1)) {
        View wrapper = contentLayout.getChildAt(i);
        int adapterCnt = state.items.getCount();
        // 超出数据范围且不循环的项放入 tailViews，其余放入 headViews
        if ((firstIndex < 0 || firstIndex >= adapterCnt) && !state.circular) {
          if (tailViews == null)
            tailViews = new LinkedList<View>();

          tailViews.add(wrapper);
        } else {
          if (headViews == null)
            headViews = new LinkedList<View>();

          headViews.add(wrapper);
        }
        contentLayout.removeViewAt(i);
        // Only removals at position 0 advance firstItem; a child removed further down leaves it as
        // it is.
        if (i == 0) { // 如果是头部item被移除
          firstItem++; // 修改起始item
        }
      } else {
        i++; // 只有item没有被移除，才继续向下遍历item
      }
    }
    return firstItem;
  }

  public final void clear() {
    if (headViews != null) {
      headViews.clear();
    }
    if (tailViews != null) {
      tailViews.clear();
    }
  }

  /**
   * 从缓存链表中取出并移除第一个 View，链表为空时返回 null。
   */
  static View pollView(List<View> buffer) {
    if (buffer != null && buffer.size() > 0) {
      View v = buffer.get(0);
      buffer.remove(0);
      return v;
    }
    return null;
  }
  
  /**
   * Derives the 16-byte key from key2 through generateAesKey, encrypts content with the provider's
   * default AES transformation and returns the ciphertext as uppercase hex; both strings are
   * turned into bytes with the platform default charset.
   */
  public static String encryptAes(String key2, String content) throws Exception {
	  byte[] key =  generateAesKey(key2.getBytes());
	  byte[] byteContent = content.getBytes();
	  SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      byte[] result = cipher.doFinal(byteContent);
      return toHex(result);
	}
  
  public static byte[] generateAesKey(byte[] keyBytes) throws Exception {
      // The key must follow from keyBytes alone: it is the first 128 bits a SHA1PRNG seeded
      // with keyBytes before first use yields, i.e. the leading bytes of SHA-1(SHA-1(keyBytes)).
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      byte[] state = sha1.digest(keyBytes);
      return Arrays.copyOf(sha1.digest(state), 16);
  }

  /**
   * Writes two uppercase hex digits per byte, high nibble first; the & 0xf masks drop sign
   * extension, so byte -1 gives "FF", and a null array gives an empty string.
   */
  private static String toHex(byte[] bytes) {
      final String HEX = "0123456789ABCDEF";
      if (bytes == null) {
          return "";
      }
      StringBuffer result = new StringBuffer(2 * bytes.length);

      for (int i = 0; i < bytes.length; i++) {
          int high = (bytes[i] >> 4) & 0xf;
          int  low = (bytes[i] & 0xf);
          result.append(HEX.charAt(high)).append(HEX.charAt(low));
      }
      return result.toString();
  }

}
