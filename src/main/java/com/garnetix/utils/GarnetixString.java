/*
 * Fixed English texts as public constants that code reads directly: a login progress text, input
 * hints, and warnings about the agreement and failed logins.
 */
package com.garnetix.utils;

/**
 * Texts the SDK shows from code.
 */
public class GarnetixString {

    public static final String network_loading_login = "Logging in...";
    public static final String please_accept_agreement = "Please accept the user agreement";
    public static final String username_hint = "Account";
    public static final String password_hint = "Password";
    public static final String email_hint = "E-mail";
    /**
     * ActivityStack.onLoginRetryLimit shows this through AppHost.showError.
     */
    public static final String login_retry_limit = "Too many failed login attempts, please try again later";
}
