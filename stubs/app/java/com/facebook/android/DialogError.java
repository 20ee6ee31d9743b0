/* Stand-in for the old Facebook SDK's error from its sign-in dialog: only what the share screen uses. */
package com.facebook.android;

public class DialogError extends Throwable {
}
