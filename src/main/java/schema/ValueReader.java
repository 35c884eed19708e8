/*
 * Reads a value from a Message according to the reader's descriptor.
 */
package schema;

import descriptor.Descriptor;
import message.Message;

public interface ValueReader {

    Descriptor getDescriptor();

    Object readValue(Message message);
}
