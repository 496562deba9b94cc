/*
 * Opens ReaderActivity on a page and drives MushafView with raw touches: swipes turn pages, drags
 * scroll a tall page or move the slider, and taps toggle the bars. mv.chits maps a page to its hit
 * boxes, each a float array with a box in f[0..3] and the global verse index in f[4]. layoutPage
 * gives the typed lines behind header and bismillah placement, and the saved last_page and
 * last_gayah prefs are checked after turns and on pause.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: the reader, and the page layout, turning and slider rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * One move event between down and up, then 400 ms of idling so any settle animation finishes
     * before the asserts.
     */
    static void drag(MushafView mv, float x0, float y0, float x1, float y1) {
        Ui.touch(mv, MotionEvent.ACTION_DOWN, x0, y0);
        Ui.touch(mv, MotionEvent.ACTION_MOVE, x1, y1);
        Ui.touch(mv, MotionEvent.ACTION_UP, x1, y1);
        Ui.idle(400);
    }

    static void swipe(MushafView mv, float part) {
        float w = mv.getWidth(), y = mv.getHeight() / 2f;
        // Starts at 0.6 of the width and moves by part of it; −0.3 on a 1080-px view goes from 648
        // to 324.
        drag(mv, w * .6f, y, w * (.6f + part), y);
    }

    @Test
    public void readsTurnsScrollsAndSavesThePage() {
        ActivityController<ReaderActivity> c = Ui.reader(2, -1);
        MushafView mv = c.get().mv;
        Ui.draw(mv);
        TreeSet<Integer> verses = new TreeSet<>();
        // The verses hit on page 2 must run from 2:1 to the page's last verse with none missing.
        for (float[] f : mv.chits.get(2)) verses.add((int) f[4]);
        assertEquals(U.D.g(2, 1), (int) verses.first());
        assertEquals(U.D.pageEnd[2], (int) verses.last());
        assertEquals(verses.size(), U.D.pageEnd[2] - U.D.pageStart[2] + 1);
        assertTrue((c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // A leftward swipe goes forward to page 3 and saves the page and its first verse.
        swipe(mv, -.3f);
        assertEquals(3, mv.page);
        SharedPreferences p = U.prefs(c.get());
        assertEquals(3, p.getInt("last_page", 0));
        assertEquals(U.D.pageStart[3], p.getInt("last_gayah", 0));
        // A tenth of the width does not turn the page, and the offset returns to 0.
        swipe(mv, -.1f);
        assertEquals(3, mv.page);
        assertEquals(0f, mv.offsetX, 0f);
        swipe(mv, .3f);
        assertEquals(2, mv.page);

        // a page taller than the view follows the finger
        mv.page = 3; Ui.draw(mv);
        // From here, drags move the page: up by 100 gives scrollY 100, then down by 40 gives 60.
        assertTrue(mv.pageH(3) > mv.getHeight() + 100);
        float x = mv.getWidth() / 2f, y = mv.getHeight() / 2f;
        drag(mv, x, y, x, y - 100);
        assertEquals(100f, mv.scrollY, 1f);
        drag(mv, x, y, x, y + 40);
        assertEquals(60f, mv.scrollY, 1f);

        // A tap at the middle of the slider jumps to a page between 250 and 350, which pause then
        // saves.
        Ui.tap(mv, mv.sliderRect.centerX(), mv.sliderRect.centerY());
        int jumped = mv.page;
        assertTrue(jumped > 250 && jumped < 350);
        c.pause();
        assertEquals(jumped, p.getInt("last_page", 0));
    }

    @Test
    public void surahHeadersAndBismillahLines() {
        MushafView mv = Ui.reader(1, -1).get().mv;
        // types gives one digit per line; page 2 must start with a header (1) and then a type 2
        // line, and the page where surah 9 starts holds no type 2 line.
        assertTrue(types(mv, 1).startsWith("0") || types(mv, 1).startsWith("4"));
        assertTrue(types(mv, 2).startsWith("12"));
        String p9 = types(mv, U.D.startPage[9]);
        assertTrue(p9, p9.contains("14") || p9.contains("10"));
        assertFalse(p9, p9.contains("2"));
        assertEquals("[112, 113, 114]", headers(mv, 604).toString());
        // Page 604 has three headers, for surahs 112, 113 and 114, and three type 2 lines.
        assertEquals(3, types(mv, 604).replaceAll("[^2]", "").length());
        // the labels name the last surah that starts on or before the page
        assertEquals(114, mv.surahOfPage(604));
        assertEquals(2, mv.surahOfPage(49));
    }

    @Test
    @Config(qualifiers = "w392dp-h1000dp-xhdpi")
    public void theLastLineStaysOnATallPageAndOnOneWithThreeSurahHeaders() {
        // On a tall screen, the bottom of the last hit box on page 3 and on page 604 must stay
        // within pageH.
        MushafView mv = Ui.reader(3, -1).get().mv;
        for (int p : new int[] {3, 604}) {
            mv.page = p; Ui.draw(mv);
            ArrayList<float[]> hits = mv.chits.get(p);
            assertTrue("page " + p, hits.get(hits.size() - 1)[3] < mv.pageH(p));
        }
    }

    static String types(MushafView mv, int page) {
        StringBuilder b = new StringBuilder();
        // Lays out at a fixed 1080 px, whatever the view's size.
        for (MushafView.Line l : mv.layoutPage(page, 1080)) b.append(l.type);
        return b.toString();
    }

    static ArrayList<Integer> headers(MushafView mv, int page) {
        ArrayList<Integer> out = new ArrayList<>();
        for (MushafView.Line l : mv.layoutPage(page, 1080)) if (l.type == 1) out.add(l.headerSura);
        return out;
    }

    @Test
    public void turningStopsAtTheEndsAndTheSliderReachesThem() {
        MushafView mv = Ui.reader(1, -1).get().mv;
        Ui.draw(mv);
        // A backward swipe on page 1 stays there; dragging the slider past its right end reaches
        // 604 and past its left end reaches 1.
        swipe(mv, .3f);
        assertEquals(1, mv.page);
        float sy = mv.sliderRect.centerY();
        drag(mv, mv.sliderRect.centerX(), sy, mv.sliderRect.right + 50, sy);
        assertEquals(604, mv.page);
        swipe(mv, -.3f);
        assertEquals(604, mv.page);
        drag(mv, mv.sliderRect.centerX(), sy, mv.sliderRect.left - 50, sy);
        assertEquals(1, mv.page);
    }

    @Test
    public void tapTogglesTheBarsAndBackCloses() {
        ReaderActivity a = Ui.reader(5, -1).get();
        MushafView mv = a.mv;
        Ui.draw(mv);
        float bx = mv.backRect.centerX(), by = mv.backRect.centerY();
        // A tap in the middle hides the bars and, after 300 ms, their alpha is 0; the first tap on
        // the back rect only shows them again, and the second finishes the activity.
        Ui.tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f);
        Ui.idle(300);
        assertFalse(mv.chrome);
        assertEquals(0f, mv.chromeA, 0f);
        Ui.tap(mv, bx, by);
        assertFalse(a.isFinishing());
        assertTrue(mv.chrome);
        Ui.tap(mv, bx, by);
        assertTrue(a.isFinishing());
    }
}
