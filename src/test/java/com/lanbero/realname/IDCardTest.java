/*
 * Plain JUnit checks, without the Robolectric runner, of the ID card validator and of the age and
 * birthday helpers in Utils.
 */
package com.lanbero.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.common.utils.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IDCardTest {
    @Test
    public void acceptsOnlyEighteenCharactersWithARealBirthDateAndTheCheckDigit() {
        // Only the first two strings pass. Changing the last digit, a lower-case x, an impossible
        // birth date, sixteen characters, a letter inside the number and the empty string are all
        // rejected.
        assertTrue(IDCard.IDCardValidate("11010519491231002X"));
        assertTrue(IDCard.IDCardValidate("110101199003070011"));
        assertFalse(IDCard.IDCardValidate("110101199003070012"));
        assertFalse(IDCard.IDCardValidate("11010519491231002x"));
        assertFalse(IDCard.IDCardValidate("11010119900230001X"));
        assertFalse(IDCard.IDCardValidate("1101011990030700"));
        assertFalse(IDCard.IDCardValidate("11010A199003070011"));
        assertFalse(IDCard.IDCardValidate(""));
    }

    @Test
    public void ageCountsWholeYearsUpToToday() {
        // A date exactly eighteen years back gives 18, but one day later gives 17. The age counts
        // a year only once the birthday has been reached. getBirthDay returns the yyyyMMdd part of
        // the number.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -18);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        assertEquals(18, Utils.getAgeByFormat(format.format(day.getTime()), "yyyyMMdd"));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(17, Utils.getAgeByFormat(format.format(day.getTime()), "yyyyMMdd"));
        assertEquals("19491231", Utils.getBirthDay("11010519491231002X"));
    }
}
