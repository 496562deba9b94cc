/*
 * Lays out and draws a reader's pages, handles touch on them, and plays or saves audio for the
 * surah on the current page. onDraw gets each page through pageBmp, which calls renderPage on a
 * miss; renderPage wraps the page's verses with layoutPage and paints them into a bitmap.
 * renderPage also records each word's hit box in chits and the page's height in cheight, and the
 * long-press lookup, the highlight and vertical scrolling all read these. The fields page,
 * offsetX, scrollY and chromeA are shared across drawing, touch and the animators, all on the UI
 * thread. The download thread touches view state only through post.
 */
package dev.mimerel.mushaf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A custom View owned by a ReaderActivity. The audio, prefs and file lookups go through that
 * activity.
 */
class MushafView extends View {
    ReaderActivity act;
    /**
     * page is 1-based. hiGayah is -1 when no verse is highlighted. lastG is the verse index saved
     * with the page on each turn.
     */
    int page = 1, lastG = -1, hiGayah = -1;
    /**
     * offsetX is the horizontal drag or turn displacement in pixels. chrome is the target bar
     * state, while chromeA is the alpha being drawn.
     */
    float scrollY = 0, offsetX = 0; boolean chrome = true; float chromeA = 1f;
    /**
     * The third constructor argument makes this an access-ordered map, so get moves a page to the
     * end. removeEldestEntry then drops the least recently used bitmap once more than three are
     * held, which is enough for the current page and one neighbour per side.
     */
    LinkedHashMap<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>(6, 0.75f, true){
        protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest){ return size() > 3; }};
    /**
     * Both maps are keyed by page and are not trimmed when the bitmap cache evicts, so hit tests
     * and scroll limits outlive the bitmap. A later renderPage call overwrites the entries.
     */
    HashMap<Integer, Integer> cheight = new HashMap<>();
    HashMap<Integer, ArrayList<float[]>> chits = new HashMap<>();
    /**
     * mp is non-null while a player object exists. playingSura is -1 when no surah is active.
     * downloading allows only one download at a time, across all surahs.
     */
    MediaPlayer mp; int playingSura = -1; boolean downloading=false;

    Paint textPaint, markerPaint, small, head;
    float lineH, spaceW, emSize; int sideM, topM;
    boolean dark; int BG, CARD, LABEL, ACC, HAIR, PAGEC;

    MushafView(ReaderActivity a){
        super(a); act = a;
        dark = U.dark(a); BG = U.bg(a); CARD = U.card(a);
        LABEL = U.label(a); ACC = U.acc(a); HAIR = U.hair(a); PAGEC = U.page(a);
        Typeface qf = U.qfont(a);
        // The stored scale steps the size by 2.1 dp each. The default 3 gives dp(15.5 + 6.3) =
        // dp(21.8), and 0 gives dp(15.5).
        int fs = U.prefs(a).getInt("fontScale", 3);
        textSize = dp(15.5f + fs * 2.1f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTypeface(qf); textPaint.setTextSize(textSize); textPaint.setColor(LABEL);
        // The marker paint copies the verse typeface at 0.62 of the size and is centered, so ayah
        // numbers sit in the middle of their circles.
        markerPaint = new Paint(textPaint); markerPaint.setTextSize(textSize*0.62f); markerPaint.setTextAlign(Paint.Align.CENTER);
        small = new Paint(Paint.ANTI_ALIAS_FLAG); small.setTextSize(dp(11)); small.setColor(U.SEC);
        head = new Paint(textPaint); head.setTextSize(textSize*1.15f); head.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Every vertical spacing below is a multiple of lineH, which is 1.52 times the font's
        // ascent-to-descent span.
        lineH = (fm.descent - fm.ascent) * 1.52f;
        spaceW = textPaint.measureText(" ");
        emSize = textSize;
        sideM = dp(16); topM = dp(12);
        // A software layer lets setShadowLayer draw the player pill's shadow on a rounded rect,
        // which hardware-accelerated canvases do not support on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
    float textSize;
    /**
     * Returns an int, so every dp-based size is a whole number of pixels.
     */
    int dp(float v){ return U.dp(act, v); }

    /* ---------- audio ---------- */
    void stopAudio(){
        // Errors from stop in an unprepared state are ignored; the player is still released and
        // nulled so the pill shows the play icon.
        if(mp!=null){ try{ mp.stop(); }catch(Exception e){} mp.release(); mp=null; playingSura=-1; }
    }
    /**
     * The saved name is the reciter index and the surah number; reciter 0, surah 2 gives
     * files/audio/0_2.mp3. Switching reciter makes earlier downloads count as not saved.
     */
    java.io.File audioFile(int sura){
        int ri = U.prefs(act).getInt("reciter", 0);
        return new java.io.File(act.getFilesDir(), "audio/"+ri+"_"+sura+".mp3");
    }
    void toggleAudio(){
        int s = surahOfPage(page);
        // Same surah with a live player: only pause or resume, with no toast and no new player.
        if(playingSura==s && mp!=null){
            if(mp.isPlaying()) mp.pause(); else mp.start();
            invalidate(); return;
        }
        // stopAudio resets playingSura to -1, so the new surah is assigned after it.
        stopAudio(); playingSura=s;
        java.io.File local = audioFile(s);
        // Prefer the saved file, otherwise stream from the reciter's base plus the three-digit
        // surah number in Latin digits whatever the phone's language; surah 2 gives "002.mp3".
        String src = local.exists()? local.getAbsolutePath() :
            U.RECITERS[U.prefs(act).getInt("reciter",0)][1]
            + String.format(Locale.US, "%03d", s) + ".mp3";
        Toast.makeText(act, "جارٍ تشغيل سورة " + U.D.names[s] + (local.exists()?"":" (بث)"), Toast.LENGTH_SHORT).show();
        try{
            mp = new MediaPlayer();
            mp.setDataSource(src);
            mp.prepareAsync();
            // drawChrome reads mp.isPlaying, so the redraw after start turns the play triangle
            // into pause bars.
            mp.setOnPreparedListener(p -> { try{ p.start(); }catch(Exception e){} invalidate(); });
            // Only playingSura is reset here and mp stays set. The next tap fails the same-surah
            // test, so stopAudio releases the finished player before a new one is built.
            mp.setOnCompletionListener(p -> { playingSura=-1; invalidate(); });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mp.setOnErrorListener((p,w,x)->{ Toast.makeText(act,"تعذّر التشغيل، تحقق من الإنترنت",Toast.LENGTH_SHORT).show(); playingSura=-1; invalidate(); return true; });
        }catch(Exception e){ playingSura=-1; }
        invalidate();
    }
    void downloadAudio(){
        int s = surahOfPage(page);
        java.io.File f = audioFile(s);
        // An already saved file is reported before the busy check, so this works even while
        // another surah downloads.
        if(f.exists()){ Toast.makeText(act,"محفوظة مسبقاً للاستماع دون إنترنت",Toast.LENGTH_SHORT).show(); return; }
        if(downloading) return;
        downloading=true; Toast.makeText(act,"جارٍ تحميل تلاوة سورة "+U.D.names[s]+"...",Toast.LENGTH_SHORT).show();
        // The network read runs off the main thread, where Android forbids network access.
        new Thread(()->{
            // The bytes go to a ".part" file that takes the final name only once whole, so a
            // running download never counts as saved.
            java.io.File out = audioFile(s), part = new java.io.File(out.getPath()+".part");
            try{
                // Creates files/audio on the first download.
                out.getParentFile().mkdirs();
                // Builds the same URL that streaming uses in toggleAudio, with the reciter read
                // again inside the thread.
                String src = U.RECITERS[U.prefs(act).getInt("reciter",0)][1]
                        + String.format(Locale.US, "%03d", s) + ".mp3";
                java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                        new java.net.URL(src).openConnection();
                // Try-with-resources closes both streams before the rename, so the renamed file is
                // complete on disk.
                try(java.io.InputStream in = c.getInputStream();
                    java.io.FileOutputStream os = new java.io.FileOutputStream(part)){
                    // 64 KiB reads. read returns -1 at end of stream, which ends the loop.
                    byte[] b = new byte[65536]; int n;
                    while((n=in.read(b))>0) os.write(b,0,n);
                }
                // A failed rename is turned into an exception so it takes the same cleanup path as
                // a failed transfer.
                if(!part.renameTo(out)) throw new java.io.IOException("rename "+part);
                // Posted to the UI thread to clear the flag and redraw, so the download icon turns
                // grey once exists() is true.
                post(()->{ downloading=false; Toast.makeText(act,"حُفظت التلاوة، تعمل الآن دون إنترنت",Toast.LENGTH_SHORT).show(); invalidate(); });
            }catch(Exception e){
                // Drops the partial bytes so a retry starts from an empty file.
                part.delete();
                post(()->{downloading=false; Toast.makeText(act,"فشل التحميل",Toast.LENGTH_SHORT).show();}); }
        }).start();
        invalidate();
    }

    /**
     * Returns the highest surah whose U.D.startPage is at or before p. If startPage[2] were 2 and
     * startPage[3] were 50, page 10 would give 2. Falls back to 1 when nothing matches.
     */
    int surahOfPage(int p){
        for(int s=114;s>=1;s--) if(U.D.startPage[s]<=p) return s;
        return 1;
    }

    /* ---------- line model ---------- */
    static class Token{ String text; float width; int gayahIndex; int ayah; boolean marker; }
    /**
     * width is the sum of the token widths plus one spaceW between neighbours, measured before
     * justification. The type codes are listed in the trailing note.
     */
    static class Line{ ArrayList<Token> toks=new ArrayList<>(); float width; int type; // 0 text,1 surahHeader,2 bismillah,4 last-line
        int headerSura; }

    /**
     * Walks verse indices U.D.pageStart[p] through U.D.pageEnd[p] inclusive and groups them by
     * surah. Each group is wrapped on its own, so a line never mixes two surahs.
     */
    ArrayList<Line> layoutPage(int p, float w){
        ArrayList<Line> lines = new ArrayList<>();
        // The wrap width excludes both side margins.
        float content = w - 2*sideM;
        int s0 = U.D.pageStart[p], s1 = U.D.pageEnd[p];
        int g = s0;
        while(g<=s1){
            int sura = U.D.vSura[g];
            boolean surahStartPage = (U.D.vAya[g]==1);
            // A group that begins at ayah 1 gets a header line. Surah 1 gets no header, and surah
            // 9 gets a header without the bismillah line.
            if(surahStartPage && sura!=1){
                Line h = new Line(); h.type=1; h.headerSura=sura; lines.add(h);
                if(sura!=9){ Line b = new Line(); b.type=2; lines.add(b); }
            }
            // collect tokens for this surah segment
            ArrayList<Token> seg = new ArrayList<>();
            while(g<=s1 && U.D.vSura[g]==sura){
                // The verse text is split on single spaces, and the empty pieces left by doubled
                // spaces are skipped.
                for(String wd: U.D.vText[g].split(" ")){
                    if(wd.isEmpty()) continue;
                    Token t=new Token(); t.text=wd; t.width=textPaint.measureText(wd); t.gayahIndex=g; t.ayah=U.D.vAya[g];
                    seg.add(t);
                }
                // Each verse ends with a fixed 1.5 em marker token that carries the verse index,
                // so a long press on the number also selects its verse.
                Token m = new Token(); m.marker=true; m.gayahIndex=g; m.ayah=U.D.vAya[g]; m.width=emSize*1.5f;
                seg.add(m);
                g++;
            }
            // wrap segment into lines
            ArrayList<Line> segLines = new ArrayList<>();
            Line cur=null; float cw=0;
            for(Token t: seg){
                float add = (cur==null||cur.toks.isEmpty())?0:spaceW;
                // A greedy wrap: the line is closed when width + space + token exceeds content.
                // With content 300, cw 250, space 5 and a token of 60, the sum is 315, so the
                // token starts a new line. A token wider than content still goes alone on a fresh
                // line and overflows.
                if(cur!=null && cw+add+t.width>content){ segLines.add(cur); cur=null; cw=0; }
                if(cur==null){ cur=new Line(); cur.type=0; cw=0; }
                // A space is counted only between tokens, so width ends at the last token's edge.
                if(!cur.toks.isEmpty()) cw+=spaceW;
                cur.toks.add(t); cw+=t.width; cur.width=cw;
            }
            if(cur!=null && !cur.toks.isEmpty()) segLines.add(cur);
            for(int i=0;i<segLines.size();i++){
                boolean last = (i==segLines.size()-1);
                if(last) segLines.get(i).type=4; // the segment's last line is centered, not justified
                lines.add(segLines.get(i));
            }
        }
        return lines;
    }

    /* ---------- render page to bitmap ---------- */
    Bitmap renderPage(int p){
        // Falls back to 1080 × 2200 when the view has not been laid out yet.
        int w = getWidth(), h = getHeight(); if(w<=0) w=1080; if(h<=0) h=2200;
        ArrayList<Line> lines = layoutPage(p, w);
        float content = w - 2*sideM;
        // The header strip above the lines takes 1.15 line heights (0.9 to its rule and 0.25 below).
        float totalH = topM*2 + lineH*1.15f;
        for(Line L: lines) totalH += (L.type==1? lineH*2.1f : (L.type==2? lineH*1.35f : lineH));
        float slack = h - totalH;
        int gaps = 0; for(Line L: lines) if(L.type!=1 && L.type!=2) gaps++;
        float extra = 0f;
        // Leftover height is spread over the text lines, but only when there are more than three,
        // and at most half a line each. With h 2000, totalH 1700 and 15 lines, each gets 20 px if
        // lineH is 80. Since extra never exceeds slack / gaps, the stretched page still fits in h.
        if(slack>0 && gaps>3){ extra = Math.min(slack/gaps, lineH*0.5f); }
        else { totalH = Math.max(totalH, h); }
        // The bitmap is at least the view's height. A taller page is scrolled vertically up to its
        // recorded height.
        Bitmap bmp = Bitmap.createBitmap(w, (int)Math.max(h,totalH), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(PAGEC);

        // Each entry is left, top, right and bottom in bitmap coordinates, followed by the verse
        // index stored as a float.
        ArrayList<float[]> hits = new ArrayList<>();
        float y = topM;
        // header strip
        int sura0 = surahOfPage(p);
        small.setTextAlign(Paint.Align.RIGHT); c.drawText("سورة "+U.D.names[sura0], w-sideM, y + lineH*0.45f, small);
        // The surah name is right-aligned at the right margin and the juz number left-aligned at
        // the left margin.
        small.setTextAlign(Paint.Align.LEFT); c.drawText("الجزء "+U.ar(U.D.vJuz[U.D.pageStart[p]]), sideM, y + lineH*0.45f, small);
        y += lineH*0.9f;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG); line.setColor(HAIR); line.setStrokeWidth(1f);
        c.drawLine(sideM, y, w-sideM, y, line);
        y += lineH*0.25f;

        for(Line L: lines){
            if(L.type==1){
                // The 1.6-line frame is centered at 0.55 of its height below y, so it fits inside
                // the 2.1-line advance.
                float hh = lineH*1.6f, cy = y + hh*0.55f;
                Paint rr = new Paint(Paint.ANTI_ALIAS_FLAG); rr.setStyle(Paint.Style.STROKE);
                rr.setColor(ACC); rr.setStrokeWidth(dp(1.4f));
                RectF rect = new RectF(sideM+dp(24), cy-hh/2, w-sideM-dp(24), cy+hh/2);
                c.drawRoundRect(rect, dp(10), dp(10), rr);
                rr.setStrokeWidth(1f); rr.setColor(HAIR);
                c.drawRoundRect(new RectF(rect.left+dp(2.5f), rect.top+dp(2.5f), rect.right-dp(2.5f), rect.bottom-dp(2.5f)), dp(8), dp(8), rr);
                head.setColor(LABEL);
                // Offsetting the baseline by minus half of descent plus ascent (ascent is
                // negative) centers the glyphs vertically on cy.
                c.drawText("سورة "+U.D.names[L.headerSura], w/2, cy - (head.descent()+head.ascent())/2, head);
                y += lineH*2.1f; continue;
            }
            if(L.type==2){
                head.setColor(LABEL);
                c.drawText(U.D.bismillah, w/2, y + lineH*0.9f, head);
                y += lineH*1.35f; continue;
            }
            // text line
            float base = y + lineH*0.82f;
            float lineW = L.width;
            int ns = L.toks.size();
            float just = spaceW;
            // Only full lines are justified: the free width is split across the ns - 1 gaps and
            // capped at 2.2 extra spaces. With content 1000, lineW 940, 11 tokens and spaceW 10,
            // each gap grows by 6, giving just = 16. Lines with more free space stay ragged.
            if(L.type==0 && ns>1){ float free = content - lineW; just = spaceW + Math.min(free/(ns-1), spaceW*2.2f); }
            // recompute total with justification for right start
            float drawTotal = lineW + (just-spaceW)*(ns-1);
            // Text runs right to left, so x0 is the right edge. Centered lines start left of the
            // margin by half the unused width; for them just equals spaceW, so drawTotal is simply
            // lineW.
            float x0 = (L.type==4||ns<=1) ? (w-sideM - (content-drawTotal)/2f) : (w-sideM);
            float cxPos = x0;
            for(Token t: L.toks){
                // Each token's left edge is the cursor minus its width. The cursor then moves
                // further left by the justified gap.
                float lx = cxPos - t.width;
                if(t.marker){
                    // The ayah circle has a radius of 0.72 em, and its center is raised 0.32 line
                    // heights above the baseline.
                    float r = emSize*0.72f; float mx = lx + t.width/2f, my = base - lineH*0.32f;
                    Paint mp2 = new Paint(Paint.ANTI_ALIAS_FLAG); mp2.setStyle(Paint.Style.STROKE); mp2.setColor(ACC); mp2.setStrokeWidth(dp(1.2f));
                    c.drawCircle(mx, my, r, mp2);
                    markerPaint.setColor(ACC);
                    c.drawText(U.ar(t.ayah), mx, my - (markerPaint.descent()+markerPaint.ascent())/2, markerPaint);
                } else {
                    textPaint.setColor(LABEL);
                    c.drawText(t.text, lx, base, textPaint);
                }
                // A box reaches a full line height above the baseline and 0.28 below, so boxes on
                // neighbouring lines overlap. The long press takes the first match, which is the
                // higher line.
                hits.add(new float[]{lx, base-lineH, lx+t.width, base+lineH*0.28f, t.gayahIndex});
                cxPos = lx - just;
            }
            // Extra spacing is added only after text lines, never after headers or bismillah
            // lines.
            y += lineH + extra;
        }
        // page number
        small.setTextAlign(Paint.Align.CENTER); c.drawText(U.ar(p), w/2, Math.max(h,totalH)-topM*0.5f, small);
        // border frame
        Paint fp = new Paint(Paint.ANTI_ALIAS_FLAG); fp.setStyle(Paint.Style.STROKE); fp.setColor(HAIR); fp.setStrokeWidth(1f);
        c.drawRect(dp(6), dp(6), w-dp(6), Math.max(h,totalH)-dp(6), fp);

        // Recorded before returning, so onDraw's highlight, which runs after pageBmp, finds this
        // page's boxes.
        chits.put(p, hits); cheight.put(p, (int)Math.max(h,totalH));
        return bmp;
    }
    Bitmap pageBmp(int p){
        Bitmap b = cache.get(p);
        // A recycled bitmap is re-rendered just like a missing one.
        if(b==null || b.isRecycled()){ b = renderPage(p); cache.put(p, b); }
        return b;
    }
    /**
     * Before a page is first rendered, its height is taken as the view height, which allows no
     * vertical scroll.
     */
    int pageH(int p){ Integer ch=cheight.get(p); return ch==null? getHeight(): ch; }

    /* ---------- draw ---------- */
    @Override protected void onDraw(Canvas c){
        int w=getWidth(), h=getHeight();
        c.drawColor(BG);
        Bitmap cur = pageBmp(page);
        // The current page moves with both the drag offset and the vertical scroll.
        c.save(); c.translate(offsetX, -scrollY); c.drawBitmap(cur, 0,0,null); c.restore();
        // A leftward drag (negative offsetX) brings the next page in from the right edge.
        // Neighbours are drawn unscrolled, and a horizontal drag also sets scrollY to 0.
        if(offsetX < 0 && page < 604){
            Bitmap nxt = pageBmp(page+1);
            c.save(); c.translate(w+offsetX, 0); c.drawBitmap(nxt, 0,0,null); c.restore();
        }
        if(offsetX > 0 && page > 1){
            Bitmap prv = pageBmp(page-1);
            c.save(); c.translate(offsetX-w, 0); c.drawBitmap(prv, 0,0,null); c.restore();
        }
        // highlight gayah in drawn page
        if(hiGayah>=0 && offsetX==0){
            ArrayList<float[]> hs = chits.get(page);
            if(hs!=null){ Paint hp=new Paint(Paint.ANTI_ALIAS_FLAG); hp.setColor(ACC); hp.setAlpha(40);
                for(float[] f:hs) if((int)f[4]==hiGayah) c.drawRoundRect(new RectF(f[0]-dp(2),f[1]-scrollY,f[2]+dp(2),f[3]-scrollY), dp(5), dp(5), hp); }
        }
        // Drawn last, so the bars cover the page.
        drawChrome(c,w,h);
    }

    /**
     * Each draw of the chrome overwrites these rects, and onTouchEvent hit-tests against them.
     * Before the first draw they are empty, so nothing matches.
     */
    RectF pillRect=new RectF(), playRect=new RectF(), dlRect=new RectF(), sliderRect=new RectF(), backRect=new RectF();
    void drawChrome(Canvas c, int w, int h){
        float a = chromeA; if(a<=0.01f) return;
        // top bar
        float th = dp(86), y = -th*(1-a);
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG); bp.setColor(CARD); bp.setAlpha((int)(245*a));
        c.drawRect(0, y, w, y+th, bp);
        bp.setAlpha(255);
        // back chevron
        backRect.set(w-dp(56), y+dp(26), w-dp(8), y+th-dp(8));
        Paint cv = new Paint(Paint.ANTI_ALIAS_FLAG); cv.setColor(ACC); cv.setStyle(Paint.Style.STROKE); cv.setStrokeWidth(dp(2.4f)); cv.setStrokeCap(Paint.Cap.ROUND);
        float ax=w-dp(30), ay=y+dp(45);
        c.drawLine(ax+dp(5),ay-dp(9), ax-dp(5),ay, cv);
        c.drawLine(ax-dp(5),ay, ax+dp(5),ay+dp(9), cv);
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG); tp.setColor(LABEL); tp.setTextSize(dp(17)); tp.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD)); tp.setTextAlign(Paint.Align.CENTER); tp.setAlpha((int)(255*a));
        c.drawText("سورة "+U.D.names[surahOfPage(page)], w/2, y+dp(44), tp);
        Paint tp2 = new Paint(tp); tp2.setColor(U.SEC); tp2.setTextSize(dp(12)); tp2.setTypeface(Typeface.SANS_SERIF);
        c.drawText("الجزء "+U.ar(U.D.vJuz[U.D.pageStart[page]])+" · صفحة "+U.ar(page)+" من "+U.ar(604), w/2, y+dp(64), tp2);

        // bottom player pill
        float ph = dp(58), pb = h-dp(12)+(dp(12)+ph)*(1-a);
        // The pill slides down by its height plus the 12 dp gap as alpha falls, leaving the screen
        // at a = 0.
        pillRect.set(dp(16), h-dp(12)-ph+(dp(12)+ph)*(1-a), w-dp(16), pb);
        // ARGB colour constants: a near-black pill in dark mode, a near-white one otherwise.
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG); pp.setColor(dark? 0xF01C1C1E : 0xF2F9F9F9); pp.setShadowLayer(dp(14),0,dp(4),0x33000000);
        c.drawRoundRect(pillRect, ph/2, ph/2, pp); pp.clearShadowLayer();
        float cy = pillRect.centerY();
        // play button
        playRect.set(pillRect.right-dp(52), cy-dp(22), pillRect.right-dp(8), cy+dp(22));
        Paint pl = new Paint(Paint.ANTI_ALIAS_FLAG); pl.setColor(ACC);
        float pcx = pillRect.right-dp(33);
        // Pause bars show only when the playing surah is the current page's surah. On another page
        // the triangle shows, and a tap there starts that page's surah.
        boolean playing = (mp!=null && playingSura==surahOfPage(page) && mp.isPlaying());
        if(playing){ c.drawRoundRect(pcx-dp(8),cy-dp(9),pcx-dp(3),cy+dp(9), dp(1.5f), dp(1.5f), pl); c.drawRoundRect(pcx+dp(3),cy-dp(9),pcx+dp(8),cy+dp(9), dp(1.5f), dp(1.5f), pl); }
        else { Path tri = new Path(); tri.moveTo(pcx+dp(8),cy-dp(10)); tri.lineTo(pcx-dp(8),cy); tri.lineTo(pcx+dp(8),cy+dp(10)); tri.close(); c.drawPath(tri, pl); }
        // download
        dlRect.set(pillRect.right-dp(100), cy-dp(22), pillRect.right-dp(56), cy+dp(22));
        // Checked on every draw, so the icon turns grey as soon as the rename lands.
        boolean saved = audioFile(surahOfPage(page)).exists();
        float lx = pillRect.right-dp(78);
        Paint dl = new Paint(Paint.ANTI_ALIAS_FLAG); dl.setColor(saved?U.SEC:ACC); dl.setStyle(Paint.Style.STROKE); dl.setStrokeWidth(dp(2.2f)); dl.setStrokeCap(Paint.Cap.ROUND);
        c.drawLine(lx, cy-dp(9), lx, cy+dp(5), dl); c.drawLine(lx-dp(6),cy-dp(1), lx, cy+dp(6), dl); c.drawLine(lx+dp(6),cy-dp(1), lx, cy+dp(6), dl);
        c.drawLine(lx-dp(9),cy+dp(10), lx+dp(9),cy+dp(10), dl);
        // slider
        float sx0 = pillRect.left+dp(56), sx1 = pillRect.right-dp(112);
        sliderRect.set(sx0, cy-dp(20), sx1, cy+dp(20));
        Paint sp = new Paint(Paint.ANTI_ALIAS_FLAG); sp.setColor(HAIR); sp.setStrokeWidth(dp(3)); sp.setStrokeCap(Paint.Cap.ROUND);
        c.drawLine(sx0,cy,sx1,cy, sp);
        // Page 1 maps to frac 1, which is the left end, and page 604 maps to the right end. The
        // accent fill runs from the knob to the right end.
        float frac = (604 - page)/603f;
        float kx = sx1 - frac*(sx1-sx0);
        sp.setColor(ACC); c.drawLine(kx,cy,sx1,cy, sp);
        sp.setStyle(Paint.Style.FILL); c.drawCircle(kx, cy, dp(7), sp);
        Paint sn = new Paint(Paint.ANTI_ALIAS_FLAG); sn.setColor(LABEL); sn.setTextSize(dp(14)); sn.setTextAlign(Paint.Align.CENTER);
        // The current page number is centered 30 dp in from the pill's left edge.
        c.drawText(U.ar(page), pillRect.left+dp(30), cy - (sn.descent()+sn.ascent())/2, sn);
    }

    /* ---------- touch ---------- */
    float downX, downY; Runnable longPress; int mode=0; boolean movedFar=false; float scrollStart=0;
    ValueAnimator turnAnim, chromeAnim;

    /**
     * mode is 0 while undecided, 1 for a horizontal page drag, 2 for vertical scrolling, 3 for the
     * slider and 4 for a button press. Returning true on every event keeps the whole gesture
     * coming to this view.
     */
    @Override public boolean onTouchEvent(MotionEvent e){
        int w=getWidth(), h=getHeight();
        switch(e.getActionMasked()){
        case MotionEvent.ACTION_DOWN:
            // Gesture state is reset for each new touch.
            downX=e.getX(); downY=e.getY(); mode=0; movedFar=false;
            // cancel() also runs the end listener, so a turn interrupted by a new touch commits
            // its page change at once and snaps offsetX to 0.
            if(turnAnim!=null) turnAnim.cancel();
            // The button rects keep their last positions while the chrome is hidden, so each test
            // is gated on the chrome flag. Back, play, download and slider are checked in that
            // order. A press on play or download takes mode 4, so lifting it does not toggle the bars.
            if(chrome && backRect.contains(downX,downY)){ act.finish(); return true; }
            if(chrome && playRect.contains(downX,downY)){ mode=4; toggleAudio(); return true; }
            if(chrome && dlRect.contains(downX,downY)){ mode=4; downloadAudio(); return true; }
            if(chrome && sliderRect.contains(downX,downY)){ mode=3; sliderTo(downX); return true; }
            // Any other press starts the long-press timer.
            scheduleLongPress(downX,downY); return true;
        case MotionEvent.ACTION_MOVE:{
            float dx=e.getX()-downX, dy=e.getY()-downY;
            if(mode==3){ sliderTo(e.getX()); return true; }
            if(mode==0){
                // Past 10 dp, a mostly horizontal move becomes a page drag and anything else a
                // scroll. Either one cancels the pending long press.
                if(Math.abs(dx)>dp(10) && Math.abs(dx)>Math.abs(dy)){ mode=1; cancelLong(); }
                else if(Math.abs(dy)>dp(10)){ mode=2; cancelLong(); }
            }
            if(mode==1){ offsetX=dx; scrollY=0; invalidate(); }
            else if(mode==2){ scrollY = clamp(scrollStart - dy, 0, Math.max(0, pageH(page)-h)); invalidate(); }
            // Recomputed on every move from the latest position with an 8 dp threshold.
            movedFar = Math.abs(dx)>dp(8)||Math.abs(dy)>dp(8);
            return true;
        }
        case MotionEvent.ACTION_UP:{
            cancelLong();
            if(mode==3) return true;
            if(mode==1){
                float dx=e.getX()-downX;
                // The page turns when the drag exceeds 18% of the width (194.4 px on a 1080 px
                // view). Shorter drags, or drags at page 1 or 604, snap back.
                if(dx < -w*.18f && page<604) animateTurn(-w, 1);
                else if(dx > w*.18f && page>1) animateTurn(w, -1);
                else animateTurn(0, 0);
                return true;
            }
            // Only a still tap toggles the bars. Releases after a scroll or a button press do
            // nothing.
            if(mode==0 && !movedFar){ toggleChrome(); return true; }
            return true;
        }
        // A cancelled gesture snaps a partial page drag back into place.
        case MotionEvent.ACTION_CANCEL: cancelLong(); if(mode==1) animateTurn(0,0); return true;
        }
        return true;
    }
    void scheduleLongPress(float x,float y){
        // The scroll position at touch-down is the base that vertical drags are subtracted from,
        // so the text follows the finger.
        scrollStart = scrollY;
        cancelLong();
        // Runs after 480 ms unless a move or release cancels it. It adds the current scrollY to
        // the touch y to get bitmap coordinates and hit-tests this page's boxes.
        longPress = () -> {
            ArrayList<float[]> hs = chits.get(page); if(hs==null) return;
            float yy = y + scrollY;
            for(float[] f: hs){
                if(x>=f[0]&&x<=f[2]&&yy>=f[1]&&yy<=f[3]){
                    // The first matching box wins. Its verse is highlighted and becomes lastG.
                    int g=(int)f[4]; hiGayah=g; lastG=g; invalidate();
                    int sura=U.D.vSura[g], ayah=U.D.vAya[g];
                    Vibrator v=(Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);
                    if(v!=null) v.vibrate(30);
                    // The bookmark state is read once, when the press fires, and both the first
                    // label and the first action follow that value.
                    boolean b = U.hasB(act, sura, ayah);
                    Sheet.actions(act, "سورة "+U.D.names[sura]+" · آية "+U.ar(ayah),
                        new String[]{ b? "إزالة الفاصلة":"حفظ فاصلة","التفسير الميسّر","نسخ الآية","مشاركة الآية"},
                        new int[]{0,0,0,0}, (i)->{
                            if(i==0){ if(b) U.delB(act,sura,ayah); else U.addB(act,sura,ayah); }
                            else if(i==1){ U.D.loadTafsir(act); String t=U.D.tafsir.get(sura+":"+ayah);
                                Sheet.text(act,"التفسير الميسّر — "+U.D.names[sura]+" "+U.ar(ayah), t==null?"لا يوجد تفسير لهذه الآية في المصدر.":t, false); }
                            else if(i==2){ ((ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ayah", U.D.vText[g]+" ﴿"+U.ar(ayah)+"﴾")); Toast.makeText(act,"نُسخت الآية",Toast.LENGTH_SHORT).show(); }
                            else if(i==3){ Intent it=new Intent(Intent.ACTION_SEND); it.setType("text/plain"); it.putExtra(Intent.EXTRA_TEXT, U.D.vText[g]+" ﴿"+U.ar(ayah)+"﴾ — سورة "+U.D.names[sura]); act.startActivity(Intent.createChooser(it,"مشاركة")); }
                        });
                    break;
                }
            }
        };
        postDelayed(longPress, 480);
    }
    void cancelLong(){ if(longPress!=null) removeCallbacks(longPress); longPress=null; }

    /**
     * Maps an x position to a page. The midpoint gives f = 0.5, so 604 - round(301.5) = 302.
     * Positions past either end are clamped to pages 1 and 604.
     */
    void sliderTo(float x){
        float x0=sliderRect.left, x1=sliderRect.right;
        float f = clamp((x1 - x)/(x1-x0), 0,1);
        int np = 604 - Math.round(f*603);
        // Only a different page resets the offsets and redraws.
        if(np!=page){ page=np; offsetX=0; scrollY=0; invalidate(); }
    }
    /**
     * The flag flips at once, so the buttons stop responding immediately. A running fade is
     * cancelled and the new one starts from the current alpha, so reversing mid-fade does not jump.
     */
    void toggleChrome(){ chrome=!chrome; if(chromeAnim!=null) chromeAnim.cancel(); chromeAnim=ValueAnimator.ofFloat(chromeA, chrome?1f:0f); chromeAnim.setDuration(200);
        chromeAnim.addUpdateListener(x->{chromeA=(float)x.getAnimatedValue();invalidate();});chromeAnim.start(); }
    /**
     * A target of -w with delta 1 turns forward, w with -1 turns back, and 0 with 0 snaps back. A
     * snap-back takes 260 ms with deceleration, and a turn takes 300 ms on U.CURVE.
     */
    void animateTurn(float target,int delta){
        if(turnAnim!=null) turnAnim.cancel();
        turnAnim=ValueAnimator.ofFloat(offsetX,target); turnAnim.setDuration(target==0?260:300);
        turnAnim.setInterpolator(target==0? new android.view.animation.DecelerateInterpolator(2f) : U.CURVE);
        turnAnim.addUpdateListener(x->{offsetX=(float)x.getAnimatedValue();invalidate();});
        turnAnim.addListener(new android.animation.AnimatorListenerAdapter(){public void onAnimationEnd(Animator a){
            // After a turn, the highlight is cleared and lastG is set to the new page's first
            // verse. Both values are saved with apply, which writes asynchronously.
            if(delta!=0){ page+=delta; offsetX=0; scrollY=0; hiGayah=-1; lastG=U.D.pageStart[page];
                U.prefs(act).edit().putInt("last_page",page).putInt("last_gayah",lastG).apply(); }
            invalidate();}});
        turnAnim.start();
    }
    float clamp(float v,float lo,float hi){ return v<lo?lo:(v>hi?hi:v); }
}
