package im.crisp.client.internal.z;

import collections.ListFactory;

import java.util.List;

/**
 * Helpers for single element lists.
 */
public abstract class ListHelper {

  /**
   * Single element List.
   *
   * @param val Singleton value
   * @return Value wrapped in List
   * @param <T> Type of target List
   */
  public static <T> List<T> singletonList(T val){
    // The value is wrapped in an Object array so it is passed as one element, not spread as
    // varargs.
    return ListFactory.listOf(new Object[]{val});
  }
}
