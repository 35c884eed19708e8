/*
 * Combines the reader and writer contracts; both declare getDescriptor, so one method satisfies
 * both.
 */
package schema;

import descriptor.Descriptor;

public interface ValueAccessor extends ValueWriter, ValueReader {

    Descriptor getDescriptor();
}
