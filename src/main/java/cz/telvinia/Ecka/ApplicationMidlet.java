package cz.telvinia.Ecka;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AdditiveTables;
import unnamed.IconBar;
import unnamed.SplashCanvas;

/**
 * Main MIDlet class of the application.
 */
public class ApplicationMidlet extends MIDlet implements CommandListener, Runnable {

    private static final Command exitCommand = new Command(AdditiveTables.commandLabels[0], Command.EXIT, 0);

    private static final Command backCommand = new Command(AdditiveTables.commandLabels[1], Command.BACK, 0);

    /** Entry indices of the items shown in the letter-group entry list. */
    private int[] indexCodes = new int[160];

    /** Flag indicating whether the application has already been started. */
    private boolean started;

    /** Display instance. */
    private Display display;

    /** Main Java ME timer for keeping track of the start splash timeout. */
    private Timer timer;

    /** The detail display form. */
    private Form detailForm;

    /** Main MIDlet list. */
    private List mainList;

    /** Entry list. */
    private List entryList;

    /** Group list (either E-number groups ({@link #mode} = 0) or letter groups ({@link #mode} = 1)). */
    private List groupList;

    /** Mode switch: 0 = E-number groups, 1 = letter groups. */
    private int mode;

    /** The action code for the wait dialog. */
    private int pendingAction;

    /**
     * CONSTRUCTOR.
     */
    public ApplicationMidlet() {
    }

    /**
     * Starts the application. During the first start, a splash screen is shown and the main menu is shown later
     * from the timer thread.
     */
    public void startApp() {
        // Later calls come from the splash timer task or from the platform resuming after
        // pauseApp. Both go straight to the main menu, which is rebuilt if pauseApp dropped it.
        if (started) {
            showMainMenu();
        } else {
            started = true;
            // Show splash screen
            display = Display.getDisplay(this);
            // The display is fetched only on the first call; every later screen change reuses it.
            display.setCurrent(new SplashCanvas());

            // Show the main menu later - after the Canvas has been shown
            scheduleStart(2000L);
        }
    }

    /**
     * Destroys the application. Nothing needs to be released here.
     * 
     * @param unconditional
     *            always true now
     */
    public void destroyApp(boolean unconditional) {
        // none
    }

    /**
     * Pauses the application and releases its screens.
     */
    public void pauseApp() {
        // Cancelling the timer here stops a pause during the splash from reopening the menu from
        // the timer thread. The next startApp then shows the menu directly, because started is
        // already true.
        resetState();
    }

    /**
     * Resets the application state. Called when the application is paused. All Forms and Lists are set to
     * <code>null</code>.
     */
    private void resetState() {
        cancelTimer();
        detailForm = null;
        mainList = null;
        entryList = null;
        groupList = null;
    }

    /**
     * Command listeners.
     * 
     * @param c
     *            command
     * @param d
     *            displayable
     */
    public void commandAction(Command c, Displayable d) {
        // Main menu
        if (d == mainList) {
            if (c == List.SELECT_COMMAND) {
                // The group list holds E-number ranges or letter groups depending on mode, so both
                // lists are rebuilt after each main-menu choice.
                groupList = null; // reset group list
                entryList = null;
                // Item 0 is the E-number grouping; any other item selects letter groups.
                if (mainList.getSelectedIndex() == 0) {
                    mode = 0;
                    showCategories();
                } else {
                    mode = 1;
                    showGroups();
                }
            } else if (c == exitCommand) {
                // notifyDestroyed does not call destroyApp, so it is called here first.
                destroyApp(true);
                notifyDestroyed();
            }
        }

        // Category menu
        if (d == groupList) {
            if (c == List.SELECT_COMMAND) {
                // A new group was chosen, so the cached entry list no longer applies.
                entryList = null; // reset entry list
                if (mode == 0) {
                    showEntries();
                } else {
                    showLoadingEntries();
                }
            } else if (c == backCommand) {
                showMainMenu();
            }
        }

        // Entry list
        if (d == entryList) {
            if (c == List.SELECT_COMMAND) {
                showLoadingDetails();
            } else if (c == backCommand) {
                // The group list is still cached, so going back shows it again with its previous
                // selection.
                if (mode == 0) {
                    showCategories();
                } else {
                    showGroups();
                }
            }
        }

        // Details
        if (d == detailForm) {
            if (c == exitCommand) {
                destroyApp(true);
                notifyDestroyed();
                return;
            } else if (c == backCommand) {
                // The entry list is still cached, so both paths show the existing list instead of
                // rebuilding it.
                if (mode == 1) {
                    showLoadingEntries();
                } else {
                    showEntries();
                }
            }
        }
    }

    /**
     * Schedules a delayed call of {@link #startApp()}.
     */
    private void scheduleStart(long when) {
        TimerTask startTask = new TimerTask() {
            public final void run() {
                // The timer is dropped before startApp runs, so that call takes the main-menu
                // branch.
                cancelStartTimer(ApplicationMidlet.this);
                startApp();
            }
        };
        timer = new Timer();
        // One-shot task; with 2000 it fires two seconds after the splash appears.
        timer.schedule(startTask, when);
    }

    /**
     * Cancels the timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Creates and shows the main menu.
     */
    private void showMainMenu() {
        // Create the main menu if necessary
        if (mainList == null) {
            mainList = new List(AdditiveTables.searchMenuLabels[0], List.IMPLICIT);
            mainList.append(AdditiveTables.uiLabels[6], null);
            mainList.append(AdditiveTables.uiLabels[7], null);

            mainList.addCommand(exitCommand);
            mainList.setCommandListener(this);
        }

        // Show the list
        display.setCurrent(mainList);
    }

    /**
     * Creates a list of E-number categories.
     */
    private void showCategories() {
        // Create the category menu if necessary
        if (groupList == null) {
            groupList = new List(AdditiveTables.searchMenuLabels[1], List.IMPLICIT);
            for (int i = 0; i < AdditiveTables.indexOffsets.length; ++i) { // iterate over all categories
                // additiveFlagPairs holds two ints per entry (code, function bits), so entry index
                // n starts at array index 2n. With indexOffsets {0, 5}, category 0 covers array
                // indices 0 to 8.
                int rangeStart = AdditiveTables.indexOffsets[i] * 2; // index in additiveFlagPairs table corresponding
                // to the smallest index in one category
                int rangeEnd;
                if (i + 1 < AdditiveTables.indexOffsets.length) {
                    rangeEnd = (AdditiveTables.indexOffsets[i + 1] - 1) * 2; // index of the entry with the largest
                    // index in one category
                } else {
                    // length - 2 is the code slot of the final pair.
                    rangeEnd = AdditiveTables.additiveFlagPairs.length - 2; // last entry in the additiveFlagPairs table
                }

                // Add the item - range, e.g. "E101-E113"
                groupList.append(formatEntryCode(AdditiveTables.additiveFlagPairs[rangeStart]) + "-"
                        + formatEntryCode(AdditiveTables.additiveFlagPairs[rangeEnd]), null);
            }

            groupList.addCommand(backCommand);
            groupList.setCommandListener(this);
        }

        // Show the list
        display.setCurrent(groupList);
    }

    private void showGroups() {
        // Create the category menu if necessary
        if (groupList == null) {
            groupList = new List(AdditiveTables.searchMenuLabels[2], List.IMPLICIT);
            for (int i = 0; i < AdditiveTables.indexLetterEntries.length; i += 2) {
                // indexLetterEntries is a flat list of (Integer start, String label) pairs. Groups
                // whose start is below 0 are not listed.
                if (((Integer) AdditiveTables.indexLetterEntries[i]).intValue() > -1) {
                    groupList.append((String) AdditiveTables.indexLetterEntries[i + 1], null);
                }
            }

            groupList.addCommand(backCommand);
            groupList.setCommandListener(this);
        }

        // Show the list
        display.setCurrent(groupList);
    }

    /**
     * Shows a wait dialog and executes (in the second thread) a specified action.
     * 
     * @param message
     *            dialog message
     * @param action
     *            action code
     */
    public void showWaitDialog(String message, int action) {
        Form waitForm = new Form(message);
        waitForm.append(AdditiveTables.uiLabels[2]);
        display.setCurrent(waitForm);

        // run() on the new thread reads pendingAction, so it must be set before the thread starts.
        pendingAction = action;
        synchronized (this) { // start the worker thread
            Thread cpuIntensiveOperations = new Thread(this);
            cpuIntensiveOperations.start();
        }
    }

    /**
     * Contains tasks to execute in the second thread by {@link #showWaitDialog(String, int)}.
     */
    public void run() {
        // 0 builds the detail form and 1 builds the letter-group entry list. Any other code leaves
        // the wait form on screen.
        switch (pendingAction) {
        case 0:
            showDetails(); // detail view
            break;
        case 1:
            loadEntries(); // load entry list
            break;
        }
    }

    private void showEntries() {
        int menuIndex = groupList.getSelectedIndex();
        // Create the category menu if necessary
        if (entryList == null) {
            entryList = new List(AdditiveTables.searchMenuLabels[1], List.IMPLICIT);
            int rangeStart = AdditiveTables.indexOffsets[menuIndex] * 2; // index in additiveFlagPairs table corresponding
                                                                         // to the smallest index in one category
            int rangeEnd;
            if (menuIndex + 1 < AdditiveTables.indexOffsets.length) {
                // Unlike in showCategories, this end is exclusive: it is the first slot of the
                // next category.
                rangeEnd = (AdditiveTables.indexOffsets[menuIndex + 1]) * 2; // index of the first entry of the
                                                                             // next category
            } else {
                rangeEnd = AdditiveTables.additiveFlagPairs.length; // end of the additiveFlagPairs table
            }

            // Step 2 visits only the code half of each pair.
            for (int i = rangeStart; i < rangeEnd; i += 2) {
                entryList.append(formatEntryCode(AdditiveTables.additiveFlagPairs[i]), null);
            }

            entryList.addCommand(backCommand);
            entryList.setCommandListener(this);
        }
        display.setCurrent(entryList);
    }

    private void showLoadingEntries() {
        showWaitDialog(AdditiveTables.searchMenuLabels[2], 1);
    }

    private void loadEntries() {
        // Each letter group takes two slots in indexLetterEntries. Groups whose start is below 0
        // are not listed, so list position p maps to the slot of the (p + 1)th group that is.
        int menuIndex = -2;
        for (int p = groupList.getSelectedIndex(); p >= 0;) {
            menuIndex += 2;
            if (((Integer) AdditiveTables.indexLetterEntries[menuIndex]).intValue() > -1) {
                --p;
            }
        }
        // Create the category menu if necessary
        if (entryList == null) {
            entryList = new List(AdditiveTables.searchMenuLabels[2], List.IMPLICIT);

            // The stored starts are one-based record numbers in idx.dat, so subtracting 1 gives
            // zero-based bounds. The next listed group's start is the exclusive end. The last group
            // reads until EOF or 9999 records.
            int rangeStart = ((Integer) AdditiveTables.indexLetterEntries[menuIndex]).intValue() - 1;
            int rangeEnd;
            int nextIndex = menuIndex + 2;
            while (nextIndex < AdditiveTables.indexLetterEntries.length
                    && ((Integer) AdditiveTables.indexLetterEntries[nextIndex]).intValue() < 0) {
                nextIndex += 2;
            }
            if (nextIndex < AdditiveTables.indexLetterEntries.length) {
                rangeEnd = ((Integer) AdditiveTables.indexLetterEntries[nextIndex]).intValue() - 1;
            } else {
                rangeEnd = 9999;
            }

            DataInputStream dis;
            try {
                dis = new DataInputStream(getClass().getResourceAsStream("/cz/telvinia/Ecka/res/cs/data/idx.dat"));
                // Each idx.dat record is a flag byte, an int entry index and a UTF name. The
                // stream is sequential, so records before the group must be read in full to skip
                // them.
                for (int i = 0; i < rangeEnd; ++i) {
                    try {
                        byte flags = dis.readByte();
                        // Records whose flag is 2 or -2 are read over and not listed, like those
                        // before the group.
                        if (i < rangeStart || flags * flags == 4) {
                            dis.readInt();
                            dis.readUTF();
                        } else {
                            // indexCodes has 160 slots, one per listed name, so a group may list at most 160.
                            indexCodes[entryList.size()] = dis.readInt();
                            entryList.append(dis.readUTF(), null);
                        }
                    } catch (EOFException e) {
                        break;
                    }
                }
                dis.close();
            } catch (IOException e) {
                // do nothing
            }

            // On an I/O error the list is still shown, holding whatever was appended before the
            // failure.
            entryList.addCommand(backCommand);
            entryList.setCommandListener(this);
        }
        display.setCurrent(entryList);
    }

    private void showLoadingDetails() {
        showWaitDialog(AdditiveTables.searchMenuLabels[3], 0);
    }

    /**
     * Shows details for the currently selected additive.
     */
    private void showDetails() {
        // In E-number mode the entry index is the category's first entry plus the position in the
        // entry list.
        int entryIndex = 0;
        String selectedName = null;
        if (mode == 0) {
            // E-number groups
            // Resolve entry index from menu item indices.
            entryIndex = AdditiveTables.indexOffsets[groupList.getSelectedIndex()] + entryList.getSelectedIndex();
        } else {
            // Letter groups
            // Get real entry index from hidden table and store the name from selected item (an additive may be
            // listed under several names).
            entryIndex = indexCodes[entryList.getSelectedIndex()];
            // This is the chosen name variant. It is added in parentheses only when it differs
            // from the name found in idx.dat.
            selectedName = entryList.getString(entryList.getSelectedIndex());
        }

        // Create the detail form if necessary
        if (detailForm == null) {
            detailForm = new Form(AdditiveTables.searchMenuLabels[3]);
            detailForm.addCommand(exitCommand);
            detailForm.addCommand(backCommand);
            detailForm.setCommandListener(this);
        }
        // The form is reused between entries, so the previous entry's items are removed first.
        detailForm.deleteAll();

        // Create the top icon bar
        IconBar topIconBar = new IconBar("", detailForm.getWidth());

        // Fill in the content of the detail form based on the selected entry index
        // search the name of the entry in the idx.dat
        String name = readEntryName(entryIndex);
        if (selectedName != null) { // append the chosen name (name lists only)
            if (name.compareTo(selectedName) != 0) {
                name = name + " (" + selectedName + ")";
            }
        }
        // Code layout: bits 0-10 number, 11-13 subtype letter, 14-22 description index, and
        // warning flags from bit 23 up.
        int entryCode = AdditiveTables.additiveFlagPairs[2 * entryIndex]; // resolve entry code from entry index
        int entryFunctions = AdditiveTables.additiveFlagPairs[(2 * entryIndex) + 1]; // ... and entry functions
        String formattedCode = formatEntryCode(entryCode);
        String description = readDescription((entryCode >> 14) & 0x01FF);

        detailForm.setTitle(formattedCode);

        // The loop shifts before testing, so bit 22 (part of the description index) is skipped and
        // warning i is bit 23 + i.
        int warningStatus = entryCode >> 22;

        StringBuffer warningBuffer = new StringBuffer(256);
        // One slot per warning, so additiveWarnings must have at most four entries.
        int[] warning = {0, 0, 0, 0};
        for (int i = 0; i < AdditiveTables.additiveWarnings.length; ++i) {
            warningStatus = warningStatus >> 1;
            if ((warningStatus & 1) == 1) {
                if (warningBuffer.length() > 0) {
                    warningBuffer.append(" ");
                }
                warningBuffer.append(AdditiveTables.additiveWarnings[i]);
                warning[i] = 1;
            }
        }
        String warnings = warningBuffer.toString();

        StringBuffer functionBuffer = new StringBuffer(256);
        // Bit i selects additiveFunctionNames[i]. The loop ends when no set bits remain, and a
        // negative value lists no functions. Example: 5 gives names 0 and 2, joined by ", ".
        for (int i = 0; entryFunctions > 0; ++i) {
            if ((entryFunctions & 1) == 1) {
                if (functionBuffer.length() > 0) {
                    functionBuffer.append(", ");
                }
                functionBuffer.append(AdditiveTables.additiveFunctionNames[i]);
            }
            entryFunctions = entryFunctions >> 1;
        }
        // Capitalize first letter
        if (functionBuffer.length() > 0) {
            functionBuffer.setCharAt(
                    0,
                    String.valueOf(functionBuffer.charAt(0)).toUpperCase().charAt(0));
            functionBuffer.append(".");
        }
        String functions = functionBuffer.toString();

        StringItem nameField;
        // formatEntryCode always starts with "E", so the name item is always added.
        if (formattedCode.length() > 0) {
            nameField = new StringItem(AdditiveTables.uiLabels[8], name);
            nameField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            detailForm.append(nameField);
        }
        StringItem descField;
        if (description.length() > 0) {
            descField = new StringItem(AdditiveTables.uiLabels[3], description);
            descField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            detailForm.append(descField);
        }
        StringItem warningField;
        if (warnings.length() > 0) {
            warningField = new StringItem(AdditiveTables.uiLabels[4], warnings);
            warningField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            detailForm.append(warningField);
        }
        StringItem functionField;
        if (functions.length() > 0) {
            functionField = new StringItem(AdditiveTables.uiLabels[5], functions);
            functionField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            detailForm.append(functionField);
        }

        // All four icons are requested: ids 0-3 mark inactive warnings and 4-7 active ones. For
        // example, warning 2 set gives icon 6.
        for (int i = 0; i < warning.length; i++) {
            topIconBar.addIcon((byte) ((warning[i] * 4) + i));
        }

        // Inserted last so the bar sits above all text items.
        detailForm.insert(0, topIconBar);
        display.setCurrent(detailForm);
    }

    /**
     * Converts an entry code into string representation. The lower 11 bits hold the number and the next 3 bits the
     * subtype (1 to 7, shown as a letter a to g; 0 means no subtype).
     * 
     * @param code
     *            entry code
     * @return string representation of the entry code
     */
    private static String formatEntryCode(int code) {
        // Index 0 of " abcdefg" is a space, which trim turns into no letter. Example: 2048 + 101
        // gives "E101a".
        final String letter = String.valueOf(" abcdefg".charAt((code >> 11) & 7)).trim();
        return "E" + String.valueOf(code & 2047) + letter;
    }

    /**
     * Reads a description of an entry in the given index.
     * 
     * @param descriptionIndex
     *            index of the description
     * @return entry description
     */
    private String readDescription(int descriptionIndex) {
        String resultingDescription = "";
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/cz/telvinia/Ecka/res/cs/data/des.dat"));
            // skip descriptions that we don't need, only the last one read is kept
            for (int i = 0; i <= descriptionIndex; ++i) {
                // des.dat is a plain sequence of UTF strings. Reading descriptionIndex + 1 of them
                // leaves the wanted one. If the file ends early, the last string read (or "") is
                // returned.
                resultingDescription = dis.readUTF();
            }
            dis.close();
        } catch (IOException e) {
            // do nothing
        }
        return resultingDescription;
    }

    /**
     * Reads the additive name using the given entry index.
     * 
     * @param entryIndex
     *            entry index
     * @return entry name
     */
    private String readEntryName(int entryIndex) {
        String name = "";
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/cz/telvinia/Ecka/res/cs/data/idx.dat"));
            for (int i = 0; i < 9999; ++i) {
                try {
                    byte flags = dis.readByte();
                    // readInt must run before the flags test so that each record is consumed
                    // whole. Swapping the operands would misalign the stream for records with
                    // flags of 0 or below.
                    if (entryIndex == dis.readInt() && flags > 0) {
                        name = dis.readUTF();
                        break;
                    } else {
                        dis.readUTF(); // skip over the name
                    }
                } catch (EOFException e) {
                    break;
                }
            }
            dis.close();
        } catch (IOException e) {
            // do nothing
        }
        return name;
    }

    /**
     * Cancels the start timer. Called by the application timer task.
     * 
     * @param midlet
     *            midlet instance
     */
    public static void cancelStartTimer(ApplicationMidlet midlet) {
        midlet.cancelTimer();
    }

}
