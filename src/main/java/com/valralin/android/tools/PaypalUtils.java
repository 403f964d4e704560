/*
 * Declares PaypalUtils, a public class with no members.
 */
package com.valralin.android.tools;

public class PaypalUtils {
}
