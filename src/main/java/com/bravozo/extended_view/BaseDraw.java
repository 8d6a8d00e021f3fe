/*
 * Draws text, lines, simple shapes and a circular dial onto the canvas and paint held by a shared
 * BaseView, placing items by band codes that split the view into halves or thirds, plus negative
 * values for centring and edge alignment. GetX and GetY turn a band code and a coordinate into
 * pixels for text, and GetXF and GetYF do the same for shapes with a radius. The text, shape and
 * Bundle-driven rich methods all route through these four. SetAll must run first on each frame to
 * bind the canvas and reset the paint and font size. Every method mutates parent.paint, so colour,
 * style and stroke width set by one call carry into the next; the dial methods read centre,
 * radius, step angle and current value from parent.baseCircle.
 */
package com.bravozo.extended_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

@SuppressWarnings({"UnusedParameters", "unused"})
public class BaseDraw {

    // The view whose canvas, paint, width and height every method here reads and writes; nothing
    // can be drawn until SetAll(Canvas) has stored a canvas on it.
    public BaseView parent;
    // Text size used for line spacing and the margins of rotated text; SetAll derives it from the
    // view height and SetFontTab replaces it, while the paint's own text size changes only in
    // SetFontTab.
    public float fontSize;
    public PointF Position;
    // Width of one tab stop in pixels; 0 makes DrawText fall back to eight widths of W at the
    // current size.
    float tabW = 0;
    // Multiplier on the font size for the distance between baselines, e.g. 1.2 × 30 gives 36 px
    // per line.
    public float lineStep = 1.2f;
    int GravityX = 0;
    int GravityY = 0;

    public BaseDraw(BaseView pr) {
        parent = pr;
        Position = new PointF();
    }

    public void SetLineStep(float lS) {
        lineStep = lS;
    }

    // Per-frame entry point: stores the canvas before resetting the paint, since every draw call
    // goes through parent.canvas.
    public void SetAll(Canvas can) {
        parent.canvas = can;
        SetAll();
    }

    public void SetAll() {
        parent.paint.setDither(true);
        parent.paint.setFilterBitmap(true);
        parent.paint.setAntiAlias(true);
        parent.paint.setStrokeWidth(1);
        parent.paint.setColor(Color.WHITE);
        // For a height of 900 this gives 28. Only the field changes, so drawn text keeps the
        // paint's previous size until SetFontTab is called.
        fontSize = (parent.height / 30) - 2;
    }

    // Note the argument order: vertical code before horizontal. x and y pass through GetX and
    // GetY, so -1, -2 and -3 select centre or edge placement.
    public PointF SetStart(float x, float y, int GY, int GX) {
        PointF st = new PointF();
        st.y = GetY(GY, y);
        st.x = GetX(GX, x);
        return st;
    }

    // Zero or negative arguments leave the matching setting untouched. The tab width is measured
    // after the new size is applied, so t counts widths of W at that new size.
    public void SetFontTab(float f, float t) {
        if (f > 0) {
            fontSize = f;
            parent.paint.setTextSize(f);
        }
        if (t > 0) {
            tabW = parent.paint.measureText("W") * t;
        }
    }

    // Converts ps in place and returns the same object, so any caller holding that point sees it
    // change.
    public PointF GetPos(PointF ps, int Gx, int Gy) {
        ps.x = GetX(Gx, ps.x);
        ps.y = GetY(Gy, ps.y);
        return ps;
    }

    // Places the whole block once through GetY with the line count, then sets each baseline
    // lineStep × fontSize below the first and passes vertical code 0 so no band offset is added
    // again. x is restored before each line because the single-line DrawText overwrites it; the
    // returned point sits one line below the last.
    public PointF DrawText(List<String> stL, PointF pP, int GY, int GX) {
        int lS = stL.size();
        float x = pP.x;
        float y = GetY(GY, pP.y, lS);
        pP.set(x, y);
        for (int i = 0; i < lS; i++) {
            pP.y = y + (fontSize * lineStep * i);
            DrawText(stL.get(i), pP, 0, GX);
            pP.x = x;
        }
        return pP;
    }

    // Maps a size step to a text size as a fraction of the view height, with tab stops eight W
    // wide: steps 1–8 use height/(2·num), 9–12 use height/20 to height/32 in steps of 4, anything
    // else height/8. For a height of 800, step 4 gives 100.
    private void SetFontTab(int num) {
        switch (num) {
            case 1:
                SetFontTab(parent.height / 2, 8);
                break;
            case 2:
                SetFontTab(parent.height / 4, 8);
                break;
            case 3:
                SetFontTab(parent.height / 6, 8);
                break;
            case 4:
                SetFontTab(parent.height / 8, 8);
                break;
            case 5:
                SetFontTab(parent.height / 10, 8);
                break;
            case 6:
                SetFontTab(parent.height / 12, 8);
                break;
            case 7:
                SetFontTab(parent.height / 14, 8);
                break;
            case 8:
                SetFontTab(parent.height / 16, 8);
                break;
            case 9:
                SetFontTab(parent.height / 20, 8);
                break;
            case 10:
                SetFontTab(parent.height / 24, 8);
                break;
            case 11:
                SetFontTab(parent.height / 28, 8);
                break;
            case 12:
                SetFontTab(parent.height / 32, 8);
                break;

            default:
                SetFontTab(parent.height / 8, 8);
        }
    }

    // Re is used as the vertical band code and Co as the horizontal one. Positive X and Y count in
    // 32nds of the view's width and height, so Y 16 on a 640-high view lands at 320; zero and
    // negative values pass through so GetX and GetY can read them as placement codes. The size
    // step is applied before the null check, so a null Text still changes the text size.
    public void DrawRichString(int Re, int Co, float X, float Y, int fS, String Text) {
        float Yp = (Y > 0) ? (Y * (parent.height / 32)) : Y;
        float Xp = (X > 0) ? X * (parent.width / 32) : X;
        PointF pp = new PointF(Xp, Yp);
        SetFontTab(fS);
        if (Text != null)
            DrawText(Text, pp, Re, Co);
    }

    // Only bundles whose Type is 1 are drawn; any other Type returns without drawing. Missing keys
    // default to 0, except fSize, which defaults to step 4, one eighth of the view height.
    public void DrawRichString(Bundle b) {
        int type = b.getInt("Type", -1);
        if (type != 1)
            return;
        int Ro = b.getInt("Row", 0);
        int Col = b.getInt("Col", 0);
        int X = b.getInt("X", 0);
        int Y = b.getInt("Y", 0);
        int fS = b.getInt("fSize", 4);
        String T = b.getString("Text");
        DrawRichString(Ro, Col, X, Y, fS, T);
    }

    public void SetColor(int C) {
        parent.paint.setColor(C);
    }

    // The paint colour is saved and restored around the line, also on an unknown type, so the
    // caller's colour survives. posX and posY are percentages of the view size and Len counts
    // 300ths of the height or width: on a 600-high view, type 0 with posY 50 and Len 30 runs from
    // 300 down to 360. CheckLim keeps the fixed coordinate one pixel inside the view.
    public void DrawRichLine(int type, int posX, int posY, int Len, int C) {
        int colorBack = parent.paint.getColor();
        parent.paint.setColor(C);
        float x = ((float) parent.width) / 100 * posX;
        float y = ((float) parent.height) / 100 * posY;
        float ex = x;
        float ey = y;
        switch (type) {
            case 0: // вертикальная
                x = CheckLim(x, parent.width);
                ey = y + (parent.height / 300) * Len;
                ex = x;
                break;
            case 1:// горизонтальная
                y = CheckLim(y, parent.height);
                ex = x + (parent.width / 300) * Len;
                ey = y;
                break;
            case 2://обратная вертикальная
                x = CheckLim(x, parent.width);
                // Same length as type 0 but subtracted, so the line runs upward from the start
                // point.
                ey = y - (parent.height / 300) * Len;
                ex = x;
                break;
            case 3:// горизонтальная, как в случае 1
                y = CheckLim(y, parent.height);
                ex = x + (parent.width / 300) * Len;
                ey = y;
                break;
            default:
                parent.paint.setColor(colorBack);
                Log.e("Uff", "Wrong type for line: " + type);
                return;
        }
        parent.canvas.drawLine(x, y, ex, ey, parent.paint);
        parent.paint.setColor(colorBack);
    }

    // Only Type 3 bundles are drawn. The colour is built with cH as alpha and cR, cG, cB as
    // channels, so a bundle without cH yields a fully transparent line.
    public void DrawRichLine(Bundle b) {
        int type = b.getInt("Type", -1);
        if (type != 3)
            return;
        int lT = b.getInt("lType", 0);
        int xS = b.getInt("xSt", 0);
        int yS = b.getInt("ySt", 0);
        int L = b.getInt("Len", 0);
        int cR = b.getInt("cR", 0);
        int cG = b.getInt("cG", 0);
        int cB = b.getInt("cB", 0);
        int cH = b.getInt("cH", 0);
        int color = Color.argb(cH, cR, cG, cB);
        DrawRichLine(lT, xS, yS, L, color);
    }

    // Array twin of the List overload, with the same block placement and line spacing.
    public PointF DrawText(String[] stL, PointF pP, int GY, int GX) {
        int lS = stL.length;
        float x = pP.x;
        float y = GetY(GY, pP.y, lS);
        pP.set(x, y);
        for (int i = 0; i < lS; i++) {
            pP.y = y + (fontSize * lineStep * i);
            DrawText(stL[i], pP, 0, GX);
            pP.x = x;
        }
        return pP;
    }

    // Codes 0 and 0 take x and y as given, except that y 0 becomes one text size down and the
    // negative special values still apply.
    public PointF DrawText(String st, PointF pP) {
        return DrawText(st, pP, 0, 0);
    }

    /**
     * Gets length of text in horizontal (default) orientation
     *
     * @param st
     * @return length
     */
    public float GetTextLength(String st) {
        // getTextBounds measures the box of the drawn glyphs, which can be narrower than the
        // advance width that measureText returns elsewhere in this class.
        Rect bounds = new Rect();
        parent.paint.getTextBounds(st, 0, st.length(), bounds);
        return bounds.width();
    }

    /**
     * internal metod to calc vertical position for vertical positioning of string
     *
     * @param st
     * @param position: -2 - at the top edge, -3 - at the bottom edge, other - around the center
     * @return
     */
    private float GetVerticalPos(String st, int position) {
        float y;
        switch (position) {
            case -2:
                // текст идет снизу вверх, поэтому берём его ширину вместе с отступом в два символа W
                y = GetTextLength(st + "WW");
                break;
            case -3:
                // начало текста у нижнего края с отступом в два символа W
                y = parent.height - GetTextLength("WW");
                break;
            default:
                // Text drawn after the 270° turn runs upward from y, so (0.88·height + length)/2
                // puts its midpoint at 0.44 of the height: for height 1000 and length 200, y is
                // 540 and the text spans from 540 up to 340.
                y = (parent.height * .88f + GetTextLength(st)) / 2;

        }
        return y;
    }

    /**
     * Draw string at left
     * @param st string to draw
     * @param position: -2 - at the top edge, -3 - at the bottom edge, other - around the center
     */
    public void DrawTextVL(String st, int position) {
        // Saving before the rotation and restoring after it keeps the 270° turn from affecting
        // later draws; rotating about (x, y) makes the text start there and read bottom to top.
        parent.canvas.save();
        float x = fontSize; // отступ слева устанавливается как размер шрифта, чтобы было красиво
        float y = GetVerticalPos(st, position);
        parent.canvas.rotate(270, x, y);
        DrawText(st, new PointF(x, y));
        parent.canvas.restore();
    }

    /**
     * Draw string at center
     * @param st string to draw
     * @param position: -2 - at the top edge, -3 - at the bottom edge, other - around the center
     */
    public void DrawTextVM(String st, int position) {
        parent.canvas.save();
        // After the turn the glyphs extend to the left of the baseline, so shifting x right by
        // half a font size roughly centres a line of fontSize height on the middle of the view.
        float x = (parent.width + fontSize) / 2;
        float y = GetVerticalPos(st, position);
        parent.canvas.rotate(270, x, y);
        DrawText(st, new PointF(x, y));
        parent.canvas.restore();

    }

    /**
     * Draw string at rigth
     * @param st string to draw
     * @param position: -2 - at the top edge, -3 - at the bottom edge, other - around the center
     */
    public void DrawTextVR(String st, int position) {
        parent.canvas.save();
        float x = parent.width - fontSize * .5f; // отступ справа - половина размера шрифта
        float y = GetVerticalPos(st, position);
        parent.canvas.rotate(270, x, y);
        DrawText(st, new PointF(x, y));
        parent.canvas.restore();
    }

    // Splits at tabs into columns: segment i starts i tab widths from the left edge, however wide
    // the earlier segments are. The width handed to GetX is the tab-free text width plus one tab
    // per gap, so "A\tB" adds one Tw; trailing tabs yield no segments under String.split and add
    // no width. Returns pP moved one line down for the next call.
    public PointF DrawText(String st, PointF pP, int GY, int GX) {
        float Tw = tabW;
        if (Tw == 0) {
            Tw = parent.paint.measureText("W") * 8;
        }
        String[] arST = st.split("\t");
        int sLen = arST.length;
        String st2 = st.replace("\t", "");
        float textLen = parent.paint.measureText(st2) + (sLen - 1) * Tw;
        pP.x = GetX(GX, pP.x, textLen);
        pP.y = GetY(GY, pP.y);
        for (int i = 0; i < arST.length; i++) {
            parent.canvas.drawText(arST[i], pP.x + (i * Tw), pP.y, parent.paint);
        }
        pP.y += (lineStep * fontSize);
        return pP;
    }

    // num picks a band (screenHeight, offset). Negative num shifts by block height on the
    // full height, and unknown values use the full height with no offset. y is an absolute value in
    // the band, or: 0 one text size down, -1 centre, -2 bottom, -3 2.2 sizes above bottom, -4
    // bottom. For a height of 900, num 2, y -1, text 30 and one line: 150 + 10 + 300 = 460.
    float GetY(int num, float y, int lines) {
        float tSize = parent.paint.getTextSize();
        // Spacing here uses the paint's text size, not the fontSize field, so it follows the last
        // SetFontTab call.
        float smallStep = lineStep * tSize;
        float extraLines = lines - 1;
        // половина высоты дополнительных строк блока
        float halfBlock = smallStep * extraLines / 2;
        float offset;
        float screenHeight = parent.height;
        switch (num) {
            case 0: //from Top
                screenHeight = parent.height;
                offset = 0;
                break;
            case 1: // Top third
                screenHeight = parent.height / 3;
                offset = 0;
                break;
            case 2:  // Mid third
                screenHeight = parent.height / 3;
                offset = screenHeight;
                break;
            case 3: // Bottom third
                screenHeight = parent.height / 3;
                offset = screenHeight * 2;
                break;
            case 4: // Top two thirds
                screenHeight = (parent.height * 2) / 3;
                offset = 0;
                break;
            case 5: // Bottom two thirds
                screenHeight = (parent.height * 2) / 3;
                offset = parent.height / 3;
                break;
            case 6: // Top half
                screenHeight = parent.height / 2;
                offset = 0;
                break;
            case 7: // Bottom Half
                screenHeight = parent.height / 2;
                offset = parent.height / 2;
                break;

            // With text 30, lineStep 1.2 and three lines, smallStep is 36 and this code gives an
            // offset of 72 + 9.9 = 81.9.
            case -1:
                screenHeight = parent.height;
                offset = smallStep * extraLines + 0.33f * tSize;
                break;
            case -2:
                screenHeight = parent.height;
                offset = halfBlock * 2;
                break;
            case -3:
                screenHeight = parent.height;
                offset = 0.2f * tSize + halfBlock * 2;
                break;
            default:
                offset = 0;
        }
        if (y == 0)
            y = tSize;
        else if (y == -1) // center
            return screenHeight / 2 + tSize / 3 + offset - halfBlock;
        else if (y == -2) // bottom
            return screenHeight + offset - halfBlock;
        else if (y == -3)
            return screenHeight - tSize * 2.2f + offset;
        else if (y == -4)
            return screenHeight - tSize / 80 + offset - halfBlock;
        return y + offset;
    }

    float GetY(int num, float y) {
        return GetY(num, y, 1);
    }

    // Codes 0–7 pick a horizontal band (width x, left edge x1); negative codes use the full width
    // and pre-shift by the text width. val -1 centres text of the given width in the band, -2
    // right-aligns it, -3 adds a half-W margin, and other values are offsets from the band's left
    // edge. For width 900, code 2, val -1 and text 100: x 300, x1 300, result 400; results below 0
    // become 0.
    float GetX(int GX, float val, float width) {
        float x = parent.width;
        float x1 = 0;
        switch (GX) {
            case 0: //from Left
                x = parent.width;
                x1 = 0;
                break;
            case 1: // Left third
                x = parent.width / 3;
                x1 = 0;
                break;
            case 2:  // Mid third
                x = parent.width / 3;
                x1 = x;
                break;
            case 3: // Right third
                x = parent.width / 3;
                x1 = x * 2;
                break;
            case 4: // Left 2/3
                x = (parent.width * 2) / 3;
                x1 = 0;
                break;
            case 5: // Right 2/3
                x = (parent.width * 2) / 3;
                x1 = parent.width / 3;
                break;
            case 6: // Left half
                x = parent.width / 2;
                x1 = 0;
                break;
            case 7: // Right Half
                x = parent.width / 2;
                x1 = parent.width / 2;
                break;

            // A plain coordinate becomes the left edge of text centred on it: val 200 and width
            // 100 give 150. DrawCircleTextCenter uses this to centre text on the dial.
            case -1: // centered by text width
                x = parent.width;
                x1 = -width / 2;
                break;
            case -2: // right aligned
                x = parent.width;
                x1 = -width;
                break;
            case -3: // right aligned with half-letter margin
                x = parent.width;
                x1 = -width - parent.paint.measureText("W") / 2;
                break;
            default:
        }
        float oX = x1;
        if (val == -1) { //Center
            val = (x - width) / 2 + oX;
        } else if (val == -2) { //Right
            val = oX + x - width;
        } else if (val == -3) { //Right
            val = oX + x - width - (parent.paint.measureText("W") / 2);
        } else {
            val += oX;
        }
        return (val < 0) ? 0 : val;
    }

    // Width 0 means the centre and edge codes place a single point, not a text span.
    float GetX(int num, float val) {
        return GetX(num, val, 0);
    }

    // Shape counterpart of GetX, where R is the shape's half-size: -1 puts the centre in the
    // middle of the band, -2 keeps the shape flush with the band's right edge and -3 sets it back
    // one more R. For width 900, code 3, x -2 and R 20: 600 + 300 − 20 = 880. Codes outside 0–7
    // use the full width, and results below 0 become 0.
    float GetXF(int GX, float x, float R) {
        float X = parent.width;
        float x1 = 0;
        switch (GX) {
            case 0: //от левого края
                X = parent.width;
                x1 = 0;
                break;
            case 1: // левая треть
                X = parent.width / 3;
                x1 = 0;
                break;
            case 2:  // средняя треть
                X = parent.width / 3;
                x1 = X;
                break;
            case 3: // правая треть
                X = parent.width / 3;
                x1 = X * 2;
                break;
            case 4: // левые две трети
                X = (parent.width * 2) / 3;
                x1 = 0;
                break;
            case 5: // правые две трети
                X = (parent.width * 2) / 3;
                x1 = parent.width / 3;
                break;
            case 6: // I половина
                X = parent.width / 2;
                x1 = 0;
                break;
            case 7: // II половина
                X = parent.width / 2;
                x1 = parent.width / 2;
                break;
        }
        float oX = x1;
        if (x == -1) { //по центру
            x = X / 2 + oX;

        } else if (x == -2) { //целиком с края экрана
            x = oX + X - R;

        } else if (x == -3) { //целиком с края экрана минус диаметр
            x = oX + X - R * 2;
        } else {
            x += oX;
        }

        return (x < 0) ? 0 : x;
    }

    // Vertical counterpart of GetXF with one extra case: y 0 becomes R, so the shape's top touches
    // the top of the band. Unlike the X versions, the result is not clamped at 0.
    float GetYF(int num, float y, float R) {
        float Y = parent.height;
        float y1 = 0;
        switch (num) {
            case 0: //from Top
                Y = parent.height;
                y1 = 0;
                break;
            case 1: // Top third
                Y = parent.height / 3;
                y1 = 0;
                break;
            case 2:  // Mid third
                Y = parent.height / 3;
                y1 = Y;
                break;
            case 3: // Bottom third
                Y = parent.height / 3;
                y1 = Y * 2;
                break;
            case 4: // Top two thirds
                Y = (parent.height * 2) / 3;
                y1 = 0;
                break;
            case 5: // Bottom two thirds
                Y = (parent.height * 2) / 3;
                y1 = parent.height / 3;
                break;
            case 6: // Top half
                Y = parent.height / 2;
                y1 = 0;
                break;
            case 7: // Bottom Half
                Y = parent.height / 2;
                y1 = parent.height / 2;
                break;
        }
        float oY = y1;
        if (y == 0) { // то есть пофиг
            y = R;

        } else if (y == -1) { // в центре
            return (Y / 2) + oY;

        } else if (y == -2) { //целиком с края экрана
            return (Y + oY - R);

        } else if (y == -3) { //целиком с края экрана минус диаметр
            return (Y - R * 2 + oY);
        }
        return y + oY;
    }

    // Negative values are read as a divisor of the smaller view side: on a 1080×600 view, -10
    // gives 60. Zero and positive values pass through unchanged.
    private float RadMod(float val) {
        float min = Math.min(parent.width, parent.height);
        return (val < 0) ? Math.abs(min / val) : val;
    }

    // P holds coordinates or GetXF/GetYF placement codes for bands X and Y. R is resolved first
    // because both the placement and the drawn size depend on it; style and colour stay set on the
    // paint after the call.
    public void DrawCircle(PointF P, int X, int Y, float R, int color) {
        R = RadMod(R);
        parent.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        parent.paint.setColor(color);
        float x = GetXF(X, P.x, R);
        float y = GetYF(Y, P.y, R);
        parent.canvas.drawCircle(x, y, R, parent.paint);
    }

    // W is half the side, so the square reaches W on each side of the placed centre, matching how
    // GetXF and GetYF use R for circles.
    public void DrawSquare(PointF P, int X, int Y, float W, int color) {
        W = RadMod(W);
        parent.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        parent.paint.setColor(color);
        float x = GetXF(X, P.x, W);
        float y = GetYF(Y, P.y, W);
        parent.canvas.drawRect(x - W, y - W, x + W, y + W, parent.paint);
    }

    // Rc is half the base and dlt the offset of base and apex: the base lies dlt on one side of
    // the placed centre and the apex dlt on the other, with dir 1–4 pointing up, left, down or
    // right. Any other dir leaves the path empty, so nothing is drawn.
    public void DrawTriangle(PointF P, int X, int Y, float Rc, int color, int dir) {
        Rc = RadMod(Rc);
        parent.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        parent.paint.setColor(color);
        float x = GetXF(X, P.x, Rc);
        float y = GetYF(Y, P.y, Rc);
        float dlt = Rc * .5f * ActionConst.sqrt3;
        Path path = new Path();
        switch (dir) {
            case 1:  // Вверх
                path.moveTo(x - Rc, y + dlt); // Точка
                path.lineTo(x + Rc, y + dlt); // Точка
                path.lineTo(x, y - dlt);
                path.lineTo(x - Rc, y + dlt); // Точка
                break;
            case 2:   // Влево
                path.moveTo(x + dlt, y - Rc); // Точка
                path.lineTo(x + dlt, y + Rc); // Точка
                path.lineTo(x - dlt, y);
                path.lineTo(x + dlt, y - Rc); // Точка
                break;
            case 3:  // Вниз
                path.moveTo(x - Rc, y - dlt); // Точка
                path.lineTo(x + Rc, y - dlt); // Точка
                path.lineTo(x, y + dlt);
                path.lineTo(x - Rc, y - dlt); // Точка
                break;
            case 4:  // Вправо
                path.moveTo(x - dlt, y - Rc); // Точка
                path.lineTo(x - dlt, y + Rc); // Точка
                path.lineTo(x + dlt, y);
                path.lineTo(x - dlt, y - Rc); // Точка
                break;
        }
        parent.canvas.drawPath(path, parent.paint);
    }

    // Draws the default dial back to front: outer rim, inner rim at 95 %, ticks between them,
    // centre dot, value marker at 90 % and the value text on top. Returns without drawing while
    // the radius is 0.
    public void DrawCircle() {
        if (parent.baseCircle.fRadius == 0)
            return;
        DrawCircleFrame(1f, Color.BLACK, 0f);
        DrawCircleFrame(.95f, Color.BLACK, 0f);
        DrawLines(.95f, Color.BLACK, 0f);
        DrawCircleCenter(Color.BLACK, 0f, true);
        DrawCirclePosition(.9f, .04f, 0xA0000000, 0f, true);
        DrawCircleTextCenter(Color.BLACK, parent.spDensity * 20);
    }

    public String GetCircleText() {
        return parent.baseCircle.currentResult + "";
    }

    // Rims and ticks in inColor (the frame calls set their own colour, so the paint's is not used).
    public void DrawFullFrame(float outSide, int inColor) {
        DrawCircleFrame(1f, inColor, 0f);
        // For example, outSide 0.05 puts the inner rim at 0.95 of the radius, the same rims
        // DrawCircle draws.
        float inSide = 1f - outSide;
        DrawCircleFrame(inSide, inColor, 0f);
        DrawLines(inSide, inColor, 0f);
    }

    public void DrawFullFrame(float outSide) {
        DrawFullFrame(outSide, Color.BLACK);
    }

    // Sets stroke width 0 and tab stops three W wide at the given size. Codes -1 and -1 make GetX
    // centre the text on cxCenter and GetY lower the baseline by a third of the text size, so the
    // text sits centred on the dial centre.
    public void DrawCircleTextCenter(int color, float fontSize) {
        parent.paint.setStrokeWidth(0f);
        SetFontTab(fontSize, 3);
        PointF pp = new PointF(parent.baseCircle.cxCenter, parent.baseCircle.cyCenter);
        parent.paint.setColor(color);
        DrawText(GetCircleText(), pp, -1, -1);
    }

    // The marker angle is the current value times stepAngle plus zeroAngle, measured clockwise
    // from twelve o'clock because x adds sin and y subtracts cos on a y-down canvas. outSide sets
    // its distance from the centre and RPrc the dot's radius, both as fractions of the dial
    // radius.
    public void DrawCirclePosition(float outSide, float RPrc, int color, float pWidth, boolean filled) {
        BaseCircle bc = parent.baseCircle;
        parent.paint.setColor(color);
        parent.paint.setStrokeWidth(pWidth);
        if (filled)
            parent.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        else parent.paint.setStyle(Paint.Style.STROKE);
        double cur2Angle = bc.currentResult * bc.stepAngle + bc.zeroAngle;
        float x = bc.cxCenter + (float) (bc.fRadius * outSide * Math.sin(cur2Angle));
        float y = bc.cyCenter - (float) (bc.fRadius * outSide * Math.cos(cur2Angle));
        parent.paint.setColor(color);
        parent.canvas.drawCircle(x, y, (float) (bc.fRadius * RPrc), parent.paint);
    }

    // The dot's radius is fixed at 2 % of the dial radius.
    public void DrawCircleCenter(int color, float pWidth, boolean filled) {
        BaseCircle bc = parent.baseCircle;
        parent.paint.setStrokeWidth(pWidth);
        if (filled)
            parent.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        else parent.paint.setStyle(Paint.Style.STROKE);
        parent.paint.setColor(color);
        parent.canvas.drawCircle(bc.cxCenter, bc.cyCenter, (float) (bc.fRadius * .02), parent.paint);
    }

    // Always stroked, whatever style an earlier call left; outSide scales the radius, 1 being the
    // rim.
    public void DrawCircleFrame(float outSide, int color, float pWidth) {
        BaseCircle bc = parent.baseCircle;
        parent.paint.setColor(color);
        parent.paint.setStyle(Paint.Style.STROKE);
        parent.paint.setStrokeWidth(pWidth);
        parent.canvas.drawCircle(bc.cxCenter, bc.cyCenter, (float) (bc.fRadius * outSide), parent.paint);
    }

    // Draws iSteps radial ticks from outside × radius to the rim, using CalcPoint for both ends;
    // with iSteps 0 or less the loop draws nothing.
    public void DrawLines(float outside, int color, float pWidth) {
        BaseCircle bc = parent.baseCircle;
        parent.paint.setColor(color);
        parent.paint.setStyle(Paint.Style.STROKE);
        parent.paint.setStrokeWidth(pWidth);
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        for (int i = 0; i < bc.iSteps; i++) {
            CalcPoint(p1, i, outside);
            CalcPoint(p2, i, 1);
            parent.canvas.drawLine(p1.x, p1.y, p2.x, p2.y, parent.paint);
        }
    }

    // Same clockwise-from-top convention as DrawCirclePosition but without zeroAngle, so tick 0
    // always points straight up. It writes into p1, letting DrawLines reuse two points instead of
    // allocating one per tick.
    public void CalcPoint(PointF p1, double i, double outside) {
        BaseCircle bc = parent.baseCircle;
        double alf = Math.sin(i * bc.stepAngle);
        double alf2 = -Math.cos(i * bc.stepAngle);
        p1.x = (float) (bc.cxCenter + (bc.fRadius * alf * outside));
        p1.y = (float) (bc.cyCenter + (bc.fRadius * alf2 * outside));
    }

    /**
     * Cheking limits of values
     * @param x
     * @param limit
     * @return
     */
    float CheckLim(float x, float limit) {
        // Clamps to [1, limit − 1]; the upper check runs last, so a limit below 2 returns limit −
        // 1.
        if (x <= 1)
            x = 1;
        if (x >= limit - 1)
            x = limit - 1;
        return x;
    }
}
