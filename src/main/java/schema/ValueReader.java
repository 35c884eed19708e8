package schema;

import descriptor.Descriptor;
import message.Message2;

/**
 * Describes and reads one value from a message.
 */
public interface ValueReader {

    Descriptor getDescriptor();

    Object readValue(Message2 message);
}
