/*
 * Shared helpers of the games: a random number below a bound, from one generator.
 */
package unnamed;

import java.util.Random;

public class util {
    private static final Random random = new Random();

    /**
     * Returns a number from 0 to n - 1.
     */
    public static int getRandom(int n) {
        return random.nextInt(n);
    }
}
