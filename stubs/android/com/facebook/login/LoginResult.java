/* Stand-in for the Facebook SDK's login result (the real SDK can't be had here): the token it
 * brought is AccessToken's current one. */
package com.facebook.login;

public class LoginResult {
}
