/*
 * Builds bottom sheets as overlays added straight onto the activity's decor view rather than as
 * dialogs. present stacks a dimming layer and the panel in a full-screen frame, slides the panel
 * up, and stores a dismiss action in the panel's tag; close runs that tag, and dismiss animates
 * both out and then detaches the frame. actions and text assemble the panel, a rounded card plus a
 * separate bottom button, and hand it to present; info is text with fixed content.
 */
package dev.mimerel.mushaf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

// ═══════════════════════════════════════════════════════════
//  لوحات سفلية منزلقة: خيارات ونصوص
// ═══════════════════════════════════════════════════════════
public class Sheet {

    /** يعرض لوحة منزلقة من الأسفل فوق خلفية معتمة؛ النقر على الخلفية يغلقها. */
    public static void present(Activity a, View panel) {
        // The frame covers the whole window; the dim layer is child 0, which dismiss relies on to
        // find it.
        FrameLayout sc = new FrameLayout(a);
        View dim = new View(a); dim.setBackgroundColor(0x66000000); dim.setAlpha(0f);
        sc.addView(dim, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
        // Starts the panel 400dp below its resting place so the slide-up animation begins off
        // screen.
        panel.setTranslationY(U.dp(a, 400));
        sc.addView(panel, lp);
        // Adding to the decor view places the sheet above the activity's content without a
        // separate dialog window.
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        root.addView(sc, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dim.animate().alpha(1f).setDuration(220).start();
        panel.animate().translationY(0).setDuration(380)
                .setInterpolator(U.CURVE).start();
        // Tapping the dim area outside the panel dismisses the sheet.
        dim.setOnClickListener(v -> dismiss(sc, panel, root));
        // The dismiss action is kept in the panel's own tag, so close works only when given the
        // panel view itself.
        panel.setTag(new Runnable() { public void run() { dismiss(sc, panel, root); } });
    }

    /**
     * Slides the panel 500dp down and fades the dim layer; the frame is removed from the root only
     * after the fade ends.
     */
    static void dismiss(ViewGroup sc, View panel, ViewGroup root) {
        panel.animate().translationY(U.dp(sc.getContext(), 500)).setDuration(260)
                .setInterpolator(new AccelerateInterpolator(1.4f)).start();
        sc.getChildAt(0).animate().alpha(0f).setDuration(220).withEndAction(() -> root.removeView(sc)).start();
    }
    /**
     * Runs the dismiss Runnable stored by present; for a view whose tag is anything else, nothing
     * happens.
     */
    static void close(View anyInPanel) {
        Object t = anyInPanel.getTag();
        if (t instanceof Runnable) ((Runnable) t).run();
    }

    // نص بخط sans-serif وحجم ولون ونمط محدّدة
    static TextView mk(Activity a, String s, float sp, int color, int style) {
        TextView t = new TextView(a); t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        t.setTypeface(Typeface.create("sans-serif", style)); return t;
    }

    /** لوحة خيارات (بطاقة مجمّعة + إلغاء منفصل، تأثير تصغير عند اللمس). */
    public static void actions(Activity a, String title, String[] labels, int[] colors, Pick pick) {
        int card = U.card(a), lab = U.label(a), hair = U.hair(a);
        LinearLayout host = new LinearLayout(a); host.setOrientation(LinearLayout.VERTICAL);
        host.setPadding(U.dp(a, 10), 0, U.dp(a, 10), U.dp(a, 14));
        LinearLayout box = new LinearLayout(a); box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(U.rr(card, 14, a));
        if (title != null) {
            TextView th = mk(a, title, 13, U.SEC, Typeface.NORMAL);
            th.setGravity(Gravity.CENTER); th.setPadding(0, U.dp(a, 14), 0, U.dp(a, 10));
            box.addView(th, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            View hr = new View(a); hr.setBackgroundColor(hair);
            box.addView(hr, new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        }
        for (int i = 0; i < labels.length; i++) {
            final int idx = i;
            // A null colors array, or a zero entry, falls back to the theme label color; a
            // non-null array needs at least as many entries as labels.
            TextView item = mk(a, labels[i], 17, colors == null || colors[i] == 0 ? lab : colors[i], Typeface.NORMAL);
            item.setGravity(Gravity.CENTER); item.setMinHeight(U.dp(a, 52));
            // The sheet starts closing before the callback runs, and pick receives the index of
            // the tapped label, e.g. 1 for the second entry.
            U.press(item); item.setOnClickListener(v -> { close(host); pick.on(idx); });
            box.addView(item, new LinearLayout.LayoutParams(MATCH_PARENT, U.dp(a, 52)));
            // Hairlines go only between rows: three labels give two separators, plus one under the
            // title when a title is set.
            if (i < labels.length - 1) { View hr = new View(a); hr.setBackgroundColor(hair);
                box.addView(hr, new LinearLayout.LayoutParams(MATCH_PARENT, 1)); }
        }
        host.addView(box, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        TextView cancel = mk(a, "إلغاء", 17, U.acc(a), Typeface.BOLD);
        cancel.setGravity(Gravity.CENTER); cancel.setBackground(U.rr(card, 14, a));
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(MATCH_PARENT, U.dp(a, 52));
        cl.topMargin = U.dp(a, 8); U.press(cancel);
        // Cancel only closes the sheet; pick is not called.
        cancel.setOnClickListener(v -> close(host));
        host.addView(cancel, cl);
        present(a, host);
    }

    public interface Pick { void on(int i); }

    /** لوحة نصّية بعنوان وزر «تم»، اختيارياً بالخط القرآني. */
    public static void text(Activity a, String title, String body, boolean quranFont) {
        int card = U.card(a), lab = U.label(a);
        LinearLayout host = new LinearLayout(a); host.setOrientation(LinearLayout.VERTICAL);
        host.setPadding(U.dp(a, 10), 0, U.dp(a, 10), U.dp(a, 14));
        LinearLayout box = new LinearLayout(a); box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(U.rr(card, 14, a));
        box.setPadding(U.dp(a, 18), U.dp(a, 16), U.dp(a, 18), U.dp(a, 12));
        if (title != null) {
            TextView th = mk(a, title, 15, U.acc(a), Typeface.BOLD);
            th.setGravity(Gravity.CENTER); box.addView(th, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
        ScrollView sv = new ScrollView(a); sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        TextView tv = mk(a, body, 17, lab, Typeface.NORMAL);
        // The Quran typeface replaces the sans-serif one set by mk; size and color stay as set.
        if (quranFont) tv.setTypeface(U.qfont(a));
        tv.setLineSpacing(0, 1.5f);
        tv.setPadding(0, U.dp(a, 10), 0, U.dp(a, 6));
        sv.addView(tv, new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // Long text is capped at 62% of the screen height, e.g. 1240px on a 2000px display.
        int maxH = (int)(a.getResources().getDisplayMetrics().heightPixels * 0.62);
        // النص الطويل (أكثر من 500 حرف) يتمرّر بارتفاع محدود؛ القصير تتقلّص نافذته إلى محتواه
        int bodyH = body.length() > 500 ? maxH : WRAP_CONTENT;
        // body must not be null, since its length chooses this height.
        box.addView(sv, new LinearLayout.LayoutParams(MATCH_PARENT, bodyH));
        host.addView(box, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        TextView cancel = mk(a, "تم", 17, U.acc(a), Typeface.BOLD);
        cancel.setGravity(Gravity.CENTER); cancel.setBackground(U.rr(card, 14, a));
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(MATCH_PARENT, U.dp(a, 52));
        cl.topMargin = U.dp(a, 8); U.press(cancel); cancel.setOnClickListener(v -> close(host));
        host.addView(cancel, cl);
        present(a, host);
    }

    /**
     * Shows the fixed about-and-sources text in the default sans-serif face, not the Quran font.
     */
    public static void info(Activity a) {
        text(a, "عن التطبيق ومصادر النص",
                "مصحف — قرآن كامل يعمل دون إنترنت.\n\n"
                + "النص القرآني: النص العثماني من مشروع Tanzil (tanzil.net) برخصة CC BY 3.0، "
                + "وتم التحقق من سلامته: ١١٤ سورة و٦٢٣٦ آية و٦٠٤ صفحات على ترتيب مصحف المدينة.\n\n"
                + "حدود الصفحات والأجزاء: Quran.com API (بيانات مجمع الملك فهد).\n\n"
                + "التفسير: التفسير الميس\u064e\u0651ر — مجمع الملك فهد لطباعة المصحف الشريف، عبر QuranEnc.\n\n"
                + "الخط: Amiri Quran برخصة SIL OFL.\n\n"
                + "التلاوة الصوتية: بث مباشر من mp3quran.net وتحتاج اتصالا\u064b بالإنترنت.", false);
    }
}
