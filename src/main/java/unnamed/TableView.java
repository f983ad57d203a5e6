/*
 * Draws the table's seat boxes. seatAt maps each screen position to a seat, and draw fills the box
 * that GameState.layouts gives for that position, highlighting the one whose seat equals selected.
 * setCount must run before setSeat or draw: it sizes seatAt and sets every entry to -1, and draw
 * skips those.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableView {
    // The seat at each position on screen (-1: none), and the selected seat (-1: none).
    private int[] seatAt = new int[0];
    private int selected = -1;

    public void setCount(int n) {
        seatAt = new int[n];
        clear();
    }

    public void setSeat(int position, int seat) {
        seatAt[position] = seat;
    }

    public void clear() {
        for (int i = 0; i < seatAt.length; i++)
            seatAt[i] = -1;
    }

    public void selectSeat(int seat) {
        selected = seat;
    }

    public void release() {
        selected = -1;
    }

    public void draw(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < seatAt.length; i++) {
            if (seatAt[i] < 0)
                continue;
            GameState.Layout box = GameState.layouts[i];
            g.setColor(seatAt[i] == selected ? 0x405080 : 0x202838);
            g.fillRect(box.left, box.top, box.width, box.height);
            g.setColor(0x8090B0);
            g.drawRect(box.left, box.top, box.width - 1, box.height - 1);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so image 5's top-left corner sits 8
            // pixels in from the box's right edge.
            if (seatAt[i] == selected)
                g.drawImage(ResourceLoader.images[5], box.left + box.width - 8, box.top + 2, 20);
        }
    }
}
