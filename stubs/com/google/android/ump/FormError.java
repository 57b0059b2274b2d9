// Stand-in for UMP's FormError: the stand-in form never fails, so none is made.
package com.google.android.ump;

public class FormError {
}
