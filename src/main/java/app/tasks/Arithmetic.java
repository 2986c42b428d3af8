/*
 * Static helpers for appending an int to a string and for truncating scale-then-offset integer
 * arithmetic.
 */
package app.tasks;

public final class Arithmetic {
    public static String concatWithInt(String p1, int p2) {
        return p1 + p2;
    }

    public static int scaleAndOffset(int p1, int p2, int p3, int p4) {
        // Integer division truncates: (7, 3, 2, 1) gives 21 / 2 = 10, plus 1 is 11; a p3 of 0
        // throws ArithmeticException.
        return ((p1 * p2) / p3) + p4;
    }
}
