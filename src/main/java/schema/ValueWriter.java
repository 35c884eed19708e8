/*
 * Writes a value into a message Field according to the writer's descriptor.
 */
package schema;

import descriptor.Descriptor;
import message.Field;

public interface ValueWriter {

    Descriptor getDescriptor();

    void writeValue(Field field, Object value);
}
