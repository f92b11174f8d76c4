package app.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types: account fields (email, password, user name) and the kind of text
 * a search box holds. A null or empty text passes none of them.
 */
public class InputValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 6 to 16 letters, digits or underscores
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");
    // 2 to 16 Chinese characters, letters, digits or underscores
    private static final Pattern USERNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isValidUsername(String text) {
        return text != null && USERNAME.matcher(text).matches();
    }

    public static boolean isChinese(String text) {
        return matchesAll(text, "[\\u4e00-\\u9fa5]");
    }

    public static boolean containsChinese(String text) {
        return containsAny(text, "[\\u4e00-\\u9fa5]");
    }

    public static boolean isLetter(String text) {
        return matchesAll(text, "[A-Za-z]");
    }

    public static boolean containsLetter(String text) {
        return containsAny(text, "[A-Za-z]");
    }

    public static boolean isNumber(String text) {
        return matchesAll(text, "[0-9]");
    }

    public static boolean containsDigit(String text) {
        return containsAny(text, "[0-9]");
    }

    /**
     * Only marks: no letter, digit, Chinese character or space.
     */
    public static boolean isSymbol(String text) {
        return matchesAll(text, "[^A-Za-z0-9\\u4e00-\\u9fa5\\s]");
    }

    /**
     * The tick a true/false answer is typed as.
     */
    public static boolean isYes(String text) {
        return "√".equals(text) || "✓".equals(text);
    }

    /**
     * The cross a true/false answer is typed as.
     */
    public static boolean isNo(String text) {
        return "×".equals(text) || "✗".equals(text);
    }

    private static boolean matchesAll(String text, String charClass) {
        return text != null && text.matches(charClass + "+");
    }

    private static boolean containsAny(String text, String charClass) {
        return text != null && Pattern.compile(charClass).matcher(text).find();
    }
}
