package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays up to four icons in a single row.
 */
public final class IconBar extends CustomItem {

    /** Icon size in pixels. Calculated from screen width. Can be 32, 24 or 0 (no graphics). */
    private byte iconSize;

    /** Icon array. */
    private Image[] icons;

    /** Number of icons shown. */
    private byte iconCount;

    /**
     * CONSTRUCTOR. Creates new instance of <code>IconBar</code>.
     * 
     * @param label
     *            label
     * @param screenWidth
     *            screen width
     */
    public IconBar(String label, int screenWidth) {
        super(label);
        setLayout(LAYOUT_LEFT | LAYOUT_NEWLINE_AFTER);
        icons = new Image[4];

        // Widths of 128 and up give 32 px icons and 96-127 give 24 px. Narrower screens get 0,
        // which disables icons entirely, so addIcon adds none.
        if (screenWidth >= 128) {
            iconSize = 32;
        } else if (screenWidth >= 96) {
            iconSize = 24;
        } else {
            iconSize = 0;
        }
    }

    /**
     * Returns minimal content width.
     * 
     * @return width
     */
    public final int getMinContentWidth() {
        if (iconSize > 0) {
            // Icons sit side by side; four 32 px icons need 128. A disabled bar reports a 1x1
            // item.
            return iconSize * iconCount;
        }
        return 1;
    }

    /**
     * Returns minimal content height.
     * 
     * @return height
     */
    public final int getMinContentHeight() {
        if (iconSize > 0) {
            // Icons are drawn from y 3, so size + 3 covers a whole icon: 35 for 32 px.
            return iconSize + 1 + 2;
        }
        return 1;
    }

    /**
     * Returns preferred content width.
     * 
     * @param width
     *            tentative content height, ignored
     * @return width
     */
    public final int getPrefContentWidth(int width) {
        if (iconSize > 0) {
            return iconSize * iconCount;
        }
        return 1;
    }

    /**
     * Returns preferred content height.
     * 
     * @param height
     *            tentative content width, ignored
     * @return height
     */
    public final int getPrefContentHeight(int height) {
        if (iconSize > 0) {
            return iconSize + 1 + 2;
        }
        return 1;
    }

    /**
     * Paints the bar.
     * 
     * @param g
     *            graphics
     * @param w
     *            width
     * @param h
     *            height
     */
    public final void paint(Graphics g, int w, int h) {
        int x, y, r, b;
        if (iconSize > 0) {
            // Draw the frames around each icon
            // ATTENTION: the frame is drawn partially outside the image
            for (int i = 0; i < iconCount; ++i) {
                x = (i * iconSize) + 1;
                y = 3;
                g.drawImage(icons[i], x, y, 0);

                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(0xA0A0A0);
                // The grey frame spans size - 4 pixels, for example 28 for 32 px icons. It starts
                // one pixel in from each corner, leaving the corners open.
                r = x + iconSize - 5;
                b = y + iconSize - 5;
                g.drawLine(x + 1, y, r - 1, y); // top
                g.drawLine(x + 1, b, r - 1, b); // bottom
                g.drawLine(x, y + 1, x, b - 1); // left
                g.drawLine(r, y + 1, r, b - 1); // right

                g.setColor(0);
                // The black outer frame lies one pixel outside the grey one. Its corners step
                // inward to give a rounded outline.
                x -= 1;
                y -= 1;
                r += 1;
                b += 1;
                g.drawLine(x + 2, y, r - 2, y); // top
                g.drawLine(x + 2, b, r - 2, b); // bottom
                g.drawLine(x, y + 2, x, b - 2); // left
                g.drawLine(r, y + 2, r, b - 2); // right
                // Single-pixel dots fill the diagonal corners between the outer edges.
                g.drawLine(x + 1, y + 1, x + 1, y + 1); // top left
                g.drawLine(r - 1, y + 1, r - 1, y + 1); // top right
                g.drawLine(x + 1, b - 1, x + 1, b - 1); // bottom left
                g.drawLine(r - 1, b - 1, r - 1, b - 1); // bottom right
            }
        }
    }

    /**
     * Loads the icon with the given identifier and adds it to the bar. At most four icons are kept; nothing is added
     * when icons are disabled or the icon cannot be loaded.
     * 
     * @param icon
     *            icon identifier
     */
    public final void addIcon(byte icon) {
        Image image;
        // The count check keeps the index inside the four-slot array, and loadIcon runs only when
        // a slot is free. A failed load leaves the count unchanged.
        if (iconSize != 0 && iconCount < 4 && (image = loadIcon(icon)) != null) {
            icons[iconCount++] = image;
        }
    }

    /**
     * Loads the specified icon.
     * 
     * @param icon
     *            icon identifier
     * @return icon image
     */
    private Image loadIcon(byte icon) {
        Image result;
        try {
            // The icon size names the folder and the id the file, for example icons/32/6.png.
            result = Image.createImage("/cz/telvinia/Ecka/res/cs/icons/" + iconSize + "/"
                    + icon + ".png");
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

}
