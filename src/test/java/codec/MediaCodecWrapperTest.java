/*
 * Runs a shadowed MediaCodec with a byte-reversing decoder and checks that MediaCodecWrapper hands
 * out the codec's own input and output buffers by index.
 */
package codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecWrapperTest {

    @Test
    public void handsOutTheCodecsBuffersByIndex() throws Exception {
        // A decoder that reverses the bytes it is given.
        ShadowMediaCodec.addDecoder("audio/raw", new CodecConfig(64, 64, (in, out) -> {
            for (int i = in.limit() - 1; i >= in.position(); i--) out.put(in.get(i));
        }));
        MediaCodec codec = MediaCodec.createDecoderByType("audio/raw");
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0);
        codec.start();
        MediaCodecWrapper wrapper = new MediaCodecWrapper(codec);

        int in = codec.dequeueInputBuffer(0);
        wrapper.getInputBuffer(in).put(new byte[] {1, 2, 3});
        // Queues the 3 bytes written through the wrapper, so the codec only sees them if that
        // buffer is the codec's own.
        codec.queueInputBuffer(in, 0, 3, 0, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The first output dequeue reports the format change; only the second one yields a buffer
        // index.
        assertEquals(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, codec.dequeueOutputBuffer(info, 0));
        int out = codec.dequeueOutputBuffer(info, 0);
        ByteBuffer output = wrapper.getOutputBuffer(out);
        assertEquals(3, output.remaining());
        // The input 1, 2, 3 comes out as 3, 2, 1.
        assertEquals(3, output.get(0));
        assertEquals(1, output.get(2));
        codec.release();
    }
}
