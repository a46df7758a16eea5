/*
 * Process-wide LRU cache reached through getInstance, which creates the single instance lazily
 * using double-checked locking on a volatile field.
 */
package app.core;

import android.util.LruCache;

import java.util.Iterator;
import java.util.List;

public class MemoryCache2
{
  private static volatile MemoryCache2 instance;
  // Entries are weighed by the size they report; a list counts the sum of its items
  public LruCache cache = new LruCache(2097152)
  {
    @Override
    protected final int sizeOf(Object key, Object value)
    {
      if ((value instanceof List))
      {
        List list = (List)value;
        int i = 0;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          i = ((MemorySizeable)iterator.next()).sizeInMemery() + i;
        }
        return i;
      }
      return ((MemorySizeable)value).sizeInMemery();
    }
  };
  
  private MemoryCache2() {}
  
  public static MemoryCache2 getInstance()
  {
    if (instance == null) {
      synchronized (MemoryCache2.class)
      {
        if (instance == null) {
          instance = new MemoryCache2();
        }
      }
    }
    return instance;
  }
}
