/*
 * Maps each PoolReusePolicy ordinal to a switch case number: 1 for LIFO, 2 for FIFO, and 0 for any
 * other constant.
 */
package org.apache.hc.core5.pool;

class StrictConnPool$2 {

    static final int[] $SwitchMap$org$apache$hc$core5$pool$PoolReusePolicy = new int[PoolReusePolicy.values().length];

    private static int[] intConstants;

    static {
        // Static blocks run in textual order, so intConstants is filled before the next block
        // reads it.
        initIntConstants();
    }

    private static void initIntConstants() {
        intConstants = new int[2];
        intConstants[0] = " ".length();
        intConstants[1] = "  ".length();
    }

    static {
        try {
            // NoSuchFieldError is ignored so the class still loads if the constant is absent from
            // the enum at run time.
            $SwitchMap$org$apache$hc$core5$pool$PoolReusePolicy[PoolReusePolicy.LIFO.ordinal()] = intConstants[0];
        } catch (final NoSuchFieldError ex) {
            // do nothing
        }
        "".length();
        try {
            $SwitchMap$org$apache$hc$core5$pool$PoolReusePolicy[PoolReusePolicy.FIFO.ordinal()] = intConstants[1];
        } catch (final NoSuchFieldError ex) {
            // do nothing
        }
        "".length();
    }

}
