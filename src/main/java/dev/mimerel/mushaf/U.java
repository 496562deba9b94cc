/*
 * Shared helpers for the app: theme-dependent colors and sizes, touch feedback, digit conversion,
 * bookmark storage in the "mushaf" preferences, and the static verse store D. Every color getter
 * calls dark, which reads the theme preference on each call, so a changed setting applies to views
 * built afterward. D fills its static arrays from bundled JSON assets once per process, indexing
 * surahs by number and verses by a global zero-based index; search and tafsir data are loaded
 * separately, only when first asked for.
 */
package dev.mimerel.mushaf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class U {

    /**
     * Settings and bookmarks share one preferences file named "mushaf".
     */
    public static SharedPreferences prefs(Context c) { return c.getSharedPreferences("mushaf", Context.MODE_PRIVATE); }
    /**
     * Stores the list as a JSON array of [sura, aya] pairs under "bmarks", in list order; apply
     * writes asynchronously.
     */
    static void saveB(Context c, ArrayList<int[]> all) {
        JSONArray a = new JSONArray();
        for (int[] b : all) { JSONArray o = new JSONArray(); o.put(b[0]); o.put(b[1]); a.put(o); }
        prefs(c).edit().putString("bmarks", a.toString()).apply();
    }

    /**
     * Converts dp to pixels with rounding, e.g. 10dp at density 2.75 gives 27.5, stored as 28.
     */
    public static int dp(Context c, float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                c.getResources().getDisplayMetrics()));
    }
    /** الثيم: 0 تلقائي (يتبع النظام) · 1 فاتح · 2 داكن */
    public static boolean dark(Context c) {
        // Any stored value other than 1 or 2 is treated like 0 and follows the system night mode.
        int m = prefs(c).getInt("theme", 0);
        if (m == 1) return false;
        if (m == 2) return true;
        return (c.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
    // ألوان الواجهة: قيمة للفاتح وأخرى للداكن
    public static int bg(Context c) { return dark(c) ? 0xFF000000 : 0xFFF2F2F7; }
    public static int card(Context c) { return dark(c) ? 0xFF1C1C1E : 0xFFFFFFFF; }
    public static int label(Context c) { return dark(c) ? 0xFFFFFFFF : 0xFF000000; }
    public static int acc(Context c) { return dark(c) ? 0xFF0A84FF : 0xFF007AFF; }
    public static int red(Context c) { return dark(c) ? 0xFFFF453A : 0xFFFF3B30; }
    public static int page(Context c) { return dark(c) ? 0xFF0B0B0D : 0xFFFDFDFB; }
    public static int hair(Context c) { return dark(c) ? 0x40FFFFFF : 0x2E000000; }

    public static GradientDrawable rr(int color, float r, Context c) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color); g.setCornerRadius(dp(c, r)); return g;
    }
    /**
     * Indexed by digit value: ar maps the character '3' to ARD[3].
     */
    public static final char[] ARD = {0x0660,0x0661,0x0662,0x0663,0x0664,0x0665,0x0666,0x0667,0x0668,0x0669};
    // منحنى الحركة المستخدم في انزلاق اللوحات
    public static PathInterpolator CURVE = new PathInterpolator(0.2f, 0.9f, 0.25f, 1f);
    /** يحوّل الأرقام اللاتينية إلى أرقام عربية هندية */
    public static String ar(long n) {
        String s = Long.toString(n); StringBuilder b = new StringBuilder();
        // Only ASCII digits are replaced; a leading minus sign is copied unchanged, so ar(-12)
        // keeps '-' followed by ARD[1] and ARD[2].
        for (int i = 0; i < s.length(); i++) { char ch = s.charAt(i); b.append(ch >= '0' && ch <= '9' ? ARD[ch - '0'] : ch); }
        return b.toString();
    }

    /** ضغط يصغّر قليلاً والإفلات يرتد بنعومة */
    public static void press(View v) {
        // Installing this replaces any touch listener already set on v.
        v.setOnTouchListener((vv, e) -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(.96f).scaleY(.96f).setDuration(120).start(); break;
                case MotionEvent.ACTION_UP:
                // Cancel is handled like up so the view does not stay shrunk when a parent takes
                // over the gesture.
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(380)
                            .setInterpolator(new OvershootInterpolator(2f)).start();
                    break;
            }
            return false;   // لتمرير النقر أيضاً
        });
    }

    // لون رمادي ثانوي
    public static final int SEC = 0xFF8E8E93;

    /** الإشارات المرجعية المحفوظة: أزواج (رقم السورة، رقم الآية). */
    public static ArrayList<int[]> bookmarks(Context c) {
        ArrayList<int[]> out = new ArrayList<>();
        try {
            // Each call reparses the stored JSON, so callers get a fresh list they may change
            // before passing it to saveB.
            JSONArray a = new JSONArray(prefs(c).getString("bmarks", "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONArray o = a.getJSONArray(i);
                out.add(new int[] {o.getInt(0), o.getInt(1)});
            }
        } catch (Exception e) {}   // بيانات تالفة: يُعاد ما قُرئ منها
        return out;
    }
    public static boolean hasB(Context c, int s, int ay) {
        for (int[] b : bookmarks(c)) if (b[0] == s && b[1] == ay) return true;
        return false;
    }
    public static void addB(Context c, int s, int ay) {
        ArrayList<int[]> a = bookmarks(c);
        // New bookmarks go to the front, so the list is newest first; no duplicate check is made,
        // so adding an existing pair stores it twice.
        a.add(0, new int[] {s, ay});
        saveB(c, a);
    }
    public static void delB(Context c, int s, int ay) {
        ArrayList<int[]> a = bookmarks(c);
        // Removes only the first matching pair; if none matches, the unchanged list is written
        // back.
        for (int i = 0; i < a.size(); i++)
            if (a.get(i)[0] == s && a.get(i)[1] == ay) { a.remove(i); break; }
        saveB(c, a);
    }
    /** قُرّاء التلاوة الصوتية وروابط ملفاتهم على mp3quran.net */
    public static final String[][] RECITERS = {
        {"مشاري العفاسي", "https://cdn.mp3quran.net/audio/mishary-alafasy/r1/"},
        {"عبدالباسط عبدالصمد", "https://cdn.mp3quran.net/audio/abdulbasit-abdulsamad/r3/"},
        {"محمد صديق المنشاوي", "https://cdn.mp3quran.net/audio/muhammad-minshawi/r1/"},
    };

    /**
     * Cached after the first qfont call so the font asset is read once.
     */
    static Typeface amiri;
    public static Typeface qfont(Context c) {
        if (amiri == null) amiri = Typeface.createFromAsset(c.getAssets(), "amiri.ttf");
        return amiri;
    }

    /** بيانات المصحف: السور والآيات والصفحات، تُحمّل من الأصول */
    public static class D {
        /**
         * Sized 115 so surah numbers 1 to 114 index directly; slot 0 stays unused.
         */
        public static String[] names = new String[115], place = new String[115];
        public static int[] ayahs = new int[115], startPage = new int[115];
        public static int[] suraOff = new int[116];          // الفهرس الشامل لأول آية في كل سورة
        /**
         * Global zero-based index of aya a in surah s: if surah 1 has 7 verses, g(1,1) is 0 and
         * g(2,3) is 7+3-1 = 9.
         */
        public static int g(int s, int a) { return suraOff[s] + a - 1; }

        public static int[] vSura, vAya, vPage, vJuz;
        public static HashMap<String, String> tafsir;
        public static String bismillah;
        public static int N;
        // نطاق الآيات (أول فهرس وآخره) في كل صفحة
        public static int[] pageStart = new int[605], pageEnd = new int[605];
        // يقرأ الدفق كاملاً نصاً بترميز UTF-8 ثم يغلقه، ولو فشلت القراءة
        static String readAll(InputStream is) throws IOException {
            try (is) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
                // Bytes are collected whole before decoding, so a multi-byte character split
                // across two reads is not broken.
                return new String(bo.toByteArray(), "UTF-8");
            }
        }

        public static boolean loaded;
        /**
         * Synchronized with the loaded flag, so concurrent or repeated calls parse the asset once;
         * on any error the exception is wrapped and rethrown and loaded stays false, so a later
         * call retries.
         */
        public static synchronized void load(Context c) {
            if (loaded) return;
            try {
                JSONObject o = new JSONObject(readAll(c.getAssets().open("quran.json")));
                JSONArray ss = o.getJSONArray("surahs");
                for (int i = 0; i < ss.length(); i++) {
                    JSONArray x = ss.getJSONArray(i);
                    // The surah number in each entry, not its position in the array, picks the
                    // slot.
                    int n = x.getInt(0);
                    names[n] = x.getString(1); ayahs[n] = x.getInt(2);
                    place[n] = x.getString(3); startPage[n] = x.getInt(4);
                }
                // الفهرس الشامل: تراكم عدد الآيات
                int acc = 0;
                // Prefix sum: suraOff[s] counts all verses before surah s, and suraOff[115] holds
                // the total.
                for (int s = 1; s <= 114; s++) { suraOff[s] = acc; acc += ayahs[s]; }
                suraOff[115] = acc;

                JSONArray v = o.getJSONArray("verses");
                N = v.length();
                vSura = new int[N]; vAya = new int[N];
                vPage = new int[N]; vJuz = new int[N];
                vText = new String[N];
                // -1 marks a page with no first verse yet, so the first verse seen on each page
                // sets pageStart and every later one on that page moves pageEnd.
                Arrays.fill(pageStart, -1);
                for (int i = 0; i < N; i++) {
                    JSONArray x = v.getJSONArray(i);
                    vSura[i] = x.getInt(0); vAya[i] = x.getInt(1);
                    vPage[i] = x.getInt(2); vJuz[i] = x.getInt(3);
                    vText[i] = x.getString(4);
                    int p = vPage[i];
                    // Relies on verses arriving in reading order; then pageStart and pageEnd bound
                    // a contiguous range, e.g. indices 5 to 11 for one page.
                    if (pageStart[p] < 0) pageStart[p] = i;
                    pageEnd[p] = i;
                }
                bismillah = vText[0];   // أول آية في الفاتحة = البسملة
                loaded = true;
            } catch (Exception e) { throw new RuntimeException(e); }
        }

        /** فهرس البحث، يُحمّل عند الحاجة */
        public static String[] search;
        /**
         * A non-null search array marks the index as loaded; failure leaves it null so the next
         * call tries again.
         */
        public static synchronized void loadSearch(Context c) {
            if (search != null) return;
            try {
                JSONArray a = new JSONArray(readAll(c.getAssets().open("search.json")));
                search = new String[a.length()];
                for (int i = 0; i < a.length(); i++) search[i] = a.getString(i);
            } catch (Exception e) { throw new RuntimeException(e); }
        }

        public static String[] vText;
        /** التفسير: يُحمّل عند الاستخدام فقط. */
        public static synchronized void loadTafsir(Context c) {
            if (tafsir != null) return;
            try {
                // Only the object under key "t" is kept, copied into a map from each key to its
                // string value.
                JSONObject t = new JSONObject(readAll(c.getAssets().open("tafsir.json"))).getJSONObject("t");
                tafsir = new HashMap<>();
                for (Iterator<String> it = t.keys(); it.hasNext();) {
                    String k = it.next();
                    tafsir.put(k, t.getString(k));
                }
            } catch (Exception e) { throw new RuntimeException(e); }
        }
    }
}
