/*
 * Validates an 18-character resident ID number in three steps: format by regex, birth date by
 * strict parsing, then the weighted check character.
 */
package com.lanbero.realname;

import com.lanbero.gamesdk.common.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks mainland resident ID numbers.
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * 18 characters, digits with a last digit or X, a real birth date not in the future, and the
     * ISO 7064 MOD 11-2 check digit.
     */
    public static boolean IDCardValidate(String id) {
        // The regex allows X only in the last place and only in uppercase, so every charAt(i) -
        // '0' below works on a real digit.
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(Utils.getBirthDay(id));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 167 gives 167 % 11 = 2, and CHECK_DIGITS has 'X' at index 2,
        // so the last character must be X.
        return CHECK_DIGITS.charAt(sum % 11) == id.charAt(17);
    }
}
