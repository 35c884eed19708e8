package codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** A thin wrapper around a {@link MediaCodec} that gives access to its buffers by index. */
public class MediaCodecWrapper {

  public final MediaCodec codec;
  /**
   * Stays null; no method here assigns it.
   */
  public ByteBuffer[] inputBuffers;
  /**
   * Final and set to null, so it can never hold buffers.
   */
  public final ByteBuffer[] outputBuffers;

  /**
   * Creates a new MediaCodecWrapper.
   *
   * @param codec the underlying {@link MediaCodec} instance.
   */
  public MediaCodecWrapper(MediaCodec codec) {
    this.codec = codec;
    inputBuffers = null;
    outputBuffers = null;
  }

  /** Returns the input buffer at the given {@code index}. */
  public ByteBuffer getInputBuffer(int index) {
    // Fetches each buffer from the codec by index instead of using the cached arrays above.
    return codec.getInputBuffer(index);
  }

  /** Returns the output buffer at the given {@code index}. */
  public ByteBuffer getOutputBuffer(int index) {
    return codec.getOutputBuffer(index);
  }

  /** Does nothing; buffers are always fetched from the codec by index. */
  public void reset() {}
}
