/*
 * Builds a fixed in-memory list of emoji items when the class is initialized, and hands that list
 * out to callers. The static block calls a factory for each emoji and passes the result to
 * register, which appends it to the shared emojis list. The factory is createEmoji for a plain
 * BaseItem or createVariantEmoji for an ItemGroup. Both factories attach the same group object and
 * a true flag, so every item built here refers to one IntValue instance. List order is exactly the
 * order of the register calls, and getEmojis returns that same list object rather than a copy.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.ItemGroup;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract and holding only static members, so it is used through its static fields and
 * methods without an instance; nothing here stops a subclass from being declared.
 */
public abstract class EmojiCatalog3 {
    /**
     * One IntValue built from 5, shared by reference with every item the two factories create. It
     * must be declared above the static block because static initializers run in textual order; a
     * block placed first would pass null into each item. The field is final, so the reference
     * cannot be replaced, but whether the IntValue object itself can change depends on that class.
     */
    public static final IntValue group = new IntValue(5);
    /**
     * Backing list filled by register. It is declared and initialized before the static block so
     * the block's register calls find a non-null list; otherwise the first add would throw
     * NullPointerException. It is a plain ArrayList with no synchronization: the JVM runs the
     * static block once under the class initialization lock, but later register calls or changes
     * made through getEmojis from several threads are not guarded.
     */
    public static final ArrayList<BaseItem> emojis = new ArrayList<>();

    static {
        //Objects
        register(createEmoji("e2373", "Watch", "⌚", R.drawable.e2373));
        // Position in emojis follows call order, not reference ids. The list starts empty, so
        // e2373 above lands at index 0 and this e1375 at index 1 although its id is smaller.
        // Moving, adding or removing a line shifts the index of every later entry.
        register(createEmoji("e1375", "Mobile Phone", "📱", R.drawable.e1375));
        register(createEmoji("e1376", "Mobile Phone with Arrow", "📲", R.drawable.e1376));
        register(createEmoji("e1321", "Laptop", "💻", R.drawable.e1321));
        register(createEmoji("e2375", "Keyboard", "⌨️", R.drawable.e2375));
        register(createEmoji("e1536", "Desktop Computer", "🖥️", R.drawable.e1536));
        register(createEmoji("e1537", "Printer", "🖨️", R.drawable.e1537));
        register(createEmoji("e1538", "Computer Mouse", "🖱️", R.drawable.e1538));
        register(createEmoji("e1539", "Trackball", "🖲️", R.drawable.e1539));
        register(createEmoji("e1505", "Joystick", "🕹️", R.drawable.e1505));
        register(createEmoji("e1547", "Clamp", "🗜️", R.drawable.e1547));
        register(createEmoji("e1323", "Computer Disk", "💽", R.drawable.e1323));
        register(createEmoji("e1324", "Floppy Disk", "💾", R.drawable.e1324));
        register(createEmoji("e1325", "Optical Disk", "💿", R.drawable.e1325));
        register(createEmoji("e1326", "DVD", "📀", R.drawable.e1326));
        register(createEmoji("e1386", "Videocassette", "📼", R.drawable.e1386));
        register(createEmoji("e1381", "Camera", "📷", R.drawable.e1381));
        register(createEmoji("e1382", "Camera with Flash", "📸", R.drawable.e1382));
        register(createEmoji("e1383", "Video Camera", "📹", R.drawable.e1383));
        register(createEmoji("e0468", "Movie Camera", "🎥", R.drawable.e0468));
        register(createEmoji("e1387", "Film Projector", "📽️", R.drawable.e1387));
        register(createEmoji("e0461", "Film Frames", "🎞️", R.drawable.e0461));
        register(createEmoji("e1356", "Telephone Receiver", "📞", R.drawable.e1356));
        register(createEmoji("e2405", "Telephone", "☎️", R.drawable.e2405));
        register(createEmoji("e1357", "Pager", "📟", R.drawable.e1357));
        register(createEmoji("e1358", "Fax Machine", "📠", R.drawable.e1358));
        register(createEmoji("e1384", "Television", "📺", R.drawable.e1384));
        register(createEmoji("e1385", "Radio", "📻", R.drawable.e1385));
        register(createEmoji("e0458", "Studio Microphone", "🎙️", R.drawable.e0458));
        register(createEmoji("e0459", "Level Slider", "🎚️", R.drawable.e0459));
        register(createEmoji("e0460", "Control Knobs", "🎛️", R.drawable.e0460));
        register(createEmoji("e2342", "Compass", "🧭", R.drawable.e2342));
        register(createEmoji("e2385", "Stopwatch", "⏱️", R.drawable.e2385));
        register(createEmoji("e2386", "Timer Clock", "⏲️", R.drawable.e2386));
        register(createEmoji("e2384", "Alarm Clock", "⏰", R.drawable.e2384));
        register(createEmoji("e1482", "Mantelpiece Clock", "🕰️", R.drawable.e1482));
        register(createEmoji("e2374", "Hourglass Done", "⌛", R.drawable.e2374));
        register(createEmoji("e2387", "Hourglass Not Done", "⏳", R.drawable.e2387));
        register(createEmoji("e1359", "Satellite Antenna", "📡", R.drawable.e1359));
        register(createEmoji("e1400", "Battery", "🔋", R.drawable.e1400));
        register(createEmoji("e1401", "Electric Plug", "🔌", R.drawable.e1401));
        register(createEmoji("e1290", "Light Bulb", "💡", R.drawable.e1290));
        register(createEmoji("e1427", "Flashlight", "🔦", R.drawable.e1427));
        register(createEmoji("e1481", "Candle", "🕯️", R.drawable.e1481));
        register(createEmoji("e2794", "Diya Lamp", "🪔", R.drawable.e2794));
        register(createEmoji("e2344", "Fire Extinguisher", "🧯", R.drawable.e2344));
        register(createEmoji("e1855", "Oil Drum", "🛢️", R.drawable.e1855));
        register(createEmoji("e1318", "Money with Wings", "💸", R.drawable.e1318));
        register(createEmoji("e1315", "Dollar Banknote", "💵", R.drawable.e1315));
        register(createEmoji("e1314", "Yen Banknote", "💴", R.drawable.e1314));
        register(createEmoji("e1316", "Euro Banknote", "💶", R.drawable.e1316));
        register(createEmoji("e1317", "Pound Banknote", "💷", R.drawable.e1317));
        register(createEmoji("e3018", "Coin", "🪙", R.drawable.e3018));
        register(createEmoji("e1310", "Money Bag", "💰", R.drawable.e1310));
        register(createEmoji("e1313", "Credit Card", "💳", R.drawable.e1313));
        // Drawable ids are int constants of Android's generated R class, checked at compile time,
        // so an entry whose image resource no longer exists stops the build rather than failing
        // when the list is filled.
        register(createEmoji("e1271", "Gem Stone", "💎", R.drawable.e1271));
        register(createEmoji("e2453", "Balance Scale", "⚖️", R.drawable.e2453));
        register(createEmoji("e3021", "Ladder", "🪜", R.drawable.e3021));
        register(createEmoji("e2345", "Toolbox", "🧰", R.drawable.e2345));
        register(createEmoji("e3020", "Screwdriver", "🪛", R.drawable.e3020));
        register(createEmoji("e1428", "Wrench", "🔧", R.drawable.e1428));
        register(createEmoji("e1429", "Hammer", "🔨", R.drawable.e1429));
        register(createEmoji("e2449", "Hammer and Pick", "⚒️", R.drawable.e2449));
        register(createEmoji("e1853", "Hammer and Wrench", "🛠️", R.drawable.e1853));
        register(createEmoji("e2471", "Pick", "⛏️", R.drawable.e2471));
        register(createEmoji("e3019", "Carpentry Saw", "🪚", R.drawable.e3019));
        register(createEmoji("e1430", "Nut and Bolt", "🔩", R.drawable.e1430));
        register(createEmoji("e2455", "Gear", "⚙️", R.drawable.e2455));
        register(createEmoji("e3029", "Mouse Trap", "🪤", R.drawable.e3029));
        register(createEmoji("e2346", "Brick", "🧱", R.drawable.e2346));
        register(createEmoji("e2473", "Chains", "⛓️", R.drawable.e2473));
        register(createEmoji("e2347", "Magnet", "🧲", R.drawable.e2347));
        register(createEmoji("e1432", "Pistol", "🔫", R.drawable.e1432));
        register(createEmoji("e1292", "Bomb", "💣", R.drawable.e1292));
        register(createEmoji("e2337", "Firecracker", "🧨", R.drawable.e2337));
        register(createEmoji("e2793", "Axe", "🪓", R.drawable.e2793));
        register(createEmoji("e1431", "Kitchen Knife", "🔪", R.drawable.e1431));
        register(createEmoji("e1550", "Dagger", "🗡️", R.drawable.e1550));
        register(createEmoji("e2451", "Crossed Swords", "⚔️", R.drawable.e2451));
        register(createEmoji("e1854", "Shield", "🛡️", R.drawable.e1854));
        register(createEmoji("e1773", "Cigarette", "🚬", R.drawable.e1773));
        register(createEmoji("e2463", "Coffin", "⚰️", R.drawable.e2463));
        register(createEmoji("e3031", "Headstone", "🪦", R.drawable.e3031));
        register(createEmoji("e2464", "Funeral Urn", "⚱️", R.drawable.e2464));
        register(createEmoji("e0622", "Amphora", "🏺", R.drawable.e0622));
        register(createEmoji("e1435", "Crystal Ball", "🔮", R.drawable.e1435));
        register(createEmoji("e1388", "Prayer Beads", "📿", R.drawable.e1388));
        register(createEmoji("e2360", "Nazar Amulet", "🧿", R.drawable.e2360));
        register(createEmoji("e1265", "Barber Pole", "💈", R.drawable.e1265));
        register(createEmoji("e2454", "Alembic", "⚗️", R.drawable.e2454));
        register(createEmoji("e1434", "Telescope", "🔭", R.drawable.e1434));
        register(createEmoji("e1433", "Microscope", "🔬", R.drawable.e1433));
        register(createEmoji("e1483", "Hole", "🕳️", R.drawable.e1483));
        register(createEmoji("e2785", "Adhesive Bandage", "🩹", R.drawable.e2785));
        register(createEmoji("e2786", "Stethoscope", "🩺", R.drawable.e2786));
        register(createEmoji("e1267", "Pill", "💊", R.drawable.e1267));
        register(createEmoji("e1266", "Syringe", "💉", R.drawable.e1266));
        register(createEmoji("e2784", "Drop of Blood", "🩸", R.drawable.e2784));
        register(createEmoji("e2341", "DNA", "🧬", R.drawable.e2341));
        register(createEmoji("e2151", "Microbe", "🦠", R.drawable.e2151));
        register(createEmoji("e2340", "Petri Dish", "🧫", R.drawable.e2340));
        register(createEmoji("e2339", "Test Tube", "🧪", R.drawable.e2339));
        register(createEmoji("e0338", "Thermometer", "🌡️", R.drawable.e0338));
        register(createEmoji("e2354", "Broom", "🧹", R.drawable.e2354));
        register(createEmoji("e3025", "Plunger", "🪠", R.drawable.e3025));
        register(createEmoji("e2355", "Basket", "🧺", R.drawable.e2355));
        register(createEmoji("e2356", "Roll of Paper", "🧻", R.drawable.e2356));
        register(createEmoji("e1826", "Toilet", "🚽", R.drawable.e1826));
        register(createEmoji("e1777", "Potable Water", "🚰", R.drawable.e1777));
        register(createEmoji("e1828", "Shower", "🚿", R.drawable.e1828));
        register(createEmoji("e1835", "Bathtub", "🛁", R.drawable.e1835));
        // First entry of a variant family: createVariantEmoji builds an ItemGroup, and this base
        // entry passes its own reference id, e1834, as the category. The base and its five
        // skin-tone variants below therefore all carry the same category string.
        register(createVariantEmoji("e1834", "Person Taking Bath", "🛀", R.drawable.e1834, "e1834"));
        // Variants pass the base id, not their own: e1829 gets category e1834, matching the base
        // on the line above. Passing e1829 here instead would give this entry a category that no
        // other entry shares.
        register(createVariantEmoji("e1829", "Person Taking Bath: Light Skin Tone", "🛀🏻", R.drawable.e1829, "e1834"));
        register(createVariantEmoji("e1830", "Person Taking Bath: Medium-Light Skin Tone", "🛀🏼", R.drawable.e1830, "e1834"));
        register(createVariantEmoji("e1831", "Person Taking Bath: Medium Skin Tone", "🛀🏽", R.drawable.e1831, "e1834"));
        register(createVariantEmoji("e1832", "Person Taking Bath: Medium-Dark Skin Tone", "🛀🏾", R.drawable.e1832, "e1834"));
        register(createVariantEmoji("e1833", "Person Taking Bath: Dark Skin Tone", "🛀🏿", R.drawable.e1833, "e1834"));
        // Back to createEmoji: entries without skin tones are plain BaseItem objects and take no
        // category argument.
        register(createEmoji("e2357", "Soap", "🧼", R.drawable.e2357));
        register(createEmoji("e3030", "Toothbrush", "🪥", R.drawable.e3030));
        register(createEmoji("e2792", "Razor", "🪒", R.drawable.e2792));
        register(createEmoji("e2358", "Sponge", "🧽", R.drawable.e2358));
        register(createEmoji("e3028", "Bucket", "🪣", R.drawable.e3028));
        register(createEmoji("e2349", "Lotion Bottle", "🧴", R.drawable.e2349));
        register(createEmoji("e1848", "Bellhop Bell", "🛎️", R.drawable.e1848));
        register(createEmoji("e1406", "Key", "🔑", R.drawable.e1406));
        register(createEmoji("e1548", "Old Key", "🗝️", R.drawable.e1548));
        register(createEmoji("e1771", "Door", "🚪", R.drawable.e1771));
        register(createEmoji("e2791", "Chair", "🪑", R.drawable.e2791));
        register(createEmoji("e1840", "Couch and Lamp", "🛋️", R.drawable.e1840));
        register(createEmoji("e1849", "Bed", "🛏️", R.drawable.e1849));
        // Second family, built the same way: the base e1846 names itself as category and the
        // variants on the next five lines repeat e1846. Keeping the base before its variants keeps
        // the whole family in one contiguous run of the list.
        register(createVariantEmoji("e1846", "Person in Bed", "🛌", R.drawable.e1846, "e1846"));
        register(createVariantEmoji("e1841", "Person in Bed: Light Skin Tone", "🛌🏻", R.drawable.e1841, "e1846"));
        register(createVariantEmoji("e1842", "Person in Bed: Medium-Light Skin Tone", "🛌🏼", R.drawable.e1842, "e1846"));
        register(createVariantEmoji("e1843", "Person in Bed: Medium Skin Tone", "🛌🏽", R.drawable.e1843, "e1846"));
        register(createVariantEmoji("e1844", "Person in Bed: Medium-Dark Skin Tone", "🛌🏾", R.drawable.e1844, "e1846"));
        register(createVariantEmoji("e1845", "Person in Bed: Dark Skin Tone", "🛌🏿", R.drawable.e1845, "e1846"));
        register(createEmoji("e2353", "Teddy Bear", "🧸", R.drawable.e2353));
        register(createEmoji("e3014", "Nesting Dolls", "🪆", R.drawable.e3014));
        register(createEmoji("e1540", "Framed Picture", "🖼️", R.drawable.e1540));
        register(createEmoji("e3023", "Mirror", "🪞", R.drawable.e3023));
        register(createEmoji("e3024", "Window", "🪟", R.drawable.e3024));
        register(createEmoji("e1847", "Shopping Bags", "🛍️", R.drawable.e1847));
        register(createEmoji("e1852", "Shopping Cart", "🛒", R.drawable.e1852));
        register(createEmoji("e0432", "Wrapped Gift", "🎁", R.drawable.e0432));
        register(createEmoji("e0444", "Balloon", "🎈", R.drawable.e0444));
        register(createEmoji("e0451", "Carp Streamer", "🎏", R.drawable.e0451));
        register(createEmoji("e0431", "Ribbon", "🎀", R.drawable.e0431));
        register(createEmoji("e3012", "Magic Wand", "🪄", R.drawable.e3012));
        register(createEmoji("e3013", "Piñata", "🪅", R.drawable.e3013));
        register(createEmoji("e0446", "Confetti Ball", "🎊", R.drawable.e0446));
        register(createEmoji("e0445", "Party Popper", "🎉", R.drawable.e0445));
        register(createEmoji("e0450", "Japanese Dolls", "🎎", R.drawable.e0450));
        register(createEmoji("e0606", "Red Paper Lantern", "🏮", R.drawable.e0606));
        register(createEmoji("e0452", "Wind Chime", "🎐", R.drawable.e0452));
        register(createEmoji("e2336", "Red Envelope", "🧧", R.drawable.e2336));
        register(createEmoji("e2503", "Envelope", "✉️", R.drawable.e2503));
        register(createEmoji("e1367", "Envelope with Arrow", "📩", R.drawable.e1367));
        register(createEmoji("e1366", "Incoming Envelope", "📨", R.drawable.e1366));
        // Tags are passed through as written, including punctuation such as this hyphen and the
        // colon in the skin-tone names, because the factories hand their arguments unchanged to
        // the constructors.
        register(createEmoji("e1365", "E-Mail", "📧", R.drawable.e1365));
        register(createEmoji("e1269", "Love Letter", "💌", R.drawable.e1269));
        register(createEmoji("e1363", "Inbox Tray", "📥", R.drawable.e1363));
        register(createEmoji("e1362", "Outbox Tray", "📤", R.drawable.e1362));
        register(createEmoji("e1364", "Package", "📦", R.drawable.e1364));
        register(createEmoji("e0619", "Label", "🏷️", R.drawable.e0619));
        register(createEmoji("e3032", "Placard", "🪧", R.drawable.e3032));
        register(createEmoji("e1368", "Closed Mailbox with Lowered Flag", "📪", R.drawable.e1368));
        register(createEmoji("e1369", "Closed Mailbox with Raised Flag", "📫", R.drawable.e1369));
        register(createEmoji("e1370", "Open Mailbox with Raised Flag", "📬", R.drawable.e1370));
        register(createEmoji("e1371", "Open Mailbox with Lowered Flag", "📭", R.drawable.e1371));
        register(createEmoji("e1372", "Postbox", "📮", R.drawable.e1372));
        register(createEmoji("e1373", "Postal Horn", "📯", R.drawable.e1373));
        register(createEmoji("e1354", "Scroll", "📜", R.drawable.e1354));
        register(createEmoji("e1329", "Page with Curl", "📃", R.drawable.e1329));
        register(createEmoji("e1330", "Page Facing Up", "📄", R.drawable.e1330));
        register(createEmoji("e1343", "Bookmark Tabs", "📑", R.drawable.e1343));
        register(createEmoji("e2359", "Receipt", "🧾", R.drawable.e2359));
        register(createEmoji("e1336", "Bar Chart", "📊", R.drawable.e1336));
        register(createEmoji("e1334", "Chart Increasing", "📈", R.drawable.e1334));
        register(createEmoji("e1335", "Chart Decreasing", "📉", R.drawable.e1335));
        register(createEmoji("e1545", "Spiral Notepad", "🗒️", R.drawable.e1545));
        register(createEmoji("e1546", "Spiral Calendar", "🗓️", R.drawable.e1546));
        register(createEmoji("e1332", "Tear-Off Calendar", "📆", R.drawable.e1332));
        register(createEmoji("e1331", "Calendar", "📅", R.drawable.e1331));
        register(createEmoji("e1544", "Wastebasket", "🗑️", R.drawable.e1544));
        register(createEmoji("e1333", "Card Index", "📇", R.drawable.e1333));
        register(createEmoji("e1542", "Card File Box", "🗃️", R.drawable.e1542));
        register(createEmoji("e1554", "Ballot Box with Ballot", "🗳️", R.drawable.e1554));
        register(createEmoji("e1543", "File Cabinet", "🗄️", R.drawable.e1543));
        register(createEmoji("e1337", "Clipboard", "📋", R.drawable.e1337));
        register(createEmoji("e1327", "File Folder", "📁", R.drawable.e1327));
        register(createEmoji("e1328", "Open File Folder", "📂", R.drawable.e1328));
        register(createEmoji("e1541", "Card Index Dividers", "🗂️", R.drawable.e1541));
        register(createEmoji("e1549", "Rolled-Up Newspaper", "🗞️", R.drawable.e1549));
        register(createEmoji("e1374", "Newspaper", "📰", R.drawable.e1374));
        register(createEmoji("e1345", "Notebook", "📓", R.drawable.e1345));
        register(createEmoji("e1346", "Notebook with Decorative Cover", "📔", R.drawable.e1346));
        register(createEmoji("e1344", "Ledger", "📒", R.drawable.e1344));
        register(createEmoji("e1347", "Closed Book", "📕", R.drawable.e1347));
        register(createEmoji("e1349", "Green Book", "📗", R.drawable.e1349));
        register(createEmoji("e1350", "Blue Book", "📘", R.drawable.e1350));
        register(createEmoji("e1351", "Orange Book", "📙", R.drawable.e1351));
        register(createEmoji("e1352", "Books", "📚", R.drawable.e1352));
        register(createEmoji("e1348", "Open Book", "📖", R.drawable.e1348));
        register(createEmoji("e1411", "Bookmark", "🔖", R.drawable.e1411));
        register(createEmoji("e2352", "Safety Pin", "🧷", R.drawable.e2352));
        register(createEmoji("e1412", "Link", "🔗", R.drawable.e1412));
        register(createEmoji("e1340", "Paperclip", "📎", R.drawable.e1340));
        register(createEmoji("e1512", "Linked Paperclips", "🖇️", R.drawable.e1512));
        register(createEmoji("e1342", "Triangular Ruler", "📐", R.drawable.e1342));
        register(createEmoji("e1341", "Straight Ruler", "📏", R.drawable.e1341));
        register(createEmoji("e2343", "Abacus", "🧮", R.drawable.e2343));
        register(createEmoji("e1338", "Pushpin", "📌", R.drawable.e1338));
        register(createEmoji("e1339", "Round Pushpin", "📍", R.drawable.e1339));
        register(createEmoji("e2500", "Scissors", "✂️", R.drawable.e2500));
        register(createEmoji("e1513", "Pen", "🖊️", R.drawable.e1513));
        register(createEmoji("e1514", "Fountain Pen", "🖋️", R.drawable.e1514));
        register(createEmoji("e2529", "Black Nib", "✒️", R.drawable.e2529));
        register(createEmoji("e1515", "Paintbrush", "🖌️", R.drawable.e1515));
        register(createEmoji("e1516", "Crayon", "🖍️", R.drawable.e1516));
        register(createEmoji("e1355", "Memo", "📝", R.drawable.e1355));
        register(createEmoji("e2528", "Pencil", "✏️", R.drawable.e2528));
        // Look-alike pairs such as these two magnifying glasses are separate items with separate
        // ids and drawables. Nothing here links them, unlike the skin-tone families built with
        // createVariantEmoji and a shared category.
        register(createEmoji("e1402", "Magnifying Glass Tilted Left", "🔍", R.drawable.e1402));
        register(createEmoji("e1403", "Magnifying Glass Tilted Right", "🔎", R.drawable.e1403));
        register(createEmoji("e1404", "Locked with Pen", "🔏", R.drawable.e1404));
        register(createEmoji("e1405", "Locked with Key", "🔐", R.drawable.e1405));
        register(createEmoji("e1407", "Locked", "🔒", R.drawable.e1407));
        // Last registration. Once the block finishes, class initialization is complete, and code
        // in other classes that touches this class first sees emojis with every entry above
        // already added.
        register(createEmoji("e1408", "Unlocked", "🔓", R.drawable.e1408));
    }

    /**
     * Appends the item to emojis and returns that same object, typed as the caller's T, so a
     * caller could keep an ItemGroup without a cast; the static block ignores the return value. No
     * check is made for null or for a reference id already present: ArrayList.add accepts both,
     * and a repeated id becomes a second entry. Each call grows the list by exactly one.
     */
    public static <T extends BaseItem> T register(T emoji) {
        emojis.add(emoji);
        return emoji;
    }

    /**
     * Returns the live backing list, not a copy, so an add, remove or clear by any caller changes
     * the catalog for all later callers. Calling this method first triggers class initialization,
     * so the returned list is already filled.
     */
    public static ArrayList<BaseItem> getEmojis() {
        return emojis;
    }

    /**
     * Passes its four arguments straight into a new BaseItem together with the shared group and a
     * true flag, so callers cannot choose either of those two. Each call makes a new object and
     * does not register it, so an item created without register stays out of emojis. For example,
     * the Battery line passes e1400, the tag Battery, its character and R.drawable.e1400.
     */
    public static BaseItem createEmoji(String referenceID, String tag, String character,
                                       int imageResource) {
        return new BaseItem(referenceID, tag, character, imageResource, group, true);
    }

    /**
     * Same as createEmoji but builds an ItemGroup and adds the category string between group and
     * the flag. Its declared return type is BaseItem, which compiles only because ItemGroup is
     * assignable to BaseItem, so register receives these items with T inferred as BaseItem.
     */
    public static BaseItem createVariantEmoji(String referenceID, String tag, String character,
                                              int imageResource, String category) {
        return new ItemGroup(referenceID, tag, character, imageResource, group, category, true);
    }
}
