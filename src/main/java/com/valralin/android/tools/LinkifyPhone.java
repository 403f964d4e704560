/*
 * Supplies a pattern, a match filter, a transform filter and a scheme that Linkify can use to turn
 * runs of digits into tel: links.
 */
package com.valralin.android.tools;

import android.text.util.Linkify;

import java.util.regex.Pattern;

public class LinkifyPhone{
  public static final Linkify.MatchFilter sPhoneNumberMatchFilter =
    new Linkify.MatchFilter() {
        // Counts digits only inside the match and accepts as soon as seven are seen, so 555-12 is
        // rejected and +1 555-1234 is accepted.
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            int digitCount = 0;
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digitCount++;
                    if (digitCount >= PHONE_NUMBER_MINIMUM_DIGITS) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    public static final Linkify.TransformFilter sPhoneNumberTransformFilter = Linkify.sPhoneNumberTransformFilter;

    /**
     * Matches start and end with a digit and cannot span a newline.
     */
    public static Pattern PHONE_PATTERN = Pattern.compile(    
        "(\\+\\d)?"                                 // Match both: +1 xxx-xxx and xxx-xxx
        + "\\d[[\\d\\s-]&&[^\\n]]+\\d");                   // Other series of numbers

    public static String PHONE_SCHEME = "tel:";

    private static final int PHONE_NUMBER_MINIMUM_DIGITS = 7;
}
