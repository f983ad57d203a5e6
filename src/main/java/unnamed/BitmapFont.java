/*
 * Loads a bitmap font and an optional string table from resources, and draws text from a
 * StringBuffer with them. The constructor reads the glyph bitmaps, and loadStrings or shareStrings
 * supplies the strings that getString returns. On first draw, glyphs() turns the bitmaps into one
 * strip image per font id and style, kept in a static cache that all instances share. measure and
 * drawText both advance a fixed glyphWidth per character, so a measured width always matches the
 * drawn width. The cache has six slots, so id * 2 + style must stay below 6.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
    // Glyph images built per font id and style (0 white, 1 yellow highlight), shared by id.
    private static Image[] cache = new Image[6];
    /**
     * Opaque ARGB colours indexed by style, so style may only be 0 or 1.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFE000};
    private final int id;
    private String chars = "";
    private int glyphWidth;
    private int glyphHeight;
    /**
     * The glyph bitmaps, glyphHeight bytes per character in the order of chars, so row y of
     * character c is at c * glyphHeight + y.
     */
    private byte[] rows = new byte[0];
    private int style;
    private String[] strings = new String[0];
    /**
     * The vertical step drawText takes at each '\n'. It equals glyphHeight until loadStrings or
     * shareStrings adds spacing.
     */
    public int lineHeight;

    public BitmapFont(int id, String path) {
        this.id = id;
        // The font file holds the characters it has, the glyph width and height, then one byte
        // per pixel row of each glyph, bit 7 the leftmost pixel.
        try {
            // If reading fails, the fields keep their empty defaults and the font draws nothing;
            // glyphs() still builds a 1x1 image.
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));
            chars = input.readUTF();
            glyphWidth = input.readByte();
            glyphHeight = input.readByte();
            rows = new byte[chars.length() * glyphHeight];
            input.readFully(rows);
            input.close();
        } catch (IOException _ex) {
        }
        lineHeight = glyphHeight;
    }

    /**
     * Drops the images of every font and style, so each is rebuilt from its bitmaps on its next
     * draw.
     */
    public static void clearCache() {
        cache = new Image[6];
    }

    public void setStyle(int s) {
        style = s;
    }

    /**
     * Drops only the image for the current style of this id, then returns the style to 0.
     */
    public void unload() {
        cache[id * 2 + style] = null;
        style = 0;
    }

    /**
     * Lays every glyph side by side in one transparent strip, so character c sits at x = c *
     * glyphWidth. A pixel is set when bit (0x80 >> x) of its row byte is set; for example, a row
     * byte 0xA0 with glyphWidth 3 lights x = 0 and x = 2.
     */
    private Image glyphs() {
        int key = id * 2 + style;
        if (cache[key] == null) {
            int width = chars.length() * glyphWidth;
            int[] argb = new int[width * glyphHeight];
            for (int c = 0; c < chars.length(); c++)
                for (int y = 0; y < glyphHeight; y++)
                    for (int x = 0; x < glyphWidth; x++)
                        if ((rows[c * glyphHeight + y] & 0x80 >> x) != 0)
                            argb[y * width + c * glyphWidth + x] = COLORS[style];
            // createRGBImage rejects a zero width or height, so an empty font still yields a 1x1
            // image.
            cache[key] = Image.createRGBImage(argb, Math.max(width, 1), Math.max(glyphHeight, 1), true);
        }
        return cache[key];
    }

    /**
     * The table is a short count followed by that many UTF strings, read into a new array.
     */
    public void loadStrings(String path, int spacing) {
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));
            strings = new String[input.readShort()];
            for (int i = 0; i < strings.length; i++)
                strings[i] = input.readUTF();
            input.close();
        } catch (IOException _ex) {
        }
        lineHeight = glyphHeight + spacing;
    }

    /**
     * Takes the same array as the other font rather than a copy, while keeping this font's own
     * glyph height for lineHeight.
     */
    public void shareStrings(BitmapFont font, int spacing) {
        strings = font.strings;
        lineHeight = glyphHeight + spacing;
    }

    public String getString(int stringId) {
        return strings[stringId];
    }

    /**
     * Returns the pixel width of the widest line. For example, "ab\ncde" with glyphWidth 6 gives
     * 18. Characters the font lacks still count, as they do in drawText.
     */
    public int measure(StringBuffer sb) {
        int widest = 0;
        int line = 0;
        for (int i = 0; i < sb.length(); i++) {
            line = sb.charAt(i) == '\n' ? 0 : line + glyphWidth;
            widest = Math.max(widest, line);
        }
        return widest;
    }

    public void drawText(Graphics g, int x, int y, StringBuffer sb) {
        // '\n' starts a new line; characters the font lacks draw as blanks.
        Image image = glyphs();
        int left = x;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch == '\n') {
                left = x;
                y += lineHeight;
                continue;
            }
            int index = chars.indexOf(ch);
            // Anchor 20 is TOP | LEFT, so left, y is the glyph's top-left corner.
            if (index >= 0)
                g.drawRegion(image, index * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE, left, y, 20);
            left += glyphWidth;
        }
    }

    /**
     * Subtracting half the glyph height centres the text vertically on y, and align 1 centres it
     * horizontally on x.
     */
    public void drawGlyph(Graphics g, int x, int y, int stringId) {
        // Draws string stringId centred on x, y.
        GameLogic.text(g, this, x, y - (glyphHeight >> 1), getString(stringId), 1);
    }
}
