package dev.mimerel.mushaf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: touches, clicks and look-ups on the views the app builds. */
final class Ui {
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Starts the reader with the intent the home screen sends. */
    static ActivityController<ReaderActivity> reader(int page, int gayah) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("page", page).putExtra("gayah", gayah);
        return Robolectric.buildActivity(ReaderActivity.class, i).setup();
    }

    /** What the screen shows of v (Robolectric lays views out but draws nothing by itself). */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b)); return b;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e); e.recycle();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y); touch(v, MotionEvent.ACTION_UP, x, y); idle(50);
    }

    /** A touch on tab i of the home's floating bar (tab 0 sits at the right). */
    static void tab(MainActivity a, int i) {
        float w = a.tabs.getWidth() / 4f;
        tap(a.tabs, (3 - i) * w + w / 2, a.tabs.getHeight() / 2f); idle(250);
    }

    /** The shown text views under root whose text contains s. */
    static List<TextView> texts(View root, String s) {
        List<TextView> out = new ArrayList<>(); collect(root, s, out); return out;
    }

    private static void collect(View v, String s, List<TextView> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s, out);
    }

    /** Clicks the nearest view that has a click listener, from the first shown text that contains s. */
    static void click(View root, String s) {
        View v = texts(root, s).get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick(); idle(50);
    }
}
