/*
 * Returns uniformly distributed random integers in an inclusive range, drawn from one shared
 * Random.
 */
package com.telvalix.xiazmvideocut.Util;

import java.util.Random;

public class RandomUtil {

    private static final Random mRandom = new Random();

    // 返回 [min, max] 之间的随机整数
    public static int getRandomNum(int min, int max) {
        // Example: min 3 and max 5 give nextInt(3), which is 0 to 2, so the result is 3 to 5. If
        // min is greater than max, or the range overflows int, nextInt throws
        // IllegalArgumentException.
        return min + mRandom.nextInt(max - min + 1);
    }
}
