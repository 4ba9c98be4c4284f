package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;

import helpClass.Help;

import org.junit.Test;

/** Rule: helpClass.Help.MiladiToShamsi, the Gregorian to Solar Hijri date of the date spinners. */
public class ShamsiDateTest {
    @Test
    public void leapYearsAndTheDaysAroundNowruz() {
        assertEquals("1399/12/30", Help.MiladiToShamsi("2021/03/20")); // 1399 is leap: Esfand 30
        assertEquals("1400/01/01", Help.MiladiToShamsi("2021/03/21"));
        assertEquals("1402/12/29", Help.MiladiToShamsi("2024/03/19")); // 1402 is not leap
        assertEquals("1403/01/01", Help.MiladiToShamsi("2024/03/20"));
        assertEquals("1403/12/30", Help.MiladiToShamsi("2025/03/20")); // 1403 is leap
        assertEquals("1404/01/01", Help.MiladiToShamsi("2025/03/21"));
        assertEquals("1402/06/31", Help.MiladiToShamsi("2023/09/22")); // last 31-day month
        assertEquals("1402/07/01", Help.MiladiToShamsi("2023/09/23"));
    }

    @Test
    public void zeroPadded() {
        assertEquals("1396/01/01", Help.MiladiToShamsi("2017/03/21"));
        assertEquals("1402/10/11", Help.MiladiToShamsi("2024/1/1"));
    }
}
