/*
 * Opens the reader on page 2 and long-presses verse 2:3 through its hit box to reach the action
 * sheet, then chooses items by their text and checks prefs, the clipboard, toasts and the recorded
 * intents. The last test builds a home screen instead and drives the bookmarks tab with bookmarks
 * added through U.addB.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: a long press on a verse and its action sheet; the bookmarks tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerseActionsTest {
    ReaderActivity a; MushafView mv; View screen; int g;

    @Before
    public void openPageTwo() {
        a = Ui.reader(2, -1).get(); mv = a.mv; screen = a.getWindow().getDecorView();
        // g is the global index of 2:3, which is on page 2.
        Ui.draw(mv); g = U.D.g(2, 3);
    }

    /** Holds a finger on the verse's first word past the long-press delay. */
    void longPress(int gayah) {
        // Presses the centre of the verse's first hit box on the current page, shifted by scrollY
        // because the boxes are in page coordinates; no up event is sent, and the 500 ms idle
        // passes the long-press delay. If no box matches, nothing is pressed.
        for (float[] f : mv.chits.get(mv.page))
            if ((int) f[4] == gayah) {
                Ui.touch(mv, MotionEvent.ACTION_DOWN, (f[0] + f[2]) / 2, (f[1] + f[3]) / 2 - mv.scrollY);
                Ui.idle(500); return;
            }
    }

    /**
     * The 300 ms idle lets the sheet finish opening or closing.
     */
    void choose(String item) { Ui.click(screen, item); Ui.idle(300); }

    @Test
    public void saveThenRemoveBookmark() {
        longPress(g);
        // The sheet's title names the pressed verse.
        assertEquals(1, Ui.texts(screen, "سورة البقرة · آية ٣").size());
        choose("حفظ فاصلة");
        assertTrue(U.hasB(a, 2, 3));
        longPress(g);
        choose("إزالة الفاصلة");
        assertFalse(U.hasB(a, 2, 3));
    }

    @Test
    public void tafsirSheetShowsTheEntryOrTheNoTafsirMessage() {
        longPress(g);
        choose("التفسير الميسّر");
        assertEquals(1, Ui.texts(screen, "التفسير الميسّر — البقرة ٣").size());
        assertEquals(1, Ui.texts(screen, "لا يوجد تفسير لهذه الآية في المصدر.").size());
        // The sheet is closed before the next long press.
        choose("تم");
        // The entry goes into the shared static map and is removed in finally, so other tests
        // still find no tafsir for 2:4.
        U.D.tafsir.put("2:4", "تفسير الآية الرابعة");
        try {
            longPress(g + 1);
            choose("التفسير الميسّر");
            assertEquals(1, Ui.texts(screen, "تفسير الآية الرابعة").size());
        } finally { U.D.tafsir.remove("2:4"); }
    }

    @Test
    public void copyPutsTheVerseOnTheClipboard() {
        longPress(g);
        choose("نسخ الآية");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the verse followed by its number in Arabic-Indic digits inside ornate
        // brackets.
        assertEquals(U.D.vText[g] + " ﴿٣﴾", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("نُسخت الآية", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheVerseThroughAChooser() {
        longPress(g);
        choose("مشاركة الآية");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Sharing adds the surah name after the same verse text.
        assertEquals(U.D.vText[g] + " ﴿٣﴾ — سورة البقرة", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarksTabListsNewestFirstOpensAndDeletes() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.tab(home, 1);
        assertTrue(home.emptyB.isShown());
        // 2:255 is added first and 1:5 second; switching to another tab and back rebuilds the
        // list.
        U.addB(home, 2, 255); U.addB(home, 1, 5);
        Ui.tab(home, 0); Ui.tab(home, 1);
        assertFalse(home.emptyB.isShown());
        assertEquals(2, home.bmarkList.getChildCount());
        View first = home.bmarkList.getChildAt(0), second = home.bmarkList.getChildAt(1);
        // Newest first, so row 0 is 1:5; row 1 is 2:255 on page 42 in juz 3.
        assertEquals(1, Ui.texts(first, "سورة الفاتحة · آية ٥").size());
        assertEquals(1, Ui.texts(second, "صفحة ٤٢ · الجزء ٣").size());
        Ui.click(second, "سورة البقرة");
        HomeTest.assertOpens(home, 42, U.D.g(2, 255));
        // Deleting row 0 leaves only 2:255, and deleting that shows the empty view again.
        Ui.click(first, "حذف");
        assertEquals(1, home.bmarkList.getChildCount());
        assertEquals(1, Ui.texts(home.bmarkList, "سورة البقرة · آية ٢٥٥").size());
        Ui.click(home.bmarkList, "حذف");
        assertTrue(home.emptyB.isShown());
    }
}
