/*
 * Drives the reader's audio pill against a local HTTP server that serves one fixed body at
 * /r/002.mp3, while Robolectric's shadow MediaPlayer records which data source the pill sets.
 * Setup starts the server on a free port, points reciter 1's base URL at it, opens page 2 and
 * stores reciter 1 in the prefs. Teardown releases any held reply, stops the server and puts the
 * old base back into the shared static array. The status field chooses between a full 200 body and
 * an empty error reply, and the two latches let one test hold the body halfway through.
 */
package dev.mimerel.mushaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 9: the player pill plays, pauses and downloads the page's surah for the chosen reciter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTest {
    /**
     * Only its exact bytes matter: the download tests compare the saved file with it byte for
     * byte, and the handler splits it after its first 4 bytes.
     */
    static final byte[] MP3 = "ID3 recitation bytes".getBytes(StandardCharsets.US_ASCII);
    ActivityController<ReaderActivity> c; MushafView mv;
    /**
     * oldBase is read when the field is initialised, before setup rewrites the entry, so restore
     * can put it back; status stays 200 unless a test changes it before tapping download.
     */
    HttpServer server; String oldBase = U.RECITERS[1][1]; int status = 200;
    /** The server sends the first bytes, counts half down, and sends the rest once rest is down. */
    CountDownLatch half = new CountDownLatch(1), rest = new CountDownLatch(0);

    @Before
    public void openPageTwoWithReciterOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/r/002.mp3", ex -> {
            if (status == 200) {
                // The declared length is the full body, so the client sees a 200 and keeps waiting
                // for the remaining bytes while the handler blocks.
                ex.sendResponseHeaders(200, MP3.length); ex.getResponseBody().write(MP3, 0, 4); ex.getResponseBody().flush();
                half.countDown();
                // An interrupt is swallowed and the handler goes on to write the rest of the body.
                try { rest.await(); } catch (InterruptedException e) { }
                ex.getResponseBody().write(MP3, 4, MP3.length - 4);
            }
            else ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        // The base keeps its trailing slash because play() and the tests build the URL by
        // appending 002.mp3 to it.
        U.RECITERS[1][1] = "http://127.0.0.1:" + server.getAddress().getPort() + "/r/";
        c = Ui.reader(2, -1);
        // The reciter is stored after setup but before any tap, so every tap in these tests runs
        // with reciter 1.
        U.prefs(c.get()).edit().putInt("reciter", 1).apply();
        mv = c.get().mv;
        Ui.draw(mv);
    }

    @After
    public void restore() { rest.countDown(); server.stop(0); U.RECITERS[1][1] = oldBase; }

    void play(String source) {
        // Media info with a 60000 ms duration and no preparation delay is registered for the
        // source first, so the shadow player can accept it; the assert then checks that the tap
        // set exactly this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(60000, 0));
        Ui.tap(mv, mv.playRect.centerX(), mv.playRect.centerY());
        assertEquals(DataSource.toDataSource(source), shadowOf(mv.mp).getDataSource());
    }

    void download() throws InterruptedException {
        Ui.tap(mv, mv.dlRect.centerX(), mv.dlRect.centerY());
        // Polls for up to 200 rounds of 25 ms, about 5 s, idling the main looper 1 ms each round
        // so callbacks posted by the download can run and clear the flag.
        for (int i = 0; i < 200 && mv.downloading; i++) { Thread.sleep(25); Ui.idle(1); }
        assertFalse(mv.downloading);
    }

    @Test
    public void playStreamsTheSurahThenPausesAndResumes() {
        play(U.RECITERS[1][1] + "002.mp3");
        assertTrue(mv.mp.isPlaying());
        // the left bar of the pause icon sits where the play triangle leaves the pill bare
        int x = (int) (mv.playRect.right - mv.dp(25) - mv.dp(5.5f)), y = (int) mv.playRect.centerY() - mv.dp(6);
        // While playing, the sampled pixel has the accent colour of the pause bar; after pausing
        // it no longer does.
        assertEquals(U.acc(c.get()), Ui.draw(mv).getPixel(x, y));
        Ui.tap(mv, mv.playRect.centerX(), mv.playRect.centerY());
        assertFalse(mv.mp.isPlaying());
        assertTrue(Ui.draw(mv).getPixel(x, y) != U.acc(c.get()));
        Ui.tap(mv, mv.playRect.centerX(), mv.playRect.centerY());
        assertTrue(mv.mp.isPlaying());
    }

    @Test
    public void downloadSavesTheFileThatPlayThenUses() throws Exception {
        download();
        // The file is stored under the app's files dir as audio/1_2.mp3, with reciter 1 and surah
        // 2 in the name.
        File f = new File(c.get().getFilesDir(), "audio/1_2.mp3");
        assertArrayEquals(MP3, Files.readAllBytes(f.toPath()));
        assertEquals("حُفظت التلاوة، تعمل الآن دون إنترنت", ShadowToast.getTextOfLatestToast());
        // Once the file exists, play must set its absolute path and not the stream URL, and a
        // second download reports that it is already saved.
        play(f.getAbsolutePath());
        download();
        assertEquals("محفوظة مسبقاً للاستماع دون إنترنت", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ar-rSA")
    public void onAnArabicPhoneADownloadUsesLatinDigitsAndPlayStreamsUntilItIsWhole() throws Exception {
        // A fresh latch of 1 makes the server stop after the first 4 bytes.
        rest = new CountDownLatch(1);
        Ui.tap(mv, mv.dlRect.centerX(), mv.dlRect.centerY());
        // Waits until those 4 bytes are sent, so the download is still in progress.
        assertTrue(half.await(5, TimeUnit.SECONDS));
        // A short pause gives the download time to take in the first bytes before the play tap.
        Thread.sleep(200);
        // While the file is only partly written, play still uses the stream URL.
        play(U.RECITERS[1][1] + "002.mp3");
        // Releasing the latch lets the handler write the rest, so download() can see the flag
        // clear.
        rest.countDown();
        download();
        // Under ar-rSA the path must still read 1_2 in Latin digits for the file to be found.
        assertArrayEquals(MP3, Files.readAllBytes(new File(c.get().getFilesDir(), "audio/1_2.mp3").toPath()));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // A 404 takes the empty-body branch of the handler.
        status = 404;
        download();
        assertFalse(new File(c.get().getFilesDir(), "audio/1_2.mp3").exists());
        assertEquals("فشل التحميل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheReaderReleasesThePlayer() {
        play(U.RECITERS[1][1] + "002.mp3");
        MediaPlayer p = mv.mp;
        // Driving the controller through pause, stop and destroy must clear mv.mp and leave the
        // old player in the shadow's END state.
        c.pause().stop().destroy();
        assertNull(mv.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }
}
