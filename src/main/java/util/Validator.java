package util;

import java.util.regex.Pattern;

/**
 * Checks what the user typed. The get...Error methods return null when the value is fine, else
 * the message to show.
 */
public class Validator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // Accounts are e-mail addresses or server-made guest names, so both must pass.
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._@+-]{4,50}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static String getUsernameError(String username) {
        if (!isNotEmpty(username)) {
            return "Please enter your account";
        }
        if (!USERNAME.matcher(username).matches()) {
            return "The account must be 4-50 letters, digits or . _ @ + -";
        }
        return null;
    }

    public static String getEmailError(String email) {
        if (!isNotEmpty(email)) {
            return "Please enter your e-mail";
        }
        if (!isEmail(email)) {
            return "Please enter a valid e-mail address";
        }
        return null;
    }

    public static String getPasswordError(String password) {
        if (!isNotEmpty(password)) {
            return "Please enter your password";
        }
        if (password.length() < 6 || password.length() > 20) {
            return "The password must be 6-20 characters";
        }
        return null;
    }
}
