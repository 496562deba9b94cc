/*
 * Full-screen reading screen that hosts one MushafView and opens it at the page and highlight
 * index passed in the launch intent. It loads the shared verse data first, tints the system bars
 * from the theme colors in U, saves the reading position to preferences whenever it pauses, and
 * stops audio playback when destroyed.
 */
package dev.mimerel.mushaf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/** يلوّن شريط الحالة والتنقّل حسب الثيم، مع إبقاء الشاشة مضاءة اختيارياً. */
public class ReaderActivity extends Activity {
    MushafView mv;
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Loads the verse data once per process; later calls return immediately.
        U.D.load(this);
        mv = new MushafView(this);
        mv.page = getIntent().getIntExtra("page", 1);
        mv.hiGayah = getIntent().getIntExtra("gayah", -1);

        boolean dark = U.dark(this);
        getWindow().setStatusBarColor(U.card(this));
        getWindow().setNavigationBarColor(U.bg(this));
        int ui = getWindow().getDecorView().getSystemUiVisibility();
        if (!dark)
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // أيقونات داكنة في الوضع الفاتح
        getWindow().getDecorView().setSystemUiVisibility(ui);

        setContentView(mv);
        if (U.prefs(this).getBoolean("keepOn", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        U.prefs(this).edit().putInt("last_page", mv.page).putInt("last_gayah", mv.lastG).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv.stopAudio();
    }
}
