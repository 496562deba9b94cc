/*
 * Loads the verse arrays and the search index from the app's assets and checks their shape: 6236
 * verses, 114 surahs, 604 pages that follow each other without gaps, and a search entry for each
 * verse that is the normalised verse text.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verse data that every job reads, as U.D loads it from the built assets. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    @Test
    public void quranAndSearchIndexLoad() {
        Context c = RuntimeEnvironment.getApplication();
        U.D.load(c); U.D.loadSearch(c);
        assertEquals(6236, U.D.N);
        // suraOff holds one entry past surah 114, so that surah's end is read from index 115,
        // which must equal N.
        assertEquals(6236, U.D.suraOff[115]);
        assertEquals("الناس", U.D.names[114]);
        int next = 0;
        for (int p = 1; p <= 604; p++) {
            // pages follow each other without gaps or overlaps
            assertEquals("page " + p, next, U.D.pageStart[p]);
            assertTrue(U.D.pageEnd[p] >= U.D.pageStart[p]);
            for (int i = U.D.pageStart[p]; i <= U.D.pageEnd[p]; i++) assertEquals(p, U.D.vPage[i]);
            next = U.D.pageEnd[p] + 1;
        }
        assertEquals(6236, next);
        for (int s = 1; s <= 114; s++) {
            // g(s, a) turns a surah and ayah into a global verse index; each surah's last ayah
            // must map back to the same surah and ayah.
            int g = U.D.g(s, U.D.ayahs[s]);
            assertEquals(s, U.D.vSura[g]); assertEquals(U.D.ayahs[s], U.D.vAya[g]);
            assertEquals(U.D.startPage[s], U.D.vPage[U.D.g(s, 1)]);
        }
        assertEquals(2, U.D.vJuz[U.D.g(2, 142)]);
        // A step of 97 checks about 65 verses spread over the whole text.
        for (int i = 0; i < U.D.N; i += 97) assertEquals(MainActivity.norm(U.D.vText[i]), U.D.search[i]);
        assertEquals("اياك نعبد واياك نستعين", U.D.search[U.D.g(1, 5)]);
    }
}
