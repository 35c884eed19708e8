package descriptor;

/**
 * Describes a value that a schema reads or writes.
 */
public interface Descriptor {
}
