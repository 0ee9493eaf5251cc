package unnamed;

/**
 * Texts and the additive table of the application. The names and descriptions themselves are read from
 * <code>data/idx.dat</code> and <code>data/des.dat</code>.
 */
public final class AdditiveTables {

    /** Command labels: 0 Exit, 1 Back. */
    public static final String[] commandLabels = {"Konec", "Zpět"};

    /** Screen titles: 0 the main menu, 1 the E-number lists, 2 the name lists, 3 the detail. */
    public static final String[] searchMenuLabels = {"Přídatné látky", "E-kódy", "Názvy", "Podrobnosti"};

    /**
     * Other texts: 0 and 1 the splash title and the line under it, 2 the wait text, 3 description, 4 warnings, 5
     * functions, 6 and 7 the main-menu items, 8 name.
     */
    public static final String[] uiLabels = {"Přídatné látky", "v potravinách", "Čekejte prosím...", "Popis",
            "Upozornění", "Funkce", "Podle E-kódu", "Podle názvu", "Název"};

    /** Entry index where each E-number category starts, in the order of {@link #additiveFlagPairs}. */
    public static final int[] indexOffsets = {0, 11, 17, 22, 29, 31, 33};

    /**
     * Two ints per entry, in code order. The code holds the number in bits 0-10, the subtype letter (1-7 = a-g) in
     * bits 11-13, the index into <code>des.dat</code> in bits 14-22 and warnings 0-3 in bits 23-26. The second int
     * has bit i set for {@link #additiveFunctionNames}[i].
     */
    public static final int[] additiveFlagPairs = {
            100 | 0 << 14, 1, // E100 kurkumin
            102 | 1 << 14 | 5 << 23, 1, // E102 tartrazin
            110 | 2 << 14 | 5 << 23, 1, // E110 žluť SY
            120 | 3 << 14 | 1 << 23, 1, // E120 košenila
            129 | 4 << 14 | 5 << 23, 1, // E129 červeň allura AC
            150 | 1 << 11 | 5 << 14, 1, // E150a obyčejný karamel
            150 | 2 << 11 | 5 << 14, 1, // E150b kaustický sulfitový karamel
            150 | 3 << 11 | 5 << 14, 1, // E150c amoniakový karamel
            150 | 4 << 11 | 5 << 14, 1, // E150d amoniak-sulfitový karamel
            160 | 1 << 11 | 6 << 14, 1, // E160a karoteny
            162 | 7 << 14, 1, // E162 betanin
            200 | 8 << 14, 2, // E200 kyselina sorbová
            210 | 9 << 14 | 3 << 23, 2, // E210 kyselina benzoová
            211 | 10 << 14 | 3 << 23, 2, // E211 benzoan sodný
            220 | 11 << 14 | 3 << 23, 6, // E220 oxid siřičitý
            250 | 12 << 14, 2, // E250 dusitan sodný
            290 | 13 << 14, 0, // E290 oxid uhličitý
            300 | 14 << 14, 4, // E300 kyselina askorbová
            306 | 15 << 14, 4, // E306 extrakt s vysokým obsahem tokoferolů
            320 | 16 << 14, 4, // E320 butylhydroxyanisol
            322 | 17 << 14, 132, // E322 lecitiny
            330 | 18 << 14, 12, // E330 kyselina citronová
            406 | 19 << 14, 112, // E406 agar
            407 | 20 << 14, 112, // E407 karagenan
            412 | 21 << 14, 80, // E412 guarová guma
            415 | 22 << 14, 80, // E415 xanthan
            420 | 23 << 14 | 8 << 23, 576, // E420 sorbitol
            440 | 24 << 14, 48, // E440 pektiny
            471 | 25 << 14, 192, // E471 mono- a diglyceridy mastných kyselin
            500 | 26 << 14, 3080, // E500 uhličitany sodné
            551 | 27 << 14, 2048, // E551 oxid křemičitý
            620 | 28 << 14, 256, // E620 kyselina glutamová
            621 | 29 << 14 | 1 << 23, 256, // E621 glutamát sodný
            950 | 30 << 14, 512, // E950 acesulfam K
            951 | 31 << 14, 512, // E951 aspartam
            954 | 32 << 14, 512, // E954 sacharin
            960 | 33 << 14, 512, // E960 steviol-glykosidy
            967 | 34 << 14 | 8 << 23, 512, // E967 xylitol
    };

    /**
     * Letter groups of the name list: flat pairs of the one-based record number in <code>idx.dat</code> where the
     * group starts and its label.
     */
    public static final Object[] indexLetterEntries = {
            new Integer(1), "A", new Integer(6), "B", new Integer(11), "Č", new Integer(13), "D-E", new Integer(15), "G",
            new Integer(18), "J-K", new Integer(30), "L-O", new Integer(36), "P-S", new Integer(41), "T-Ž"
    };

    /** The four warnings, one per warning bit of an entry code. */
    public static final String[] additiveWarnings = {"Může vyvolat alergickou reakci.", "Může zhoršit astma.",
            "Může nepříznivě ovlivňovat činnost a pozornost dětí.", "Nadměrná konzumace může mít projímavé účinky."};

    /** Functions of the additives, one per function bit, in lower case. */
    public static final String[] additiveFunctionNames = {"barvivo", "konzervant", "antioxidant", "regulátor kyselosti",
            "zahušťovadlo", "želírující látka", "stabilizátor", "emulgátor",
            "zvýrazňovač chuti a vůně", "sladidlo", "kypřicí látka", "protispékavá látka"};

}
