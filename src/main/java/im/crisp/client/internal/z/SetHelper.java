package im.crisp.client.internal.z;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Helpers for unmodifiable sets.
 */
public abstract class SetHelper {

  /**
   * Unmodifiable shallow copy of collection as Set.
   * Null elements are rejected.
   *
   * @param collection Source collection
   * @return Unmodifiable shallow copy
   * @param <T> Type of target Set
   */
  public static <T> Set<T> unmodifiableCopy(final Collection<? extends T> collection){
    // Presized to the source size; duplicates collapse, so the result can be smaller.
    final Set<T> unmodifiable = new HashSet<>(collection.size());
    // A null element throws partway; the partial copy is dropped and the source is left as it was.
    for (final T e : collection)
      unmodifiable.add(Objects.requireNonNull(e));
    // The wrapper blocks writes, and the inner set is never exposed, so the result cannot change.
    return Collections.unmodifiableSet(unmodifiable);
  }
}
