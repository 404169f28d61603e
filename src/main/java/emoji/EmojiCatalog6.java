/*
 * Builds a fixed, ordered catalog of transport, travel and place emoji when the class is first
 * initialized, and exposes it as one shared static list. The static block calls createItem for
 * each entry, which wraps the id, label, emoji text and drawable resource in a BaseItem tied to
 * the single shared cache value. It then passes that item to add, which appends it to items. The
 * field initializers sit above the static block, so they run first and both items and cache exist
 * by the time the first entry is built. getItems then hands out that same list to every caller.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract and made up only of static members, so the catalog is used through the class
 * itself rather than through instances.
 */
public abstract class EmojiCatalog6 {

    /**
     * Raw, mutable list holding the entries in the order they were added. The final modifier fixes
     * only the reference, so anything appended through add after initialization is seen by every
     * holder of this list.
     */
    public static final ArrayList items = new ArrayList();
    /**
     * A single IntValue instance passed to every BaseItem created by createItem, so all entries in
     * this catalog share it rather than each getting its own.
     */
    public static final IntValue cache = new IntValue(4);

    /**
     * Appends the item unchanged and returns the same reference, so a call can wrap item
     * construction in one expression. It does not check for null or for an id already present, so
     * a repeated call would list the entry twice.
     */
    public static BaseItem add(BaseItem item) {
        items.add(item);
        return item;
    }

    static {
        // List position follows the order of these calls, not the numeric part of the ids:
        // Automobile "e1740" sits at index 0 and Taxi "e1738" at index 1. Each id string matches
        // the name of the drawable field passed beside it. If this block were placed above the
        // field declarations, add would run while items is still null, and class initialization
        // would fail with a NullPointerException.
        add(createItem("e1740","Automobile","🚗",R.drawable.e1740));
        add(createItem("e1738","Taxi","🚕",R.drawable.e1738));
        add(createItem("e1742","Sport Utility Vehicle","🚙",R.drawable.e1742));
        add(createItem("e1729","Bus","🚌",R.drawable.e1729));
        add(createItem("e1731","Trolleybus","🚎",R.drawable.e1731));
        // Some emoji literals carry a trailing variation selector, so Java string lengths differ
        // between entries: "🏎️" here is three chars (a surrogate pair plus the selector), while
        // "🚗" above is two and "⛵" further down is one.
        add(createItem("e0574","Racing Car","🏎️",R.drawable.e0574));
        add(createItem("e1736","Police Car","🚓",R.drawable.e1736));
        add(createItem("e1734","Ambulance","🚑",R.drawable.e1734));
        add(createItem("e1735","Fire Engine","🚒",R.drawable.e1735));
        add(createItem("e1733","Minibus","🚐",R.drawable.e1733));
        add(createItem("e2964","Pickup Truck","🛻",R.drawable.e2964));
        add(createItem("e1743","Delivery Truck","🚚",R.drawable.e1743));
        add(createItem("e1744","Articulated Lorry","🚛",R.drawable.e1744));
        add(createItem("e1745","Tractor","🚜",R.drawable.e1745));
        add(createItem("e2690","White Cane","🦯",R.drawable.e2690));
        add(createItem("e2699","Manual Wheelchair","🦽",R.drawable.e2699));
        add(createItem("e2698","Motorized Wheelchair","🦼",R.drawable.e2698));
        add(createItem("e1864","Kick Scooter","🛴",R.drawable.e1864));
        add(createItem("e1779","Bicycle","🚲",R.drawable.e1779));
        add(createItem("e1865","Motor Scooter","🛵",R.drawable.e1865));
        add(createItem("e0573","Motorcycle","🏍️",R.drawable.e0573));
        add(createItem("e2659","Auto Rickshaw","🛺",R.drawable.e2659));
        add(createItem("e1769","Police Car Light","🚨",R.drawable.e1769));
        add(createItem("e1737","Oncoming Police Car","🚔",R.drawable.e1737));
        add(createItem("e1730","Oncoming Bus","🚍",R.drawable.e1730));
        add(createItem("e1741","Oncoming Automobile","🚘",R.drawable.e1741));
        add(createItem("e1739","Oncoming Taxi","🚖",R.drawable.e1739));
        add(createItem("e1750","Aerial Tramway","🚡",R.drawable.e1750));
        add(createItem("e1749","Mountain Cableway","🚠",R.drawable.e1749));
        add(createItem("e1748","Suspension Railway","🚟",R.drawable.e1748));
        add(createItem("e1720","Railway Car","🚃",R.drawable.e1720));
        add(createItem("e1728","Tram Car","🚋",R.drawable.e1728));
        add(createItem("e1747","Mountain Railway","🚞",R.drawable.e1747));
        add(createItem("e1746","Monorail","🚝",R.drawable.e1746));
        add(createItem("e1721","High-Speed Train","🚄",R.drawable.e1721));
        add(createItem("e1722","Bullet Train","🚅",R.drawable.e1722));
        add(createItem("e1725","Light Rail","🚈",R.drawable.e1725));
        add(createItem("e1719","Locomotive","🚂",R.drawable.e1719));
        add(createItem("e1723","Train","🚆",R.drawable.e1723));
        add(createItem("e1724","Metro","🚇",R.drawable.e1724));
        add(createItem("e1727","Tram","🚊",R.drawable.e1727));
        add(createItem("e1726","Station","🚉",R.drawable.e1726));
        // Like the Racing Car entry, this literal is a single base character followed by a
        // variation selector, giving a Java length of two even though the base character needs no
        // surrogate pair.
        add(createItem("e2502","Airplane","✈️",R.drawable.e2502));
        add(createItem("e1860","Airplane Departure","🛫",R.drawable.e1860));
        add(createItem("e1861","Airplane Arrival","🛬",R.drawable.e1861));
        add(createItem("e1859","Small Airplane","🛩️",R.drawable.e1859));
        add(createItem("e1320","Seat","💺",R.drawable.e1320));
        add(createItem("e1862","Satellite","🛰️",R.drawable.e1862));
        add(createItem("e1717","Rocket","🚀",R.drawable.e1717));
        add(createItem("e1868","Flying Saucer","🛸",R.drawable.e1868));
        add(createItem("e1718","Helicopter","🚁",R.drawable.e1718));
        add(createItem("e1866","Canoe","🛶",R.drawable.e1866));
        add(createItem("e2482","Sailboat","⛵",R.drawable.e2482));
        add(createItem("e1765","Speedboat","🚤",R.drawable.e1765));
        add(createItem("e1858","Motor Boat","🛥️",R.drawable.e1858));
        add(createItem("e1863","Passenger Ship","🛳️",R.drawable.e1863));
        add(createItem("e2481","Ferry","⛴️",R.drawable.e2481));
        add(createItem("e1751","Ship","🚢",R.drawable.e1751));
        add(createItem("e2450","Anchor","⚓",R.drawable.e2450));
        add(createItem("e3022","Hook","🪝",R.drawable.e3022));
        add(createItem("e2499","Fuel Pump","⛽",R.drawable.e2499));
        add(createItem("e1768","Construction","🚧",R.drawable.e1768));
        add(createItem("e1767","Vertical Traffic Light","🚦",R.drawable.e1767));
        add(createItem("e1766","Horizontal Traffic Light","🚥",R.drawable.e1766));
        add(createItem("e1732","Bus Stop","🚏",R.drawable.e1732));
        add(createItem("e1555","World Map","🗺️",R.drawable.e1555));
        add(createItem("e1560","Moai","🗿",R.drawable.e1560));
        add(createItem("e1558","Statue of Liberty","🗽",R.drawable.e1558));
        add(createItem("e1557","Tokyo Tower","🗼",R.drawable.e1557));
        add(createItem("e0608","Castle","🏰",R.drawable.e0608));
        add(createItem("e0607","Japanese Castle","🏯",R.drawable.e0607));
        add(createItem("e0591","Stadium","🏟️",R.drawable.e0591));
        add(createItem("e0464","Ferris Wheel","🎡",R.drawable.e0464));
        add(createItem("e0465","Roller Coaster","🎢",R.drawable.e0465));
        add(createItem("e0463","Carousel Horse","🎠",R.drawable.e0463));
        add(createItem("e2479","Fountain","⛲",R.drawable.e2479));
        add(createItem("e2478","Umbrella on Ground","⛱️",R.drawable.e2478));
        add(createItem("e0582","Beach with Umbrella","🏖️",R.drawable.e0582));
        add(createItem("e0589","Desert Island","🏝️",R.drawable.e0589));
        add(createItem("e0588","Desert","🏜️",R.drawable.e0588));
        add(createItem("e0316","Volcano","🌋",R.drawable.e0316));
        add(createItem("e2477","Mountain","⛰️",R.drawable.e2477));
        add(createItem("e0580","Snow-Capped Mountain","🏔️",R.drawable.e0580));
        add(createItem("e1556","Mount Fuji","🗻",R.drawable.e1556));
        add(createItem("e0581","Camping","🏕️",R.drawable.e0581));
        add(createItem("e2498","Tent","⛺",R.drawable.e2498));
        add(createItem("e2962","Hut","🛖",R.drawable.e2962));
        add(createItem("e0592","House","🏠",R.drawable.e0592));
        add(createItem("e0593","House with Garden","🏡",R.drawable.e0593));
        add(createItem("e0584","Houses","🏘️",R.drawable.e0584));
        add(createItem("e0586","Derelict House","🏚️",R.drawable.e0586));
        add(createItem("e0583","Building Construction","🏗️",R.drawable.e0583));
        add(createItem("e0605","Factory","🏭",R.drawable.e0605));
        add(createItem("e0594","Office Building","🏢",R.drawable.e0594));
        add(createItem("e0604","Department Store","🏬",R.drawable.e0604));
        add(createItem("e0595","Japanese Post Office","🏣",R.drawable.e0595));
        add(createItem("e0596","Post Office","🏤",R.drawable.e0596));
        add(createItem("e0597","Hospital","🏥",R.drawable.e0597));
        add(createItem("e0598","Bank","🏦",R.drawable.e0598));
        add(createItem("e0600","Hotel","🏨",R.drawable.e0600));
        add(createItem("e0602","Convenience Store","🏪",R.drawable.e0602));
        add(createItem("e0603","School","🏫",R.drawable.e0603));
        add(createItem("e0601","Love Hotel","🏩",R.drawable.e0601));
        add(createItem("e1275","Wedding","💒",R.drawable.e1275));
        add(createItem("e0587","Classical Building","🏛️",R.drawable.e0587));
        add(createItem("e2476","Church","⛪",R.drawable.e2476));
        add(createItem("e1454","Mosque","🕌",R.drawable.e1454));
        add(createItem("e1455","Synagogue","🕍",R.drawable.e1455));
        add(createItem("e2658","Hindu Temple","🛕",R.drawable.e2658));
        add(createItem("e1453","Kaaba","🕋",R.drawable.e1453));
        add(createItem("e2475","Shinto Shrine","⛩️",R.drawable.e2475));
        add(createItem("e1857","Railway Track","🛤️",R.drawable.e1857));
        add(createItem("e1856","Motorway","🛣️",R.drawable.e1856));
        add(createItem("e1559","Map of Japan","🗾",R.drawable.e1559));
        add(createItem("e0453","Moon Viewing Ceremony","🎑",R.drawable.e0453));
        add(createItem("e0590","National Park","🏞️",R.drawable.e0590));
        add(createItem("e0310","Sunrise","🌅",R.drawable.e0310));
        add(createItem("e0309","Sunrise Over Mountains","🌄",R.drawable.e0309));
        add(createItem("e0337","Shooting Star","🌠",R.drawable.e0337));
        add(createItem("e0443","Sparkler","🎇",R.drawable.e0443));
        add(createItem("e0442","Fireworks","🎆",R.drawable.e0442));
        add(createItem("e0312","Sunset","🌇",R.drawable.e0312));
        add(createItem("e0311","Cityscape at Dusk","🌆",R.drawable.e0311));
        add(createItem("e0585","Cityscape","🏙️",R.drawable.e0585));
        add(createItem("e0308","Night with Stars","🌃",R.drawable.e0308));
        add(createItem("e0317","Milky Way","🌌",R.drawable.e0317));
        add(createItem("e0314","Bridge at Night","🌉",R.drawable.e0314));
        // Last of 128 consecutive add calls, so once class initialization has finished,
        // items.size() is 128 and this entry sits at index 127.
        add(createItem("e0306","Foggy","🌁",R.drawable.e0306));
    }

    /**
     * Returns the live static list rather than a copy, so all callers share the same 128 entries
     * and see any change one of them makes.
     */
    public static ArrayList getItems() {
        return items;
    }

    /**
     * Central factory for every entry in the static block. It forwards the four per-entry values
     * and supplies the two arguments common to all of them, the shared cache and the constant
     * true, so those stay the same across the whole catalog.
     */
    public static BaseItem createItem(String id, String label, String emoji, int drawableRes) {
        return new BaseItem(id, label, emoji, drawableRes, cache, true);
    }
}
