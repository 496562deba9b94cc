/*
 * Checks the settings tab: each test opens it on a fresh MainActivity and reads the shared prefs
 * each control writes. Effects on the reader are checked by building a new ReaderActivity after
 * the change, while a theme choice recreates the home, so the controller's current activity is
 * read again.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 11: the settings tab, reached by a touch on the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ActivityController<MainActivity> c; MainActivity a; SharedPreferences sp;

    @Before
    public void settingsTab() {
        sp = U.prefs(RuntimeEnvironment.getApplication());
        c = Robolectric.buildActivity(MainActivity.class).setup(); a = c.get();
        Ui.tab(a, 3);
    }

    /** The control that follows the text s in its card. */
    View controlAfter(String s) {
        // Takes the first shown text containing s, treats its parent as the card and returns the
        // card's last child; it fails if no such text is shown.
        ViewGroup card = (ViewGroup) Ui.texts(a.root, s).get(0).getParent();
        return card.getChildAt(card.getChildCount() - 1);
    }

    /**
     * Builds a new reader on each call, so it shows the current value of the pref.
     */
    static boolean keepsScreenOn() {
        return (Ui.reader(1, -1).get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void fontSizeStepperEnlargesTheReaderText() {
        float before = Ui.reader(1, -1).get().mv.textSize;
        // One tap on the first "+" leaves fontScale at 4.
        Ui.click(a.root, "+");
        assertEquals(4, sp.getInt("fontScale", 0));
        assertTrue(Ui.reader(1, -1).get().mv.textSize > before);
    }

    void chooseTheme(int i) {
        View seg = controlAfter("المظهر");
        // x = width × (2.5 − i) / 3 hits the middle of segment i counted from the right: i = 0
        // gives 2.5/3 of the width, i = 2 gives 0.5/3.
        float x = seg.getWidth() * (2.5f - i) / 3;
        Ui.touch(seg, MotionEvent.ACTION_DOWN, x, 5);
        Ui.touch(seg, MotionEvent.ACTION_UP, x, 5);
        Ui.idle(50);
        assertEquals(i, sp.getInt("theme", -1));
        // The choice recreates the activity, so the controller now holds a new instance, which a
        // is pointed at.
        assertNotSame(a, c.get());
        a = c.get();
    }

    @Test
    @Config(qualifiers = "night")
    public void themeRecreatesWithItsColours() {
        // Under the night qualifier the starting background is black; theme 1 gives the light grey
        // with black labels, and theme 2 gives black again with dark cards.
        assertEquals(0xFF000000, ((ColorDrawable) a.root.getBackground()).getColor());
        chooseTheme(1);
        assertEquals(0xFFF2F2F7, ((ColorDrawable) a.root.getBackground()).getColor());
        assertEquals(0xFF000000, a.LABEL);
        // The settings tab is opened again on the new activity before the next choice.
        Ui.tab(a, 3);
        chooseTheme(2);
        assertEquals(0xFF000000, ((ColorDrawable) a.root.getBackground()).getColor());
        assertEquals(0xFF1C1C1E, a.CARD);
    }

    @Test
    public void keepScreenOnToggleReachesTheReader() {
        // With nothing stored, the reader keeps the screen on; each click on the toggle flips the
        // pref and a new reader follows it.
        assertTrue(keepsScreenOn());
        controlAfter("إبقاء الشاشة مضاءة").performClick();
        assertEquals(false, sp.getBoolean("keepOn", true));
        assertEquals(false, keepsScreenOn());
        controlAfter("إبقاء الشاشة مضاءة").performClick();
        assertTrue(keepsScreenOn());
    }

    @Test
    public void reciterChoiceIsWhatTheReaderStreams() {
        // A click on reciter 2's name stores index 2.
        Ui.texts(a.root, U.RECITERS[2][0]).get(0).performClick();
        assertEquals(2, sp.getInt("reciter", 0));
        String url = U.RECITERS[2][1] + "002.mp3";
        // The media info lets the shadow player accept reciter 2's URL for surah 2, which the tap
        // must set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MushafView mv = Ui.reader(2, -1).get().mv;
        Ui.draw(mv);
        Ui.tap(mv, mv.playRect.centerX(), mv.playRect.centerY());
        assertEquals(DataSource.toDataSource(url), shadowOf(mv.mp).getDataSource());
    }

    @Test
    public void aboutOpensItsSheet() {
        Ui.click(a.root, "عن التطبيق ومصادر النص");
        View screen = a.getWindow().getDecorView();
        assertEquals(2, Ui.texts(screen, "عن التطبيق ومصادر النص").size());
        assertEquals(1, Ui.texts(screen, "مصحف — قرآن كامل يعمل دون إنترنت.").size());
    }
}
