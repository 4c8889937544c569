/*
 * Singleton giving random ints in [min, max) from ThreadLocalRandom; nextInt throws
 * IllegalArgumentException unless min < max, as with generateValue(5, 5).
 */
package com.selterel.components.util;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtils {

    private static final RandomUtils INSTANCE = new RandomUtils();

    private RandomUtils() {
    }

    public static RandomUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @return min(含) 到 max(不含) 之间的随机整数
     */
    public int generateValue(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }
}
