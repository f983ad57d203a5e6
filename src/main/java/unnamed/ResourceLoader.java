/*
 * Holds the shared images and text buffers and does the slow input and output. Images load lazily
 * by index from "/<index>.png". A batch of ids is started with load and then driven by tick, one
 * image a frame, while drawLoading shows the progress bar. drawSprite word-wraps a font string
 * into one of the buffers. openResource and writeRecord read and write record 1 of a named record
 * store. tick and drawLoading both use loadIds, so load must have run first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader {
    public static Image[] images = new Image[43];
    // 0 the table's status line, 1 scratch for numbers and lines, 2 a text box.
    public static StringBuffer[] buffers = new StringBuffer[3];
    public static int loadIndex = -1;
    private static int[] loadIds;
    // The top of the text box laid out by drawSprite.
    public static int spriteTop;

    public static void loadResource(int i) {
        // A filled slot is kept. A missing or unreadable file leaves the slot null, so a later
        // call tries again.
        if (images[i] == null)
            try {
                images[i] = Image.createImage("/" + i + ".png");
            } catch (IOException _ex) {
            }
    }

    public static void load(int[] ids) {
        loadIds = ids;
        loadIndex = 0;
    }

    public static void tick() {
        // One image a frame; -1 once the last one is in.
        loadResource(loadIds[loadIndex++]);
        if (loadIndex >= loadIds.length)
            loadIndex = -1;
    }

    public static void drawLoading(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x06041E);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Math.max shows an empty bar once loadIndex is back at -1. Example: 3 ids with loadIndex
        // 1 give a fill of 97 * 1 / 3 = 32 pixels.
        drawBar(g, Math.max(loadIndex, 0), loadIds.length, GameCanvas.screenHeight >> 1);
    }

    /**
     * Addition binds before the shift, so y is (screenHeight + logo height) / 2, which is the
     * bottom edge of the vertically centred logo. Capping frame at target stops the bar once it is
     * full.
     */
    public static void drawAnimation(Graphics g, int target, int frame) {
        // The boot progress bar, under the centred logo.
        drawBar(g, Math.min(frame, target), target, GameCanvas.screenHeight + images[0].getHeight() >> 1);
    }

    private static void drawBar(Graphics g, int done, int total, int y) {
        // The same precedence makes x = (screenWidth - 100) / 2, which centres the 100-pixel
        // outline. The fill starts 2 pixels inside it and reaches 97 pixels when done equals
        // total; total must not be 0.
        int x = GameCanvas.screenWidth - 100 >> 1;
        g.setColor(0x808080);
        g.drawRect(x, y + 8, 100, 6);
        g.setColor(0x3060C0);
        g.fillRect(x + 2, y + 10, 97 * done / total, 3);
    }

    public static void drawSprite(int box, int top, int width, int height, int stringId, BitmapFont font) {
        // Lays the string into buffers[box] word by word, wrapped to width pixels, keeping at most
        // height pixels of lines.
        StringBuffer sb = buffers[box];
        sb.setLength(0);
        spriteTop = top;
        String text = font.getString(stringId);
        int lines = 1;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0)
                end = text.length();
            // mark is where this word's separating space goes. An overflowing word can then have
            // that space turned into a newline, and a line that breaks the height limit can be cut
            // back to mark.
            int mark = sb.length();
            if (mark > 0)
                sb.append(' ');
            sb.append(text.substring(start, end));
            // The first word (mark 0) is never wrapped, however wide it is.
            if (mark > 0 && font.measure(sb) > width) {
                sb.setCharAt(mark, '\n');
                lines++;
            }
            // Example: lineHeight 10 and height 25 allow two lines. The word that would start a
            // third line is removed together with its newline, and the loop stops.
            if (lines * font.lineHeight > height) {
                sb.setLength(mark);
                break;
            }
            // end + 1 steps past the space. Two spaces in a row add an empty word, which shows as
            // an extra space.
            start = end + 1;
        }
    }

    public static ByteArrayInputStream openResource(String name) {
        // The saved record store, or null when there is none.
        try {
            // Opening with false makes a missing store throw, so it returns null, as does any
            // failure reading record 1.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new ByteArrayInputStream(data);
        } catch (Exception _ex) {
            return null;
        }
    }

    public static int writeRecord(String name, ByteArrayOutputStream buffer) {
        try {
            byte[] data = buffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds record 1 and later saves overwrite it. The result is the number
            // of bytes written, or 0 on any failure.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            return data.length;
        } catch (Exception _ex) {
            return 0;
        }
    }
}
