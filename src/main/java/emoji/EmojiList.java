/*
 * Builds a fixed, ordered catalogue of symbol-style emoji as BaseItem objects when the class is
 * first initialized, and exposes it through one shared static list. The static initializer creates
 * each entry with createEmoji or createModifierEmoji and passes it to addEmoji, which appends it
 * to emojis. The 299 entries end up in exactly the order their lines appear. Every item receives
 * the same category IntValue instance, and the two factory methods differ only in the flag they
 * pass last. The fields must be initialized before the static block runs; Java guarantees this
 * here because they are declared above it and static initializers run in textual order.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract and holds only static members, so it is never instantiated with new. Callers
 * use the class name directly, and the first such use triggers the static initialization that
 * fills the list.
 */
public abstract class EmojiList {

	/**
	 * Raw ArrayList of BaseItem objects in insertion order. It is empty until the static block
	 * below runs and holds 299 items once class initialization ends. Final fixes only the
	 * reference. Because the field is public, its contents can still change through addEmoji or
	 * direct calls on the list. It must stay declared above the static block, or addEmoji would
	 * see null there.
	 */
	public static final ArrayList emojis = new ArrayList();
	/**
	 * A single IntValue, built once with 6. createEmoji and createModifierEmoji pass this same
	 * instance to every BaseItem they construct, so all 299 items are created with one shared
	 * reference rather than one object each. Like emojis, it must be initialized before the static
	 * block, which reads it through the factory methods.
	 */
	public static final IntValue category = new IntValue(6);

	/**
	 * Appends the given item to the shared list and hands the same reference back, so a creation
	 * call can be wrapped and its result kept in one expression. The static block ignores the
	 * returned value. There is no duplicate check: adding an item with an existing id, or the same
	 * object twice, produces two entries. ArrayList accepts null, so a null argument is stored and
	 * returned as null.
	 */
	public static BaseItem addEmoji(BaseItem baseItem)
	{
		// Appends at the end, so an item's index equals the number of addEmoji calls before it.
		// The first line of the static block (Red Heart, e2546) lands at index 0 and the last
		// (Twelve-Thirty, e1480) at index 298.
		emojis.add(baseItem);
		// Returns the argument itself, not a copy, so later changes made through this reference
		// are visible through the list as well.
		return baseItem;
	}

	/**
	 * Returns the live list object stored in emojis, not a copy. Additions made later through
	 * addEmoji appear to every holder of this reference, and changes made by one caller affect all
	 * others. Calling it first forces class initialization, so the list is already full when it is
	 * returned.
	 */
	public static ArrayList getEmojis() { return emojis; }

	static {
		// Runs once during class initialization, after both fields above. Each line passes four
		// values: an id, a display name, the emoji text written as UTF-16 escapes, and an int from
		// R.drawable whose field name is the same as the id. The ids are not sorted (e2546 comes
		// first, then e2330), and the line order here is the only order the list has.
		addEmoji(createEmoji("e2546", "Red Heart", "\u2764\uFE0F", R.drawable.e2546));
		addEmoji(createEmoji("e2330", "Orange Heart", "\uD83E\uDDE1", R.drawable.e2330));
		addEmoji(createEmoji("e1284", "Yellow Heart", "\uD83D\uDC9B", R.drawable.e1284));
		addEmoji(createEmoji("e1283", "Green Heart", "\uD83D\uDC9A", R.drawable.e1283));
		addEmoji(createEmoji("e1282", "Blue Heart", "\uD83D\uDC99", R.drawable.e1282));
		addEmoji(createEmoji("e1285", "Purple Heart", "\uD83D\uDC9C", R.drawable.e1285));
		addEmoji(createEmoji("e1535", "Black Heart", "\uD83D\uDDA4", R.drawable.e1535));
		addEmoji(createEmoji("e2672", "White Heart", "\uD83E\uDD0D", R.drawable.e2672));
		addEmoji(createEmoji("e2673", "Brown Heart", "\uD83E\uDD0E", R.drawable.e2673));
		addEmoji(createEmoji("e1277", "Broken Heart", "\uD83D\uDC94", R.drawable.e1277));
		addEmoji(createEmoji("e2545", "Heart Exclamation", "\u2763\uFE0F", R.drawable.e2545));
		addEmoji(createEmoji("e1278", "Two Hearts", "\uD83D\uDC95", R.drawable.e1278));
		addEmoji(createEmoji("e1287", "Revolving Hearts", "\uD83D\uDC9E", R.drawable.e1287));
		addEmoji(createEmoji("e1276", "Beating Heart", "\uD83D\uDC93", R.drawable.e1276));
		addEmoji(createEmoji("e1280", "Growing Heart", "\uD83D\uDC97", R.drawable.e1280));
		addEmoji(createEmoji("e1279", "Sparkling Heart", "\uD83D\uDC96", R.drawable.e1279));
		addEmoji(createEmoji("e1281", "Heart with Arrow", "\uD83D\uDC98", R.drawable.e1281));
		addEmoji(createEmoji("e1286", "Heart with Ribbon", "\uD83D\uDC9D", R.drawable.e1286));
		addEmoji(createEmoji("e1288", "Heart Decoration", "\uD83D\uDC9F", R.drawable.e1288));
		addEmoji(createEmoji("e2421", "Peace Symbol", "\u262E\uFE0F", R.drawable.e2421));
		addEmoji(createEmoji("e2532", "Latin Cross", "\u271D\uFE0F", R.drawable.e2532));
		addEmoji(createEmoji("e2420", "Star and Crescent", "\u262A\uFE0F", R.drawable.e2420));
		// A surrogate pair followed by U+FE0F: three chars for one visible symbol. Code that
		// measures these values in chars rather than code points gets 3 here.
		addEmoji(createEmoji("e1451", "Om", "\uD83D\uDD49\uFE0F", R.drawable.e1451));
		addEmoji(createEmoji("e2423", "Wheel of Dharma", "\u2638\uFE0F", R.drawable.e2423));
		addEmoji(createEmoji("e2533", "Star of David", "\u2721\uFE0F", R.drawable.e2533));
		addEmoji(createEmoji("e1436", "Dotted Six-Pointed Star", "\uD83D\uDD2F", R.drawable.e1436));
		addEmoji(createEmoji("e1456", "Menorah", "\uD83D\uDD4E", R.drawable.e1456));
		addEmoji(createEmoji("e2422", "Yin Yang", "\u262F\uFE0F", R.drawable.e2422));
		addEmoji(createEmoji("e2419", "Orthodox Cross", "\u2626\uFE0F", R.drawable.e2419));
		addEmoji(createEmoji("e1850", "Place of Worship", "\uD83D\uDED0", R.drawable.e1850));
		// Written as one char with no U+FE0F, unlike most of the symbols above. The zodiac entries
		// that follow use the same single-char form, so the presence of the selector varies from
		// entry to entry and is kept exactly as written.
		addEmoji(createEmoji("e2470", "Ophiuchus", "\u26CE", R.drawable.e2470));
		addEmoji(createEmoji("e2428", "Aries", "\u2648", R.drawable.e2428));
		addEmoji(createEmoji("e2429", "Taurus", "\u2649", R.drawable.e2429));
		addEmoji(createEmoji("e2430", "Gemini", "\u264A", R.drawable.e2430));
		addEmoji(createEmoji("e2431", "Cancer", "\u264B", R.drawable.e2431));
		addEmoji(createEmoji("e2432", "Leo", "\u264C", R.drawable.e2432));
		addEmoji(createEmoji("e2433", "Virgo", "\u264D", R.drawable.e2433));
		addEmoji(createEmoji("e2434", "Libra", "\u264E", R.drawable.e2434));
		addEmoji(createEmoji("e2435", "Scorpio", "\u264F", R.drawable.e2435));
		addEmoji(createEmoji("e2436", "Sagittarius", "\u2650", R.drawable.e2436));
		addEmoji(createEmoji("e2437", "Capricorn", "\u2651", R.drawable.e2437));
		addEmoji(createEmoji("e2438", "Aquarius", "\u2652", R.drawable.e2438));
		addEmoji(createEmoji("e2439", "Pisces", "\u2653", R.drawable.e2439));
		addEmoji(createEmoji("e0025", "ID Button", "\uD83C\uDD94", R.drawable.e0025));
		addEmoji(createEmoji("e2456", "Atom Symbol", "\u269B\uFE0F", R.drawable.e2456));
		// Several display names contain typographic quotation marks typed literally, while the
		// values use escapes. The compiler's source encoding must match the file's encoding, or
		// these names will be read as different characters.
		addEmoji(createEmoji("e0304", "Japanese “Acceptable” Button", "\uD83C\uDE51", R.drawable.e0304));
		addEmoji(createEmoji("e2417", "Radioactive", "\u2622\uFE0F", R.drawable.e2417));
		addEmoji(createEmoji("e2418", "Biohazard", "\u2623\uFE0F", R.drawable.e2418));
		addEmoji(createEmoji("e1378", "Mobile Phone Off", "\uD83D\uDCF4", R.drawable.e1378));
		addEmoji(createEmoji("e1377", "Vibration Mode", "\uD83D\uDCF3", R.drawable.e1377));
		addEmoji(createEmoji("e0298", "Japanese “Not Free of Charge” Button", "\uD83C\uDE36", R.drawable.e0298));
		addEmoji(createEmoji("e0292", "Japanese “Free of Charge” Button", "\uD83C\uDE1A", R.drawable.e0292));
		addEmoji(createEmoji("e0300", "Japanese “Application” Button", "\uD83C\uDE38", R.drawable.e0300));
		addEmoji(createEmoji("e0302", "Japanese “Open for Business” Button", "\uD83C\uDE3A", R.drawable.e0302));
		addEmoji(createEmoji("e0299", "Japanese “Monthly Amount” Button", "\uD83C\uDE37\uFE0F", R.drawable.e0299));
		addEmoji(createEmoji("e2536", "Eight-Pointed Star", "\u2734\uFE0F", R.drawable.e2536));
		addEmoji(createEmoji("e0031", "Vs Button", "\uD83C\uDD9A", R.drawable.e0031));
		addEmoji(createEmoji("e1308", "White Flower", "\uD83D\uDCAE", R.drawable.e1308));
		addEmoji(createEmoji("e0303", "Japanese “Bargain” Button", "\uD83C\uDE50", R.drawable.e0303));
		addEmoji(createEmoji("e2565", "Japanese “Secret” Button", "\u3299\uFE0F", R.drawable.e2565));
		addEmoji(createEmoji("e2564", "Japanese “Congratulations” Button", "\u3297\uFE0F", R.drawable.e2564));
		addEmoji(createEmoji("e0296", "Japanese “Passing Grade” Button", "\uD83C\uDE34", R.drawable.e0296));
		addEmoji(createEmoji("e0297", "Japanese “No Vacancy” Button", "\uD83C\uDE35", R.drawable.e0297));
		addEmoji(createEmoji("e0301", "Japanese “Discount” Button", "\uD83C\uDE39", R.drawable.e0301));
		addEmoji(createEmoji("e0294", "Japanese “Prohibited” Button", "\uD83C\uDE32", R.drawable.e0294));
		addEmoji(createEmoji("e0017", "A Button (Blood Type)", "\uD83C\uDD70\uFE0F", R.drawable.e0017));
		addEmoji(createEmoji("e0018", "B Button (Blood Type)", "\uD83C\uDD71\uFE0F", R.drawable.e0018));
		addEmoji(createEmoji("e0021", "AB Button (Blood Type)", "\uD83C\uDD8E", R.drawable.e0021));
		addEmoji(createEmoji("e0022", "CL Button", "\uD83C\uDD91", R.drawable.e0022));
		addEmoji(createEmoji("e0019", "O Button (Blood Type)", "\uD83C\uDD7E\uFE0F", R.drawable.e0019));
		addEmoji(createEmoji("e0029", "SOS Button", "\uD83C\uDD98", R.drawable.e0029));
		addEmoji(createEmoji("e2539", "Cross Mark", "\u274C", R.drawable.e2539));
		addEmoji(createEmoji("e2561", "Hollow Red Circle", "\u2B55", R.drawable.e2561));
		addEmoji(createEmoji("e1851", "Stop Sign", "\uD83D\uDED1", R.drawable.e1851));
		addEmoji(createEmoji("e2474", "No Entry", "\u26D4", R.drawable.e2474));
		addEmoji(createEmoji("e1353", "Name Badge", "\uD83D\uDCDB", R.drawable.e1353));
		addEmoji(createEmoji("e1772", "Prohibited", "\uD83D\uDEAB", R.drawable.e1772));
		addEmoji(createEmoji("e1309", "Hundred Points", "\uD83D\uDCAF", R.drawable.e1309));
		addEmoji(createEmoji("e1291", "Anger Symbol", "\uD83D\uDCA2", R.drawable.e1291));
		addEmoji(createEmoji("e2445", "Hot Springs", "\u2668\uFE0F", R.drawable.e2445));
		addEmoji(createEmoji("e1820", "No Pedestrians", "\uD83D\uDEB7", R.drawable.e1820));
		addEmoji(createEmoji("e1776", "No Littering", "\uD83D\uDEAF", R.drawable.e1776));
		addEmoji(createEmoji("e1780", "No Bicycles", "\uD83D\uDEB3", R.drawable.e1780));
		addEmoji(createEmoji("e1778", "Non-Potable Water", "\uD83D\uDEB1", R.drawable.e1778));
		addEmoji(createEmoji("e1419", "No One Under Eighteen", "\uD83D\uDD1E", R.drawable.e1419));
		addEmoji(createEmoji("e1379", "No Mobile Phones", "\uD83D\uDCF5", R.drawable.e1379));
		addEmoji(createEmoji("e1774", "No Smoking", "\uD83D\uDEAD", R.drawable.e1774));
		addEmoji(createEmoji("e2544", "Exclamation Mark", "\u2757", R.drawable.e2544));
		addEmoji(createEmoji("e2543", "White Exclamation Mark", "\u2755", R.drawable.e2543));
		addEmoji(createEmoji("e2541", "Question Mark", "\u2753", R.drawable.e2541));
		addEmoji(createEmoji("e2542", "White Question Mark", "\u2754", R.drawable.e2542));
		addEmoji(createEmoji("e2361", "Double Exclamation Mark", "\u203C\uFE0F", R.drawable.e2361));
		addEmoji(createEmoji("e2362", "Exclamation Question Mark", "\u2049\uFE0F", R.drawable.e2362));
		addEmoji(createEmoji("e1394", "Dim Button", "\uD83D\uDD05", R.drawable.e1394));
		addEmoji(createEmoji("e1395", "Bright Button", "\uD83D\uDD06", R.drawable.e1395));
		addEmoji(createEmoji("e2563", "Part Alternation Mark", "\u303D\uFE0F", R.drawable.e2563));
		addEmoji(createEmoji("e2458", "Warning", "\u26A0\uFE0F", R.drawable.e2458));
		addEmoji(createEmoji("e1821", "Children Crossing", "\uD83D\uDEB8", R.drawable.e1821));
		addEmoji(createEmoji("e1438", "Trident Emblem", "\uD83D\uDD31", R.drawable.e1438));
		addEmoji(createEmoji("e2457", "Fleur-de-lis", "\u269C\uFE0F", R.drawable.e2457));
		addEmoji(createEmoji("e2452", "Medical Symbol", "\u2695\uFE0F", R.drawable.e2452));
		addEmoji(createEmoji("e1437", "Japanese Symbol for Beginner", "\uD83D\uDD30", R.drawable.e1437));
		addEmoji(createEmoji("e2446", "Recycling Symbol", "\u267B\uFE0F", R.drawable.e2446));
		addEmoji(createEmoji("e2501", "Check Mark Button", "\u2705", R.drawable.e2501));
		addEmoji(createEmoji("e0293", "Japanese “Reserved” Button", "\uD83C\uDE2F", R.drawable.e0293));
		addEmoji(createEmoji("e1319", "Chart Increasing with Yen", "\uD83D\uDCB9", R.drawable.e1319));
		addEmoji(createEmoji("e2538", "Sparkle", "\u2747\uFE0F", R.drawable.e2538));
		addEmoji(createEmoji("e2535", "Eight-Spoked Asterisk", "\u2733\uFE0F", R.drawable.e2535));
		addEmoji(createEmoji("e2540", "Cross Mark Button", "\u274E", R.drawable.e2540));
		addEmoji(createEmoji("e0321", "Globe with Meridians", "\uD83C\uDF10", R.drawable.e0321));
		addEmoji(createEmoji("e1289", "Diamond with a Dot", "\uD83D\uDCA0", R.drawable.e1289));
		addEmoji(createEmoji("e2391", "Circled M", "\u24C2\uFE0F", R.drawable.e2391));
		addEmoji(createEmoji("e0305", "Cyclone", "\uD83C\uDF00", R.drawable.e0305));
		addEmoji(createEmoji("e1293", "Zzz", "\uD83D\uDCA4", R.drawable.e1293));
		addEmoji(createEmoji("e0599", "ATM Sign", "\uD83C\uDFE7", R.drawable.e0599));
		addEmoji(createEmoji("e1827", "Water Closet", "\uD83D\uDEBE", R.drawable.e1827));
		addEmoji(createEmoji("e2448", "Wheelchair Symbol", "\u267F", R.drawable.e2448));
		addEmoji(createEmoji("e0020", "P Button", "\uD83C\uDD7F\uFE0F", R.drawable.e0020));
		addEmoji(createEmoji("e2963", "Elevator", "\uD83D\uDED7", R.drawable.e2963));
		addEmoji(createEmoji("e0295", "Japanese “Vacancy” Button", "\uD83C\uDE33", R.drawable.e0295));
		addEmoji(createEmoji("e0291", "Japanese “Service Charge” Button", "\uD83C\uDE02\uFE0F", R.drawable.e0291));
		addEmoji(createEmoji("e1836", "Passport Control", "\uD83D\uDEC2", R.drawable.e1836));
		addEmoji(createEmoji("e1837", "Customs", "\uD83D\uDEC3", R.drawable.e1837));
		addEmoji(createEmoji("e1838", "Baggage Claim", "\uD83D\uDEC4", R.drawable.e1838));
		addEmoji(createEmoji("e1839", "Left Luggage", "\uD83D\uDEC5", R.drawable.e1839));
		addEmoji(createEmoji("e1822", "Men’s Room", "\uD83D\uDEB9", R.drawable.e1822));
		addEmoji(createEmoji("e1823", "Women’s Room", "\uD83D\uDEBA", R.drawable.e1823));
		addEmoji(createEmoji("e1825", "Baby Symbol", "\uD83D\uDEBC", R.drawable.e1825));
		addEmoji(createEmoji("e2426", "Female Sign", "\u2640\uFE0F", R.drawable.e2426));
		addEmoji(createEmoji("e2427", "Male Sign", "\u2642\uFE0F", R.drawable.e2427));
		addEmoji(createEmoji("e2460", "Transgender Symbol", "\u26A7", R.drawable.e2460));
		addEmoji(createEmoji("e1824", "Restroom", "\uD83D\uDEBB", R.drawable.e1824));
		addEmoji(createEmoji("e1775", "Litter in Bin Sign", "\uD83D\uDEAE", R.drawable.e1775));
		addEmoji(createEmoji("e0469", "Cinema", "\uD83C\uDFA6", R.drawable.e0469));
		addEmoji(createEmoji("e1380", "Antenna Bars", "\uD83D\uDCF6", R.drawable.e1380));
		addEmoji(createEmoji("e0290", "Japanese “Here” Button", "\uD83C\uDE01", R.drawable.e0290));
		addEmoji(createEmoji("e1424", "Input Symbols", "\uD83D\uDD23", R.drawable.e1424));
		addEmoji(createEmoji("e2364", "Information", "\u2139\uFE0F", R.drawable.e2364));
		addEmoji(createEmoji("e1425", "Input Latin Letters", "\uD83D\uDD24", R.drawable.e1425));
		addEmoji(createEmoji("e1422", "Input Latin Lowercase", "\uD83D\uDD21", R.drawable.e1422));
		addEmoji(createEmoji("e1421", "Input Latin Uppercase", "\uD83D\uDD20", R.drawable.e1421));
		addEmoji(createEmoji("e0027", "NG Button", "\uD83C\uDD96", R.drawable.e0027));
		addEmoji(createEmoji("e0028", "OK Button", "\uD83C\uDD97", R.drawable.e0028));
		addEmoji(createEmoji("e0030", "Up! Button", "\uD83C\uDD99", R.drawable.e0030));
		addEmoji(createEmoji("e0023", "Cool Button", "\uD83C\uDD92", R.drawable.e0023));
		addEmoji(createEmoji("e0026", "New Button", "\uD83C\uDD95", R.drawable.e0026));
		addEmoji(createEmoji("e0024", "Free Button", "\uD83C\uDD93", R.drawable.e0024));
		// A keycap sequence: the ASCII digit, then U+FE0F, then the combining enclosing keycap
		// U+20E3, giving length 3. Digits zero to nine follow this pattern in order with ids e0003
		// to e0012, and the number sign and asterisk entries further down use it too.
		addEmoji(createEmoji("e0003", "Keycap Digit Zero", "0\uFE0F\u20E3", R.drawable.e0003));
		addEmoji(createEmoji("e0004", "Keycap Digit One", "1\uFE0F\u20E3", R.drawable.e0004));
		addEmoji(createEmoji("e0005", "Keycap Digit Two", "2\uFE0F\u20E3", R.drawable.e0005));
		addEmoji(createEmoji("e0006", "Keycap Digit Three", "3\uFE0F\u20E3", R.drawable.e0006));
		addEmoji(createEmoji("e0007", "Keycap Digit Four", "4\uFE0F\u20E3", R.drawable.e0007));
		addEmoji(createEmoji("e0008", "Keycap Digit Five", "5\uFE0F\u20E3", R.drawable.e0008));
		addEmoji(createEmoji("e0009", "Keycap Digit Six", "6\uFE0F\u20E3", R.drawable.e0009));
		addEmoji(createEmoji("e0010", "Keycap Digit Seven", "7\uFE0F\u20E3", R.drawable.e0010));
		addEmoji(createEmoji("e0011", "Keycap Digit Eight", "8\uFE0F\u20E3", R.drawable.e0011));
		addEmoji(createEmoji("e0012", "Keycap Digit Nine", "9\uFE0F\u20E3", R.drawable.e0012));
		// Unlike the digit keycaps above, this value is a single code point stored as one
		// surrogate pair (length 2), not a three-char keycap sequence.
		addEmoji(createEmoji("e1420", "Keycap: 10", "\uD83D\uDD1F", R.drawable.e1420));
		addEmoji(createEmoji("e1423", "Input Numbers", "\uD83D\uDD22", R.drawable.e1423));
		// Same keycap pattern as the digits, with ASCII '#' as the base char; the next line uses
		// '*'. Both have length 3.
		addEmoji(createEmoji("e0001", "Keycap Number Sign", "#\uFE0F\u20E3", R.drawable.e0001));
		addEmoji(createEmoji("e0002", "Keycap Asterisk", "*\uFE0F\u20E3", R.drawable.e0002));
		addEmoji(createEmoji("e2376", "Eject Button", "\u23CF\uFE0F", R.drawable.e2376));
		addEmoji(createEmoji("e2394", "Play Button", "\u25B6\uFE0F", R.drawable.e2394));
		addEmoji(createEmoji("e2388", "Pause Button", "\u23F8\uFE0F", R.drawable.e2388));
		addEmoji(createEmoji("e2383", "Play or Pause Button", "\u23EF\uFE0F", R.drawable.e2383));
		addEmoji(createEmoji("e2389", "Stop Button", "\u23F9\uFE0F", R.drawable.e2389));
		addEmoji(createEmoji("e2390", "Record Button", "\u23FA\uFE0F", R.drawable.e2390));
		addEmoji(createEmoji("e2381", "Next Track Button", "\u23ED\uFE0F", R.drawable.e2381));
		addEmoji(createEmoji("e2382", "Last Track Button", "\u23EE\uFE0F", R.drawable.e2382));
		addEmoji(createEmoji("e2377", "Fast-Forward Button", "\u23E9", R.drawable.e2377));
		addEmoji(createEmoji("e2378", "Fast Reverse Button", "\u23EA", R.drawable.e2378));
		addEmoji(createEmoji("e2379", "Fast Up Button", "\u23EB", R.drawable.e2379));
		addEmoji(createEmoji("e2380", "Fast Down Button", "\u23EC", R.drawable.e2380));
		addEmoji(createEmoji("e2395", "Reverse Button", "\u25C0\uFE0F", R.drawable.e2395));
		addEmoji(createEmoji("e1449", "Upwards Button", "\uD83D\uDD3C", R.drawable.e1449));
		addEmoji(createEmoji("e1450", "Downwards Button", "\uD83D\uDD3D", R.drawable.e1450));
		addEmoji(createEmoji("e2550", "Right Arrow", "\u27A1\uFE0F", R.drawable.e2550));
		addEmoji(createEmoji("e2555", "Left Arrow", "\u2B05\uFE0F", R.drawable.e2555));
		addEmoji(createEmoji("e2556", "Up Arrow", "\u2B06\uFE0F", R.drawable.e2556));
		addEmoji(createEmoji("e2557", "Down Arrow", "\u2B07\uFE0F", R.drawable.e2557));
		addEmoji(createEmoji("e2368", "Up-Right Arrow", "\u2197\uFE0F", R.drawable.e2368));
		addEmoji(createEmoji("e2369", "Down-Right Arrow", "\u2198\uFE0F", R.drawable.e2369));
		addEmoji(createEmoji("e2370", "Down-Left Arrow", "\u2199\uFE0F", R.drawable.e2370));
		addEmoji(createEmoji("e2367", "Up-Left Arrow", "\u2196\uFE0F", R.drawable.e2367));
		addEmoji(createEmoji("e2366", "Up-Down Arrow", "\u2195\uFE0F", R.drawable.e2366));
		addEmoji(createEmoji("e2365", "Left-Right Arrow", "\u2194\uFE0F", R.drawable.e2365));
		addEmoji(createEmoji("e2372", "Left Arrow Curving Right", "\u21AA\uFE0F", R.drawable.e2372));
		addEmoji(createEmoji("e2371", "Right Arrow Curving Left", "\u21A9\uFE0F", R.drawable.e2371));
		addEmoji(createEmoji("e2553", "Right Arrow Curving Up", "\u2934\uFE0F", R.drawable.e2553));
		addEmoji(createEmoji("e2554", "Right Arrow Curving Down", "\u2935\uFE0F", R.drawable.e2554));
		addEmoji(createEmoji("e1389", "Shuffle Tracks Button", "\uD83D\uDD00", R.drawable.e1389));
		addEmoji(createEmoji("e1390", "Repeat Button", "\uD83D\uDD01", R.drawable.e1390));
		addEmoji(createEmoji("e1391", "Repeat Single Button", "\uD83D\uDD02", R.drawable.e1391));
		addEmoji(createEmoji("e1393", "Counterclockwise Arrows Button", "\uD83D\uDD04", R.drawable.e1393));
		addEmoji(createEmoji("e1392", "Clockwise Vertical Arrows", "\uD83D\uDD03", R.drawable.e1392));
		addEmoji(createEmoji("e0484", "Musical Note", "\uD83C\uDFB5", R.drawable.e0484));
		addEmoji(createEmoji("e0485", "Musical Notes", "\uD83C\uDFB6", R.drawable.e0485));
		addEmoji(createEmoji("e2547", "Plus", "\u2795", R.drawable.e2547));
		addEmoji(createEmoji("e2548", "Minus", "\u2796", R.drawable.e2548));
		addEmoji(createEmoji("e2549", "Divide", "\u2797", R.drawable.e2549));
		addEmoji(createEmoji("e2531", "Multiply", "\u2716\uFE0F", R.drawable.e2531));
		addEmoji(createEmoji("e2447", "Infinity", "\u267E\uFE0F", R.drawable.e2447));
		addEmoji(createEmoji("e1312", "Heavy Dollar Sign", "\uD83D\uDCB2", R.drawable.e1312));
		addEmoji(createEmoji("e1311", "Currency Exchange", "\uD83D\uDCB1", R.drawable.e1311));
		addEmoji(createEmoji("e2363", "Trade Mark", "\u2122\uFE0F", R.drawable.e2363));
		addEmoji(createEmoji("e0013", "Copyright", "\u00A9\uFE0F", R.drawable.e0013));
		addEmoji(createEmoji("e0014", "Registered", "\u00AE\uFE0F", R.drawable.e0014));
		// A joined sequence: a surrogate-pair symbol with U+FE0F, then the zero-width joiner
		// U+200D, then a second surrogate-pair symbol with U+FE0F. Its length is 2+1+1+2+1 = 7.
		// The part after the joiner is the exact value of the next entry, so a search for that
		// value as a substring would also match this one.
		addEmoji(createEmoji("e0693", "Eye in Speech Bubble", "\uD83D\uDC41\uFE0F\u200D\uD83D\uDDE8\uFE0F", R.drawable.e0693));
		addEmoji(createEmoji("e1552", "Left Speech Bubble", "\uD83D\uDDE8\uFE0F", R.drawable.e1552));
		addEmoji(createEmoji("e1415", "End Arrow", "\uD83D\uDD1A", R.drawable.e1415));
		addEmoji(createEmoji("e1414", "Back Arrow", "\uD83D\uDD19", R.drawable.e1414));
		addEmoji(createEmoji("e1416", "On! Arrow", "\uD83D\uDD1B", R.drawable.e1416));
		addEmoji(createEmoji("e1418", "Top Arrow", "\uD83D\uDD1D", R.drawable.e1418));
		addEmoji(createEmoji("e1417", "Soon Arrow", "\uD83D\uDD1C", R.drawable.e1417));
		addEmoji(createEmoji("e2562", "Wavy Dash", "\u3030\uFE0F", R.drawable.e2562));
		addEmoji(createEmoji("e2551", "Curly Loop", "\u27B0", R.drawable.e2551));
		addEmoji(createEmoji("e2552", "Double Curly Loop", "\u27BF", R.drawable.e2552));
		addEmoji(createEmoji("e2530", "Check Mark", "\u2714\uFE0F", R.drawable.e2530));
		addEmoji(createEmoji("e2406", "Check Box with Check", "\u2611\uFE0F", R.drawable.e2406));
		addEmoji(createEmoji("e1413", "Radio Button", "\uD83D\uDD18", R.drawable.e1413));
		addEmoji(createEmoji("e1441", "Red Circle", "\uD83D\uDD34", R.drawable.e1441));
		addEmoji(createEmoji("e2660", "Orange Circle", "\uD83D\uDFE0", R.drawable.e2660));
		addEmoji(createEmoji("e2661", "Yellow Circle", "\uD83D\uDFE1", R.drawable.e2661));
		addEmoji(createEmoji("e2662", "Green Circle", "\uD83D\uDFE2", R.drawable.e2662));
		addEmoji(createEmoji("e1442", "Blue Circle", "\uD83D\uDD35", R.drawable.e1442));
		addEmoji(createEmoji("e2663", "Purple Circle", "\uD83D\uDFE3", R.drawable.e2663));
		addEmoji(createEmoji("e2462", "Black Circle", "\u26AB", R.drawable.e2462));
		addEmoji(createEmoji("e2461", "White Circle", "\u26AA", R.drawable.e2461));
		addEmoji(createEmoji("e2664", "Brown Circle", "\uD83D\uDFE4", R.drawable.e2664));
		addEmoji(createEmoji("e1447", "Red Triangle Pointed Up", "\uD83D\uDD3A", R.drawable.e1447));
		addEmoji(createEmoji("e1448", "Red Triangle Pointed Down", "\uD83D\uDD3B", R.drawable.e1448));
		addEmoji(createEmoji("e1445", "Small Orange Diamond", "\uD83D\uDD38", R.drawable.e1445));
		addEmoji(createEmoji("e1446", "Small Blue Diamond", "\uD83D\uDD39", R.drawable.e1446));
		addEmoji(createEmoji("e1443", "Large Orange Diamond", "\uD83D\uDD36", R.drawable.e1443));
		addEmoji(createEmoji("e1444", "Large Blue Diamond", "\uD83D\uDD37", R.drawable.e1444));
		addEmoji(createEmoji("e1440", "White Square Button", "\uD83D\uDD33", R.drawable.e1440));
		addEmoji(createEmoji("e1439", "Black Square Button", "\uD83D\uDD32", R.drawable.e1439));
		addEmoji(createEmoji("e2392", "Black Small Square", "\u25AA\uFE0F", R.drawable.e2392));
		addEmoji(createEmoji("e2393", "White Small Square", "\u25AB\uFE0F", R.drawable.e2393));
		addEmoji(createEmoji("e2399", "Black Medium-Small Square", "\u25FE", R.drawable.e2399));
		addEmoji(createEmoji("e2398", "White Medium-Small Square", "\u25FD", R.drawable.e2398));
		addEmoji(createEmoji("e2397", "Black Medium Square", "\u25FC\uFE0F", R.drawable.e2397));
		addEmoji(createEmoji("e2396", "White Medium Square", "\u25FB\uFE0F", R.drawable.e2396));
		addEmoji(createEmoji("e2665", "Red Square", "\uD83D\uDFE5", R.drawable.e2665));
		addEmoji(createEmoji("e2667", "Orange Square", "\uD83D\uDFE7", R.drawable.e2667));
		addEmoji(createEmoji("e2668", "Yellow Square", "\uD83D\uDFE8", R.drawable.e2668));
		addEmoji(createEmoji("e2669", "Green Square", "\uD83D\uDFE9", R.drawable.e2669));
		addEmoji(createEmoji("e2666", "Blue Square", "\uD83D\uDFE6", R.drawable.e2666));
		addEmoji(createEmoji("e2670", "Purple Square", "\uD83D\uDFEA", R.drawable.e2670));
		addEmoji(createEmoji("e2558", "Black Large Square", "\u2B1B", R.drawable.e2558));
		addEmoji(createEmoji("e2559", "White Large Square", "\u2B1C", R.drawable.e2559));
		addEmoji(createEmoji("e2671", "Brown Square", "\uD83D\uDFEB", R.drawable.e2671));
		// The only calls to createModifierEmoji. These five entries are created with the flag set
		// to false but go into the same list as everything else, at indices 252 to 256, since 276
		// minus 24 is 252. Each value is a single surrogate pair with no U+FE0F.
		addEmoji(createModifierEmoji("e0623", "Light Skin Tone", "\uD83C\uDFFB", R.drawable.e0623));
		addEmoji(createModifierEmoji("e0624", "Medium-Light Skin Tone", "\uD83C\uDFFC", R.drawable.e0624));
		addEmoji(createModifierEmoji("e0625", "Medium Skin Tone", "\uD83C\uDFFD", R.drawable.e0625));
		addEmoji(createModifierEmoji("e0626", "Medium-Dark Skin Tone", "\uD83C\uDFFE", R.drawable.e0626));
		addEmoji(createModifierEmoji("e0627", "Dark Skin Tone", "\uD83C\uDFFF", R.drawable.e0627));
		// Entries return to createEmoji from here on, so every item after index 256 again carries
		// the flag true.
		addEmoji(createEmoji("e1397", "Speaker Low Volume", "\uD83D\uDD08", R.drawable.e1397));
		addEmoji(createEmoji("e1396", "Muted Speaker", "\uD83D\uDD07", R.drawable.e1396));
		addEmoji(createEmoji("e1398", "Speaker Medium Volume", "\uD83D\uDD09", R.drawable.e1398));
		addEmoji(createEmoji("e1399", "Speaker High Volume", "\uD83D\uDD0A", R.drawable.e1399));
		addEmoji(createEmoji("e1409", "Bell", "\uD83D\uDD14", R.drawable.e1409));
		addEmoji(createEmoji("e1410", "Bell with Slash", "\uD83D\uDD15", R.drawable.e1410));
		addEmoji(createEmoji("e1361", "Megaphone", "\uD83D\uDCE3", R.drawable.e1361));
		addEmoji(createEmoji("e1360", "Loudspeaker", "\uD83D\uDCE2", R.drawable.e1360));
		addEmoji(createEmoji("e1306", "Speech Balloon", "\uD83D\uDCAC", R.drawable.e1306));
		addEmoji(createEmoji("e1307", "Thought Balloon", "\uD83D\uDCAD", R.drawable.e1307));
		addEmoji(createEmoji("e1553", "Right Anger Bubble", "\uD83D\uDDEF\uFE0F", R.drawable.e1553));
		addEmoji(createEmoji("e2441", "Spade Suit", "\u2660\uFE0F", R.drawable.e2441));
		addEmoji(createEmoji("e2442", "Club Suit", "\u2663\uFE0F", R.drawable.e2442));
		addEmoji(createEmoji("e2443", "Heart Suit", "\u2665\uFE0F", R.drawable.e2443));
		addEmoji(createEmoji("e2444", "Diamond Suit", "\u2666\uFE0F", R.drawable.e2444));
		addEmoji(createEmoji("e0016", "Joker", "\uD83C\uDCCF", R.drawable.e0016));
		addEmoji(createEmoji("e0483", "Flower Playing Cards", "\uD83C\uDFB4", R.drawable.e0483));
		addEmoji(createEmoji("e0015", "Mahjong Red Dragon", "\uD83C\uDC04", R.drawable.e0015));
		addEmoji(createEmoji("e1457", "One O’Clock", "\uD83D\uDD50", R.drawable.e1457));
		addEmoji(createEmoji("e1458", "Two O’Clock", "\uD83D\uDD51", R.drawable.e1458));
		addEmoji(createEmoji("e1459", "Three O’Clock", "\uD83D\uDD52", R.drawable.e1459));
		addEmoji(createEmoji("e1460", "Four O’Clock", "\uD83D\uDD53", R.drawable.e1460));
		addEmoji(createEmoji("e1461", "Five O’Clock", "\uD83D\uDD54", R.drawable.e1461));
		addEmoji(createEmoji("e1462", "Six O’Clock", "\uD83D\uDD55", R.drawable.e1462));
		addEmoji(createEmoji("e1463", "Seven O’Clock", "\uD83D\uDD56", R.drawable.e1463));
		addEmoji(createEmoji("e1464", "Eight O’Clock", "\uD83D\uDD57", R.drawable.e1464));
		addEmoji(createEmoji("e1465", "Nine O’Clock", "\uD83D\uDD58", R.drawable.e1465));
		addEmoji(createEmoji("e1466", "Ten O’Clock", "\uD83D\uDD59", R.drawable.e1466));
		addEmoji(createEmoji("e1467", "Eleven O’Clock", "\uD83D\uDD5A", R.drawable.e1467));
		addEmoji(createEmoji("e1468", "Twelve O’Clock", "\uD83D\uDD5B", R.drawable.e1468));
		addEmoji(createEmoji("e1469", "One-Thirty", "\uD83D\uDD5C", R.drawable.e1469));
		addEmoji(createEmoji("e1470", "Two-Thirty", "\uD83D\uDD5D", R.drawable.e1470));
		addEmoji(createEmoji("e1471", "Three-Thirty", "\uD83D\uDD5E", R.drawable.e1471));
		addEmoji(createEmoji("e1472", "Four-Thirty", "\uD83D\uDD5F", R.drawable.e1472));
		addEmoji(createEmoji("e1473", "Five-Thirty", "\uD83D\uDD60", R.drawable.e1473));
		addEmoji(createEmoji("e1474", "Six-Thirty", "\uD83D\uDD61", R.drawable.e1474));
		addEmoji(createEmoji("e1475", "Seven-Thirty", "\uD83D\uDD62", R.drawable.e1475));
		addEmoji(createEmoji("e1476", "Eight-Thirty", "\uD83D\uDD63", R.drawable.e1476));
		addEmoji(createEmoji("e1477", "Nine-Thirty", "\uD83D\uDD64", R.drawable.e1477));
		addEmoji(createEmoji("e1478", "Ten-Thirty", "\uD83D\uDD65", R.drawable.e1478));
		addEmoji(createEmoji("e1479", "Eleven-Thirty", "\uD83D\uDD66", R.drawable.e1479));
		// The last entry, at index 298. After this line the list holds 299 items: 294 from
		// createEmoji and 5 from createModifierEmoji.
		addEmoji(createEmoji("e1480", "Twelve-Thirty", "\uD83D\uDD67", R.drawable.e1480));
	}

	/**
	 * Only constructs the item and does not add it to any list, so an item built here appears in
	 * emojis only if the caller also passes it to addEmoji. No argument is validated. Whatever
	 * values are given, including a duplicate id or an imageId not matching the id, are passed on
	 * unchanged.
	 */
	public static BaseItem createEmoji(String id, String name, String value, int imageId)
	{
		// The argument order must match the BaseItem constructor: id, name, value, imageId, the
		// shared category, then the flag. The first three are all Strings, so swapping any of them
		// still compiles but stores the text in the wrong slot.
		return new BaseItem(id, name, value, imageId, category, true);
	}

	// Same as createEmoji, but with the last flag off (used for the skin tone modifiers).
	public static BaseItem createModifierEmoji(String id, String name, String value, int imageId)
	{
		// The call is identical to createEmoji's except for the final false. Like createEmoji, it
		// leaves adding the result to the list to the caller.
		return new BaseItem(id, name, value, imageId, category, false);
	}
}
