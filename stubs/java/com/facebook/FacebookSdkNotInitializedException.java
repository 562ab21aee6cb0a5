// Stand-in for the Facebook SDK's FacebookSdkNotInitializedException.
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {
    public FacebookSdkNotInitializedException(String message) { super(message); }
}
