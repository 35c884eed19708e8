/*
 * Asks an ordered list of ImageHeaderParser instances for an image's orientation or type, reading
 * from a ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer. Each public method wraps
 * its source in a one-shot reader that runs a single parser and then puts the source back at its
 * start. getOrientationInternal or getTypeInternal then walks the list in order and stops at the
 * first definite answer. The rewind after every parser is what lets all parsers share one source.
 * A null stream or buffer returns -1 or UNKNOWN without consulting any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class a_2 {

    /**
     * Called once per parser; an implementation must leave its source at the starting position
     * before returning, or the next parser reads from wherever the last one stopped.
     */
    public interface OrientationReader {
      int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Same contract as OrientationReader, for the image type.
   */
  public interface TypeReader {
    ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  } 
   /**
    * Each parser gets a fresh FileInputStream on the descriptor from rewinder.rewindAndGet(). The
    * finally block closes that stream through release() and calls rewinder.rewindAndGet() again,
    * even when the parser throws.
    */
   public static int getOrientation(
      final List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                is.release();
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * All parsers read the same stream one after another, and a reset to the mark returns it to its
   * start after each one.
   */
  public static int getOrientation(
      final List<ImageHeaderParser> parsers,
      final InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }
    // Streams without mark support are wrapped in RecyclableBufferedInputStream, because every
    // parser must start from the same position.
    final InputStream finalIs =
        !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
    // The read limit given to mark bounds how far a parser may read; per the InputStream contract,
    // reset may throw IOException if a parser reads past it.
    finalIs.mark(5242880);
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalIs, byteArrayPool);
            } finally {
              // In finally, so the stream is back at the mark even when the parser throws, before
              // the exception leaves the loop.
              finalIs.reset();
            }
          }
        });
  }

  public static int getOrientation(
      final List<ImageHeaderParser> parsers,
      final ByteBuffer buffer,
      final ArrayPool byteArrayPool)
      throws IOException {
    // A null buffer gives -1 without calling any parser.
    if (buffer == null) {
      return -1;
    }
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, byteArrayPool);
            } finally {
              // Puts the buffer back at its start so the next parser sees the whole header again.
              com.bumptech.glide.util.ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  // Returns the first result other than -1, or -1 when no parser gives one.
  public static int getOrientationInternal(
      List<ImageHeaderParser> parsers, OrientationReader reader)
      throws IOException {
    // Parsers run strictly in list order; with [A, B] where A returns 6, B is never called, and an
    // IOException from any parser ends the loop. An empty list returns -1.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      int orientation = reader.getOrientationAndRewind(parsers.get(i));
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  /**
   * Follows the same open, release and rewind sequence as the descriptor form of getOrientation,
   * but getType receives only the stream, not the array pool.
   */
  public static ImageHeaderParser.ImageType getType(
      final List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser)
              throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                is.release();
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * A null stream gives UNKNOWN; otherwise it uses the same wrap, mark and reset scheme as the
   * stream form of getOrientation.
   */
  public static ImageHeaderParser.ImageType getType(
      final List<ImageHeaderParser> parsers,
      final InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    final InputStream finalIs =
        !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
    finalIs.mark(5242880);
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser)
              throws IOException {
            try {
              return parser.getType(finalIs);
            } finally {
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Unlike the other forms it takes no ArrayPool, since getType on a buffer needs none.
   */
  public static ImageHeaderParser.ImageType getType(
      final List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser)
              throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              com.bumptech.glide.util.ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  // Returns the first type other than UNKNOWN, or UNKNOWN when no parser gives one.
  public static ImageHeaderParser.ImageType getTypeInternal(
      List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
    // Example: with [A, B] where A returns UNKNOWN and B returns a known type, B's type is
    // returned; an empty list yields UNKNOWN.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser.ImageType type = reader.getTypeAndRewind(parsers.get(i));
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
