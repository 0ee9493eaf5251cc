package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash canvas class. Displays the application logo screen during startup.
 */
public final class SplashCanvas extends Canvas {

    /**
     * CONSTRUCTOR. Creates new instance of <code>SplashCanvas</code>.
     */
    public SplashCanvas() {
        // Set before the first paint too: MicroEmulator does not repaint after the switch in paint.
        setFullScreenMode(true);
    }

    /**
     * Paints the canvas.
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {
        drawBackground(g);
        drawSplash(g);
    }

    /**
     * Fills the background with a solid color.
     * 
     * @param g
     *            graphics
     */
    private void drawBackground(Graphics g) {
        g.setColor(0x00562A);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the main splash screen.
     * 
     * @param g
     *            graphics
     */
    private void drawSplash(Graphics g) {
        // Full-screen mode is set before the size is read, so the layout below uses the size after
        // the switch.
        setFullScreenMode(true);

        final int height = getHeight();
        final int width = getWidth();

        // Images are used only when the screen is at least 128x128; smaller screens get the text
        // title.
        if (width >= 128 && height >= 128) {
            try {
                Image copyright = Image.createImage("/cz/telvinia/Ecka/res/cs/images/copyright.png");
                Image logo = Image.createImage("/cz/telvinia/Ecka/res/cs/images/logo.png");

                g.drawImage(logo, (width - logo.getWidth()) / 2, (height - logo.getHeight() - copyright.getHeight()) / 2, 0);

                // Paint the copyright on black background band
                g.setColor(0);
                int rectY = height - copyright.getHeight();
                g.fillRect(0, rectY, width, copyright.getHeight());
                g.drawImage(copyright, (width - copyright.getWidth()) / 2, rectY, 0);
            } catch (IOException e) {
                // A failed image load falls back to text on the already painted background.
                drawTitleText(g, 0xFFFFFF);
            }
        } else {
            drawTitleText(g, 0xFFFFFF);
        }
    }

    /**
     * Draws the main application title and supertitle. Used when the application graphics cannot be found or the screen
     * is too small.
     * 
     * @param g
     *            graphics
     * @param color
     *            text color
     */
    private void drawTitleText(Graphics g, int color) {
        g.setColor(color);
        String text = AdditiveTables.uiLabels[0];
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        int textWidth = font.stringWidth(text);

        // The text block is two lines plus a half-line gap. With a 16 px font it is 40 px, centred
        // vertically.
        int block = font.getHeight() * 2 + (font.getHeight() / 2);
        int tx = (getWidth() - textWidth) / 2;
        int ty = (getHeight() - block) / 2;
        g.drawString(text, tx, ty, 0);

        text = AdditiveTables.uiLabels[1];
        // The second line starts one and a half lines below the first.
        ty += font.getHeight() + (font.getHeight() / 2);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textWidth = font.stringWidth(text);
        tx = (getWidth() - textWidth) / 2;
        g.setFont(font);
        g.drawString(text, tx, ty, 0);
    }

}
