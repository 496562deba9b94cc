/*
 * Builds the app's main screen entirely in code as four pages stacked in one FrameLayout: home,
 * bookmarks, khatma and settings. A floating TabBar picks the page, and switchTab cross-fades to
 * it. onCreate must load U.D data and cache theme colors before any page is built, because every
 * row and widget reads them. The screen shares state with ReaderActivity through SharedPreferences
 * keys such as last_page, k_page, k_daily, k_log, fontScale, theme, keepOn and reciter. Rows open
 * the reader with a page and a global verse index. Custom widgets draw themselves and mirror their
 * slot positions to match the right-to-left layout.
 */
package dev.mimerel.mushaf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import java.text.SimpleDateFormat;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Theme colors are read once in onCreate and then used by builders and by every custom
     * widget's onDraw. A theme change only takes effect through recreate(), which the settings
     * page calls.
     */
    boolean dark; int BG, CARD, LABEL, ACC, HAIR, RED;
    /**
     * Page indexes are 0 home, 1 bookmarks, 2 khatma and 3 settings. cur is the page shown now,
     * and TabBar.sel must stay equal to it, because both change only through the tab bar's touch
     * handler.
     */
    View[] page = new View[4]; int cur = 0;
    FrameLayout pages, root; TabBar tabs;
    // home
    EditText search; LinearLayout resultsBox, surahList, resumeCard; TextView resumeSub; Segmented homeSeg;
    // bookmarks
    LinearLayout bmarkList; TextView emptyB;
    // khatma
    Ring ring; TextView kStat1, kStat2, kStat3;

    int dp(float x){ return U.dp(this, x); }
    /**
     * Font padding is turned off so the explicit setPadding calls in the builders fully control
     * vertical spacing.
     */
    TextView tv(String s, float sp, int color, int style) {
        TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        t.setTypeface(Typeface.create("sans-serif", style)); t.setIncludeFontPadding(false); return t;
    }
    TextView tv(String s, float sp, int color) { return tv(s, sp, color, Typeface.NORMAL); }

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // This runs before the pages are built, because homePage reads U.D.names, ayahs, place and
        // startPage while creating the 114 surah rows.
        U.D.load(this);
        dark = U.dark(this);
        BG=U.bg(this); CARD=U.card(this); LABEL=U.label(this);
        ACC=U.acc(this); HAIR=U.hair(this); RED=U.red(this);
        getWindow().setStatusBarColor(BG); getWindow().setNavigationBarColor(BG);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Light-mode themes ask for dark status and navigation icons so they contrast with BG.
        // Dark mode clears both flags and keeps the other bits of the existing visibility mask.
        if (!dark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        else flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // With RTL direction, LinearLayout rows place their first child on the right. The
        // hand-drawn widgets mirror their slot math to match.
        root = new FrameLayout(this); root.setBackgroundColor(BG); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        pages = new FrameLayout(this); root.addView(pages, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // All pages are built once and kept. Only their visibility changes, so bookmarks and
        // khatma content are refreshed explicitly when entered.
        page[0]=homePage(); page[1]=bookmarksPage(); page[2]=khatmaPage(); page[3]=settingsPage();
        for (int i=0;i<4;i++){ page[i].setVisibility(i==0?View.VISIBLE:View.GONE); pages.addView(page[i]); }

        tabs = new TabBar(this);
        // The tab bar overlays the bottom of the pages instead of shrinking them. Each page body
        // therefore carries dp(92) of bottom padding, which covers the bar's 62 dp height plus its
        // 10 dp margin, so the last row can scroll clear of it.
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(MATCH_PARENT, dp(62), Gravity.BOTTOM);
        tp.leftMargin=dp(18); tp.rightMargin=dp(18); tp.bottomMargin=dp(10);
        root.addView(tabs, tp);
        setContentView(root);
    }

    @Override protected void onResume() {
        super.onResume();
        // last_page defaults to 0, so a missing key hides the card.
        int lp=U.prefs(this).getInt("last_page",0);
        // onResume also runs after returning from the reader, so the card reflects the page the
        // reader just saved.
        resumeCard.setVisibility(lp>0?View.VISIBLE:View.GONE);
        // The surah name is derived from the page alone through surahOfPage, because only the page
        // number is stored.
        if (lp>0) resumeSub.setText("صفحة "+U.ar(lp)+" · سورة "+U.D.names[surahOfPage(lp)]);
        // The reader may have added or removed bookmarks while the bookmarks tab stayed shown.
        if (cur==1) refreshBookmarks();
    }

    /**
     * Tapping the current tab does nothing. cur is updated before the fades start, so a refresh
     * triggered during the fade already sees the new page. The outgoing page is hidden and its
     * alpha reset to 1 at the end, so a later fade-in starts from a known state.
     */
    void switchTab(int to) {
        if (to==cur) return;
        View from=page[cur], toP=page[to];
        cur=to;
        toP.setAlpha(0); toP.setVisibility(View.VISIBLE);
        toP.animate().alpha(1).setDuration(180).start();
        from.animate().alpha(0).setDuration(180).withEndAction(()->{from.setVisibility(View.GONE); from.setAlpha(1);}).start();
        // Bookmarks and khatma data can change in the reader or through prefs, so these pages are
        // rebuilt each time they are entered.
        if (to==1) refreshBookmarks();
        if (to==2) refreshKhatma();
    }

    // ---------- shared header ----------
    View header(String title, String sub) {
        LinearLayout h = new LinearLayout(this); h.setOrientation(LinearLayout.VERTICAL);
        // The 66 dp top padding places the title below the status bar, since the window background
        // runs under it.
        h.setPadding(dp(18), dp(66), dp(18), dp(14));
        GradientDrawable g = new GradientDrawable(); g.setColor(CARD);
        // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the last four values are non-zero, so the header card is
        // rounded at the bottom only.
        g.setCornerRadii(new float[]{0,0,0,0,dp(28),dp(28),dp(28),dp(28)}); h.setBackground(g);
        h.addView(tv(title, 31f, LABEL, Typeface.BOLD));
        if (sub!=null) { TextView t=tv(sub,13f,U.SEC); t.setPadding(0,dp(6),0,0); h.addView(t); }
        return h;
    }

    /**
     * Builds today's date in the java.time Hijrah calendar as Arabic-digit day, month name and
     * year. MONTH_OF_YEAR runs from 1 to 12, so it is shifted down by one to index the month-name
     * array.
     */
    String hijri() {
        try {
            HijrahDate d = HijrahDate.now();
            String[] m={"محرم","صفر","ربيع الأول","ربيع الآخر","جمادى الأولى","جمادى الآخرة","رجب","شعبان","رمضان","شوال","ذو القعدة","ذو الحجة"};
            return U.ar(d.get(ChronoField.DAY_OF_MONTH))
                    + " " + m[d.get(ChronoField.MONTH_OF_YEAR)-1] + " "
                    + U.ar(d.get(ChronoField.YEAR)) + " هـ";
        } catch (Throwable t) { return ""; }
    }

    // ---------- HOME ----------
    View homePage() {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header("مصحف", hijri()));

        // The header stays fixed and only the body scrolls. The ScrollView gets weight 1 and
        // height 0 when it is added at the end of this method.
        ScrollView sv = new ScrollView(this); sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout body = new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(16), dp(14), dp(16), dp(92));
        sv.addView(body, new ViewGroup.LayoutParams(MATCH_PARENT,WRAP_CONTENT));

        // search bar
        LinearLayout sb = new LinearLayout(this); sb.setOrientation(LinearLayout.HORIZONTAL); sb.setGravity(Gravity.CENTER_VERTICAL);
        // The search field's background is removed, so this rounded, theme-dependent fill is the
        // only visible box around the input.
        sb.setBackground(U.rr(dark?0xFF1C1C1E:0xFFE5E5EA, 12, this)); sb.setPadding(dp(12),0,dp(12),0);
        search = new EditText(this); search.setHint("ابحث في القرآن"); search.setHintTextColor(U.SEC);
        search.setTextColor(LABEL); search.setBackground(null); search.setTextSize(16); search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        sb.addView(search, new LinearLayout.LayoutParams(0, dp(42), 1));
        body.addView(sb, new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));

        // resume card (shown if reading history exists). The reader saves last_page while this
        // screen stays built, so onResume fills the card in and shows or hides it.
        {
            // The card and its subtitle are kept in fields because onResume fills and toggles them
            // after the page has been built.
            LinearLayout rc = resumeCard = cardRow(); TextView ti=tv("متابعة القراءة",17f,LABEL,Typeface.BOLD);
            TextView sub = resumeSub = tv("",13f,U.SEC);
            sub.setPadding(0,dp(3),0,0);
            LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.addView(ti); col.addView(sub);
            rc.addView(col,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
            rc.addView(tv("افتح",15f,ACC,Typeface.BOLD),lay(WRAP_CONTENT,WRAP_CONTENT,Gravity.CENTER_VERTICAL));
            // last_page is read at tap time, not at build time, so the tap follows the latest
            // saved page even if the subtitle text is stale.
            U.press(rc); rc.setOnClickListener(v->openReader(U.prefs(this).getInt("last_page",0),-1));
            // A bottom margin instead of a spacer, so a hidden card leaves no gap.
            body.addView(rc); ((LinearLayout.LayoutParams)rc.getLayoutParams()).bottomMargin=dp(10);
        }

        // browse: Surah | Juz toggle
        homeSeg = new Segmented(this, new String[]{"السور","الأجزاء"}); body.addView(homeSeg,new LinearLayout.LayoutParams(MATCH_PARENT,dp(34)));
        space(body,10);
        surahList = new LinearLayout(this); surahList.setOrientation(LinearLayout.VERTICAL); body.addView(surahList,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
        // The list starts in surah mode to match the segmented control's initial sel of 0. Each
        // toggle rebuilds the list through onChange.
        buildSurahRows(0);
        homeSeg.onChange=(i)->buildSurahRows(i);

        // results container for search
        resultsBox = new LinearLayout(this); resultsBox.setOrientation(LinearLayout.VERTICAL); body.addView(resultsBox,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));

        search.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s,int a,int b,int c){}
            // The search reruns on every keystroke. Each run clears and rebuilds the results, so
            // there is no state between runs.
            public void onTextChanged(CharSequence s,int a,int b,int c){ runSearch(s.toString()); }
            public void afterTextChanged(Editable s){}
        });

        root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); return root;
    }

    void buildSurahRows(int mode) {
        // The list is cleared first, so switching modes replaces the rows instead of appending to
        // them. Surah mode builds 114 rows and juz mode builds 30.
        surahList.removeAllViews();
        if (mode==0) {
            for (int s=1;s<=114;s++) surahList.addView(surahRow(s));
        } else {
            for (int j=1;j<=30;j++) surahList.addView(juzRow(j));
        }
    }
    /**
     * U.D arrays are indexed by surah number from 1 to 114, which is why the loop in
     * buildSurahRows starts at 1. The place string chooses between the two place labels. Any value
     * other than "makkah" falls to the second label.
     */
    View surahRow(int s) {
        LinearLayout r=new LinearLayout(this); r.setOrientation(LinearLayout.VERTICAL);
        LinearLayout main=new LinearLayout(this); main.setOrientation(LinearLayout.HORIZONTAL); main.setGravity(Gravity.CENTER_VERTICAL);
        main.setPadding(dp(6),dp(11),dp(6),dp(11));
        TextView num=tv(U.ar(s),14f,ACC,Typeface.BOLD); num.setGravity(Gravity.CENTER);
        GradientDrawable ng=new GradientDrawable(); ng.setColor(Color.TRANSPARENT); ng.setStroke(dp(1.2f),HAIR); ng.setCornerRadius(dp(10));
        num.setBackground(ng);
        main.addView(num,new LinearLayout.LayoutParams(dp(38),dp(38)));
        LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setPadding(dp(10),0,dp(10),0);
        TextView nm=tv("سورة "+U.D.names[s],17f,LABEL,Typeface.BOLD);
        TextView info=tv(U.ar(U.D.ayahs[s])+" آيات · "+(U.D.place[s].equals("makkah")?"مكية":"مدنية")+" · صفحة "+U.ar(U.D.startPage[s]),12f,U.SEC);
        info.setPadding(0,dp(3),0,0); col.addView(nm); col.addView(info); main.addView(col,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
        U.press(main); main.setOnClickListener(v->openReader(U.D.startPage[s],-1));
        // The last row gets no divider, so the list ends without a trailing hairline. The same
        // applies to juz 30 in juzRow.
        r.addView(main); if(s<114) r.addView(divider()); return r;
    }
    View juzRow(int j) {
        LinearLayout r=new LinearLayout(this); r.setOrientation(LinearLayout.VERTICAL);
        LinearLayout main=new LinearLayout(this); main.setOrientation(LinearLayout.HORIZONTAL); main.setGravity(Gravity.CENTER_VERTICAL);
        main.setPadding(dp(6),dp(11),dp(6),dp(11));
        // find the first verse of this juz (verse 0 if none)
        int first=0; for (int i=0;i<U.D.N;i++) if (U.D.vJuz[i]==j) { first=i; break; }
        int start=U.D.vPage[first], sSura=U.D.vSura[first];
        TextView num=tv(U.ar(j),14f,ACC,Typeface.BOLD); num.setGravity(Gravity.CENTER);
        GradientDrawable ng=new GradientDrawable(); ng.setColor(Color.TRANSPARENT); ng.setStroke(dp(1.2f),HAIR); ng.setCornerRadius(dp(10));
        num.setBackground(ng); main.addView(num,new LinearLayout.LayoutParams(dp(38),dp(38)));
        LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setPadding(dp(10),0,dp(10),0);
        TextView nm=tv("الجزء "+U.ar(j),17f,LABEL,Typeface.BOLD);
        TextView info=tv("يبدأ من سورة "+U.D.names[sSura]+" · صفحة "+U.ar(start),12f,U.SEC);
        info.setPadding(0,dp(3),0,0); col.addView(nm); col.addView(info); main.addView(col,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
        U.press(main); main.setOnClickListener(v->openReader(start,-1));
        r.addView(main); if(j<30) r.addView(divider()); return r;
    }
    /**
     * A 1-pixel hairline with horizontal insets, placed between rows by surahRow and juzRow.
     */
    View divider(){ View d=new View(this); d.setBackgroundColor(HAIR); LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(MATCH_PARENT,1); p.leftMargin=dp(52); p.rightMargin=dp(16); d.setLayoutParams(p); return d; }

    /**
     * Returns the highest-numbered surah whose start page is at or before page, scanning all 114
     * and keeping the last match. For example, if surah 2 starts on page 2 and surah 3 starts
     * later than page 3, then page 3 gives 2. A page before every start page gives 1.
     */
    int surahOfPage(int page){ int s=1; for(int i=1;i<=114;i++) if(U.D.startPage[i]<=page) s=i; return s; }

    void runSearch(String q) {
        resultsBox.removeAllViews();
        // The query is normalized with norm before it is compared with U.D.search entries using
        // contains, so diacritics and letter variants in the typed text do not block a match.
        String nq=norm(q);
        // At least two normalized characters are needed. A single letter, or a query made only of
        // diacritics that norm strips, restores the browse list instead.
        boolean active=nq.length()>=2;
        surahList.setVisibility(active?View.GONE:View.VISIBLE); homeSeg.setVisibility(active?View.GONE:View.VISIBLE);
        if (!active) return;
        // Search data is loaded only once a query becomes active, and before U.D.search is indexed
        // below.
        U.D.loadSearch(this);
        int count=0;
        // Verses are scanned in global order and at most 60 cards are built, so long result sets
        // show only their first 60 matches.
        for (int i=0;i<U.D.N && count<60;i++) {
            if (U.D.search[i].contains(nq)) {
                LinearLayout card=new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL);
                card.setBackground(U.rr(CARD,14,this)); card.setPadding(dp(14),dp(11),dp(14),dp(11));
                LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT); cp.topMargin=dp(8); card.setLayoutParams(cp);
                TextView ref=tv("سورة "+U.D.names[U.D.vSura[i]]+" · آية "+U.ar(U.D.vAya[i]),13f,ACC,Typeface.BOLD);
                TextView txt=new TextView(this); txt.setText(U.D.vText[i]); txt.setTextSize(15); txt.setTextColor(LABEL);
                txt.setTypeface(U.qfont(this)); txt.setMaxLines(2); txt.setEllipsize(TextUtils.TruncateAt.END); txt.setPadding(0,dp(5),0,0);
                card.addView(ref); card.addView(txt); U.press(card);
                // idx is copied into a final local so the lambda captures this verse's index. It
                // is sent as gayah along with the verse's page.
                final int idx=i; card.setOnClickListener(v->openReader(U.D.vPage[idx],idx));
                resultsBox.addView(card); count++;
            }
        }
        if (count==0) { TextView none=tv("لا نتائج",15f,U.SEC); none.setGravity(Gravity.CENTER); none.setPadding(0,dp(20),0,0); resultsBox.addView(none); }
    }

    /**
     * gayah is a global verse index, or -1 when no particular verse is targeted.
     * overridePendingTransition(0,0) turns off the activity switch animation.
     */
    void openReader(int page,int gayah){ startActivity(new Intent(this,ReaderActivity.class).putExtra("page",page).putExtra("gayah",gayah)); overridePendingTransition(0,0); }

    // ---------- BOOKMARKS ----------
    View bookmarksPage(){
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header("الفواصل",null));
        ScrollView sv=new ScrollView(this); sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout b=new LinearLayout(this); b.setOrientation(LinearLayout.VERTICAL); b.setPadding(dp(16),dp(14),dp(16),dp(92));
        // The empty-state text sits after the list in the same column. refreshBookmarks shows it
        // only when there are no bookmarks.
        emptyB=tv("لا فواصل بعد. اضغط مطولاً على أي آية أثناء القراءة لحفظها.",15f,U.SEC); emptyB.setGravity(Gravity.CENTER); emptyB.setPadding(0,dp(40),0,0);
        bmarkList=new LinearLayout(this); bmarkList.setOrientation(LinearLayout.VERTICAL);
        b.addView(bmarkList,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); b.addView(emptyB,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
        sv.addView(b,new ViewGroup.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); return root;
    }
    /**
     * Rebuilds all rows from U.bookmarks. Each entry is an int pair of surah and ayah, and U.D.g
     * turns that pair into the global verse index used for page, juz and the reader's gayah.
     */
    void refreshBookmarks(){
        bmarkList.removeAllViews(); ArrayList<int[]> bs=U.bookmarks(this);
        emptyB.setVisibility(bs.isEmpty()?View.VISIBLE:View.GONE);
        for (int[] x:bs){
            final int s=x[0], a=x[1];
            LinearLayout row=cardRow();
            LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
            TextView t=tv("سورة "+U.D.names[s]+" · آية "+U.ar(a),16f,LABEL,Typeface.BOLD);
            TextView d=tv("صفحة "+U.ar(U.D.vPage[U.D.g(s,a)])+" · الجزء "+U.ar(U.D.vJuz[U.D.g(s,a)]),12f,U.SEC);
            d.setPadding(0,dp(3),0,0); col.addView(t); col.addView(d);
            row.addView(col,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
            // Delete removes the bookmark and then rebuilds the whole list, which also brings back
            // the empty-state text when the last one is removed.
            TextView del=tv("حذف",14f,RED); U.press(del); del.setOnClickListener(v->{ U.delB(this,s,a); refreshBookmarks(); });
            row.addView(del,lay(WRAP_CONTENT,WRAP_CONTENT,Gravity.CENTER_VERTICAL)); U.press(row);
            row.setOnClickListener(v->openReader(U.D.vPage[U.D.g(s,a)],U.D.g(s,a)));
            bmarkList.addView(row);
        }
    }

    // ---------- KHATMA ----------
    View khatmaPage(){
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header("الختمة",null));
        ScrollView sv=new ScrollView(this); sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout b=new LinearLayout(this); b.setOrientation(LinearLayout.VERTICAL); b.setPadding(dp(16),dp(14),dp(16),dp(92));

        // ring + stats
        LinearLayout rc=cardRow(); rc.setGravity(Gravity.CENTER); rc.setOrientation(LinearLayout.VERTICAL);
        ring=new Ring(this); rc.addView(ring,new LinearLayout.LayoutParams(dp(170),dp(170)));
        kStat1=tv("",17f,LABEL,Typeface.BOLD); kStat1.setPadding(0,dp(12),0,0);
        kStat2=tv("",13f,U.SEC); kStat2.setPadding(0,dp(5),0,0);
        kStat3=tv("",13f,U.SEC); kStat3.setPadding(0,dp(3),0,0);
        rc.addView(kStat1); rc.addView(kStat2); rc.addView(kStat3); b.addView(rc);

        // daily portion stepper
        LinearLayout pc=cardRow(); pc.addView(tv("الورد اليومي (صفحات)",16f,LABEL,Typeface.BOLD),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
        // The daily portion ranges from 1 to 40 pages and defaults to 5. Each step is saved at
        // once and the stats are recomputed, so the days-left estimate follows the stepper.
        Stepper st=new Stepper(this,1,40,U.prefs(this).getInt("k_daily",5)){ @Override void changed(int v){ U.prefs(MainActivity.this).edit().putInt("k_daily",v).apply(); refreshKhatma(); }};
        pc.addView(st,lay(WRAP_CONTENT,WRAP_CONTENT,Gravity.CENTER_VERTICAL)); b.addView(pc);

        // log today button
        LinearLayout lb=cardRow(); TextView lt=tv("سجّل ورد اليوم",16f,ACC,Typeface.BOLD); lt.setGravity(Gravity.CENTER);
        lb.addView(lt,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); U.press(lb);
        lb.setOnClickListener(v->{
            SharedPreferences sp=U.prefs(this); int daily=sp.getInt("k_daily",5);
            // The khatma position advances by the daily portion and is capped at 604. For example,
            // page 600 with a portion of 5 becomes 604, and the completion toast is shown.
            int cur=sp.getInt("k_page",1); cur=Math.min(604,cur+daily); sp.edit().putInt("k_page",cur).apply();
            // Locale.US keeps the date digits ASCII, so these entries match the strings
            // refreshKhatma builds when it counts the streak.
            String today=new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(Calendar.getInstance().getTime());
            // k_log is a string of dates, each followed by ';'. A date is appended only once, but
            // k_page still advances on every tap, including repeat taps on the same day.
            String log=sp.getString("k_log",""); if(!log.contains(today)) sp.edit().putString("k_log",log+today+";").apply();
            refreshKhatma(); toast(cur>=604?"تمت الختمة! تقبل الله":"أحسنت، سُجّل ورد اليوم");
        });
        b.addView(lb);

        LinearLayout startC=cardRow(); TextView st2=tv("ابدأ الختمة من موضع قراءتي",15f,LABEL); st2.setGravity(Gravity.CENTER); startC.addView(st2,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); U.press(startC);
        // Moves the khatma start to the reader's last page (1 if none is saved) and clears the
        // streak log.
        startC.setOnClickListener(v->{ SharedPreferences sp=U.prefs(this); int lpp=sp.getInt("last_page",1); sp.edit().putInt("k_page",lpp).putString("k_log","").apply(); refreshKhatma(); toast("\u062d\u062f\u064f\u0651\u062b \u0645\u0648\u0636\u0639 \u0627\u0644\u062e\u062a\u0645\u0629 \u0644\u0635\u0641\u062d\u0629 "+U.ar(lpp)); });
        b.addView(startC);

        LinearLayout reset=cardRow(); TextView rs=tv("ختمة جديدة من البداية",15f,RED); rs.setGravity(Gravity.CENTER); reset.addView(rs,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); U.press(reset);
        // Resets to page 1 and empties the log. It does not ask for confirmation.
        reset.setOnClickListener(v->{ U.prefs(this).edit().putInt("k_page",1).putString("k_log","").apply(); refreshKhatma(); });
        b.addView(reset);

        sv.addView(b,new ViewGroup.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); return root;
    }
    void refreshKhatma(){
        SharedPreferences sp=U.prefs(this);
        // The stored page is clamped to the range 1 to 604, so out-of-range prefs cannot push the
        // ring below 0 or above 1.
        int page=Math.max(1,Math.min(604,sp.getInt("k_page",1)));
        int daily=sp.getInt("k_daily",5);
        // Page 1 counts as 0 and page 604 as 1. For example, page 302 gives 301/603 ≈ 0.499, which
        // the label rounds to 50.
        float frac=(page-1)/603f;
        ring.setFrac(frac);
        kStat1.setText(U.ar(Math.round(frac*100))+"٪ · وصلت لصفحة "+U.ar(page));
        // daysLeft rounds up. For example, page 100 with a portion of 5 leaves 504 pages, 504/5 =
        // 100.8, which becomes 101 days.
        int remaining=604-page, daysLeft=(int)Math.ceil(remaining/(double)daily);
        kStat2.setText(page>=604?"تمت الختمة، تقبل الله منك":"متبقّي "+U.ar(remaining)+" صفحة · "+U.ar(daysLeft)+" يوم تقريباً");
        // streak
        String log=sp.getString("k_log",""); int streak=0;
        try {
            SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd",Locale.US); Calendar c=Calendar.getInstance();
            // Counts consecutive days back from today whose date plus ';' appears in the log. For
            // example, entries for today, yesterday and the day before give 3.
            while (log.contains(f.format(c.getTime())+";")) { streak++; c.add(Calendar.DAY_OF_YEAR,-1); }
            // If today is not logged yet, counting starts from yesterday instead, so the streak is
            // kept until a full day is missed.
            if (streak==0) { c=Calendar.getInstance(); c.add(Calendar.DAY_OF_YEAR,-1); while(log.contains(f.format(c.getTime())+";")){streak++;c.add(Calendar.DAY_OF_YEAR,-1);} }
        } catch(Throwable ignored){}
        kStat3.setText("أيام متتالية: "+U.ar(streak));
    }
    void toast(String s){ Toast.makeText(this,s,Toast.LENGTH_SHORT).show(); }

    // ---------- SETTINGS ----------
    View settingsPage(){
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header("الإعدادات",null));
        ScrollView sv=new ScrollView(this); sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout b=new LinearLayout(this); b.setOrientation(LinearLayout.VERTICAL); b.setPadding(dp(16),dp(14),dp(16),dp(92));
        // This is read once for the initial widget states. Each change listener fetches prefs
        // again when it saves.
        SharedPreferences sp=U.prefs(this);

        // font scale
        LinearLayout fr=cardRow(); fr.addView(tv("حجم خط المصحف",16f,LABEL,Typeface.BOLD),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
        // The font scale ranges from 1 to 5 and defaults to 3. This page only stores it and does
        // not refresh anything here.
        Stepper fs=new Stepper(this,1,5,sp.getInt("fontScale",3)){ @Override void changed(int v){ U.prefs(MainActivity.this).edit().putInt("fontScale",v).apply(); }};
        fr.addView(fs,lay(WRAP_CONTENT,WRAP_CONTENT,Gravity.CENTER_VERTICAL)); b.addView(fr);

        // theme
        LinearLayout thc=cardRow(); thc.setOrientation(LinearLayout.VERTICAL); thc.addView(tv("المظهر",16f,LABEL,Typeface.BOLD)); space(thc,8);
        // sel is assigned directly, before any touch. The thumb is still unset at that point, so
        // onDraw positions it from sel.
        Segmented th=new Segmented(this,new String[]{"تلقائي","فاتح","داكن"}); th.sel=sp.getInt("theme",0); thc.addView(th,new LinearLayout.LayoutParams(MATCH_PARENT,dp(34)));
        // recreate() reruns onCreate, which re-reads the theme colors into the fields. This is
        // what makes the new theme visible.
        th.onChange=(i)->{ U.prefs(MainActivity.this).edit().putInt("theme",i).apply(); recreate(); };
        b.addView(thc);

        // keep screen on
        LinearLayout ko=cardRow(); ko.addView(tv("إبقاء الشاشة مضاءة أثناء القراءة",15f,LABEL),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));
        Toggle kt=new Toggle(this, sp.getBoolean("keepOn",true)); kt.onChange=(v)->U.prefs(MainActivity.this).edit().putBoolean("keepOn",v).apply(); ko.addView(kt,lay(WRAP_CONTENT,WRAP_CONTENT,Gravity.CENTER_VERTICAL)); b.addView(ko);

        // reciter
        LinearLayout rc=cardRow(); rc.setOrientation(LinearLayout.VERTICAL); rc.addView(tv("قارئ التلاوة (بث عبر الإنترنت)",16f,LABEL,Typeface.BOLD)); space(rc,6);
        RadioGroup rg=new RadioGroup(this);
        // Each button's id is its index in U.RECITERS, so the checked id stored under reciter is
        // that index. Column 0 of each entry supplies the label.
        for (int i=0;i<U.RECITERS.length;i++){ RadioButton r=new RadioButton(this); r.setText(U.RECITERS[i][0]); r.setTextColor(LABEL); r.setTextSize(15); r.setId(i); r.setButtonTintList(ColorStateList.valueOf(ACC)); rg.addView(r);}
        rg.check(sp.getInt("reciter",0)); rg.setOnCheckedChangeListener((g,id)->U.prefs(MainActivity.this).edit().putInt("reciter",id).apply()); rc.addView(rg); b.addView(rc);

        LinearLayout ab=cardRow(); TextView ia=tv("عن التطبيق ومصادر النص",15f,LABEL); ia.setGravity(Gravity.CENTER); ab.addView(ia,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); U.press(ab);
        ab.setOnClickListener(v->Sheet.info(this)); b.addView(ab);

        sv.addView(b,new ViewGroup.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); return root;
    }

    // helpers
    LinearLayout.LayoutParams lay(int w,int h,int g){ LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(w,h); p.gravity=g; return p; }
    /**
     * Every card gets a 10 dp top margin as its spacing. The resume card also adds a bottom margin
     * of its own.
     */
    LinearLayout cardRow(){ LinearLayout r=new LinearLayout(this); r.setOrientation(LinearLayout.HORIZONTAL); r.setGravity(Gravity.CENTER_VERTICAL);
        r.setBackground(U.rr(CARD,14,this)); r.setPadding(dp(16),dp(14),dp(16),dp(14));
        LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT); p.topMargin=dp(10); r.setLayoutParams(p); return r; }
    void space(LinearLayout b,int h){ View v=new View(this); b.addView(v,new LinearLayout.LayoutParams(1,dp(h))); }
    /**
     * Normalizes Arabic text for matching. It removes the harakat U+064B to U+0652, the
     * superscript alef U+0670 and the Quranic marks U+06D6 to U+06ED, maps alef forms to bare
     * alef, alef maqsura and ya-hamza to ya, ta marbuta to ha and waw-hamza to waw, then trims.
     * For example, إِنَّ becomes ان.
     */
    static String norm(String s){ StringBuilder sb=new StringBuilder(); for(int i=0;i<s.length();i++){ char ch=s.charAt(i);
        if((ch>='\u064B'&&ch<='\u0652')||ch=='\u0670'||(ch>='\u06D6'&&ch<='\u06ED')) continue;
        if(ch=='أ'||ch=='إ'||ch=='آ'||ch=='ٱ') ch='ا'; else if(ch=='ى') ch='ي'; else if(ch=='ة') ch='ه'; else if(ch=='ؤ') ch='و'; else if(ch=='ئ') ch='ي';
        sb.append(ch);} return sb.toString().trim(); }

    // ---------- widgets ----------
    /** Sliding segmented control with a pill that glides between options. */
    class Segmented extends View {
        /**
         * sel is the chosen item index. thumb is the pill's left x in pixels, and -1 means it has
         * not been placed yet, so onDraw derives the position from sel.
         */
        String[] items; int sel=0; IntCh onChange; float thumb=-1; ValueAnimator anim;
        Segmented(Context c,String[] items){super(c);this.items=items;
            // Slots are mirrored for right-to-left layout: idx = n-1 - x/(w/n). With two items and
            // w=300, a tap at x=50 gives 50/150 = 0 and idx 1, so the leftmost slot is the last
            // item. Out-of-range results are ignored.
            setOnTouchListener((v,e)->{ if(e.getAction()==MotionEvent.ACTION_UP && getWidth()>0){ int w=getWidth(); int idx=(items.length-1)-(int)(e.getX()/(w/items.length));
                if(idx>=0&&idx<items.length&&idx!=sel){sel=idx; if(onChange!=null)onChange.on(idx); animateThumb(); invalidate();}} return true; });}
        /**
         * The first call only snaps the thumb to its target without animating, because no earlier
         * position exists. Later calls cancel any running glide and start from the current
         * position, so rapid taps stay continuous.
         */
        void animateThumb(){ float target=(items.length-1-sel)*(getWidth()/items.length); if(thumb<0){thumb=target;return;} if(anim!=null)anim.cancel(); anim=ValueAnimator.ofFloat(thumb,target); anim.setDuration(320); anim.setInterpolator(new OvershootInterpolator(1.0f)); anim.addUpdateListener(a->{thumb=(float)a.getAnimatedValue();invalidate();}); anim.start(); }
        protected void onDraw(Canvas c){ int w=getWidth(),h=getHeight(); float tw=w/(float)items.length;
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(dark?0xFF2C2C2E:0xFFE5E5EA); c.drawRoundRect(0,0,w,h,h/2f,h/2f,p);
            // The thumb is inset by 3 px on each side. It is filled with the card color and
            // outlined with a 1 px hairline.
            float tx=thumb<0?(items.length-1-sel)*tw:thumb; p.setColor(CARD); RectF tr=new RectF(tx+3,3,tx+tw-3,h-3); c.drawRoundRect(tr,(h-6)/2f,(h-6)/2f,p); p.setColor(HAIR); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(1); c.drawRoundRect(tr,(h-6)/2f,(h-6)/2f,p); p.setStyle(Paint.Style.FILL);
            Paint tp=new Paint(Paint.ANTI_ALIAS_FLAG); tp.setTextSize(dp(13)); tp.setTextAlign(Paint.Align.CENTER);
            // A label is drawn highlighted while the thumb is within half a slot of it, so the
            // highlight switches at the midpoint of the glide. The y offset centers the text using
            // ascent and descent.
            for(int i=0;i<items.length;i++){ float cx=(items.length-1-i)*tw; boolean onthumb=Math.abs(tx-cx)<tw/2f; tp.setColor(onthumb?LABEL:U.SEC); tp.setTypeface(Typeface.create(onthumb?"sans-serif-medium":"sans-serif",onthumb?Typeface.BOLD:Typeface.NORMAL)); c.drawText(items[i], cx+tw/2f, h/2f-(tp.descent()+tp.ascent())/2f, tp);} }
    }

    class Ring extends View {
        float frac=0; Ring(Context c){super(c);}
        void setFrac(float f){frac=f; invalidate();}
        /**
         * The radius uses the width only, so the ring assumes a square view, which its 170 by 170
         * dp layout provides.
         */
        protected void onDraw(Canvas c){ float s=getWidth(); float pad=dp(10); float r=s/2-pad; Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(dp(9)); p.setStrokeCap(Paint.Cap.ROUND);
            // The arc starts at -90 degrees (the top) and sweeps 360 times frac clockwise over the
            // hairline track circle.
            p.setColor(HAIR); c.drawCircle(s/2,s/2,r,p); p.setColor(ACC); c.drawArc(s/2-r,s/2-r,s/2+r,s/2+r,-90f,360f*frac,false,p);
            Paint t=new Paint(Paint.ANTI_ALIAS_FLAG); t.setColor(LABEL); t.setTextAlign(Paint.Align.CENTER); t.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD)); t.setTextSize(dp(30));
            c.drawText(U.ar(Math.round(frac*100))+"٪", s/2, s/2-(t.descent()+t.ascent())/2f, t); }
    }

    /**
     * The buttons keep the value within min and max. The initial value is shown as given without
     * being clamped. Subclasses implement changed, which runs after every accepted step with the
     * new value.
     */
    abstract class Stepper extends LinearLayout {
        int min,max,v; TextView val;
        Stepper(Context c,int min,int max,int v){super(c);this.min=min;this.max=max;this.v=v;setOrientation(HORIZONTAL);setGravity(Gravity.CENTER_VERTICAL);
            TextView minus=btn("−"); val=tv(U.ar(v),16f,LABEL,Typeface.BOLD); val.setPadding(dp(10),0,dp(10),0);
            TextView plus=btn("+"); addView(minus); addView(val); addView(plus);
            minus.setOnClickListener(x->{ if(this.v>this.min){this.v--; val.setText(U.ar(this.v)); changed(this.v);} });
            plus.setOnClickListener(x->{ if(this.v<this.max){this.v++; val.setText(U.ar(this.v)); changed(this.v);} }); }
        TextView btn(String s){ TextView t=tv(s,20f,ACC,Typeface.BOLD); t.setBackground(U.rr(dark?0xFF2C2C2E:0xFFE5E5EA,10,MainActivity.this)); t.setGravity(Gravity.CENTER); t.setMinWidth(dp(40)); t.setMinHeight(dp(34)); U.press(t); return t; }
        abstract void changed(int v);
    }

    /** Floating tab bar with vector icons and a sliding pill. */
    class TabBar extends View {
        /**
         * sel starts at 0 to match the home page shown by onCreate. pill holds the highlight's
         * left x, and -1 means it is not placed yet.
         */
        int sel=0; float pill=-1; ValueAnimator anim;
        String[] icons={"book","bmark","ring","gear"};
        /**
         * A software layer is used so the setShadowLayer call in onDraw renders under the rounded
         * bar, which hardware rendering does not support for shapes on older Android versions.
         */
        TabBar(Context c){super(c); setLayerType(LAYER_TYPE_SOFTWARE,null);
            // The four slots are mirrored: idx = 3 - x/(w/4). With w=400, a tap at x=350 gives 3
            // and idx 0, the home tab on the right. With w=402, the slot width is 100, so x=401
            // gives 4 and idx -1, which the bounds check drops.
            setOnTouchListener((v,e)->{ if(e.getAction()==MotionEvent.ACTION_UP && getWidth()>0){ int idx=3-(int)(e.getX()/(getWidth()/4)); if(idx>=0&&idx<4&&idx!=sel){sel=idx;animatePill();switchTab(idx);invalidate();}} return true; });}
        void animatePill(){ float target=(3-sel)*(getWidth()/4f); if(pill<0){pill=target;return;} if(anim!=null)anim.cancel(); anim=ValueAnimator.ofFloat(pill,target); anim.setDuration(420); anim.setInterpolator(new OvershootInterpolator(0.9f)); anim.addUpdateListener(a->{pill=(float)a.getAnimatedValue();invalidate();}); anim.start(); }
        protected void onDraw(Canvas c){
            int w=getWidth(), h=getHeight(); float tw=w/4f;
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(dark?0xF01C1C1E:0xF2F9F9F9);
            p.setShadowLayer(dp(16),0,dp(5),0x38000000); c.drawRoundRect(0,0,w,h,h/2f,h/2f,p); p.clearShadowLayer();
            float pillx=pill<0?(3-sel)*tw:pill;
            // The pill is the accent color at alpha 28 of 255, inset 10 dp at the sides and 9 dp
            // at top and bottom. Alpha is reset to 255 afterwards for the icon pass.
            p.setColor(ACC); p.setAlpha(28); c.drawRoundRect(pillx+dp(10),dp(9),pillx+tw-dp(10),h-dp(9),(h-dp(18))/2f,(h-dp(18))/2f,p); p.setAlpha(255);
            // Icon i is centered in slot 3-i, the same mirrored order the touch handler uses.
            for(int i=0;i<4;i++) drawIcon(c, icons[i], (3-i)*tw+tw/2f, h/2f, i==sel?ACC:U.SEC);
        }
        void drawIcon(Canvas c,String g,float cx,float cy,int col){
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(col); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(dp(1.9f)); p.setStrokeCap(Paint.Cap.ROUND); p.setStrokeJoin(Paint.Join.ROUND);
            // Each icon shape is drawn relative to this 10 dp unit around its center.
            float s=dp(10); // base half-size
            if(g.equals("book")){ // open book
                Path L=new Path();
                // The book is two mirrored curved pages that share a spine at cx, and the final
                // lineTo closes the spine line.
                L.moveTo(cx,cy-0.7f*s); L.quadTo(cx-0.6f*s,cy-1.1f*s,cx-s,cy-0.8f*s); L.lineTo(cx-s,cy+0.8f*s); L.quadTo(cx-0.6f*s,cy+0.5f*s,cx,cy+0.9f*s);
                L.moveTo(cx,cy-0.7f*s); L.quadTo(cx+0.6f*s,cy-1.1f*s,cx+s,cy-0.8f*s); L.lineTo(cx+s,cy+0.8f*s); L.quadTo(cx+0.6f*s,cy+0.5f*s,cx,cy+0.9f*s);
                L.lineTo(cx,cy-0.7f*s); c.drawPath(L,p);
            } else if(g.equals("bmark")){ // bookmark ribbon
                Path R=new Path(); R.moveTo(cx-0.6f*s,cy-s); R.lineTo(cx+0.6f*s,cy-s); R.lineTo(cx+0.6f*s,cy+s); R.lineTo(cx,cy+0.35f*s); R.lineTo(cx-0.6f*s,cy+s); R.close(); c.drawPath(R,p);
            } else if(g.equals("ring")){ // khatma progress ring
                c.drawCircle(cx,cy,0.9f*s,p); p.setStyle(Paint.Style.FILL); c.drawCircle(cx+0.45f*s,cy-0.6f*s,dp(1.8f),p); p.setStyle(Paint.Style.STROKE);
            } else { // settings gear
                c.drawCircle(cx,cy,0.32f*s,p);
                // Eight spokes drawn every 45 degrees, running from 0.6 to 1.0 of the unit radius.
                for(int k=0;k<8;k++){ double a=k*Math.PI/4; c.drawLine((float)(cx+0.6f*s*Math.cos(a)),(float)(cy+0.6f*s*Math.sin(a)),(float)(cx+s*Math.cos(a)),(float)(cy+s*Math.sin(a)),p); }
            }
        }
    }

    class Toggle extends View {
        /**
         * pos runs from 0 (off) to 1 (on) and drives the knob's x. on flips at once and the
         * callback fires before the slide animation starts.
         */
        boolean on; float pos; ValueAnimator anim; BoolCh onChange;
        Toggle(Context c,boolean on){super(c);this.on=on;pos=on?1:0;setMinimumWidth(dp(52));setMinimumHeight(dp(32));
            setOnClickListener(v->{this.on=!this.on; if(onChange!=null)onChange.on(this.on); if(anim!=null)anim.cancel(); anim=ValueAnimator.ofFloat(pos,this.on?1:0); anim.setDuration(220); anim.setInterpolator(U.CURVE); anim.addUpdateListener(a->{pos=(float)a.getAnimatedValue();invalidate();}); anim.start(); invalidate();});}
        /**
         * The size is fixed at 52 by 32 dp no matter what the parent offers.
         */
        protected void onMeasure(int wm,int hm){setMeasuredDimension(dp(52),dp(32));}
        /**
         * The knob diameter is h-4 and it travels from x=2 to w-2-knob as pos goes from 0 to 1.
         */
        protected void onDraw(Canvas c){ float w=getWidth(),h=getHeight(); Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(on?ACC:(dark?0xFF3A3A3C:0xFFE5E5EA)); c.drawRoundRect(0,0,w,h,h/2f,h/2f,p); float knob=h-4; float x=2+(w-4-knob)*pos; p.setColor(Color.WHITE); c.drawCircle(x+knob/2,h/2,knob/2,p); }
    }
}
