/* Stand-in for the old Facebook SDK's error from its server: only what the share screen uses. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
