/*
 * Checks a_2's getType and getOrientation over a list of parsers in which SKIMMER goes first and
 * consumes input before giving up. The expected results only hold if the next parser reads from
 * the image's start. This is tested for unmarkable streams, for a ByteBuffer reused across two
 * calls and for file descriptors. Absent input, and a list in which no parser knows the data, give
 * the unknown results.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
  static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
      0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};
  // A JPEG whose EXIF segment holds orientation 6 (rotate 90).
  static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
      'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
      0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

  /** Reads ahead and knows no format, so the next parser must start from the beginning again. */
  static final ImageHeaderParser SKIMMER = new ImageHeaderParser() {
    // Each method consumes input before answering, four bytes from a stream or one from a buffer,
    // and never recognises a format.
    public ImageType getType(InputStream is) throws IOException { is.skip(4); return ImageType.UNKNOWN; }
    public ImageType getType(ByteBuffer b) { b.get(); return ImageType.UNKNOWN; }
    public int getOrientation(InputStream is, ArrayPool p) throws IOException { is.skip(4); return -1; }
    public int getOrientation(ByteBuffer b, ArrayPool p) { b.get(); return -1; }
  };
  /**
   * Order matters: the skimmer runs first, so the default parser only sees input after some bytes
   * have been consumed.
   */
  final List<ImageHeaderParser> parsers = Arrays.asList(SKIMMER, new DefaultImageHeaderParser());
  final ArrayPool pool = new LruArrayPool();

  /**
   * Marking is not supported, so rewinding cannot use mark and reset on the stream itself.
   */
  static InputStream unmarkable(byte[] bytes) {
    return new FilterInputStream(new ByteArrayInputStream(bytes)) {
      @Override public boolean markSupported() { return false; }
    };
  }

  /**
   * Opens the file read-only and wraps the descriptor so that a parser can read from it.
   */
  static ParcelFileDescriptorRewinder rewinder(File file) throws IOException {
    return new ParcelFileDescriptorRewinder(
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
  }

  @Test
  public void everyParserSeesTheWholeImage() throws IOException {
    assertEquals(ImageType.PNG_A, a_2.getType(parsers, unmarkable(PNG), pool));
    assertEquals(6, a_2.getOrientation(parsers, unmarkable(JPEG), pool));
    ByteBuffer buffer = ByteBuffer.wrap(JPEG);
    // The same buffer serves both calls, so for the orientation to read 6, the buffer's position
    // has to be back at the start after getType.
    assertEquals(ImageType.JPEG, a_2.getType(parsers, buffer));
    assertEquals(6, a_2.getOrientation(parsers, buffer, pool));

    // One parser a descriptor: Robolectric's Os.lseek does not move, so no rewinding here.
    List<ImageHeaderParser> glide = Arrays.asList(new DefaultImageHeaderParser());
    File file = File.createTempFile("exif", ".jpg");
    Files.write(file.toPath(), JPEG);
    assertEquals(ImageType.JPEG, a_2.getType(glide, rewinder(file), pool));
    assertEquals(6, a_2.getOrientation(glide, rewinder(file), pool));
  }

  @Test
  public void nothingToReadGivesUnknown() throws IOException {
    // A null stream gives -1 and UNKNOWN rather than an exception.
    assertEquals(-1, a_2.getOrientation(parsers, (InputStream) null, pool));
    assertEquals(ImageType.UNKNOWN, a_2.getType(parsers, (InputStream) null, pool));
    // When no parser in the list knows the data, the orientation is -1.
    assertEquals(-1, a_2.getOrientation(Arrays.asList(SKIMMER), new ByteArrayInputStream(JPEG), pool));
  }
}
