/*
 * Round-trips every sample content from ChatTesting through ContentPayload and back, and checks
 * the two ways conversion refuses input.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.internal.payload.ContentPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each Content turns into its payload and back. */
@RunWith(RobolectricTestRunner.class)
public class ContentPayloadTest {

    @Test
    public void eachContentTurnsIntoItsPayloadAndBack() {
        for (Content content : ChatTesting.contentOfEachType()) {
            ContentPayload payload = ContentPayload.fromExternal(content);
            // Equality is judged by toString, so a field left out of a type's toString is not
            // compared.
            assertEquals(content.toString(), payload.toExternal().toString());
        }
    }

    @Test
    public void contentWithoutPayloadOrWithBadUrlIsRejected() {
        Content unknown = new Content() {
        };
        // A Content subclass with no payload mapping throws IllegalArgumentException, while a
        // FileContent whose URL does not parse converts to null instead.
        assertThrows(IllegalArgumentException.class, () -> ContentPayload.fromExternal(unknown));
        assertNull(ContentPayload.fromExternal(new FileContent("a.txt", "not a url", "text/plain")));
    }
}
