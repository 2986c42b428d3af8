/*
 * String helpers: concatMixed appends string, int, string, int into a builder presized to
 * capacity, and concat3 joins three strings; a null string appears as "null".
 */
package app.tasks;

public final class TextBuilder {
    public static String concatMixed(int capacity, String p1, int p2, String p3, int p4) {
        StringBuilder sb2 = new StringBuilder(capacity);
        sb2.append(p1).append(p2).append(p3).append(p4);
        return sb2.toString();
    }

    public static String concat3(String p1, String p2, String p3) {
        return p1 + p2 + p3;
    }
}
