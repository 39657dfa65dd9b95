package org.dalvibex.text;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalvibex.util.Stringable;

/**
 * String utility methods
 */
public class StringUtils {

    /**
     * Replace fromStr with toStr in str.
     *
     * @param str     the source string
     * @param fromStr the from string
     * @param toStr   the to string
     * @return the modified string
     */
    public static String stringReplace(String str, String fromStr, String
      toStr) {
        // Each pass either emits toStr for a match at the start or copies the text up to the next
        // match, so inserted toStr is never rescanned. Example: "aXbX" with "X" to "YX" gives
        // "aYXbYX".
        StringBuffer buf = new StringBuffer();
        int fromLength = fromStr.length();
        // An empty fromStr would match at every position and never shrink str, so the input comes
        // back unchanged.
        if (fromLength == 0) {
            return str;
        }
        while (str.length() > 0) {
            if (str.startsWith(fromStr)) {
                buf.append(toStr);
                str = str.substring(fromLength);
            }
            else {
                int pos = str.indexOf(fromStr);
                if (pos < 0) {
                    buf.append(str);
                    break;
                }
                else {
                    buf.append(str.substring(0, pos));
                    // str now begins with fromStr, so the next pass takes the replacement branch.
                    str = str.substring(pos);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Repeat a character for a certain length.
     *
     * @param length repeat length.
     * @param ch     the character to repeat.
     */
    public static String stringRepeat(final int length, final char ch) {
        // A negative length throws NegativeArraySizeException; zero gives "".
        char[] buf = new char[length];
        Arrays.fill(buf, ch);
        return new String(buf);
    }

    /**
     * Returns the singular or plural form of a list.
     * The result will be the count (e.g. 1) followed by
     * either the singular or the plural form of the word
     * (e.g. documents). If count is 1, the singular form
     * is used, otherwise the plural form.
     *
     * @param count    the number of objects
     * @param singular the singular name of the object
     * @param plural   the plural name of the object
     * @return the singular or plural form of the object
     */
    public static String plural(int count, String singular,
      String plural) {
        return plural(count, singular, plural, null);
    }

    /**
     * Same as {@link #plural(int, String, String)}, but uses the
     * given word instead of "0" if it is not null and count is 0.
     */
    public static String plural(int count, String singular,
      String plural, String no) {
        StringBuffer buf = new StringBuffer();
        // The word replaces only the number; count 0 still takes the plural, e.g. (0, "file",
        // "files", "no") gives "no files".
        buf.append((no != null && count == 0) ? no : String.valueOf(count));
        buf.append(' ');
        // Only exactly 1 is singular; 0 and negative counts use the plural.
        if (count == 1) {
            buf.append(singular);
        }
        else {
            buf.append(plural);
        }
        return buf.toString();
    }

    /**
     * Lowercases everything, then capitalizes the first character and each one after whitespace;
     * underscores become spaces. Example: "HELLO_big world" gives "Hello Big World".
     */
    public static String toTitleCase(String tring) {
        boolean lastSpace = true;  // Capitalize first character
        StringBuffer buf = new StringBuffer(tring.toLowerCase());
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (lastSpace) {
                buf.setCharAt(i, Character.toUpperCase(c));
            }
            // Replacing before lastSpace is set makes an underscore count as whitespace, so the
            // following character is capitalized.
            if (c == '_') {
                c = ' ';
                buf.setCharAt(i, c);
            }
            lastSpace = Character.isWhitespace(c);
        }
        return buf.toString();
    }

    /**
     * Join strings into a comma-delimited list.
     *
     * @param strs the string array to join.
     * @return comma separated string list.
     */
    public static String join(final String[] strs) {
        return join(strs, ",");
    }

    /**
     * Join strings into a list.
     *
     * @param strs    the string array to join.
     * @param joinStr the string to use for joins.
     * @return string list.
     */
    public static String join(final String[] strs, final String joinStr) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            buf.append(strs[i]);
            // No separator after the last element; an empty array gives "".
            if (i < strs.length - 1) {
                buf.append(joinStr);
            }
        }
        return buf.toString();
    }

    /**
     * Join ints into a comma-delimited list.
     *
     * @param ints the int array to join.
     * @return comma separated string list.
     */
    public static String join(final int[] ints) {
        return join(ints, ",");
    }

    /**
     * Join ints into a list.
     *
     * @param ints    the int array to join.
     * @param joinStr the string to use for joins.
     * @return string list.
     */
    public static String join(final int[] ints, final String joinStr) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < ints.length; i++) {
            buf.append(String.valueOf(ints[i]));
            if (i < ints.length - 1) {
                buf.append(joinStr);
            }
        }
        return buf.toString();
    }

    /**
     * Joins a set of stringable objects into a delimited list.
     *
     * @param objs    objects to join.
     * @param joinStr the string to use for joins.
     */
    public static String join(Collection<? extends Stringable> objs,
      final String joinStr) {
        StringBuffer buf = new StringBuffer();
        for (Stringable str : objs) {
            // The separator goes in only once the buffer holds text, so the result never starts
            // with joinStr.
            if (buf.length() > 0) {
                buf.append(joinStr);
            }
            buf.append(str.createString());
        }
        return buf.toString();
    }

    /**
     * Joins a set of stringable objects into a delimited list.
     *
     * @param objs    objects to join.
     * @param joinStr the string to use for joins.
     */
    public static String join(Stringable[] objs, final String joinStr) {
        return join(Arrays.asList(objs), joinStr);
    }

    /**
     * Return a string formed by joining all the elements of a String list.
     *
     * @param objs    the strings to join
     * @param joinStr the join string.
     * @return joined strings.
     */
    public static String join(List<String> objs, final String joinStr) {
        StringBuffer buf = new StringBuffer();
        for (String s : objs) {
            buf.append(s);
            buf.append(joinStr);
        }
        // A separator was appended after every element; cutting one joinStr length removes the
        // trailing one. Example: ["a", "b"] with ", " builds "a, b, " (6), cut to "a, b" (4). An
        // empty list leaves len 0 and skips the cut.
        int len = buf.length();
        int joinLen = joinStr.length();
        if (len > 0) {
            buf.setLength(len - joinLen);
        }
        return buf.toString();
    }

    /**
     * See if the regex matches anywhere in the string.
     *
     * @param string the string to test
     * @param pattern the pattern to match
     * @return true if pattern matches somewhere in string
     */
    public static boolean matches(String string, String pattern) {
        // String.matches must match the whole input, so the pattern is padded with ".*" on both
        // sides; (?s:) lets the padding cross line breaks, and the non-capturing group keeps an
        // alternation like "a|b" from binding to the padding.
        pattern = "(?s:.*)(?:" + pattern + ")(?s:.*)";
        return string.matches(pattern);
    }

    /**
     * Pad a string with spaces to a fixed length.
     *
     * @param s       the string to pad.
     * @param padlen  the desired length of the string.
     * @param padLeft true to pad on the left, false to pad on the right.
     * @return the padded string.
     */
    public static String pad(final String s, final int padlen,
      final boolean padLeft) {
        StringBuffer buf = new StringBuffer(s);
        // Strings already at or over padlen come back unchanged, never truncated. Example: ("7",
        // 3, true) gives "  7".
        while (buf.length() < padlen) {
            if (padLeft) {
                buf.insert(0, ' ');
            }
            else {
                buf.append(' ');
            }
        }
        return buf.toString();
    }

    /**
     * Format a pair of numbers in a String.
     */
    public static final String pair(int n1, int n2) {
        return "(" + n1 + "," + n2 + ")";
    }

    /**
     * Increment a name in the following manner:
     * <p/>
     * "Item 1"   --> "Item 2"
     * "item 1a"   --> "item 1b"
     * "Item b"   --> "Item c"
     */
    public static String incrementName(String name) {
        // Lazy prefix, trailing digits, optional single lowercase letter, optional final period,
        // anchored at both ends.
        String regex1 = "^(.*?)(\\d+)([a-z])?(\\.)?$";
        Pattern pattern1 = Pattern.compile(regex1);
        Matcher matcher1 = pattern1.matcher(name);
        String init, number, letter, suffix, replace;
        try {
            if (matcher1.matches()) {
                init = matcher1.group(1);
                number = matcher1.group(2);
                letter = matcher1.group(3);
                suffix = matcher1.group(4);
                replace = null;
                if (letter == null || letter.length() == 0) {
                    // The digit run is parsed as an int, so leading zeros are lost ("Item 09"
                    // gives "Item 10") and runs past int range throw NumberFormatException,
                    // rethrown below.
                    replace = String.valueOf(Integer.parseInt(number) + 1);
                }
                else {
                    // With a letter the number is kept and the letter moves to the next char code:
                    // "Item 3a." gives "Item 3b.".
                    letter = String.valueOf((char) (letter.charAt(0) + 1));
                    if (number != null) {
                        replace = number + letter;
                    }
                    else {
                        replace = letter;
                    }
                }
            }
            else {
                // Fallback for a name ending in whitespace and one letter, with an optional
                // period: "Item b" gives "Item c".
                String regex2 = "^(.*)\\s([a-zA-Z])(\\.)?$";
                Pattern pattern2 = Pattern.compile(regex2);
                Matcher matcher2 = pattern2.matcher(name);
                if (matcher2.matches()) {
                    // Put back the space consumed by the pattern
                    init = matcher2.group(1) + " ";
                    letter = matcher2.group(2);
                    suffix = matcher2.group(3);
                    replace = null;
                    replace = String.valueOf((char) (letter.charAt(0) + 1));
                }
                else {
                    // Names matching neither pattern, such as "foobar", yield null.
                    return null;
                }
            }
            StringBuffer buf = new StringBuffer(name.length());
            if (init != null) {
                buf.append(init);
            }
            if (replace != null) {
                buf.append(replace);
            }
            if (suffix != null) {
                buf.append(suffix);
            }
            return buf.length() == 0 ? null : buf.toString();
        }
        catch (Exception e) {
            // Any failure leaves as a RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    private static void incrementTest(String line) {
        try {
            System.out.println(line + ": " +
              incrementName(line));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares two strings using the smaller string's length
     * to determine a match. For example, using this method:
     * "AB" and "ABC" would be a match. So would "ABC" and "ABCD".
     *
     * @param s1 the first string
     * @param s2 the second string
     * @return true if the two strings match (up to the smaller length)
     */
    public static boolean stringNMatch(String s1, String s2) {
        if (s1 != null && s2 != null) {
            int len = Math.min(s1.length(), s2.length());
            // An empty string matches nothing, even though its empty prefix would compare equal;
            // null on either side is also false.
            if (len == 0) {
                return false;
            }
            return s1.substring(0, len).equals(s2.substring(0, len));
        }
        return false;
    }

    // For testing purposes
    private static void testNMatch(String s1, String s2) {
        boolean match = stringNMatch(s1, s2);
        System.out.println("stringNMatch: s1=" + s1 + "; s2=" + s2 +
          "; match=" + match);
    }

    /**
     * Returns the char index of the first character outside printable ASCII (32 to 126), or -1.
     * Tabs and newlines count as nonstandard; for a surrogate pair the index of its high half is
     * returned.
     */
    public static int findFirstNonstandardChar(String s1) {
        char[] c1 = s1.toCharArray();
        for (int i = 0; i < c1.length; i++) {
            int cp = Character.codePointAt(c1, i);
            // Only allow printable ASCII characters
            if (cp < 32 || cp > 126) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Main method for testing.
     *
     * @param args command line arguments.
     */
    public static void main(String[] args) {
        String str = "This is a test";
        System.out.println(stringReplace(str, " ", "_"));
        System.out.println(stringReplace(str, "is", "isn't"));
        System.out.println(stringReplace(str, "foo", "bar"));
        System.out.println(stringReplace(str, "i", "I"));
        String[] strs = new String[]{"one", "two", "three"};
        System.out.println(join(strs));

        // Test name increment code
        incrementTest("Item 1");
        incrementTest("Item 2");
        incrementTest("Item 3.");
        incrementTest("Item 3a.");
        incrementTest("Item 3b.");
        incrementTest("Item 4.");
        incrementTest("foobar");
        System.out.println("===");
        testNMatch("ABC", "ABCDE");
        testNMatch("ABCDE", "ABC");
        testNMatch("A", "ABC");
        testNMatch("", "ABC");
        testNMatch(null, "ABC");
        testNMatch(null, null);

        System.out.println(findFirstNonstandardChar("abc 123"));
        System.out.println(findFirstNonstandardChar("Including " +
          "the team\u2019s evaluation"));
        // Ends the JVM even if other non-daemon threads are still running.
        System.exit(0);
    }
}
