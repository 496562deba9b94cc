/*
 * Starts MainActivity as the launcher does and checks the home screen through the fields it
 * exposes: the title, the surah list, the juz toggle, search results and the resume card. Each
 * action that should open a verse is checked against the next intent the shadow activity recorded,
 * with the page and gayah extras ReaderActivity reads.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1–5: the home screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    MainActivity home() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Each call takes the next recorded start off the shadow, so two calls in a row check two
     * separate starts; a missing extra reads as 0, which fails against the expected -1.
     */
    static void assertOpens(MainActivity a, int page, int gayah) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(page, i.getIntExtra("page", 0));
        assertEquals(gayah, i.getIntExtra("gayah", 0));
    }

    @Test
    public void startShowsTitleSurahListAndTabBar() {
        MainActivity a = home();
        assertEquals(1, Ui.texts(a.root, "مصحف").size());
        assertEquals(114, a.surahList.getChildCount());
        assertEquals(1, Ui.texts(a.surahList.getChildAt(0), "سورة الفاتحة").size());
        assertEquals(1, Ui.texts(a.surahList.getChildAt(113), "سورة الناس").size());
        assertTrue(a.tabs.isShown() && a.tabs.getWidth() > 0);
        assertTrue(Ui.texts(a.root, "متابعة القراءة").isEmpty());
    }

    @Test
    public void surahRowOpensItsStartPage() {
        MainActivity a = home();
        Ui.click(a.root, "سورة البقرة");
        // A surah row sends gayah -1, with no verse chosen.
        assertOpens(a, 2, -1);
        Ui.click(a.root, "سورة آل عمران");
        assertOpens(a, 50, -1);
    }

    @Test
    public void juzToggleListsThirtyJuzRows() {
        MainActivity a = home();
        View seg = a.homeSeg;
        // الأجزاء is the left half of the right-to-left toggle
        Ui.touch(seg, MotionEvent.ACTION_DOWN, seg.getWidth() / 4f, seg.getHeight() / 2f);
        Ui.touch(seg, MotionEvent.ACTION_UP, seg.getWidth() / 4f, seg.getHeight() / 2f);
        assertEquals(30, a.surahList.getChildCount());
        // Row 1 is the second juz, whose subtitle names its start page 22 in Arabic-Indic digits.
        Ui.click(a.surahList.getChildAt(1), "يبدأ من سورة البقرة · صفحة ٢٢");
        assertOpens(a, 22, -1);
    }

    @Test
    public void searchListsFoldedMatchesAndOpensTheVerse() {
        MainActivity a = home();
        // The query carries vowel marks, yet it matches; verse 1:5 opens as gayah 4 because page 1
        // starts at global index 0.
        a.search.setText("إِيَّاكَ نَعْبُدُ");
        assertEquals(1, a.resultsBox.getChildCount());
        assertEquals(View.GONE, a.surahList.getVisibility());
        Ui.click(a.resultsBox, "سورة الفاتحة · آية ٥");
        assertOpens(a, 1, 4);
        a.search.setText("اياك نعبد");
        assertEquals(1, a.resultsBox.getChildCount());

        // A one-letter query lists nothing, and the surah list and the toggle are shown again.
        a.search.setText("ق");
        assertEquals(0, a.resultsBox.getChildCount());
        assertTrue(a.surahList.isShown() && a.homeSeg.isShown());

        a.search.setText("زززز");
        assertEquals(1, Ui.texts(a.resultsBox, "لا نتائج").size());

        // This common word yields exactly 60 rows.
        a.search.setText("الله");
        assertEquals(60, a.resultsBox.getChildCount());
    }

    @Test
    public void resumeCardFollowsThePageLastRead() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // reading page 50, then page 77, and coming back each time shows the card, then updates it
        c.pause().stop(); Ui.reader(50, -1).pause().stop().destroy(); c.restart().resume();
        assertEquals(1, Ui.texts(a.root, "صفحة ٥٠ · سورة آل عمران").size());
        c.pause().stop(); Ui.reader(77, -1).pause().stop().destroy(); c.restart().resume();
        assertEquals(1, Ui.texts(a.root, "صفحة ٧٧ · سورة النساء").size());
        Ui.click(a.root, "متابعة القراءة");
        assertOpens(a, 77, -1);
    }
}
