/*
 * Holds two byte-array references as a fixed pair; the arrays are stored as given, and their
 * contents stay mutable.
 */
package image.qr;

/** 
 * 表示一对字节数组
 */
public final class BytePair {

  // 第一个字节数组
  public final byte[] first;

  // 第二个字节数组
  public final byte[] second;

  // 构造函数，初始化两个字节数组
  public BytePair(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }

  // 获取第一个字节数组
  public byte[] getFirst() {
    return first;
  }

  // 获取第二个字节数组
  public byte[] getSecond() {
    return second;
  }
}
