/*
 * Builds an in-memory catalogue of people and gesture emojis. Each entry is an ItemGroup carrying
 * an id, a display name, the emoji text, a drawable resource and a group key. A static initializer
 * runs once when the class is first initialized and pushes each entry, in order, through addEmoji
 * into the shared emojis list. The two factory methods differ only in the final boolean they hand
 * to ItemGroup. Entries come in blocks of six: an untoned base row whose group key is its own id,
 * then five skin-tone rows that point back to that key. Callers read the result through getEmojis,
 * which hands out the live list itself.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.ItemGroup;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract yet holds only static members, so nothing creates it with new and everything
 * is reached through the class name; the catalogue exists once per class loader.
 */
public abstract class EmojiData {

    /**
     * The single IntValue, built with 0, that both factories pass to every ItemGroup, so all
     * entries hold the very same object rather than equal copies. It must stay declared above the
     * static block: static initializers run in textual order, and moving it below would hand null
     * to each constructor call.
     */
    public static final IntValue baseGroup = new IntValue(0);

    /**
     * Raw ArrayList whose reference is final but whose contents anyone can change, since it is
     * public. Entry order equals the order of addEmoji calls. It must also precede the static
     * block, or the first addEmoji would find the field still null and throw NullPointerException
     * during class initialization.
     */
    public static final ArrayList emojis = new ArrayList();

    static {
                // Each block of six starts with its untoned row, whose group key equals its own
                // id, followed by Light, Medium-Light, Medium, Medium-Dark and Dark rows carrying
                // that same key. The six Deaf Woman rows all go through createSkinToneEmoji, and
                // each id matches the drawable it names.
                addEmoji(createSkinToneEmoji("e2762","Deaf Woman","🧏‍♀️", R.drawable.e2762, "e2762"));
                addEmoji(createSkinToneEmoji("e2748","Deaf Woman: Light Skin Tone","🧏🏻‍♀️", R.drawable.e2748, "e2762"));
                addEmoji(createSkinToneEmoji("e2751","Deaf Woman: Medium-Light Skin Tone","🧏🏼‍♀️", R.drawable.e2751, "e2762"));
                addEmoji(createSkinToneEmoji("e2754","Deaf Woman: Medium Skin Tone","🧏🏽‍♀️", R.drawable.e2754, "e2762"));
                addEmoji(createSkinToneEmoji("e2757","Deaf Woman: Medium-Dark Skin Tone","🧏🏾‍♀️", R.drawable.e2757, "e2762"));
                addEmoji(createSkinToneEmoji("e2760","Deaf Woman: Dark Skin Tone","🧏🏿‍♀️", R.drawable.e2760, "e2762"));
                // The Deaf Person block is keyed e2746. Unlike the Person rows of most gesture
                // blocks further down, it uses createSkinToneEmoji, so ItemGroup receives true,
                // and every row names a drawable matching its own id.
                addEmoji(createSkinToneEmoji("e2746","Deaf Person","🧏", R.drawable.e2746, "e2746"));
                addEmoji(createSkinToneEmoji("e2747","Deaf Person: Light Skin Tone","🧏🏻", R.drawable.e2747, "e2746"));
                addEmoji(createSkinToneEmoji("e2750","Deaf Person: Medium-Light Skin Tone","🧏🏼", R.drawable.e2750, "e2746"));
                addEmoji(createSkinToneEmoji("e2753","Deaf Person: Medium Skin Tone","🧏🏽", R.drawable.e2753, "e2746"));
                addEmoji(createSkinToneEmoji("e2756","Deaf Person: Medium-Dark Skin Tone","🧏🏾", R.drawable.e2756, "e2746"));
                addEmoji(createSkinToneEmoji("e2759","Deaf Person: Dark Skin Tone","🧏🏿", R.drawable.e2759, "e2746"));
                // Deaf Man closes the Woman, Person, Man trio; its six rows share key e2763, and
                // each id matches the drawable it names.
                addEmoji(createSkinToneEmoji("e2763","Deaf Man","🧏‍♂️", R.drawable.e2763, "e2763"));
                addEmoji(createSkinToneEmoji("e2749","Deaf Man: Light Skin Tone","🧏🏻‍♂️", R.drawable.e2749, "e2763"));
                addEmoji(createSkinToneEmoji("e2752","Deaf Man: Medium-Light Skin Tone","🧏🏼‍♂️", R.drawable.e2752, "e2763"));
                addEmoji(createSkinToneEmoji("e2755","Deaf Man: Medium Skin Tone","🧏🏽‍♂️", R.drawable.e2755, "e2763"));
                addEmoji(createSkinToneEmoji("e2758","Deaf Man: Medium-Dark Skin Tone","🧏🏾‍♂️", R.drawable.e2758, "e2763"));
                addEmoji(createSkinToneEmoji("e2761","Deaf Man: Dark Skin Tone","🧏🏿‍♂️", R.drawable.e2761, "e2763"));
                // Woman Facepalming rows, keyed e1942, use the skin-tone factory with drawables
                // named like their ids. The Person block that follows does not keep that naming.
                addEmoji(createSkinToneEmoji("e1942","Woman Facepalming","🤦‍♀️", R.drawable.e1942, "e1942"));
                addEmoji(createSkinToneEmoji("e1932","Woman Facepalming: Light Skin Tone","🤦🏻‍♀️", R.drawable.e1932, "e1942"));
                addEmoji(createSkinToneEmoji("e1934","Woman Facepalming: Medium-Light Skin Tone","🤦🏼‍♀️", R.drawable.e1934, "e1942"));
                addEmoji(createSkinToneEmoji("e1936","Woman Facepalming: Medium Skin Tone","🤦🏽‍♀️", R.drawable.e1936, "e1942"));
                addEmoji(createSkinToneEmoji("e1938","Woman Facepalming: Medium-Dark Skin Tone","🤦🏾‍♀️", R.drawable.e1938, "e1942"));
                addEmoji(createSkinToneEmoji("e1940","Woman Facepalming: Dark Skin Tone","🤦🏿‍♀️", R.drawable.e1940, "e1942"));
                // Person Facepalming rows go through createFixedEmoji, so the last ItemGroup
                // argument is false. Their drawables are the Man Facepalming ones below (e1943,
                // e1933 and so on). The leading underscore keeps ids such as _e1943 apart from the
                // Man rows that carry e1943. The group key _e1943 is likewise a separate key from
                // the Man key e1943.
                addEmoji(createFixedEmoji("_e1943","Person Facepalming","🤦", R.drawable.e1943, "_e1943"));
                addEmoji(createFixedEmoji("_e1933","Person Facepalming: Light Skin Tone","🤦🏻", R.drawable.e1933, "_e1943"));
                addEmoji(createFixedEmoji("_e1935","Person Facepalming: Medium-Light Skin Tone","🤦🏼", R.drawable.e1935, "_e1943"));
                addEmoji(createFixedEmoji("_e1937","Person Facepalming: Medium Skin Tone","🤦🏽", R.drawable.e1937, "_e1943"));
                addEmoji(createFixedEmoji("_e1939","Person Facepalming: Medium-Dark Skin Tone","🤦🏾", R.drawable.e1939, "_e1943"));
                addEmoji(createFixedEmoji("_e1941","Person Facepalming: Dark Skin Tone","🤦🏿", R.drawable.e1941, "_e1943"));
                // Man Facepalming rows, keyed e1943, own the drawables that the Person rows above
                // also point to, so replacing one of these resources changes the image in both
                // blocks.
                addEmoji(createSkinToneEmoji("e1943","Man Facepalming","🤦‍♂️", R.drawable.e1943, "e1943"));
                addEmoji(createSkinToneEmoji("e1933","Man Facepalming: Light Skin Tone","🤦🏻‍♂️", R.drawable.e1933, "e1943"));
                addEmoji(createSkinToneEmoji("e1935","Man Facepalming: Medium-Light Skin Tone","🤦🏼‍♂️", R.drawable.e1935, "e1943"));
                addEmoji(createSkinToneEmoji("e1937","Man Facepalming: Medium Skin Tone","🤦🏽‍♂️", R.drawable.e1937, "e1943"));
                addEmoji(createSkinToneEmoji("e1939","Man Facepalming: Medium-Dark Skin Tone","🤦🏾‍♂️", R.drawable.e1939, "e1943"));
                addEmoji(createSkinToneEmoji("e1941","Man Facepalming: Dark Skin Tone","🤦🏿‍♂️", R.drawable.e1941, "e1943"));
                // Woman Shrugging, keyed e2005, uses the skin-tone factory with matching
                // drawables. These six drawables are also used by the Person Shrugging rows that
                // follow.
                addEmoji(createSkinToneEmoji("e2005","Woman Shrugging","🤷‍♀️", R.drawable.e2005, "e2005"));
                addEmoji(createSkinToneEmoji("e1995","Woman Shrugging: Light Skin Tone","🤷🏻‍♀️", R.drawable.e1995, "e2005"));
                addEmoji(createSkinToneEmoji("e1997","Woman Shrugging: Medium-Light Skin Tone","🤷🏼‍♀️", R.drawable.e1997, "e2005"));
                addEmoji(createSkinToneEmoji("e1999","Woman Shrugging: Medium Skin Tone","🤷🏽‍♀️", R.drawable.e1999, "e2005"));
                addEmoji(createSkinToneEmoji("e2001","Woman Shrugging: Medium-Dark Skin Tone","🤷🏾‍♀️", R.drawable.e2001, "e2005"));
                addEmoji(createSkinToneEmoji("e2003","Woman Shrugging: Dark Skin Tone","🤷🏿‍♀️", R.drawable.e2003, "e2005"));
                // Person Shrugging rows are fixed entries whose drawables come from the Woman
                // Shrugging block, not the Man block as in Facepalming: _e2005 maps to e2005,
                // _e1995 to e1995, and so on. Which sibling block lends its images differs from
                // gesture to gesture, so check each block before swapping a resource.
                addEmoji(createFixedEmoji("_e2005","Person Shrugging","🤷", R.drawable.e2005, "_e2005"));
                addEmoji(createFixedEmoji("_e1995","Person Shrugging: Light Skin Tone","🤷🏻", R.drawable.e1995, "_e2005"));
                addEmoji(createFixedEmoji("_e1997","Person Shrugging: Medium-Light Skin Tone","🤷🏼", R.drawable.e1997, "_e2005"));
                addEmoji(createFixedEmoji("_e1999","Person Shrugging: Medium Skin Tone","🤷🏽", R.drawable.e1999, "_e2005"));
                addEmoji(createFixedEmoji("_e2001","Person Shrugging: Medium-Dark Skin Tone","🤷🏾", R.drawable.e2001, "_e2005"));
                addEmoji(createFixedEmoji("_e2003","Person Shrugging: Dark Skin Tone","🤷🏿", R.drawable.e2003, "_e2005"));
                // Man Shrugging is keyed e2006; none of its drawables is shared with the Person
                // Shrugging rows above.
                addEmoji(createSkinToneEmoji("e2006","Man Shrugging","🤷‍♂️", R.drawable.e2006, "e2006"));
                addEmoji(createSkinToneEmoji("e1996","Man Shrugging: Light Skin Tone","🤷🏻‍♂️", R.drawable.e1996, "e2006"));
                addEmoji(createSkinToneEmoji("e1998","Man Shrugging: Medium-Light Skin Tone","🤷🏼‍♂️", R.drawable.e1998, "e2006"));
                addEmoji(createSkinToneEmoji("e2000","Man Shrugging: Medium Skin Tone","🤷🏽‍♂️", R.drawable.e2000, "e2006"));
                addEmoji(createSkinToneEmoji("e2002","Man Shrugging: Medium-Dark Skin Tone","🤷🏾‍♂️", R.drawable.e2002, "e2006"));
                addEmoji(createSkinToneEmoji("e2004","Man Shrugging: Dark Skin Tone","🤷🏿‍♂️", R.drawable.e2004, "e2006"));
                // Woman Pouting is keyed e1709. Its six drawables are reused by the Person Pouting
                // rows that follow.
                addEmoji(createSkinToneEmoji("e1709","Woman Pouting","🙎‍♀️", R.drawable.e1709, "e1709"));
                addEmoji(createSkinToneEmoji("e1699","Woman Pouting: Light Skin Tone","🙎🏻‍♀️", R.drawable.e1699, "e1709"));
                addEmoji(createSkinToneEmoji("e1701","Woman Pouting: Medium-Light Skin Tone","🙎🏼‍♀️", R.drawable.e1701, "e1709"));
                addEmoji(createSkinToneEmoji("e1703","Woman Pouting: Medium Skin Tone","🙎🏽‍♀️", R.drawable.e1703, "e1709"));
                addEmoji(createSkinToneEmoji("e1705","Woman Pouting: Medium-Dark Skin Tone","🙎🏾‍♀️", R.drawable.e1705, "e1709"));
                addEmoji(createSkinToneEmoji("e1707","Woman Pouting: Dark Skin Tone","🙎🏿‍♀️", R.drawable.e1707, "e1709"));
                // Person Pouting rows are fixed entries drawing their images from the Woman
                // Pouting block. Their group key _e1709 differs from the Woman key e1709 only by
                // the underscore, so any lookup by group key must match the string exactly to keep
                // the two blocks apart.
                addEmoji(createFixedEmoji("_e1709","Person Pouting","🙎", R.drawable.e1709, "_e1709"));
                addEmoji(createFixedEmoji("_e1699","Person Pouting: Light Skin Tone","🙎🏻", R.drawable.e1699, "_e1709"));
                addEmoji(createFixedEmoji("_e1701","Person Pouting: Medium-Light Skin Tone","🙎🏼", R.drawable.e1701, "_e1709"));
                addEmoji(createFixedEmoji("_e1703","Person Pouting: Medium Skin Tone","🙎🏽", R.drawable.e1703, "_e1709"));
                addEmoji(createFixedEmoji("_e1705","Person Pouting: Medium-Dark Skin Tone","🙎🏾", R.drawable.e1705, "_e1709"));
                addEmoji(createFixedEmoji("_e1707","Person Pouting: Dark Skin Tone","🙎🏿", R.drawable.e1707, "_e1709"));
                // Man Pouting is keyed e1710, and its drawables appear only in this block of the
                // Pouting trio.
                addEmoji(createSkinToneEmoji("e1710","Man Pouting","🙎‍♂️", R.drawable.e1710, "e1710"));
                addEmoji(createSkinToneEmoji("e1700","Man Pouting: Light Skin Tone","🙎🏻‍♂️", R.drawable.e1700, "e1710"));
                addEmoji(createSkinToneEmoji("e1702","Man Pouting: Medium-Light Skin Tone","🙎🏼‍♂️", R.drawable.e1702, "e1710"));
                addEmoji(createSkinToneEmoji("e1704","Man Pouting: Medium Skin Tone","🙎🏽‍♂️", R.drawable.e1704, "e1710"));
                addEmoji(createSkinToneEmoji("e1706","Man Pouting: Medium-Dark Skin Tone","🙎🏾‍♂️", R.drawable.e1706, "e1710"));
                addEmoji(createSkinToneEmoji("e1708","Man Pouting: Dark Skin Tone","🙎🏿‍♂️", R.drawable.e1708, "e1710"));
                // Woman Frowning is keyed e1697. As with Pouting, these drawables serve the Person
                // rows as well.
                addEmoji(createSkinToneEmoji("e1697","Woman Frowning","🙍‍♀️", R.drawable.e1697, "e1697"));
                addEmoji(createSkinToneEmoji("e1687","Woman Frowning: Light Skin Tone","🙍🏻‍♀️", R.drawable.e1687, "e1697"));
                addEmoji(createSkinToneEmoji("e1689","Woman Frowning: Medium-Light Skin Tone","🙍🏼‍♀️", R.drawable.e1689, "e1697"));
                addEmoji(createSkinToneEmoji("e1691","Woman Frowning: Medium Skin Tone","🙍🏽‍♀️", R.drawable.e1691, "e1697"));
                addEmoji(createSkinToneEmoji("e1693","Woman Frowning: Medium-Dark Skin Tone","🙍🏾‍♀️", R.drawable.e1693, "e1697"));
                addEmoji(createSkinToneEmoji("e1695","Woman Frowning: Dark Skin Tone","🙍🏿‍♀️", R.drawable.e1695, "e1697"));
                // Person Frowning rows are fixed entries reusing the Woman Frowning drawables: for
                // example, _e1687 is grouped under _e1697 and shows R.drawable.e1687, the same
                // image as Woman Frowning: Light Skin Tone.
                addEmoji(createFixedEmoji("_e1697","Person Frowning","🙍", R.drawable.e1697, "_e1697"));
                addEmoji(createFixedEmoji("_e1687","Person Frowning: Light Skin Tone","🙍🏻", R.drawable.e1687, "_e1697"));
                addEmoji(createFixedEmoji("_e1689","Person Frowning: Medium-Light Skin Tone","🙍🏼", R.drawable.e1689, "_e1697"));
                addEmoji(createFixedEmoji("_e1691","Person Frowning: Medium Skin Tone","🙍🏽", R.drawable.e1691, "_e1697"));
                addEmoji(createFixedEmoji("_e1693","Person Frowning: Medium-Dark Skin Tone","🙍🏾", R.drawable.e1693, "_e1697"));
                addEmoji(createFixedEmoji("_e1695","Person Frowning: Dark Skin Tone","🙍🏿", R.drawable.e1695, "_e1697"));
                // Man Frowning is keyed e1698, with drawables of its own.
                addEmoji(createSkinToneEmoji("e1698","Man Frowning","🙍‍♂️", R.drawable.e1698, "e1698"));
                addEmoji(createSkinToneEmoji("e1688","Man Frowning: Light Skin Tone","🙍🏻‍♂️", R.drawable.e1688, "e1698"));
                addEmoji(createSkinToneEmoji("e1690","Man Frowning: Medium-Light Skin Tone","🙍🏼‍♂️", R.drawable.e1690, "e1698"));
                addEmoji(createSkinToneEmoji("e1692","Man Frowning: Medium Skin Tone","🙍🏽‍♂️", R.drawable.e1692, "e1698"));
                addEmoji(createSkinToneEmoji("e1694","Man Frowning: Medium-Dark Skin Tone","🙍🏾‍♂️", R.drawable.e1694, "e1698"));
                addEmoji(createSkinToneEmoji("e1696","Man Frowning: Dark Skin Tone","🙍🏿‍♂️", R.drawable.e1696, "e1698"));
                // Woman Getting Haircut is keyed e1263; its drawables are borrowed by the Person
                // rows that follow.
                addEmoji(createSkinToneEmoji("e1263","Woman Getting Haircut","💇‍♀️", R.drawable.e1263, "e1263"));
                addEmoji(createSkinToneEmoji("e1253","Woman Getting Haircut: Light Skin Tone","💇🏻‍♀️", R.drawable.e1253, "e1263"));
                addEmoji(createSkinToneEmoji("e1255","Woman Getting Haircut: Medium-Light Skin Tone","💇🏼‍♀️", R.drawable.e1255, "e1263"));
                addEmoji(createSkinToneEmoji("e1257","Woman Getting Haircut: Medium Skin Tone","💇🏽‍♀️", R.drawable.e1257, "e1263"));
                addEmoji(createSkinToneEmoji("e1259","Woman Getting Haircut: Medium-Dark Skin Tone","💇🏾‍♀️", R.drawable.e1259, "e1263"));
                addEmoji(createSkinToneEmoji("e1261","Woman Getting Haircut: Dark Skin Tone","💇🏿‍♀️", R.drawable.e1261, "e1263"));
                // Person Getting Haircut rows are fixed entries keyed _e1263, each pointing at the
                // drawable of the Woman row with the same number.
                addEmoji(createFixedEmoji("_e1263","Person Getting Haircut","💇", R.drawable.e1263, "_e1263"));
                addEmoji(createFixedEmoji("_e1253","Person Getting Haircut: Light Skin Tone","💇🏻", R.drawable.e1253, "_e1263"));
                addEmoji(createFixedEmoji("_e1255","Person Getting Haircut: Medium-Light Skin Tone","💇🏼", R.drawable.e1255, "_e1263"));
                addEmoji(createFixedEmoji("_e1257","Person Getting Haircut: Medium Skin Tone","💇🏽", R.drawable.e1257, "_e1263"));
                addEmoji(createFixedEmoji("_e1259","Person Getting Haircut: Medium-Dark Skin Tone","💇🏾", R.drawable.e1259, "_e1263"));
                addEmoji(createFixedEmoji("_e1261","Person Getting Haircut: Dark Skin Tone","💇🏿", R.drawable.e1261, "_e1263"));
                // Man Getting Haircut is keyed e1264, with drawables of its own.
                addEmoji(createSkinToneEmoji("e1264","Man Getting Haircut","💇‍♂️", R.drawable.e1264, "e1264"));
                addEmoji(createSkinToneEmoji("e1254","Man Getting Haircut: Light Skin Tone","💇🏻‍♂️", R.drawable.e1254, "e1264"));
                addEmoji(createSkinToneEmoji("e1256","Man Getting Haircut: Medium-Light Skin Tone","💇🏼‍♂️", R.drawable.e1256, "e1264"));
                addEmoji(createSkinToneEmoji("e1258","Man Getting Haircut: Medium Skin Tone","💇🏽‍♂️", R.drawable.e1258, "e1264"));
                addEmoji(createSkinToneEmoji("e1260","Man Getting Haircut: Medium-Dark Skin Tone","💇🏾‍♂️", R.drawable.e1260, "e1264"));
                addEmoji(createSkinToneEmoji("e1262","Man Getting Haircut: Dark Skin Tone","💇🏿‍♂️", R.drawable.e1262, "e1264"));
                // Woman Getting Massage is keyed e1251; its drawables are borrowed by the Person
                // rows that follow.
                addEmoji(createSkinToneEmoji("e1251","Woman Getting Massage","💆‍♀️", R.drawable.e1251, "e1251"));
                addEmoji(createSkinToneEmoji("e1241","Woman Getting Massage: Light Skin Tone","💆🏻‍♀️", R.drawable.e1241, "e1251"));
                addEmoji(createSkinToneEmoji("e1243","Woman Getting Massage: Medium-Light Skin Tone","💆🏼‍♀️", R.drawable.e1243, "e1251"));
                addEmoji(createSkinToneEmoji("e1245","Woman Getting Massage: Medium Skin Tone","💆🏽‍♀️", R.drawable.e1245, "e1251"));
                addEmoji(createSkinToneEmoji("e1247","Woman Getting Massage: Medium-Dark Skin Tone","💆🏾‍♀️", R.drawable.e1247, "e1251"));
                addEmoji(createSkinToneEmoji("e1249","Woman Getting Massage: Dark Skin Tone","💆🏿‍♀️", R.drawable.e1249, "e1251"));
                // Person Getting Massage rows are fixed entries keyed _e1251, each pointing at the
                // drawable of the Woman row with the same number.
                addEmoji(createFixedEmoji("_e1251","Person Getting Massage","💆", R.drawable.e1251, "_e1251"));
                addEmoji(createFixedEmoji("_e1241","Person Getting Massage: Light Skin Tone","💆🏻", R.drawable.e1241, "_e1251"));
                addEmoji(createFixedEmoji("_e1243","Person Getting Massage: Medium-Light Skin Tone","💆🏼", R.drawable.e1243, "_e1251"));
                addEmoji(createFixedEmoji("_e1245","Person Getting Massage: Medium Skin Tone","💆🏽", R.drawable.e1245, "_e1251"));
                addEmoji(createFixedEmoji("_e1247","Person Getting Massage: Medium-Dark Skin Tone","💆🏾", R.drawable.e1247, "_e1251"));
                addEmoji(createFixedEmoji("_e1249","Person Getting Massage: Dark Skin Tone","💆🏿", R.drawable.e1249, "_e1251"));
                // Man Getting Massage is keyed e1252, with drawables of its own.
                addEmoji(createSkinToneEmoji("e1252","Man Getting Massage","💆‍♂️", R.drawable.e1252, "e1252"));
                addEmoji(createSkinToneEmoji("e1242","Man Getting Massage: Light Skin Tone","💆🏻‍♂️", R.drawable.e1242, "e1252"));
                addEmoji(createSkinToneEmoji("e1244","Man Getting Massage: Medium-Light Skin Tone","💆🏼‍♂️", R.drawable.e1244, "e1252"));
                addEmoji(createSkinToneEmoji("e1246","Man Getting Massage: Medium Skin Tone","💆🏽‍♂️", R.drawable.e1246, "e1252"));
                addEmoji(createSkinToneEmoji("e1248","Man Getting Massage: Medium-Dark Skin Tone","💆🏾‍♂️", R.drawable.e1248, "e1252"));
                addEmoji(createSkinToneEmoji("e1250","Man Getting Massage: Dark Skin Tone","💆🏿‍♂️", R.drawable.e1250, "e1252"));
                // Woman in Steamy Room is keyed e2236. Unlike the previous four gestures, its
                // drawables are not reused by the Person block.
                addEmoji(createSkinToneEmoji("e2236","Woman in Steamy Room","🧖‍♀️", R.drawable.e2236, "e2236"));
                addEmoji(createSkinToneEmoji("e2226","Woman in Steamy Room: Light Skin Tone","🧖🏻‍♀️", R.drawable.e2226, "e2236"));
                addEmoji(createSkinToneEmoji("e2228","Woman in Steamy Room: Medium-Light Skin Tone","🧖🏼‍♀️", R.drawable.e2228, "e2236"));
                addEmoji(createSkinToneEmoji("e2230","Woman in Steamy Room: Medium Skin Tone","🧖🏽‍♀️", R.drawable.e2230, "e2236"));
                addEmoji(createSkinToneEmoji("e2232","Woman in Steamy Room: Medium-Dark Skin Tone","🧖🏾‍♀️", R.drawable.e2232, "e2236"));
                addEmoji(createSkinToneEmoji("e2234","Woman in Steamy Room: Dark Skin Tone","🧖🏿‍♀️", R.drawable.e2234, "e2236"));
                // Person in Steamy Room rows are fixed entries keyed _e2237 that borrow from the
                // Man block instead: _e2237 shows e2237, _e2227 shows e2227, and so on.
                addEmoji(createFixedEmoji("_e2237","Person in Steamy Room","🧖", R.drawable.e2237, "_e2237"));
                addEmoji(createFixedEmoji("_e2227","Person in Steamy Room: Light Skin Tone","🧖🏻", R.drawable.e2227, "_e2237"));
                addEmoji(createFixedEmoji("_e2229","Person in Steamy Room: Medium-Light Skin Tone","🧖🏼", R.drawable.e2229, "_e2237"));
                addEmoji(createFixedEmoji("_e2231","Person in Steamy Room: Medium Skin Tone","🧖🏽", R.drawable.e2231, "_e2237"));
                addEmoji(createFixedEmoji("_e2233","Person in Steamy Room: Medium-Dark Skin Tone","🧖🏾", R.drawable.e2233, "_e2237"));
                addEmoji(createFixedEmoji("_e2235","Person in Steamy Room: Dark Skin Tone","🧖🏿", R.drawable.e2235, "_e2237"));
                // Man in Steamy Room is keyed e2237; its drawables also back the Person rows
                // above.
                addEmoji(createSkinToneEmoji("e2237","Man in Steamy Room","🧖‍♂️", R.drawable.e2237, "e2237"));
                addEmoji(createSkinToneEmoji("e2227","Man in Steamy Room: Light Skin Tone","🧖🏻‍♂️", R.drawable.e2227, "e2237"));
                addEmoji(createSkinToneEmoji("e2229","Man in Steamy Room: Medium-Light Skin Tone","🧖🏼‍♂️", R.drawable.e2229, "e2237"));
                addEmoji(createSkinToneEmoji("e2231","Man in Steamy Room: Medium Skin Tone","🧖🏽‍♂️", R.drawable.e2231, "e2237"));
                addEmoji(createSkinToneEmoji("e2233","Man in Steamy Room: Medium-Dark Skin Tone","🧖🏾‍♂️", R.drawable.e2233, "e2237"));
                addEmoji(createSkinToneEmoji("e2235","Man in Steamy Room: Dark Skin Tone","🧖🏿‍♂️", R.drawable.e2235, "e2237"));
                // Nail Polish is a single block with no Woman or Man siblings; its tone rows are
                // grouped under e1240 and each names its own drawable.
                addEmoji(createSkinToneEmoji("e1240","Nail Polish","💅", R.drawable.e1240, "e1240"));
                addEmoji(createSkinToneEmoji("e1235","Nail Polish: Light Skin Tone","💅🏻", R.drawable.e1235, "e1240"));
                addEmoji(createSkinToneEmoji("e1236","Nail Polish: Medium-Light Skin Tone","💅🏼", R.drawable.e1236, "e1240"));
                addEmoji(createSkinToneEmoji("e1237","Nail Polish: Medium Skin Tone","💅🏽", R.drawable.e1237, "e1240"));
                addEmoji(createSkinToneEmoji("e1238","Nail Polish: Medium-Dark Skin Tone","💅🏾", R.drawable.e1238, "e1240"));
                addEmoji(createSkinToneEmoji("e1239","Nail Polish: Dark Skin Tone","💅🏿", R.drawable.e1239, "e1240"));
                // Selfie is another standalone block, keyed e1976, built entirely with the
                // skin-tone factory.
                addEmoji(createSkinToneEmoji("e1976","Selfie","🤳", R.drawable.e1976, "e1976"));
                addEmoji(createSkinToneEmoji("e1971","Selfie: Light Skin Tone","🤳🏻", R.drawable.e1971, "e1976"));
                addEmoji(createSkinToneEmoji("e1972","Selfie: Medium-Light Skin Tone","🤳🏼", R.drawable.e1972, "e1976"));
                addEmoji(createSkinToneEmoji("e1973","Selfie: Medium Skin Tone","🤳🏽", R.drawable.e1973, "e1976"));
                addEmoji(createSkinToneEmoji("e1974","Selfie: Medium-Dark Skin Tone","🤳🏾", R.drawable.e1974, "e1976"));
                addEmoji(createSkinToneEmoji("e1975","Selfie: Dark Skin Tone","🤳🏿", R.drawable.e1975, "e1976"));
                // Woman Dancing and Man Dancing are two independent blocks rather than a trio with
                // a Person row; this one is keyed e1233.
                addEmoji(createSkinToneEmoji("e1233","Woman Dancing","💃", R.drawable.e1233, "e1233"));
                addEmoji(createSkinToneEmoji("e1228","Woman Dancing: Light Skin Tone","💃🏻", R.drawable.e1228, "e1233"));
                addEmoji(createSkinToneEmoji("e1229","Woman Dancing: Medium-Light Skin Tone","💃🏼", R.drawable.e1229, "e1233"));
                addEmoji(createSkinToneEmoji("e1230","Woman Dancing: Medium Skin Tone","💃🏽", R.drawable.e1230, "e1233"));
                addEmoji(createSkinToneEmoji("e1231","Woman Dancing: Medium-Dark Skin Tone","💃🏾", R.drawable.e1231, "e1233"));
                addEmoji(createSkinToneEmoji("e1232","Woman Dancing: Dark Skin Tone","💃🏿", R.drawable.e1232, "e1233"));
                // Man Dancing is keyed e1511, separate from the Woman Dancing key.
                addEmoji(createSkinToneEmoji("e1511","Man Dancing","🕺", R.drawable.e1511, "e1511"));
                addEmoji(createSkinToneEmoji("e1506","Man Dancing: Light Skin Tone","🕺🏻", R.drawable.e1506, "e1511"));
                addEmoji(createSkinToneEmoji("e1507","Man Dancing: Medium-Light Skin Tone","🕺🏼", R.drawable.e1507, "e1511"));
                addEmoji(createSkinToneEmoji("e1508","Man Dancing: Medium Skin Tone","🕺🏽", R.drawable.e1508, "e1511"));
                addEmoji(createSkinToneEmoji("e1509","Man Dancing: Medium-Dark Skin Tone","🕺🏾", R.drawable.e1509, "e1511"));
                addEmoji(createSkinToneEmoji("e1510","Man Dancing: Dark Skin Tone","🕺🏿", R.drawable.e1510, "e1511"));
                // Women with Bunny Ears pairs with the Men block below, with no Person block
                // between them; its key is e1117.
                addEmoji(createSkinToneEmoji("e1117","Women with Bunny Ears","👯‍♀️", R.drawable.e1117, "e1117"));
                addEmoji(createSkinToneEmoji("e1107","Women with Bunny Ears: Light Skin Tone","👯🏻‍♀️", R.drawable.e1107, "e1117"));
                addEmoji(createSkinToneEmoji("e1109","Women with Bunny Ears: Medium-Light Skin Tone","👯🏼‍♀️", R.drawable.e1109, "e1117"));
                addEmoji(createSkinToneEmoji("e1111","Women with Bunny Ears: Medium Skin Tone","👯🏽‍♀️", R.drawable.e1111, "e1117"));
                addEmoji(createSkinToneEmoji("e1113","Women with Bunny Ears: Medium-Dark Skin Tone","👯🏾‍♀️", R.drawable.e1113, "e1117"));
                addEmoji(createSkinToneEmoji("e1115","Women with Bunny Ears: Dark Skin Tone","👯🏿‍♀️", R.drawable.e1115, "e1117"));
                // Men with Bunny Ears is keyed e1118, with drawables of its own.
                addEmoji(createSkinToneEmoji("e1118","Men with Bunny Ears","👯‍♂️", R.drawable.e1118, "e1118"));
                addEmoji(createSkinToneEmoji("e1108","Men with Bunny Ears: Light Skin Tone","👯🏻‍♂️", R.drawable.e1108, "e1118"));
                addEmoji(createSkinToneEmoji("e1110","Men with Bunny Ears: Medium-Light Skin Tone","👯🏼‍♂️", R.drawable.e1110, "e1118"));
                addEmoji(createSkinToneEmoji("e1112","Men with Bunny Ears: Medium Skin Tone","👯🏽‍♂️", R.drawable.e1112, "e1118"));
                addEmoji(createSkinToneEmoji("e1114","Men with Bunny Ears: Medium-Dark Skin Tone","👯🏾‍♂️", R.drawable.e1114, "e1118"));
                addEmoji(createSkinToneEmoji("e1116","Men with Bunny Ears: Dark Skin Tone","👯🏿‍♂️", R.drawable.e1116, "e1118"));
                // Person in Suit Levitating is a standalone block keyed e1489, using the skin-tone
                // factory throughout.
                addEmoji(createSkinToneEmoji("e1489","Person in Suit Levitating","🕴️", R.drawable.e1489, "e1489"));
                addEmoji(createSkinToneEmoji("e1484","Person in Suit Levitating: Light Skin Tone","🕴🏻", R.drawable.e1484, "e1489"));
                addEmoji(createSkinToneEmoji("e1485","Person in Suit Levitating: Medium-Light Skin Tone","🕴🏼", R.drawable.e1485, "e1489"));
                addEmoji(createSkinToneEmoji("e1486","Person in Suit Levitating: Medium Skin Tone","🕴🏽", R.drawable.e1486, "e1489"));
                addEmoji(createSkinToneEmoji("e1487","Person in Suit Levitating: Medium-Dark Skin Tone","🕴🏾", R.drawable.e1487, "e1489"));
                addEmoji(createSkinToneEmoji("e1488","Person in Suit Levitating: Dark Skin Tone","🕴🏿", R.drawable.e1488, "e1489"));
                // The wheelchair and white cane trios that start here use createSkinToneEmoji for
                // the Woman, Person and Man rows alike. Woman in Manual Wheelchair is keyed e2642.
                addEmoji(createSkinToneEmoji("e2642","Woman in Manual Wheelchair","👩‍🦽", R.drawable.e2642, "e2642"));
                addEmoji(createSkinToneEmoji("e2600","Woman in Manual Wheelchair: Light Skin Tone","👩🏻‍🦽", R.drawable.e2600, "e2642"));
                addEmoji(createSkinToneEmoji("e2609","Woman in Manual Wheelchair: Medium-Light Skin Tone","👩🏼‍🦽", R.drawable.e2609, "e2642"));
                addEmoji(createSkinToneEmoji("e2618","Woman in Manual Wheelchair: Medium Skin Tone","👩🏽‍🦽", R.drawable.e2618, "e2642"));
                addEmoji(createSkinToneEmoji("e2628","Woman in Manual Wheelchair: Medium-Dark Skin Tone","👩🏾‍🦽", R.drawable.e2628, "e2642"));
                addEmoji(createSkinToneEmoji("e2639","Woman in Manual Wheelchair: Dark Skin Tone","👩🏿‍🦽", R.drawable.e2639, "e2642"));
                // Person in Manual Wheelchair is keyed e2932; each row names its own drawable,
                // with no borrowing from the Woman or Man rows.
                addEmoji(createSkinToneEmoji("e2932","Person in Manual Wheelchair","🧑‍🦽", R.drawable.e2932, "e2932"));
                addEmoji(createSkinToneEmoji("e2817","Person in Manual Wheelchair: Light Skin Tone","🧑🏻‍🦽", R.drawable.e2817, "e2932"));
                addEmoji(createSkinToneEmoji("e2840","Person in Manual Wheelchair: Medium-Light Skin Tone","🧑🏼‍🦽", R.drawable.e2840, "e2932"));
                addEmoji(createSkinToneEmoji("e2863","Person in Manual Wheelchair: Medium Skin Tone","🧑🏽‍🦽", R.drawable.e2863, "e2932"));
                addEmoji(createSkinToneEmoji("e2886","Person in Manual Wheelchair: Medium-Dark Skin Tone","🧑🏾‍🦽", R.drawable.e2886, "e2932"));
                addEmoji(createSkinToneEmoji("e2909","Person in Manual Wheelchair: Dark Skin Tone","🧑🏿‍🦽", R.drawable.e2909, "e2932"));
                // Man in Manual Wheelchair is keyed e2594.
                addEmoji(createSkinToneEmoji("e2594","Man in Manual Wheelchair","👨‍🦽", R.drawable.e2594, "e2594"));
                addEmoji(createSkinToneEmoji("e2569","Man in Manual Wheelchair: Light Skin Tone","👨🏻‍🦽", R.drawable.e2569, "e2594"));
                addEmoji(createSkinToneEmoji("e2573","Man in Manual Wheelchair: Medium-Light Skin Tone","👨🏼‍🦽", R.drawable.e2573, "e2594"));
                addEmoji(createSkinToneEmoji("e2578","Man in Manual Wheelchair: Medium Skin Tone","👨🏽‍🦽", R.drawable.e2578, "e2594"));
                addEmoji(createSkinToneEmoji("e2584","Man in Manual Wheelchair: Medium-Dark Skin Tone","👨🏾‍🦽", R.drawable.e2584, "e2594"));
                addEmoji(createSkinToneEmoji("e2591","Man in Manual Wheelchair: Dark Skin Tone","👨🏿‍🦽", R.drawable.e2591, "e2594"));
                // Woman in Motorized Wheelchair is keyed e2641.
                addEmoji(createSkinToneEmoji("e2641","Woman in Motorized Wheelchair","👩‍🦼", R.drawable.e2641, "e2641"));
                addEmoji(createSkinToneEmoji("e2599","Woman in Motorized Wheelchair: Light Skin Tone","👩🏻‍🦼", R.drawable.e2599, "e2641"));
                addEmoji(createSkinToneEmoji("e2608","Woman in Motorized Wheelchair: Medium-Light Skin Tone","👩🏼‍🦼", R.drawable.e2608, "e2641"));
                addEmoji(createSkinToneEmoji("e2617","Woman in Motorized Wheelchair: Medium Skin Tone","👩🏽‍🦼", R.drawable.e2617, "e2641"));
                addEmoji(createSkinToneEmoji("e2627","Woman in Motorized Wheelchair: Medium-Dark Skin Tone","👩🏾‍🦼", R.drawable.e2627, "e2641"));
                addEmoji(createSkinToneEmoji("e2638","Woman in Motorized Wheelchair: Dark Skin Tone","👩🏿‍🦼", R.drawable.e2638, "e2641"));
                // Person in Motorized Wheelchair is keyed e2931, again through the skin-tone
                // factory with drawables of its own.
                addEmoji(createSkinToneEmoji("e2931","Person in Motorized Wheelchair","🧑‍🦼", R.drawable.e2931, "e2931"));
                addEmoji(createSkinToneEmoji("e2816","Person in Motorized Wheelchair: Light Skin Tone","🧑🏻‍🦼", R.drawable.e2816, "e2931"));
                addEmoji(createSkinToneEmoji("e2839","Person in Motorized Wheelchair: Medium-Light Skin Tone","🧑🏼‍🦼", R.drawable.e2839, "e2931"));
                addEmoji(createSkinToneEmoji("e2862","Person in Motorized Wheelchair: Medium Skin Tone","🧑🏽‍🦼", R.drawable.e2862, "e2931"));
                addEmoji(createSkinToneEmoji("e2885","Person in Motorized Wheelchair: Medium-Dark Skin Tone","🧑🏾‍🦼", R.drawable.e2885, "e2931"));
                addEmoji(createSkinToneEmoji("e2908","Person in Motorized Wheelchair: Dark Skin Tone","🧑🏿‍🦼", R.drawable.e2908, "e2931"));
                // Man in Motorized Wheelchair is keyed e2593.
                addEmoji(createSkinToneEmoji("e2593","Man in Motorized Wheelchair","👨‍🦼", R.drawable.e2593, "e2593"));
                addEmoji(createSkinToneEmoji("e2568","Man in Motorized Wheelchair: Light Skin Tone","👨🏻‍🦼", R.drawable.e2568, "e2593"));
                addEmoji(createSkinToneEmoji("e2572","Man in Motorized Wheelchair: Medium-Light Skin Tone","👨🏼‍🦼", R.drawable.e2572, "e2593"));
                addEmoji(createSkinToneEmoji("e2577","Man in Motorized Wheelchair: Medium Skin Tone","👨🏽‍🦼", R.drawable.e2577, "e2593"));
                addEmoji(createSkinToneEmoji("e2583","Man in Motorized Wheelchair: Medium-Dark Skin Tone","👨🏾‍🦼", R.drawable.e2583, "e2593"));
                addEmoji(createSkinToneEmoji("e2590","Man in Motorized Wheelchair: Dark Skin Tone","👨🏿‍🦼", R.drawable.e2590, "e2593"));
                // Woman Walking is keyed e1817; its drawables are not reused by the Person Walking
                // rows.
                addEmoji(createSkinToneEmoji("e1817","Woman Walking","🚶‍♀️", R.drawable.e1817, "e1817"));
                addEmoji(createSkinToneEmoji("e1807","Woman Walking: Light Skin Tone","🚶🏻‍♀️", R.drawable.e1807, "e1817"));
                addEmoji(createSkinToneEmoji("e1809","Woman Walking: Medium-Light Skin Tone","🚶🏼‍♀️", R.drawable.e1809, "e1817"));
                addEmoji(createSkinToneEmoji("e1811","Woman Walking: Medium Skin Tone","🚶🏽‍♀️", R.drawable.e1811, "e1817"));
                addEmoji(createSkinToneEmoji("e1813","Woman Walking: Medium-Dark Skin Tone","🚶🏾‍♀️", R.drawable.e1813, "e1817"));
                addEmoji(createSkinToneEmoji("e1815","Woman Walking: Dark Skin Tone","🚶🏿‍♀️", R.drawable.e1815, "e1817"));
                // Person Walking breaks the underscore pattern. Its base id e1819 has no
                // underscore and names its own drawable, and e1819 is also the group key for the
                // tone rows. Those tone rows use underscore ids and drawables taken from Man
                // Walking: _e1808 is grouped under e1819 and shows e1808, the same image as Man
                // Walking: Light Skin Tone.
                addEmoji(createFixedEmoji("e1819","Person Walking","🚶", R.drawable.e1819, "e1819"));
                addEmoji(createFixedEmoji("_e1808","Person Walking: Light Skin Tone","🚶🏻", R.drawable.e1808, "e1819"));
                addEmoji(createFixedEmoji("_e1810","Person Walking: Medium-Light Skin Tone","🚶🏼", R.drawable.e1810, "e1819"));
                addEmoji(createFixedEmoji("_e1812","Person Walking: Medium Skin Tone","🚶🏽", R.drawable.e1812, "e1819"));
                addEmoji(createFixedEmoji("_e1814","Person Walking: Medium-Dark Skin Tone","🚶🏾", R.drawable.e1814, "e1819"));
                addEmoji(createFixedEmoji("_e1816","Person Walking: Dark Skin Tone","🚶🏿", R.drawable.e1816, "e1819"));
                // Man Walking is keyed e1818; its tone drawables also back the Person Walking tone
                // rows above.
                addEmoji(createSkinToneEmoji("e1818","Man Walking","🚶‍♂️", R.drawable.e1818, "e1818"));
                addEmoji(createSkinToneEmoji("e1808","Man Walking: Light Skin Tone","🚶🏻‍♂️", R.drawable.e1808, "e1818"));
                addEmoji(createSkinToneEmoji("e1810","Man Walking: Medium-Light Skin Tone","🚶🏼‍♂️", R.drawable.e1810, "e1818"));
                addEmoji(createSkinToneEmoji("e1812","Man Walking: Medium Skin Tone","🚶🏽‍♂️", R.drawable.e1812, "e1818"));
                addEmoji(createSkinToneEmoji("e1814","Man Walking: Medium-Dark Skin Tone","🚶🏾‍♂️", R.drawable.e1814, "e1818"));
                addEmoji(createSkinToneEmoji("e1816","Man Walking: Dark Skin Tone","🚶🏿‍♂️", R.drawable.e1816, "e1818"));
                // Woman with White Cane is keyed e2640.
                addEmoji(createSkinToneEmoji("e2640","Woman with White Cane","👩‍🦯", R.drawable.e2640, "e2640"));
                addEmoji(createSkinToneEmoji("e2598","Woman with White Cane: Light Skin Tone","👩🏻‍🦯", R.drawable.e2598, "e2640"));
                addEmoji(createSkinToneEmoji("e2607","Woman with White Cane: Medium-Light Skin Tone","👩🏼‍🦯", R.drawable.e2607, "e2640"));
                addEmoji(createSkinToneEmoji("e2616","Woman with White Cane: Medium Skin Tone","👩🏽‍🦯", R.drawable.e2616, "e2640"));
                addEmoji(createSkinToneEmoji("e2626","Woman with White Cane: Medium-Dark Skin Tone","👩🏾‍🦯", R.drawable.e2626, "e2640"));
                addEmoji(createSkinToneEmoji("e2637","Woman with White Cane: Dark Skin Tone","👩🏿‍🦯", R.drawable.e2637, "e2640"));
                // Person with White Cane is keyed e2926, built with the skin-tone factory and
                // drawables of its own.
                addEmoji(createSkinToneEmoji("e2926","Person with White Cane","🧑‍🦯", R.drawable.e2926, "e2926"));
                addEmoji(createSkinToneEmoji("e2811","Person with White Cane: Light Skin Tone","🧑🏻‍🦯", R.drawable.e2811, "e2926"));
                addEmoji(createSkinToneEmoji("e2834","Person with White Cane: Medium-Light Skin Tone","🧑🏼‍🦯", R.drawable.e2834, "e2926"));
                addEmoji(createSkinToneEmoji("e2857","Person with White Cane: Medium Skin Tone","🧑🏽‍🦯", R.drawable.e2857, "e2926"));
                addEmoji(createSkinToneEmoji("e2880","Person with White Cane: Medium-Dark Skin Tone","🧑🏾‍🦯", R.drawable.e2880, "e2926"));
                addEmoji(createSkinToneEmoji("e2903","Person with White Cane: Dark Skin Tone","🧑🏿‍🦯", R.drawable.e2903, "e2926"));
                // Man with White Cane is keyed e2592.
                addEmoji(createSkinToneEmoji("e2592","Man with White Cane","👨‍🦯", R.drawable.e2592, "e2592"));
                addEmoji(createSkinToneEmoji("e2567","Man with White Cane: Light Skin Tone","👨🏻‍🦯", R.drawable.e2567, "e2592"));
                addEmoji(createSkinToneEmoji("e2571","Man with White Cane: Medium-Light Skin Tone","👨🏼‍🦯", R.drawable.e2571, "e2592"));
                addEmoji(createSkinToneEmoji("e2576","Man with White Cane: Medium Skin Tone","👨🏽‍🦯", R.drawable.e2576, "e2592"));
                addEmoji(createSkinToneEmoji("e2582","Man with White Cane: Medium-Dark Skin Tone","👨🏾‍🦯", R.drawable.e2582, "e2592"));
                addEmoji(createSkinToneEmoji("e2589","Man with White Cane: Dark Skin Tone","👨🏿‍🦯", R.drawable.e2589, "e2592"));
                // Woman Kneeling is keyed e2744.
                addEmoji(createSkinToneEmoji("e2744","Woman Kneeling","🧎‍♀️", R.drawable.e2744, "e2744"));
                addEmoji(createSkinToneEmoji("e2730","Woman Kneeling: Light Skin Tone","🧎🏻‍♀️", R.drawable.e2730, "e2744"));
                addEmoji(createSkinToneEmoji("e2733","Woman Kneeling: Medium-Light Skin Tone","🧎🏼‍♀️", R.drawable.e2733, "e2744"));
                addEmoji(createSkinToneEmoji("e2736","Woman Kneeling: Medium Skin Tone","🧎🏽‍♀️", R.drawable.e2736, "e2744"));
                addEmoji(createSkinToneEmoji("e2739","Woman Kneeling: Medium-Dark Skin Tone","🧎🏾‍♀️", R.drawable.e2739, "e2744"));
                addEmoji(createSkinToneEmoji("e2742","Woman Kneeling: Dark Skin Tone","🧎🏿‍♀️", R.drawable.e2742, "e2744"));
                // Person Kneeling, like Deaf Person, uses createSkinToneEmoji rather than the
                // fixed factory, and is keyed e2728.
                addEmoji(createSkinToneEmoji("e2728","Person Kneeling","🧎", R.drawable.e2728, "e2728"));
                addEmoji(createSkinToneEmoji("e2729","Person Kneeling: Light Skin Tone","🧎🏻", R.drawable.e2729, "e2728"));
                addEmoji(createSkinToneEmoji("e2732","Person Kneeling: Medium-Light Skin Tone","🧎🏼", R.drawable.e2732, "e2728"));
                addEmoji(createSkinToneEmoji("e2735","Person Kneeling: Medium Skin Tone","🧎🏽", R.drawable.e2735, "e2728"));
                addEmoji(createSkinToneEmoji("e2738","Person Kneeling: Medium-Dark Skin Tone","🧎🏾", R.drawable.e2738, "e2728"));
                addEmoji(createSkinToneEmoji("e2741","Person Kneeling: Dark Skin Tone","🧎🏿", R.drawable.e2741, "e2728"));
                // Man Kneeling is keyed e2745.
                addEmoji(createSkinToneEmoji("e2745","Man Kneeling","🧎‍♂️", R.drawable.e2745, "e2745"));
                addEmoji(createSkinToneEmoji("e2731","Man Kneeling: Light Skin Tone","🧎🏻‍♂️", R.drawable.e2731, "e2745"));
                addEmoji(createSkinToneEmoji("e2734","Man Kneeling: Medium-Light Skin Tone","🧎🏼‍♂️", R.drawable.e2734, "e2745"));
                addEmoji(createSkinToneEmoji("e2737","Man Kneeling: Medium Skin Tone","🧎🏽‍♂️", R.drawable.e2737, "e2745"));
                addEmoji(createSkinToneEmoji("e2740","Man Kneeling: Medium-Dark Skin Tone","🧎🏾‍♂️", R.drawable.e2740, "e2745"));
                addEmoji(createSkinToneEmoji("e2743","Man Kneeling: Dark Skin Tone","🧎🏿‍♂️", R.drawable.e2743, "e2745"));
                // Woman Running is keyed e0508; its drawables are not reused by the Person Running
                // rows.
                addEmoji(createSkinToneEmoji("e0508","Woman Running","🏃‍♀️", R.drawable.e0508, "e0508"));
                addEmoji(createSkinToneEmoji("e0498","Woman Running: Light Skin Tone","🏃🏻‍♀️", R.drawable.e0498, "e0508"));
                addEmoji(createSkinToneEmoji("e0500","Woman Running: Medium-Light Skin Tone","🏃🏼‍♀️", R.drawable.e0500, "e0508"));
                addEmoji(createSkinToneEmoji("e0502","Woman Running: Medium Skin Tone","🏃🏽‍♀️", R.drawable.e0502, "e0508"));
                addEmoji(createSkinToneEmoji("e0504","Woman Running: Medium-Dark Skin Tone","🏃🏾‍♀️", R.drawable.e0504, "e0508"));
                addEmoji(createSkinToneEmoji("e0506","Woman Running: Dark Skin Tone","🏃🏿‍♀️", R.drawable.e0506, "e0508"));
                // Person Running mirrors Person Walking. The base id e0510 has no underscore,
                // names its own drawable and serves as the group key. The tone rows such as _e0499
                // show the Man Running drawables (e0499 and so on).
                addEmoji(createFixedEmoji("e0510","Person Running","🏃", R.drawable.e0510, "e0510"));
                addEmoji(createFixedEmoji("_e0499","Person Running: Light Skin Tone","🏃🏻", R.drawable.e0499, "e0510"));
                addEmoji(createFixedEmoji("_e0501","Person Running: Medium-Light Skin Tone","🏃🏼", R.drawable.e0501, "e0510"));
                addEmoji(createFixedEmoji("_e0503","Person Running: Medium Skin Tone","🏃🏽", R.drawable.e0503, "e0510"));
                addEmoji(createFixedEmoji("_e0505","Person Running: Medium-Dark Skin Tone","🏃🏾", R.drawable.e0505, "e0510"));
                addEmoji(createFixedEmoji("_e0507","Person Running: Dark Skin Tone","🏃🏿", R.drawable.e0507, "e0510"));
                // Man Running, keyed e0509, is the last block. Any row appended after it in this
                // initializer lands at the end of the list, after these six.
                addEmoji(createSkinToneEmoji("e0509","Man Running","🏃‍♂️", R.drawable.e0509, "e0509"));
                addEmoji(createSkinToneEmoji("e0499","Man Running: Light Skin Tone","🏃🏻‍♂️", R.drawable.e0499, "e0509"));
                addEmoji(createSkinToneEmoji("e0501","Man Running: Medium-Light Skin Tone","🏃🏼‍♂️", R.drawable.e0501, "e0509"));
                addEmoji(createSkinToneEmoji("e0503","Man Running: Medium Skin Tone","🏃🏽‍♂️", R.drawable.e0503, "e0509"));
                addEmoji(createSkinToneEmoji("e0505","Man Running: Medium-Dark Skin Tone","🏃🏾‍♂️", R.drawable.e0505, "e0509"));
                addEmoji(createSkinToneEmoji("e0507","Man Running: Dark Skin Tone","🏃🏿‍♂️", R.drawable.e0507, "e0509"));
    }

    /**
     * Appends to the end of emojis and returns the same object, so a call can sit inside a larger
     * expression; the static block ignores the result. There is no check for null or for repeats.
     * ArrayList accepts both, so adding an item twice makes it appear twice. ArrayList is not
     * synchronized, so calls from several threads after class initialization need outside locking.
     */
    public static BaseItem addEmoji(BaseItem emoji){
        emojis.add(emoji);
        return emoji;
    }
    /**
     * Returns the field itself, not a copy. Callers therefore see rows added later through
     * addEmoji, and any change they make alters the catalogue for every other reader. The list is
     * raw, so elements come back as Object and must be cast to BaseItem.
     */
    public static ArrayList getEmojis() {
        return emojis;
    }
    /**
     * Passes id, name, emoji, iconID and group straight through to ItemGroup, inserting the shared
     * baseGroup and true as the last argument. It does not touch the list; the result only enters
     * the catalogue when handed to addEmoji. For example, the Deaf Woman row becomes
     * ItemGroup("e2762", "Deaf Woman", its emoji text, R.drawable.e2762, baseGroup, "e2762",
     * true).
     */
    public static BaseItem createSkinToneEmoji(String id, String name, String emoji, int iconID, String group) {
        return new ItemGroup(id, name, emoji, iconID, baseGroup, group, true);
    }
    /**
     * Identical to createSkinToneEmoji except that the final ItemGroup argument is false. For
     * example, the Person Facepalming row yields ItemGroup("_e1943", "Person Facepalming", its
     * emoji text, R.drawable.e1943, baseGroup, "_e1943", false).
     */
    public static BaseItem createFixedEmoji(String id, String name, String emoji, int iconID, String group) {
        return new ItemGroup(id, name, emoji, iconID, baseGroup, group, false);
    }
}
