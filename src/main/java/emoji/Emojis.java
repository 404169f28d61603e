/*
 * Builds a fixed, ordered list of emoji entries once, when the class is first initialized, and
 * shares it through a static list. The static block passes every entry through register, which
 * appends it to emojis, so the list order is exactly the order of the register calls. Entries come
 * from three factories. create yields a plain BaseItem. createSkinVariant and createPlainVariant
 * yield ItemGroup objects that carry the identifier of their group's untoned entry and differ only
 * in their final boolean. Every entry receives the same category object, and nothing in this class
 * removes or reorders entries once they are added.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;

/**
 * Declared abstract and given only static members, so it cannot be instantiated and is used
 * through the class itself. Reading any static member, such as getEmojis or category, first
 * triggers class initialization and so runs the whole static block before the caller gets its
 * value.
 */
public abstract class Emojis {
    /**
     * One IntValue shared by reference. Each of the three factories hands this same instance to
     * every BaseItem or ItemGroup it builds, so all entries point at one object rather than
     * holding separate values. It must stay declared above the static block. Java runs static
     * initializers in text order, and a factory that read this field before its initializer ran
     * would pass null.
     */
    public static final IntValue category = new IntValue(0);
    /**
     * The single backing list, filled by register and returned as it is by getEmojis. It starts
     * empty and holds 301 entries once the static block finishes: 114 plain faces, 30 six-entry
     * tone groups, one more plain entry, then the six-entry Middle Finger group. Like category, it
     * must be declared above the static block, or register would call add on a null reference and
     * class initialization would fail.
     */
    public static final ArrayList<BaseItem> emojis = new ArrayList<>();

    static {
        // Plain entries take the identifier first, then the display title, the character string
        // and the drawable. Every entry in this table uses the drawable named the same as its
        // identifier. This first call lands at list index 0, and because register appends, each
        // following line takes the next index. Inserting a line anywhere here therefore shifts
        // every later index by one.
        register(create("e1561", "Grinning Face", "\uD83D\uDE00", R.drawable.e1561));
        register(create("e1564", "Grinning Face With Big Eyes", "\uD83D\uDE03", R.drawable.e1564));
        register(create("e1565", "Grinning Face With Smiling Eyes", "\uD83D\uDE04", R.drawable.e1565));
        register(create("e1562", "Beaming Face With Smiling Eyes", "\uD83D\uDE01", R.drawable.e1562));
        register(create("e1567", "Grinning Squinting Face", "\uD83D\uDE06", R.drawable.e1567));
        register(create("e1566", "Grinning Face with Sweat", "\uD83D\uDE05", R.drawable.e1566));
        register(create("e1563", "Face with Tears of Joy", "\uD83D\uDE02", R.drawable.e1563));
        // Identifiers are not sorted in this table, for example e1929 follows e1563. Nothing in
        // this class depends on identifier order; list position comes only from the order of the
        // calls.
        register(create("e1929", "Rolling on the Floor Laughing", "\uD83E\uDD23", R.drawable.e1929));
        register(create("e2984", "Smiling Face with Tear", "\uD83E\uDD72", R.drawable.e2984));
        register(create("e2425", "Smiling Face", "\u263A\uFE0F", R.drawable.e2425));
        register(create("e1571", "Smiling Face with Smiling Eyes", "\uD83D\uDE0A", R.drawable.e1571));
        register(create("e1568", "Smiling Face with Halo", "\uD83D\uDE07", R.drawable.e1568));
        register(create("e1627", "Slightly Smiling Face", "\uD83D\uDE42", R.drawable.e1627));
        register(create("e1628", "Upside-Down Face", "\uD83D\uDE43", R.drawable.e1628));
        register(create("e1570", "Winking Face", "\uD83D\uDE09", R.drawable.e1570));
        register(create("e1573", "Relieved Face", "\uD83D\uDE0C", R.drawable.e1573));
        register(create("e1574", "Smiling Face with Heart-Eyes", "\uD83D\uDE0D", R.drawable.e1574));
        register(create("e2109", "Smiling Face with Hearts", "\uD83E\uDD70", R.drawable.e2109));
        register(create("e1585", "Face Blowing a Kiss", "\uD83D\uDE18", R.drawable.e1585));
        register(create("e1584", "Kissing Face", "\uD83D\uDE17", R.drawable.e1584));
        register(create("e1586", "Kissing Face with Smiling Eyes", "\uD83D\uDE19", R.drawable.e1586));
        register(create("e1587", "Kissing Face with Closed Eyes", "\uD83D\uDE1A", R.drawable.e1587));
        register(create("e1572", "Face Savoring Food", "\uD83D\uDE0B", R.drawable.e1572));
        register(create("e1588", "Face with Tongue", "\uD83D\uDE1B", R.drawable.e1588));
        register(create("e1590", "Squinting Face with Tongue", "\uD83D\uDE1D", R.drawable.e1590));
        register(create("e1589", "Winking Face with Tongue", "\uD83D\uDE1C", R.drawable.e1589));
        register(create("e1947", "Zany Face", "\uD83E\uDD2A", R.drawable.e1947));
        register(create("e1945", "Face with Raised Eyebrow", "\uD83E\uDD28", R.drawable.e1945));
        register(create("e2195", "Face with Monocle", "\uD83E\uDDD0", R.drawable.e2195));
        register(create("e1873", "Nerd Face", "\uD83E\uDD13", R.drawable.e1873));
        register(create("e1575", "Smiling Face with Sunglasses", "\uD83D\uDE0E", R.drawable.e1575));
        register(create("e2991", "Disguised Face", "\uD83E\uDD78", R.drawable.e2991));
        register(create("e1946", "Star-Struck", "\uD83E\uDD29", R.drawable.e1946));
        register(create("e2110", "Partying Face", "\uD83E\uDD73", R.drawable.e2110));
        register(create("e1576", "Smirking Face", "\uD83D\uDE0F", R.drawable.e1576));
        register(create("e1579", "Unamused Face", "\uD83D\uDE12", R.drawable.e1579));
        register(create("e1591", "Disappointed Face", "\uD83D\uDE1E", R.drawable.e1591));
        register(create("e1581", "Pensive Face", "\uD83D\uDE14", R.drawable.e1581));
        register(create("e1592", "Worried Face", "\uD83D\uDE1F", R.drawable.e1592));
        register(create("e1582", "Confused Face", "\uD83D\uDE15", R.drawable.e1582));
        register(create("e1626", "Slightly Frowning Face", "\uD83D\uDE41", R.drawable.e1626));
        register(create("e2424", "Frowning Face", "\u2639\uFE0F", R.drawable.e2424));
        register(create("e1596", "Persevering Face", "\uD83D\uDE23", R.drawable.e1596));
        register(create("e1583", "Confounded Face", "\uD83D\uDE16", R.drawable.e1583));
        register(create("e1604", "Tired Face", "\uD83D\uDE2B", R.drawable.e1604));
        register(create("e1602", "Weary Face", "\uD83D\uDE29", R.drawable.e1602));
        register(create("e2114", "Pleading Face", "\uD83E\uDD7A", R.drawable.e2114));
        register(create("e1595", "Crying Face", "\uD83D\uDE22", R.drawable.e1595));
        register(create("e1606", "Loudly Crying Face", "\uD83D\uDE2D", R.drawable.e1606));
        register(create("e1597", "Face with Steam From Nose", "\uD83D\uDE24", R.drawable.e1597));
        register(create("e1593", "Angry Face", "\uD83D\uDE20", R.drawable.e1593));
        register(create("e1594", "Pouting Face", "\uD83D\uDE21", R.drawable.e1594));
        register(create("e1949", "Face with Symbols on Mouth", "\uD83E\uDD2C", R.drawable.e1949));
        register(create("e1952", "Exploding Head", "\uD83E\uDD2F", R.drawable.e1952));
        register(create("e1612", "Flushed Face", "\uD83D\uDE33", R.drawable.e1612));
        register(create("e2112", "Hot Face", "\uD83E\uDD75", R.drawable.e2112));
        register(create("e2113", "Cold Face", "\uD83E\uDD76", R.drawable.e2113));
        register(create("e1610", "Face Screaming in Fear", "\uD83D\uDE31", R.drawable.e1610));
        register(create("e1601", "Fearful Face", "\uD83D\uDE28", R.drawable.e1601));
        register(create("e1609", "Anxious Face with Sweat", "\uD83D\uDE30", R.drawable.e1609));
        register(create("e1598", "Sad but Relieved Face", "\uD83D\uDE25", R.drawable.e1598));
        register(create("e1580", "Downcast Face with Sweat", "\uD83D\uDE13", R.drawable.e1580));
        register(create("e1877", "Hugging Face", "\uD83E\uDD17", R.drawable.e1877));
        register(create("e1874", "Thinking Face", "\uD83E\uDD14", R.drawable.e1874));
        register(create("e1950", "Face with Hand Over Mouth", "\uD83E\uDD2D", R.drawable.e1950));
        register(create("e1948", "Shushing Face", "\uD83E\uDD2B", R.drawable.e1948));
        register(create("e1931", "Lying Face", "\uD83E\uDD25", R.drawable.e1931));
        register(create("e1615", "Face Without Mouth", "\uD83D\uDE36", R.drawable.e1615));
        register(create("e1577", "Neutral Face", "\uD83D\uDE10", R.drawable.e1577));
        register(create("e1578", "Expressionless Face", "\uD83D\uDE11", R.drawable.e1578));
        register(create("e1605", "Grimacing Face", "\uD83D\uDE2C", R.drawable.e1605));
        register(create("e1629", "Face with Rolling Eyes", "\uD83D\uDE44", R.drawable.e1629));
        register(create("e1608", "Hushed Face", "\uD83D\uDE2F", R.drawable.e1608));
        register(create("e1599", "Frowning Face with Open Mouth", "\uD83D\uDE26", R.drawable.e1599));
        register(create("e1600", "Anguished Face", "\uD83D\uDE27", R.drawable.e1600));
        register(create("e1607", "Face with Open Mouth", "\uD83D\uDE2E", R.drawable.e1607));
        register(create("e1611", "Astonished Face", "\uD83D\uDE32", R.drawable.e1611));
        register(create("e2681", "Yawning Face", "\uD83E\uDD71", R.drawable.e2681));
        register(create("e1613", "Sleeping Face", "\uD83D\uDE34", R.drawable.e1613));
        register(create("e1930", "Drooling Face", "\uD83E\uDD24", R.drawable.e1930));
        register(create("e1603", "Sleepy Face", "\uD83D\uDE2A", R.drawable.e1603));
        register(create("e1614", "Dizzy Face", "\uD83D\uDE35", R.drawable.e1614));
        register(create("e1870", "Zipper-Mouth Face", "\uD83E\uDD10", R.drawable.e1870));
        register(create("e2111", "Woozy Face", "\uD83E\uDD74", R.drawable.e2111));
        register(create("e1928", "Nauseated Face", "\uD83E\uDD22", R.drawable.e1928));
        register(create("e1951", "Face Vomiting", "\uD83E\uDD2E", R.drawable.e1951));
        register(create("e1944", "Sneezing Face", "\uD83E\uDD27", R.drawable.e1944));
        register(create("e1616", "Face with Medical Mask", "\uD83D\uDE37", R.drawable.e1616));
        register(create("e1872", "Face with Thermometer", "\uD83E\uDD12", R.drawable.e1872));
        register(create("e1875", "Face with Head-Bandage", "\uD83E\uDD15", R.drawable.e1875));
        register(create("e1871", "Money-Mouth Face", "\uD83E\uDD11", R.drawable.e1871));
        register(create("e1926", "Cowboy Hat Face", "\uD83E\uDD20", R.drawable.e1926));
        register(create("e1569", "Smiling Face with Horns", "\uD83D\uDE08", R.drawable.e1569));
        // The face block mixes identifiers from several numeric ranges, such as e1202 and e1191
        // here, and register accepts them with no range or duplicate check.
        register(create("e1202", "Angry Face with Horns", "\uD83D\uDC7F", R.drawable.e1202));
        register(create("e1191", "Ogre", "\uD83D\uDC79", R.drawable.e1191));
        register(create("e1192", "Goblin", "\uD83D\uDC7A", R.drawable.e1192));
        register(create("e1927", "Clown Face", "\uD83E\uDD21", R.drawable.e1927));
        register(create("e1298", "Pile of Poo", "\uD83D\uDCA9", R.drawable.e1298));
        register(create("e1193", "Ghost", "\uD83D\uDC7B", R.drawable.e1193));
        register(create("e1203", "Skull", "\uD83D\uDC80", R.drawable.e1203));
        register(create("e2416", "Skull and Crossbones", "\u2620\uFE0F", R.drawable.e2416));
        register(create("e1200", "Alien", "\uD83D\uDC7D", R.drawable.e1200));
        register(create("e1201", "Alien Monster", "\uD83D\uDC7E", R.drawable.e1201));
        register(create("e1876", "Robot", "\uD83E\uDD16", R.drawable.e1876));
        register(create("e0434", "Jack-O-Lantern", "\uD83C\uDF83", R.drawable.e0434));
        // The cat faces close the plain block. The last of them sits at index 113, so the first
        // tone group starts at index 114.
        register(create("e1619", "Grinning Cat", "\uD83D\uDE3A", R.drawable.e1619));
        register(create("e1617", "Grinning Cat with Smiling Eyes", "\uD83D\uDE38", R.drawable.e1617));
        register(create("e1618", "Cat with Tears of Joy", "\uD83D\uDE39", R.drawable.e1618));
        register(create("e1620", "Smiling Cat with Heart-Eyes", "\uD83D\uDE3B", R.drawable.e1620));
        register(create("e1621", "Cat with Wry Smile", "\uD83D\uDE3C", R.drawable.e1621));
        register(create("e1622", "Kissing Cat", "\uD83D\uDE3D", R.drawable.e1622));
        register(create("e1625", "Weary Cat", "\uD83D\uDE40", R.drawable.e1625));
        register(create("e1624", "Crying Cat", "\uD83D\uDE3F", R.drawable.e1624));
        register(create("e1623", "Pouting Cat", "\uD83D\uDE3E", R.drawable.e1623));
        register(createSkinVariant("e1970", "Palms Up Together", "\uD83E\uDD32", R.drawable.e1970, "e1970"));
        // The base argument is the only link to the entry registered just above. ItemGroup
        // receives "e1970" here, while this entry's own identifier is "e1965". Nothing checks the
        // link, so a mistyped base still compiles and registers; the entry would just name an
        // identifier that no entry carries.
        register(createSkinVariant("e1965", "Palms Up Together: Light Skin Tone", "\uD83E\uDD32\uD83C\uDFFB", R.drawable.e1965, "e1970"));
        register(createSkinVariant("e1966", "Palms Up Together: Medium-Light Skin Tone", "\uD83E\uDD32\uD83C\uDFFC", R.drawable.e1966, "e1970"));
        register(createSkinVariant("e1967", "Palms Up Together: Medium Skin Tone", "\uD83E\uDD32\uD83C\uDFFD", R.drawable.e1967, "e1970"));
        register(createSkinVariant("e1968", "Palms Up Together: Medium-Dark Skin Tone", "\uD83E\uDD32\uD83C\uDFFE", R.drawable.e1968, "e1970"));
        register(createSkinVariant("e1969", "Palms Up Together: Dark Skin Tone", "\uD83E\uDD32\uD83C\uDFFF", R.drawable.e1969, "e1970"));
        // The six-call layout repeats unchanged down to Flexed Biceps, each group starting six
        // indexes after the previous one. Group k, counting from 0, starts at index 114 + 6k, so
        // this group, k = 1, covers 120 through 125.
        register(createSkinVariant("e0774", "Open Hands", "\uD83D\uDC50", R.drawable.e0774, "e0774"));
        register(createSkinVariant("e0769", "Open Hands: Light Skin Tone", "\uD83D\uDC50\uD83C\uDFFB", R.drawable.e0769, "e0774"));
        register(createSkinVariant("e0770", "Open Hands: Medium-Light Skin Tone", "\uD83D\uDC50\uD83C\uDFFC", R.drawable.e0770, "e0774"));
        register(createSkinVariant("e0771", "Open Hands: Medium Skin Tone", "\uD83D\uDC50\uD83C\uDFFD", R.drawable.e0771, "e0774"));
        register(createSkinVariant("e0772", "Open Hands: Medium-Dark Skin Tone", "\uD83D\uDC50\uD83C\uDFFE", R.drawable.e0772, "e0774"));
        register(createSkinVariant("e0773", "Open Hands: Dark Skin Tone", "\uD83D\uDC50\uD83C\uDFFF", R.drawable.e0773, "e0774"));
        // Group 2, indexes 126 through 131, base e1686. Its untoned entry has the highest
        // identifier of the six, and the toned ones count up to it in tone order.
        register(createSkinVariant("e1686", "Raising Hands", "\uD83D\uDE4C", R.drawable.e1686, "e1686"));
        register(createSkinVariant("e1681", "Raising Hands: Light Skin Tone", "\uD83D\uDE4C\uD83C\uDFFB", R.drawable.e1681, "e1686"));
        register(createSkinVariant("e1682", "Raising Hands: Medium-Light Skin Tone", "\uD83D\uDE4C\uD83C\uDFFC", R.drawable.e1682, "e1686"));
        register(createSkinVariant("e1683", "Raising Hands: Medium Skin Tone", "\uD83D\uDE4C\uD83C\uDFFD", R.drawable.e1683, "e1686"));
        register(createSkinVariant("e1684", "Raising Hands: Medium-Dark Skin Tone", "\uD83D\uDE4C\uD83C\uDFFE", R.drawable.e1684, "e1686"));
        register(createSkinVariant("e1685", "Raising Hands: Dark Skin Tone", "\uD83D\uDE4C\uD83C\uDFFF", R.drawable.e1685, "e1686"));
        // Group 3, indexes 132 through 137, base e0768.
        register(createSkinVariant("e0768", "Clapping Hands", "\uD83D\uDC4F", R.drawable.e0768, "e0768"));
        register(createSkinVariant("e0763", "Clapping Hands: Light Skin Tone", "\uD83D\uDC4F\uD83C\uDFFB", R.drawable.e0763, "e0768"));
        register(createSkinVariant("e0764", "Clapping Hands: Medium-Light Skin Tone", "\uD83D\uDC4F\uD83C\uDFFC", R.drawable.e0764, "e0768"));
        register(createSkinVariant("e0765", "Clapping Hands: Medium Skin Tone", "\uD83D\uDC4F\uD83C\uDFFD", R.drawable.e0765, "e0768"));
        register(createSkinVariant("e0766", "Clapping Hands: Medium-Dark Skin Tone", "\uD83D\uDC4F\uD83C\uDFFE", R.drawable.e0766, "e0768"));
        register(createSkinVariant("e0767", "Clapping Hands: Dark Skin Tone", "\uD83D\uDC4F\uD83C\uDFFF", R.drawable.e0767, "e0768"));
        // Group 4, indexes 138 through 143, base e1913. It follows the same single-pair append
        // pattern as the groups above.
        register(createSkinVariant("e1913", "Handshake", "\uD83E\uDD1D", R.drawable.e1913, "e1913"));
        register(createSkinVariant("e1908", "Handshake: Light Skin Tone", "\uD83E\uDD1D\uD83C\uDFFB", R.drawable.e1908, "e1913"));
        register(createSkinVariant("e1909", "Handshake: Medium-Light Skin Tone", "\uD83E\uDD1D\uD83C\uDFFC", R.drawable.e1909, "e1913"));
        register(createSkinVariant("e1910", "Handshake: Medium Skin Tone", "\uD83E\uDD1D\uD83C\uDFFD", R.drawable.e1910, "e1913"));
        register(createSkinVariant("e1911", "Handshake: Medium-Dark Skin Tone", "\uD83E\uDD1D\uD83C\uDFFE", R.drawable.e1911, "e1913"));
        register(createSkinVariant("e1912", "Handshake: Dark Skin Tone", "\uD83E\uDD1D\uD83C\uDFFF", R.drawable.e1912, "e1913"));
        // Worked example of the layout: Thumbs Up is group 5, so its untoned entry lands at 114 +
        // 6·5 = 144. Its medium-tone entry, the third toned call, lands at 147 and passes name
        // "e0753" with base "e0756".
        register(createSkinVariant("e0756", "Thumbs Up", "\uD83D\uDC4D", R.drawable.e0756, "e0756"));
        register(createSkinVariant("e0751", "Thumbs Up: Light Skin Tone", "\uD83D\uDC4D\uD83C\uDFFB", R.drawable.e0751, "e0756"));
        register(createSkinVariant("e0752", "Thumbs Up: Medium-Light Skin Tone", "\uD83D\uDC4D\uD83C\uDFFC", R.drawable.e0752, "e0756"));
        register(createSkinVariant("e0753", "Thumbs Up: Medium Skin Tone", "\uD83D\uDC4D\uD83C\uDFFD", R.drawable.e0753, "e0756"));
        register(createSkinVariant("e0754", "Thumbs Up: Medium-Dark Skin Tone", "\uD83D\uDC4D\uD83C\uDFFE", R.drawable.e0754, "e0756"));
        register(createSkinVariant("e0755", "Thumbs Up: Dark Skin Tone", "\uD83D\uDC4D\uD83C\uDFFF", R.drawable.e0755, "e0756"));
        // Indexes 150 through 155, base e0762. A toned entry here that passed "e0756" would be
        // tied to Thumbs Up by that string alone, since nothing compares titles with base
        // identifiers.
        register(createSkinVariant("e0762", "Thumbs Down", "\uD83D\uDC4E", R.drawable.e0762, "e0762"));
        register(createSkinVariant("e0757", "Thumbs Down: Light Skin Tone", "\uD83D\uDC4E\uD83C\uDFFB", R.drawable.e0757, "e0762"));
        register(createSkinVariant("e0758", "Thumbs Down: Medium-Light Skin Tone", "\uD83D\uDC4E\uD83C\uDFFC", R.drawable.e0758, "e0762"));
        register(createSkinVariant("e0759", "Thumbs Down: Medium Skin Tone", "\uD83D\uDC4E\uD83C\uDFFD", R.drawable.e0759, "e0762"));
        register(createSkinVariant("e0760", "Thumbs Down: Medium-Dark Skin Tone", "\uD83D\uDC4E\uD83C\uDFFE", R.drawable.e0760, "e0762"));
        register(createSkinVariant("e0761", "Thumbs Down: Dark Skin Tone", "\uD83D\uDC4E\uD83C\uDFFF", R.drawable.e0761, "e0762"));
        // Group 7, indexes 156 through 161, base e0738.
        register(createSkinVariant("e0738", "Oncoming Fist", "\uD83D\uDC4A", R.drawable.e0738, "e0738"));
        register(createSkinVariant("e0733", "Oncoming Fist: Light Skin Tone", "\uD83D\uDC4A\uD83C\uDFFB", R.drawable.e0733, "e0738"));
        register(createSkinVariant("e0734", "Oncoming Fist: Medium-Light Skin Tone", "\uD83D\uDC4A\uD83C\uDFFC", R.drawable.e0734, "e0738"));
        register(createSkinVariant("e0735", "Oncoming Fist: Medium Skin Tone", "\uD83D\uDC4A\uD83C\uDFFD", R.drawable.e0735, "e0738"));
        register(createSkinVariant("e0736", "Oncoming Fist: Medium-Dark Skin Tone", "\uD83D\uDC4A\uD83C\uDFFE", R.drawable.e0736, "e0738"));
        register(createSkinVariant("e0737", "Oncoming Fist: Dark Skin Tone", "\uD83D\uDC4A\uD83C\uDFFF", R.drawable.e0737, "e0738"));
        register(createSkinVariant("e2509", "Raised Fist", "\u270A", R.drawable.e2509, "e2509"));
        register(createSkinVariant("e2504", "Raised Fist: Light Skin Tone", "\u270A\uD83C\uDFFB", R.drawable.e2504, "e2509"));
        register(createSkinVariant("e2505", "Raised Fist: Medium-Light Skin Tone", "\u270A\uD83C\uDFFC", R.drawable.e2505, "e2509"));
        register(createSkinVariant("e2506", "Raised Fist: Medium Skin Tone", "\u270A\uD83C\uDFFD", R.drawable.e2506, "e2509"));
        register(createSkinVariant("e2507", "Raised Fist: Medium-Dark Skin Tone", "\u270A\uD83C\uDFFE", R.drawable.e2507, "e2509"));
        register(createSkinVariant("e2508", "Raised Fist: Dark Skin Tone", "\u270A\uD83C\uDFFF", R.drawable.e2508, "e2509"));
        // Group 9, indexes 168 through 173, base e1901. It is a separate group from the
        // right-facing fist that follows, because each has its own base identifier.
        register(createSkinVariant("e1901", "Left-Facing Fist", "\uD83E\uDD1B", R.drawable.e1901, "e1901"));
        register(createSkinVariant("e1896", "Left-Facing Fist: Light Skin Tone", "\uD83E\uDD1B\uD83C\uDFFB", R.drawable.e1896, "e1901"));
        register(createSkinVariant("e1897", "Left-Facing Fist: Medium-Light Skin Tone", "\uD83E\uDD1B\uD83C\uDFFC", R.drawable.e1897, "e1901"));
        register(createSkinVariant("e1898", "Left-Facing Fist: Medium Skin Tone", "\uD83E\uDD1B\uD83C\uDFFD", R.drawable.e1898, "e1901"));
        register(createSkinVariant("e1899", "Left-Facing Fist: Medium-Dark Skin Tone", "\uD83E\uDD1B\uD83C\uDFFE", R.drawable.e1899, "e1901"));
        register(createSkinVariant("e1900", "Left-Facing Fist: Dark Skin Tone", "\uD83E\uDD1B\uD83C\uDFFF", R.drawable.e1900, "e1901"));
        // Group 10, indexes 174 through 179, base e1907.
        register(createSkinVariant("e1907", "Right-Facing Fist", "\uD83E\uDD1C", R.drawable.e1907, "e1907"));
        register(createSkinVariant("e1902", "Right-Facing Fist: Light Skin Tone", "\uD83E\uDD1C\uD83C\uDFFB", R.drawable.e1902, "e1907"));
        register(createSkinVariant("e1903", "Right-Facing Fist: Medium-Light Skin Tone", "\uD83E\uDD1C\uD83C\uDFFC", R.drawable.e1903, "e1907"));
        register(createSkinVariant("e1904", "Right-Facing Fist: Medium Skin Tone", "\uD83E\uDD1C\uD83C\uDFFD", R.drawable.e1904, "e1907"));
        register(createSkinVariant("e1905", "Right-Facing Fist: Medium-Dark Skin Tone", "\uD83E\uDD1C\uD83C\uDFFE", R.drawable.e1905, "e1907"));
        register(createSkinVariant("e1906", "Right-Facing Fist: Dark Skin Tone", "\uD83E\uDD1C\uD83C\uDFFF", R.drawable.e1906, "e1907"));
        // Group 11, indexes 180 through 185, base e1919.
        register(createSkinVariant("e1919", "Crossed Fingers", "\uD83E\uDD1E", R.drawable.e1919, "e1919"));
        register(createSkinVariant("e1914", "Crossed Fingers: Light Skin Tone", "\uD83E\uDD1E\uD83C\uDFFB", R.drawable.e1914, "e1919"));
        register(createSkinVariant("e1915", "Crossed Fingers: Medium-Light Skin Tone", "\uD83E\uDD1E\uD83C\uDFFC", R.drawable.e1915, "e1919"));
        register(createSkinVariant("e1916", "Crossed Fingers: Medium Skin Tone", "\uD83E\uDD1E\uD83C\uDFFD", R.drawable.e1916, "e1919"));
        register(createSkinVariant("e1917", "Crossed Fingers: Medium-Dark Skin Tone", "\uD83E\uDD1E\uD83C\uDFFE", R.drawable.e1917, "e1919"));
        register(createSkinVariant("e1918", "Crossed Fingers: Dark Skin Tone", "\uD83E\uDD1E\uD83C\uDFFF", R.drawable.e1918, "e1919"));
        register(createSkinVariant("e2521", "Victory Hand", "\u270C\uFE0F", R.drawable.e2521, "e2521"));
        register(createSkinVariant("e2516", "Victory Hand: Light Skin Tone", "\u270C\uD83C\uDFFB", R.drawable.e2516, "e2521"));
        register(createSkinVariant("e2517", "Victory Hand: Medium-Light Skin Tone", "\u270C\uD83C\uDFFC", R.drawable.e2517, "e2521"));
        register(createSkinVariant("e2518", "Victory Hand: Medium Skin Tone", "\u270C\uD83C\uDFFD", R.drawable.e2518, "e2521"));
        register(createSkinVariant("e2519", "Victory Hand: Medium-Dark Skin Tone", "\u270C\uD83C\uDFFE", R.drawable.e2519, "e2521"));
        register(createSkinVariant("e2520", "Victory Hand: Dark Skin Tone", "\u270C\uD83C\uDFFF", R.drawable.e2520, "e2521"));
        // Group 13, indexes 192 through 197, base e1925.
        register(createSkinVariant("e1925", "Love-You Gesture", "\uD83E\uDD1F", R.drawable.e1925, "e1925"));
        register(createSkinVariant("e1920", "Love-You Gesture: Light Skin Tone", "\uD83E\uDD1F\uD83C\uDFFB", R.drawable.e1920, "e1925"));
        register(createSkinVariant("e1921", "Love-You Gesture: Medium-Light Skin Tone", "\uD83E\uDD1F\uD83C\uDFFC", R.drawable.e1921, "e1925"));
        register(createSkinVariant("e1922", "Love-You Gesture: Medium Skin Tone", "\uD83E\uDD1F\uD83C\uDFFD", R.drawable.e1922, "e1925"));
        register(createSkinVariant("e1923", "Love-You Gesture: Medium-Dark Skin Tone", "\uD83E\uDD1F\uD83C\uDFFE", R.drawable.e1923, "e1925"));
        register(createSkinVariant("e1924", "Love-You Gesture: Dark Skin Tone", "\uD83E\uDD1F\uD83C\uDFFF", R.drawable.e1924, "e1925"));
        // Group 14, indexes 198 through 203, base e1883.
        register(createSkinVariant("e1883", "Sign of the Horns", "\uD83E\uDD18", R.drawable.e1883, "e1883"));
        register(createSkinVariant("e1878", "Sign of the Horns: Light Skin Tone", "\uD83E\uDD18\uD83C\uDFFB", R.drawable.e1878, "e1883"));
        register(createSkinVariant("e1879", "Sign of the Horns: Medium-Light Skin Tone", "\uD83E\uDD18\uD83C\uDFFC", R.drawable.e1879, "e1883"));
        register(createSkinVariant("e1880", "Sign of the Horns: Medium Skin Tone", "\uD83E\uDD18\uD83C\uDFFD", R.drawable.e1880, "e1883"));
        register(createSkinVariant("e1881", "Sign of the Horns: Medium-Dark Skin Tone", "\uD83E\uDD18\uD83C\uDFFE", R.drawable.e1881, "e1883"));
        register(createSkinVariant("e1882", "Sign of the Horns: Dark Skin Tone", "\uD83E\uDD18\uD83C\uDFFF", R.drawable.e1882, "e1883"));
        // Group 15, indexes 204 through 209, base e0750.
        register(createSkinVariant("e0750", "OK Hand", "\uD83D\uDC4C", R.drawable.e0750, "e0750"));
        register(createSkinVariant("e0745", "OK Hand: Light Skin Tone", "\uD83D\uDC4C\uD83C\uDFFB", R.drawable.e0745, "e0750"));
        register(createSkinVariant("e0746", "OK Hand: Medium-Light Skin Tone", "\uD83D\uDC4C\uD83C\uDFFC", R.drawable.e0746, "e0750"));
        register(createSkinVariant("e0747", "OK Hand: Medium Skin Tone", "\uD83D\uDC4C\uD83C\uDFFD", R.drawable.e0747, "e0750"));
        register(createSkinVariant("e0748", "OK Hand: Medium-Dark Skin Tone", "\uD83D\uDC4C\uD83C\uDFFE", R.drawable.e0748, "e0750"));
        register(createSkinVariant("e0749", "OK Hand: Dark Skin Tone", "\uD83D\uDC4C\uD83C\uDFFF", R.drawable.e0749, "e0750"));
        // Here the untoned entry has the lowest identifier and the toned ones count upward from
        // it, the opposite of most groups above. Only the base string, not numeric order, ties a
        // group together. Indexes 210 through 215.
        register(createSkinVariant("e2966", "Pinched Fingers", "\uD83E\uDD0C", R.drawable.e2966, "e2966"));
        register(createSkinVariant("e2967", "Pinched Fingers: Light Skin Tone", "\uD83E\uDD0C\uD83C\uDFFB", R.drawable.e2967, "e2966"));
        register(createSkinVariant("e2968", "Pinched Fingers: Medium-Light Skin Tone", "\uD83E\uDD0C\uD83C\uDFFC", R.drawable.e2968, "e2966"));
        register(createSkinVariant("e2969", "Pinched Fingers: Medium Skin Tone", "\uD83E\uDD0C\uD83C\uDFFD", R.drawable.e2969, "e2966"));
        register(createSkinVariant("e2970", "Pinched Fingers: Medium-Dark Skin Tone", "\uD83E\uDD0C\uD83C\uDFFE", R.drawable.e2970, "e2966"));
        register(createSkinVariant("e2971", "Pinched Fingers: Dark Skin Tone", "\uD83E\uDD0C\uD83C\uDFFF", R.drawable.e2971, "e2966"));
        // Group 17, indexes 216 through 221, base e2674. Its identifiers run upward from the base,
        // as in the group just above.
        register(createSkinVariant("e2674", "Pinching Hand", "\uD83E\uDD0F", R.drawable.e2674, "e2674"));
        register(createSkinVariant("e2675", "Pinching Hand: Light Skin Tone", "\uD83E\uDD0F\uD83C\uDFFB", R.drawable.e2675, "e2674"));
        register(createSkinVariant("e2676", "Pinching Hand: Medium-Light Skin Tone", "\uD83E\uDD0F\uD83C\uDFFC", R.drawable.e2676, "e2674"));
        register(createSkinVariant("e2677", "Pinching Hand: Medium Skin Tone", "\uD83E\uDD0F\uD83C\uDFFD", R.drawable.e2677, "e2674"));
        register(createSkinVariant("e2678", "Pinching Hand: Medium-Dark Skin Tone", "\uD83E\uDD0F\uD83C\uDFFE", R.drawable.e2678, "e2674"));
        register(createSkinVariant("e2679", "Pinching Hand: Dark Skin Tone", "\uD83E\uDD0F\uD83C\uDFFF", R.drawable.e2679, "e2674"));
        // Group 18, indexes 222 through 227, base e0726.
        register(createSkinVariant("e0726", "Backhand Index Pointing Left", "\uD83D\uDC48", R.drawable.e0726, "e0726"));
        register(createSkinVariant("e0721", "Backhand Index Pointing Left: Light Skin Tone", "\uD83D\uDC48\uD83C\uDFFB", R.drawable.e0721, "e0726"));
        register(createSkinVariant("e0722", "Backhand Index Pointing Left: Medium-Light Skin Tone", "\uD83D\uDC48\uD83C\uDFFC", R.drawable.e0722, "e0726"));
        register(createSkinVariant("e0723", "Backhand Index Pointing Left: Medium Skin Tone", "\uD83D\uDC48\uD83C\uDFFD", R.drawable.e0723, "e0726"));
        register(createSkinVariant("e0724", "Backhand Index Pointing Left: Medium-Dark Skin Tone", "\uD83D\uDC48\uD83C\uDFFE", R.drawable.e0724, "e0726"));
        register(createSkinVariant("e0725", "Backhand Index Pointing Left: Dark Skin Tone", "\uD83D\uDC48\uD83C\uDFFF", R.drawable.e0725, "e0726"));
        // Group 19, indexes 228 through 233, base e0732.
        register(createSkinVariant("e0732", "Backhand Index Pointing Right", "\uD83D\uDC49", R.drawable.e0732, "e0732"));
        register(createSkinVariant("e0727", "Backhand Index Pointing Right: Light Skin Tone", "\uD83D\uDC49\uD83C\uDFFB", R.drawable.e0727, "e0732"));
        register(createSkinVariant("e0728", "Backhand Index Pointing Right: Medium-Light Skin Tone", "\uD83D\uDC49\uD83C\uDFFC", R.drawable.e0728, "e0732"));
        register(createSkinVariant("e0729", "Backhand Index Pointing Right: Medium Skin Tone", "\uD83D\uDC49\uD83C\uDFFD", R.drawable.e0729, "e0732"));
        register(createSkinVariant("e0730", "Backhand Index Pointing Right: Medium-Dark Skin Tone", "\uD83D\uDC49\uD83C\uDFFE", R.drawable.e0730, "e0732"));
        register(createSkinVariant("e0731", "Backhand Index Pointing Right: Dark Skin Tone", "\uD83D\uDC49\uD83C\uDFFF", R.drawable.e0731, "e0732"));
        // Group 20, indexes 234 through 239, base e0714. It stays apart from Index Pointing Up at
        // index 246, base e2415, because a base string links only to its own untoned entry;
        // similar titles do not merge groups.
        register(createSkinVariant("e0714", "Backhand Index Pointing Up", "\uD83D\uDC46", R.drawable.e0714, "e0714"));
        register(createSkinVariant("e0709", "Backhand Index Pointing Up: Light Skin Tone", "\uD83D\uDC46\uD83C\uDFFB", R.drawable.e0709, "e0714"));
        register(createSkinVariant("e0710", "Backhand Index Pointing Up: Medium-Light Skin Tone", "\uD83D\uDC46\uD83C\uDFFC", R.drawable.e0710, "e0714"));
        register(createSkinVariant("e0711", "Backhand Index Pointing Up: Medium Skin Tone", "\uD83D\uDC46\uD83C\uDFFD", R.drawable.e0711, "e0714"));
        register(createSkinVariant("e0712", "Backhand Index Pointing Up: Medium-Dark Skin Tone", "\uD83D\uDC46\uD83C\uDFFE", R.drawable.e0712, "e0714"));
        register(createSkinVariant("e0713", "Backhand Index Pointing Up: Dark Skin Tone", "\uD83D\uDC46\uD83C\uDFFF", R.drawable.e0713, "e0714"));
        // Group 21, indexes 240 through 245, base e0720.
        register(createSkinVariant("e0720", "Backhand Index Pointing Down", "\uD83D\uDC47", R.drawable.e0720, "e0720"));
        register(createSkinVariant("e0715", "Backhand Index Pointing Down: Light Skin Tone", "\uD83D\uDC47\uD83C\uDFFB", R.drawable.e0715, "e0720"));
        register(createSkinVariant("e0716", "Backhand Index Pointing Down: Medium-Light Skin Tone", "\uD83D\uDC47\uD83C\uDFFC", R.drawable.e0716, "e0720"));
        register(createSkinVariant("e0717", "Backhand Index Pointing Down: Medium Skin Tone", "\uD83D\uDC47\uD83C\uDFFD", R.drawable.e0717, "e0720"));
        register(createSkinVariant("e0718", "Backhand Index Pointing Down: Medium-Dark Skin Tone", "\uD83D\uDC47\uD83C\uDFFE", R.drawable.e0718, "e0720"));
        register(createSkinVariant("e0719", "Backhand Index Pointing Down: Dark Skin Tone", "\uD83D\uDC47\uD83C\uDFFF", R.drawable.e0719, "e0720"));
        register(createSkinVariant("e2415", "Index Pointing Up", "\u261D\uFE0F", R.drawable.e2415, "e2415"));
        register(createSkinVariant("e2410", "Index Pointing Up: Light Skin Tone", "\u261D\uD83C\uDFFB", R.drawable.e2410, "e2415"));
        register(createSkinVariant("e2411", "Index Pointing Up: Medium-Light Skin Tone", "\u261D\uD83C\uDFFC", R.drawable.e2411, "e2415"));
        register(createSkinVariant("e2412", "Index Pointing Up: Medium Skin Tone", "\u261D\uD83C\uDFFD", R.drawable.e2412, "e2415"));
        register(createSkinVariant("e2413", "Index Pointing Up: Medium-Dark Skin Tone", "\u261D\uD83C\uDFFE", R.drawable.e2413, "e2415"));
        register(createSkinVariant("e2414", "Index Pointing Up: Dark Skin Tone", "\u261D\uD83C\uDFFF", R.drawable.e2414, "e2415"));
        register(createSkinVariant("e2515", "Raised Hand", "\u270B", R.drawable.e2515, "e2515"));
        register(createSkinVariant("e2510", "Raised Hand: Light Skin Tone", "\u270B\uD83C\uDFFB", R.drawable.e2510, "e2515"));
        register(createSkinVariant("e2511", "Raised Hand: Medium-Light Skin Tone", "\u270B\uD83C\uDFFC", R.drawable.e2511, "e2515"));
        register(createSkinVariant("e2512", "Raised Hand: Medium Skin Tone", "\u270B\uD83C\uDFFD", R.drawable.e2512, "e2515"));
        register(createSkinVariant("e2513", "Raised Hand: Medium-Dark Skin Tone", "\u270B\uD83C\uDFFE", R.drawable.e2513, "e2515"));
        register(createSkinVariant("e2514", "Raised Hand: Dark Skin Tone", "\u270B\uD83C\uDFFF", R.drawable.e2514, "e2515"));
        // Group 24, indexes 258 through 263, base e1895.
        register(createSkinVariant("e1895", "Raised Back of Hand", "\uD83E\uDD1A", R.drawable.e1895, "e1895"));
        register(createSkinVariant("e1890", "Raised Back of Hand: Light Skin Tone", "\uD83E\uDD1A\uD83C\uDFFB", R.drawable.e1890, "e1895"));
        register(createSkinVariant("e1891", "Raised Back of Hand: Medium-Light Skin Tone", "\uD83E\uDD1A\uD83C\uDFFC", R.drawable.e1891, "e1895"));
        register(createSkinVariant("e1892", "Raised Back of Hand: Medium Skin Tone", "\uD83E\uDD1A\uD83C\uDFFD", R.drawable.e1892, "e1895"));
        register(createSkinVariant("e1893", "Raised Back of Hand: Medium-Dark Skin Tone", "\uD83E\uDD1A\uD83C\uDFFE", R.drawable.e1893, "e1895"));
        register(createSkinVariant("e1894", "Raised Back of Hand: Dark Skin Tone", "\uD83E\uDD1A\uD83C\uDFFF", R.drawable.e1894, "e1895"));
        register(createSkinVariant("e1522", "Hand with Fingers Splayed", "\uD83D\uDD90\uFE0F", R.drawable.e1522, "e1522"));
        register(createSkinVariant("e1517", "Hand with Fingers Splayed: Light Skin Tone", "\uD83D\uDD90\uD83C\uDFFB", R.drawable.e1517, "e1522"));
        register(createSkinVariant("e1518", "Hand with Fingers Splayed: Medium-Light Skin Tone", "\uD83D\uDD90\uD83C\uDFFC", R.drawable.e1518, "e1522"));
        register(createSkinVariant("e1519", "Hand with Fingers Splayed: Medium Skin Tone", "\uD83D\uDD90\uD83C\uDFFD", R.drawable.e1519, "e1522"));
        register(createSkinVariant("e1520", "Hand with Fingers Splayed: Medium-Dark Skin Tone", "\uD83D\uDD90\uD83C\uDFFE", R.drawable.e1520, "e1522"));
        register(createSkinVariant("e1521", "Hand with Fingers Splayed: Dark Skin Tone", "\uD83D\uDD90\uD83C\uDFFF", R.drawable.e1521, "e1522"));
        // Group 26, indexes 270 through 275, base e1534.
        register(createSkinVariant("e1534", "Vulcan Salute", "\uD83D\uDD96", R.drawable.e1534, "e1534"));
        register(createSkinVariant("e1529", "Vulcan Salute: Light Skin Tone", "\uD83D\uDD96\uD83C\uDFFB", R.drawable.e1529, "e1534"));
        register(createSkinVariant("e1530", "Vulcan Salute: Medium-Light Skin Tone", "\uD83D\uDD96\uD83C\uDFFC", R.drawable.e1530, "e1534"));
        register(createSkinVariant("e1531", "Vulcan Salute: Medium Skin Tone", "\uD83D\uDD96\uD83C\uDFFD", R.drawable.e1531, "e1534"));
        register(createSkinVariant("e1532", "Vulcan Salute: Medium-Dark Skin Tone", "\uD83D\uDD96\uD83C\uDFFE", R.drawable.e1532, "e1534"));
        register(createSkinVariant("e1533", "Vulcan Salute: Dark Skin Tone", "\uD83D\uDD96\uD83C\uDFFF", R.drawable.e1533, "e1534"));
        // Group 27, indexes 276 through 281, base e0744.
        register(createSkinVariant("e0744", "Waving Hand", "\uD83D\uDC4B", R.drawable.e0744, "e0744"));
        register(createSkinVariant("e0739", "Waving Hand: Light Skin Tone", "\uD83D\uDC4B\uD83C\uDFFB", R.drawable.e0739, "e0744"));
        register(createSkinVariant("e0740", "Waving Hand: Medium-Light Skin Tone", "\uD83D\uDC4B\uD83C\uDFFC", R.drawable.e0740, "e0744"));
        register(createSkinVariant("e0741", "Waving Hand: Medium Skin Tone", "\uD83D\uDC4B\uD83C\uDFFD", R.drawable.e0741, "e0744"));
        register(createSkinVariant("e0742", "Waving Hand: Medium-Dark Skin Tone", "\uD83D\uDC4B\uD83C\uDFFE", R.drawable.e0742, "e0744"));
        register(createSkinVariant("e0743", "Waving Hand: Dark Skin Tone", "\uD83D\uDC4B\uD83C\uDFFF", R.drawable.e0743, "e0744"));
        // Group 28, indexes 282 through 287, base e1889.
        register(createSkinVariant("e1889", "Call Me Hand", "\uD83E\uDD19", R.drawable.e1889, "e1889"));
        register(createSkinVariant("e1884", "Call Me Hand: Light Skin Tone", "\uD83E\uDD19\uD83C\uDFFB", R.drawable.e1884, "e1889"));
        register(createSkinVariant("e1885", "Call Me Hand: Medium-Light Skin Tone", "\uD83E\uDD19\uD83C\uDFFC", R.drawable.e1885, "e1889"));
        register(createSkinVariant("e1886", "Call Me Hand: Medium Skin Tone", "\uD83E\uDD19\uD83C\uDFFD", R.drawable.e1886, "e1889"));
        register(createSkinVariant("e1887", "Call Me Hand: Medium-Dark Skin Tone", "\uD83E\uDD19\uD83C\uDFFE", R.drawable.e1887, "e1889"));
        register(createSkinVariant("e1888", "Call Me Hand: Dark Skin Tone", "\uD83E\uDD19\uD83C\uDFFF", R.drawable.e1888, "e1889"));
        // This is the last group built with createSkinVariant, covering indexes 288 through 293.
        // The plain entry that follows lands at 294, and the Middle Finger group fills 295 through
        // 300.
        register(createSkinVariant("e1304", "Flexed Biceps", "\uD83D\uDCAA", R.drawable.e1304, "e1304"));
        register(createSkinVariant("e1299", "Flexed Biceps: Light Skin Tone", "\uD83D\uDCAA\uD83C\uDFFB", R.drawable.e1299, "e1304"));
        register(createSkinVariant("e1300", "Flexed Biceps: Medium-Light Skin Tone", "\uD83D\uDCAA\uD83C\uDFFC", R.drawable.e1300, "e1304"));
        register(createSkinVariant("e1301", "Flexed Biceps: Medium Skin Tone", "\uD83D\uDCAA\uD83C\uDFFD", R.drawable.e1301, "e1304"));
        register(createSkinVariant("e1302", "Flexed Biceps: Medium-Dark Skin Tone", "\uD83D\uDCAA\uD83C\uDFFE", R.drawable.e1302, "e1304"));
        register(createSkinVariant("e1303", "Flexed Biceps: Dark Skin Tone", "\uD83D\uDCAA\uD83C\uDFFF", R.drawable.e1303, "e1304"));
        // This is registered with create, so it is a plain BaseItem with no base and no tone group,
        // even though it sits between the hand groups.
        register(create("e2700", "Mechanical Arm", "\uD83E\uDDBE", R.drawable.e2700));
        // This group uses the same six-entry layout as the groups above but is built with
        // createPlainVariant. Its only difference from them is the false passed as the last
        // ItemGroup argument.
        register(createPlainVariant("e1528", "Middle Finger", "\uD83D\uDD95", R.drawable.e1528, "e1528"));
        // This continues the Middle Finger group at indexes 296 onward. Each call passes the
        // untoned identifier "e1528" as base, just as the groups above pass theirs.
        register(createPlainVariant("e1523", "Middle Finger: Light Skin Tone", "\uD83D\uDD95\uD83C\uDFFB", R.drawable.e1523, "e1528"));
        register(createPlainVariant("e1524", "Middle Finger: Medium-Light Skin Tone", "\uD83D\uDD95\uD83C\uDFFC", R.drawable.e1524, "e1528"));
        register(createPlainVariant("e1525", "Middle Finger: Medium Skin Tone", "\uD83D\uDD95\uD83C\uDFFD", R.drawable.e1525, "e1528"));
        register(createPlainVariant("e1526", "Middle Finger: Medium-Dark Skin Tone", "\uD83D\uDD95\uD83C\uDFFE", R.drawable.e1526, "e1528"));
        // This is the last registration. After it the list holds 301 entries, with index 300 the
        // last. New entries added below this line keep every existing index stable, while
        // inserting them higher up shifts all later ones.
        register(createPlainVariant("e1527", "Middle Finger: Dark Skin Tone", "\uD83D\uDD95\uD83C\uDFFF", R.drawable.e1527, "e1528"));
    }

    /**
     * Appends to emojis without checking for null or for an identifier already present, so
     * registering the same entry twice takes two list slots. It returns its argument unchanged so
     * one expression can build, register and keep an entry; the static block ignores the return
     * value. Because it is public, other code can add entries after initialization, and those land
     * after index 300.
     */
    public static BaseItem register(BaseItem emoji) {
        // ArrayList.add grows the list as needed and keeps insertion order, which is what makes
        // list positions match call order.
        emojis.add(emoji);
        return emoji;
    }

    /**
     * Returns the live list, not a copy, so changes made through the returned reference are seen
     * by every other caller and by later register calls. Calling it forces class initialization
     * first, so the list is already filled when it is returned.
     */
    public static ArrayList<BaseItem> getEmojis() {
        // The same object as the public emojis field, so reading either one gives identical
        // results.
        return emojis;
    }

    /**
     * This builds an entry with no base. The final true is passed unchanged to BaseItem. Among the
     * factories here, only createPlainVariant passes false.
     */
    public static BaseItem create(String name, String shortname, String unicode, int resource) {
        // Worked example: the call for "e1561" builds new BaseItem("e1561", "Grinning Face", its
        // character string, R.drawable.e1561, category, true). Because category is read here at
        // call time, that field must already be set when the static block runs.
        return new BaseItem(name, shortname, unicode, resource, category, true);
    }

    /**
     * base must be the identifier of the group's untoned entry, and that entry passes its own
     * identifier. This passes true as the last ItemGroup argument, which is its only difference
     * from createPlainVariant.
     */
    public static BaseItem createSkinVariant(String name, String shortname, String unicode, int resource, String base) {
        // The declared return type is BaseItem, so the list holds ItemGroup entries behind that
        // type, and code that needs ItemGroup-only members must test and cast. Worked example: the
        // Thumbs Up medium-tone call passes name "e0753", base "e0756", the shared category and
        // true.
        return new ItemGroup(name, shortname, unicode, resource, category, base, true);
    }

    /**
     * This is the same as createSkinVariant except that the last ItemGroup argument is false.
     * In this table it is used only for the Middle Finger group.
     */
    public static BaseItem createPlainVariant(String name, String shortname, String unicode, int resource, String base) {
        // Reads the same shared category as the other two factories. Worked example: the Middle
        // Finger dark-tone call passes name "e1527", base "e1528" and false, and lands at list
        // index 300.
        return new ItemGroup(name, shortname, unicode, resource, category, base, false);
    }
}
