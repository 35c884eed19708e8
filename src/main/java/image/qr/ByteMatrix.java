/*
 * Stores a rectangular byte grid addressed as (x, y) but kept row-first, so cell (x, y) lives at
 * grid[y][x]. MaskPenalty reads the grid array directly. Cells normally hold 0 or 1, and toString
 * prints any other value as blanks.
 */
package image.qr;

import java.util.Arrays;

/** 
 * 表示二维字节矩阵（用于生成和存储 QR 码）
 */
public final class ByteMatrix {

  public final byte[][] grid; // 数据网格
  public final int width; // 矩阵宽度
  public final int height; // 矩阵高度

  // 构造函数，初始化网格和尺寸
  public ByteMatrix(int width, int height) {
    grid = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  // 填充整个网格为指定值
  public void fill(byte b) {
    for (byte[] bytes : grid) {
      Arrays.fill(bytes, b);
    }
  }

  // 获取指定位置的字节值
  public byte get(int x, int y) {
    return grid[y][x];
  }

  // 获取整个网格
  public byte[][] getGrid() {
    // Returns the live array, so writes through it change this matrix.
    return grid;
  }

  // 获取矩阵高度
  public int getHeight() {
    return height;
  }

  // 获取矩阵宽度
  public int getWidth() {
    return width;
  }

  // 设置指定位置的字节值
  public void set(int x, int y, int value) {
    // value is narrowed to a byte and only its low 8 bits are kept, so 257 is stored as 1.
    grid[y][x] = (byte) value;
  }

  // 设置指定位置的位值（0 或 1）
  public void setBit(int x, int y, boolean bit) {
    grid[y][x] = bit ? (byte) 1 : (byte) 0;
  }

  // 返回矩阵的字符串表示
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      byte[] bytesY = grid[y];
      for (int x = 0; x < width; ++x) {
        // 根据字节值返回相应的字符
        switch (bytesY[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
