// Stand-in for the Facebook SDK (facebook-core): the error a login or share dialog ends with.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
