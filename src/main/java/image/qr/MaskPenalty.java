/*
 * Scores a ByteMatrix, where 1 is a dark cell, under separate rules: long runs of equal cells, 2x2
 * equal blocks, 1:1:3:1:1 finder-like patterns with a clear side, and dark/light imbalance.
 * totalPenalty sums only the two run directions. isMaskedBit reports whether mask pattern 0 to 7
 * selects cell (i, j), and the two clear-range helpers serve finderPenalty.
 */
package image.qr;

/** 
 * 用于计算 QR 码掩码模式的惩罚值
 */
public abstract class MaskPenalty {

  /** 
   * 计算水平和垂直方向的运行惩罚值之和
   */
  public static int totalPenalty(ByteMatrix matrix) {
    return runPenalty(matrix, true) +
           runPenalty(matrix, false);
  }

  /** 
   * 计算运行惩罚值（根据水平或垂直方向）
   */
  public static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
    // Each maximal run of 5 or more equal cells along a row (horizontal) or column adds 3, plus 1
    // per cell beyond 5. A run of 7 scores 5.
    int penalty = 0; // 惩罚值
    // 确定行或列的遍历范围
    int majorLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    int minorLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] grid = matrix.getGrid();
    for (int major = 0; major < majorLimit; major++) {
      // -1 differs from 0 and 1 cells, so the first cell starts a new run.
      byte previousValue = -1; // 上一个像素值
      int runLength = 0; // 当前运行长度
      for (int minor = 0; minor < minorLimit; minor++) {
        // 根据方向获取当前像素值
        byte val = isHorizontal ? grid[major][minor] : grid[minor][major];
        if (val == previousValue) {
          runLength = runLength + 1;
        } else {
          // 如果运行长度达到阈值，增加惩罚
          if (runLength >= 5) {
            penalty += (3 + (runLength - 5));
          }
          runLength = 1;
          previousValue = val;
        }
      }
      // 检查最后的运行长度
      if (runLength >= 5) {
        penalty += (3 + (runLength - 5));
      }
    }
    return penalty;
  }

  /** 
   * 计算块惩罚值
   */
  public static int blockPenalty(ByteMatrix matrix) {
    int penalty = 0;
    byte[][] grid = matrix.getGrid();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    // Each 2x2 window of four equal cells counts once, and overlapping windows count separately. A
    // uniform 3x3 area gives 4 windows and 12 points.
    for (int y = 0, yEnd = height - 1; y < yEnd; ++y) {
      byte[] gridY = grid[y];
      for (int x = 0, xEnd = width - 1; x < xEnd; ++x) {
        byte value = gridY[x];
        if (value == gridY[x + 1] &&
            value == grid[y + 1][x] &&
            value == grid[y + 1][x + 1]) {
          ++penalty;
        }
      }
    }
    return 3 * penalty;
  }

  /** 
   * 计算找到图案的惩罚值
   */
  public static int finderPenalty(ByteMatrix matrix) {
    int penalty = 0;
    byte[][] grid = matrix.getGrid();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte[] gridY = grid[y];
        // Horizontal match: 1 0 1 1 1 0 1 starting at x, with no 1 in either the four cells before
        // x or the four after x+6. Cells past the row's edge count as clear.
        if (x + 6 < width &&
            gridY[x] == 1 &&
            gridY[x + 1] == 0 &&
            gridY[x + 2] == 1 &&
            gridY[x + 3] == 1 &&
            gridY[x + 4] == 1 &&
            gridY[x + 5] == 0 &&
            gridY[x + 6] == 1 &&
            (isRangeClear(gridY, x - 4, x) || isRangeClear(gridY, x + 7, x + 11))) {
          penalty++;
        }
        // The same test runs down column x from row y. Each match in either direction adds 40
        // points.
        if (y + 6 < height &&
            grid[y][x] == 1 &&
            grid[y + 1][x] == 0 &&
            grid[y + 2][x] == 1 &&
            grid[y + 3][x] == 1 &&
            grid[y + 4][x] == 1 &&
            grid[y + 5][x] == 0 &&
            grid[y + 6][x] == 1 &&
            (isColumnRangeClear(grid, x, y - 4, y) || isColumnRangeClear(grid, x, y + 7, y + 11))) {
          penalty++;
        }
      }
    }
    return 40 * penalty;
  }

  /** 
   * 计算平衡惩罚值
   */
  public static int balancePenalty(ByteMatrix matrix) {
    int numDarkCells = 0;
    byte[][] grid = matrix.getGrid();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int y = 0; y < height; y++) {
      byte[] gridY = grid[y];
      for (int x = 0; x < width; x++) {
        if (gridY[x] == 1) {
          numDarkCells += 1;
        }
      }
    }
    int numTotalCells = matrix.getHeight() * matrix.getWidth(); // 总单元格数
    // Counts whole 5% steps away from half dark. For 100 cells with 70 dark, |140-100|*10/100 = 4,
    // a penalty of 40. Integer division drops partial steps, so 54 dark gives 0.
    int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells; // 计算变化
    return fivePercentVariances * 10; // 计算惩罚值
  }

  /** 
   * 根据掩码模式判断指定位置是否被掩码
   */
  public static boolean isMaskedBit(int maskPattern, int i, int j) {
    boolean result;
    switch (maskPattern) {
      case 0:
        result = (((i + j) & 0x1) == 0); // (i + j) % 2 == 0
        break;
      case 1:
        result = ((j & 0x1) == 0); // j % 2 == 0
        break;
      case 2:
        result = (i % 3 == 0);
        break;
      case 3:
        result = ((i + j) % 3 == 0);
        break;
      case 4:
        // For i=3, j=2: 2/2 + 3/3 = 2, which is even, so the cell is selected.
        result = ((((j / 2) + (i / 3)) & 0x1) == 0); // ((j / 2) + (i / 3)) % 2 == 0
        break;
      case 5:
        result = (((i * j) & 0x1) + ((i * j) % 3) == 0); // (i * j) % 3 + 2 * ((i * j) % 2) == 0
        break;
      case 6:
        // Because + binds tighter than &, this tests the parity of the whole sum. For i=1, j=2: 0
        // + 2 = 2, even, so the cell is selected.
        result = ((((i * j) & 0x1) + ((i * j) % 3) & 0x1) == 0);
        break;
      case 7:
        result = (((((i + j) & 0x1) + ((i * j) % 3)) & 0x1) == 0);
        break;
      default:
        // Any pattern outside 0 to 7 throws instead of returning a result.
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern); // 无效的掩码模式
    }
    return result;
  }

  /** 
   * 检查指定范围内是否有黑色单元格
   */
  public static boolean isRangeClear(byte[] gridY, int from, int to) {
    // A negative from and a to past the row's end are both clipped, so a range lying wholly off
    // the grid is empty and counts as clear.
    int start = Math.max(from, 0); // 修正范围
    int end = Math.min(to, gridY.length);
    for (int i = start; i < end; i++) {
      if (gridY[i] == 1) { // 检查黑色单元格
        return false;
      }
    }
    return true;
  }

  /** 
   * 检查列中指定范围内是否有黑色单元格
   */
  public static boolean isColumnRangeClear(byte[][] grid, int col, int from, int to) {
    // Clips the range the same way as isRangeClear, but over row indexes within column col.
    int start = Math.max(from, 0); // 修正范围
    int end = Math.min(to, grid.length);
    for (int i = start; i < end; i++) {
      if (grid[i][col] == 1) { // 检查黑色单元格
        return false;
      }
    }
    return true;
  }
}
