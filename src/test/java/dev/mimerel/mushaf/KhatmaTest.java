/*
 * Checks the khatma tab, whose state lives in the shared prefs k_page, k_daily and k_log, with
 * last_page read for a restart from the reading position. Each test writes the prefs before the
 * activity is built, then opens tab 2 with a touch on the tab bar. day(back) builds the dates that
 * k_log holds, each followed by ";".
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the khatma tab, reached by a touch on the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class KhatmaTest {
    /**
     * The app's prefs; they are written before khatmaTab() builds the activity, so the tab reads
     * the seeded values.
     */
    SharedPreferences sp;

    @Before
    public void prefs() { sp = U.prefs(RuntimeEnvironment.getApplication()); }

    MainActivity khatmaTab() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.tab(a, 2);
        return a;
    }

    /**
     * Locale.US keeps the dates in Latin digits whatever the device locale; back 0 is today and
     * back 1 yesterday.
     */
    static String day(int back) {
        Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_YEAR, -back);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void ringAndStatsShowProgress() {
        sp.edit().putInt("k_page", 302).putInt("k_daily", 5).apply();
        MainActivity a = khatmaTab();
        // Progress is (page − 1) / 603, so page 1 reads 0 and page 604 reads 1; page 302 gives
        // 301/603, shown as 50%.
        assertEquals(301 / 603f, a.ring.frac, 1e-6);
        assertEquals("٥٠٪ · وصلت لصفحة ٣٠٢", a.kStat1.getText().toString());
        // 302 pages at 5 a day: 60.4 days, shown rounded up
        assertEquals("متبقّي ٣٠٢ صفحة · ٦١ يوم تقريباً", a.kStat2.getText().toString());
    }

    @Test
    public void dailyPortionStaysWithinOneToForty() {
        sp.edit().putInt("k_daily", 39).apply();
        MainActivity a = khatmaTab();
        // Two taps from 39 stop at 40.
        Ui.click(a.root, "+"); Ui.click(a.root, "+");
        assertEquals(40, sp.getInt("k_daily", 0));
        assertEquals(1, Ui.texts(a.root, "٤٠").size());
        sp.edit().putInt("k_daily", 2).apply();
        // A rebuilt activity reads the reset value of 2; two taps then stop at 1.
        a = khatmaTab();
        Ui.click(a.root, "−"); Ui.click(a.root, "−");
        assertEquals(1, sp.getInt("k_daily", 0));
    }

    @Test
    @Config(qualifiers = "ar-rSA")
    public void logTodayAdvancesAndCountsTheStreakOnAnArabicPhone() {
        sp.edit().putInt("k_page", 10).putInt("k_daily", 5).putString("k_log", day(1) + ";").apply();
        MainActivity a = khatmaTab();
        // Two taps on the same day take the page from 10 to 20, but today is added to the log only
        // once.
        Ui.click(a.root, "سجّل ورد اليوم");
        Ui.click(a.root, "سجّل ورد اليوم");
        assertEquals(20, sp.getInt("k_page", 0));
        assertEquals(day(1) + ";" + day(0) + ";", sp.getString("k_log", ""));
        // The streak counts yesterday and today: 2.
        assertEquals("أيام متتالية: ٢", a.kStat3.getText().toString());
        assertEquals("أحسنت، سُجّل ورد اليوم", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streakCountsBackFromYesterdayAndPageStopsAt604() {
        sp.edit().putInt("k_page", 602).putInt("k_daily", 5)
                .putString("k_log", day(3) + ";" + day(2) + ";" + day(1) + ";").apply();
        MainActivity a = khatmaTab();
        // With today not logged, the streak counts back from yesterday over three days in a row.
        assertEquals("أيام متتالية: ٣", a.kStat3.getText().toString());
        // The log is rewritten with a gap at yesterday, so after today is logged the streak is 1.
        sp.edit().putString("k_log", day(4) + ";" + day(2) + ";").apply();
        Ui.click(a.root, "سجّل ورد اليوم");
        // 602 + 5 stops at 604, and the finished text replaces the remaining-pages line.
        assertEquals(604, sp.getInt("k_page", 0));
        assertEquals("تمت الختمة! تقبل الله", ShadowToast.getTextOfLatestToast());
        assertEquals("تمت الختمة، تقبل الله منك", a.kStat2.getText().toString());
        assertEquals("أيام متتالية: ١", a.kStat3.getText().toString());
    }

    @Test
    public void startFromReadingPositionAndNewKhatma() {
        sp.edit().putInt("last_page", 50).putInt("k_page", 9).putString("k_log", day(0) + ";").apply();
        MainActivity a = khatmaTab();
        // Starting from the reading position copies last_page 50 into k_page and empties the log.
        Ui.click(a.root, "ابدأ الختمة من موضع قراءتي");
        assertEquals(50, sp.getInt("k_page", 0));
        assertEquals("", sp.getString("k_log", null));
        Ui.click(a.root, "ختمة جديدة من البداية");
        assertEquals(1, sp.getInt("k_page", 0));
        // A new khatma goes back to page 1, shown as 0%.
        assertEquals("٠٪ · وصلت لصفحة ١", a.kStat1.getText().toString());
    }
}
