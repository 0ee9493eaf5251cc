package cz.telvinia.Ecka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import unnamed.AdditiveTables;
import unnamed.IconBar;
import unnamed.SplashCanvas;

/**
 * Drives the MIDlet through its jobs in MicroEmulator's headless host, as the phone does.
 */
public class ApplicationMidletTest {

    private ApplicationMidlet midlet;

    /** Starts a new MIDlet in the headless host, replacing an earlier test's, and returns its first screen. */
    private Displayable start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                ApplicationMidlet.class.getName()});
        midlet = (ApplicationMidlet) MIDletBridge.getCurrentMIDlet();
        return next(null);
    }

    /** Starts the MIDlet and waits out the splash. */
    private List startAtMainMenu() throws Exception {
        return (List) next(start());
    }

    /**
     * Polls until the display shows another screen than the given one, passing over the wait screen, as setCurrent
     * lands asynchronously.
     */
    private Displayable next(Displayable from) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable current = Display.getDisplay(midlet).getCurrent();
            if (current != null && current != from && !isWaitScreen(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the screen did not change from " + from);
    }

    /** The wait screen is a form that holds the wait text alone. */
    private static boolean isWaitScreen(Displayable screen) {
        return screen instanceof Form && ((Form) screen).size() == 1
                && AdditiveTables.uiLabels[2].equals(((StringItem) ((Form) screen).get(0)).getText());
    }

    /** Chooses a list item as the phone's select key does and returns the screen it opens. */
    private Displayable choose(List list, int index) throws Exception {
        list.setSelectedIndex(index, true);
        midlet.commandAction(List.SELECT_COMMAND, list);
        return next(list);
    }

    /** Invokes the screen's command of the given type (Back or Exit). */
    private void command(Displayable screen, int commandType) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == commandType) {
                midlet.commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command of type " + commandType + " on " + screen.getTitle());
    }

    /** Presses Back and returns the screen it leads to. */
    private Displayable back(Displayable screen) throws Exception {
        command(screen, Command.BACK);
        return next(screen);
    }

    /** The texts of the list's items. */
    private static String[] items(List list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** The text of the detail's item with the given label, or null where the form has none. */
    private static String field(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return ((StringItem) form.get(i)).getText();
            }
        }
        return null;
    }

    /** Records the host's notifyDestroyed, which would otherwise end the test JVM. */
    private boolean[] recordDestroy() {
        final boolean[] destroyed = {false};
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDestroyed")) {
                        destroyed[0] = true;
                        return null;
                    }
                    return method.invoke(host, args);
                }));
        return destroyed;
    }

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        Displayable splash = start();
        assertTrue(splash instanceof SplashCanvas);
        List menu = (List) next(splash);
        assertEquals(AdditiveTables.searchMenuLabels[0], menu.getTitle());
        assertArrayEquals(new String[] {AdditiveTables.uiLabels[6], AdditiveTables.uiLabels[7]}, items(menu));
    }

    @Test
    public void browseByENumber() throws Exception {
        List menu = startAtMainMenu();
        List categories = (List) choose(menu, 0);
        assertEquals(AdditiveTables.searchMenuLabels[1], categories.getTitle());
        assertArrayEquals(new String[] {"E100-E162", "E200-E290", "E300-E330", "E406-E471", "E500-E551",
                "E620-E621", "E950-E967"}, items(categories));
        List codes = (List) choose(categories, 0);
        assertArrayEquals(new String[] {"E100", "E102", "E110", "E120", "E129", "E150a", "E150b", "E150c", "E150d",
                "E160a", "E162"}, items(codes));
        assertSame(categories, back(codes));
        // The last category runs to the end of the table.
        codes = (List) choose(categories, 6);
        assertArrayEquals(new String[] {"E950", "E951", "E954", "E960", "E967"}, items(codes));
        assertSame(menu, back(back(codes)));
    }

    @Test
    public void browseByName() throws Exception {
        List menu = startAtMainMenu();
        List groups = (List) choose(menu, 1);
        assertEquals(AdditiveTables.searchMenuLabels[2], groups.getTitle());
        assertArrayEquals(new String[] {"A", "B", "Č", "D-E", "G", "J-K", "L-O", "P-S", "T-Ž"}, items(groups));
        // The record "BHA" is flagged -2 and left out.
        List names = (List) choose(groups, 1);
        assertArrayEquals(new String[] {"benzoan sodný", "beta-karoten", "betanin", "butylhydroxyanisol"},
                items(names));
        assertSame(groups, back(names));
        // The last group is read up to the end of idx.dat.
        names = (List) choose(groups, 8);
        assertArrayEquals(new String[] {"tartrazin", "uhličitany sodné", "vitamin C", "vitamin E", "xanthan",
                "xanthanová guma", "xylitol", "žluť SY"}, items(names));
        assertSame(menu, back(back(names)));

        // A group with a start below 0 is not listed: the groups after it keep their names and the group before
        // it runs up to the next listed group.
        Object start = AdditiveTables.indexLetterEntries[4];
        AdditiveTables.indexLetterEntries[4] = new Integer(-1);
        try {
            groups = (List) choose(startAtMainMenu(), 1);
            names = (List) choose(groups, 2);
            assertArrayEquals(new String[] {"dusitan sodný"}, items(names));
            back(names);
            assertArrayEquals(new String[] {"benzoan sodný", "beta-karoten", "betanin", "butylhydroxyanisol",
                    "červeň allura AC", "červeň z červené řepy"}, items((List) choose(groups, 1)));
        } finally {
            AdditiveTables.indexLetterEntries[4] = start;
        }
    }

    @Test
    public void detailFromEitherList() throws Exception {
        List menu = startAtMainMenu();
        List codes = (List) choose((List) choose(menu, 0), 0);
        Form detail = (Form) choose(codes, 1);
        assertEquals("E102", detail.getTitle());
        // Four icons of 32 px on the emulator's 176 px screen.
        assertEquals(4 * 32, ((IconBar) detail.get(0)).getPrefContentWidth(-1));
        assertEquals("tartrazin", field(detail, AdditiveTables.uiLabels[8]));
        assertEquals("Syntetické žluté azobarvivo, používané v nápojích, cukrovinkách a pudincích.",
                field(detail, AdditiveTables.uiLabels[3]));
        assertEquals(AdditiveTables.additiveWarnings[0] + " " + AdditiveTables.additiveWarnings[2],
                field(detail, AdditiveTables.uiLabels[4]));
        assertEquals("Barvivo.", field(detail, AdditiveTables.uiLabels[5]));
        assertSame(codes, back(detail));

        List groups = (List) choose((List) back(back(codes)), 1);
        // "butylhydroxyanisol" follows the hidden record "BHA" in its group.
        List names = (List) choose(groups, 1);
        detail = (Form) choose(names, 3);
        assertEquals("E320", detail.getTitle());
        assertEquals("butylhydroxyanisol", field(detail, AdditiveTables.uiLabels[8]));
        assertSame(names, back(detail));
        // Another name stands in parentheses after the main name.
        detail = (Form) choose((List) choose((List) back(names), 8), 2);
        assertEquals("E300", detail.getTitle());
        assertEquals("kyselina askorbová (vitamin C)", field(detail, AdditiveTables.uiLabels[8]));
    }

    @Test
    public void detailListsFunctionsAndWarningsOnlyWhereSet() throws Exception {
        List categories = (List) choose(startAtMainMenu(), 0);
        Form detail = (Form) choose((List) choose(categories, 4), 0);
        assertEquals("E500", detail.getTitle());
        assertEquals("Regulátor kyselosti, kypřicí látka, protispékavá látka.",
                field(detail, AdditiveTables.uiLabels[5]));
        assertNull(field(detail, AdditiveTables.uiLabels[4]));
        detail = (Form) choose((List) choose((List) back(back(detail)), 1), 5);
        assertEquals("E290", detail.getTitle());
        assertNull(field(detail, AdditiveTables.uiLabels[5]));
    }

    @Test
    public void iconBarSizeFollowsScreenWidth() throws Exception {
        start();
        int[] widths = {128, 127, 96, 95};
        int[] barWidths = {4 * 32, 4 * 24, 4 * 24, 1};
        for (int i = 0; i < widths.length; i++) {
            IconBar bar = new IconBar("", widths[i]);
            for (byte icon = 0; icon < 4; icon++) {
                bar.addIcon(icon);
            }
            assertEquals("screen width " + widths[i], barWidths[i], bar.getPrefContentWidth(-1));
        }
    }

    @Test
    public void exitFromMainMenuAndDetail() throws Exception {
        List menu = startAtMainMenu();
        boolean[] destroyed = recordDestroy();
        command(menu, Command.EXIT);
        assertTrue(destroyed[0]);

        Form detail = (Form) choose((List) choose((List) choose(startAtMainMenu(), 0), 0), 0);
        destroyed = recordDestroy();
        command(detail, Command.EXIT);
        assertTrue(destroyed[0]);
    }

    @Test
    public void pauseAndResumeShowMainMenuAnew() throws Exception {
        List menu = startAtMainMenu();
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        assertEquals(AdditiveTables.searchMenuLabels[0], next(menu).getTitle());

        // A pause during the splash cancels its timer, so the menu opens only on resume.
        Displayable splash = start();
        access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        Thread.sleep(2500);
        assertSame(splash, Display.getDisplay(midlet).getCurrent());
        access.startApp();
        assertEquals(AdditiveTables.searchMenuLabels[0], next(splash).getTitle());
    }
}
