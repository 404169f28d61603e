/*
 * Builds one ordered list of emoji items when the class loads, and hands that list out through a
 * static getter. The static block passes every entry through one of four factory methods and then
 * through register, which appends it to the shared list. The list order is therefore exactly the
 * order of the register calls. Every item receives the same shared defaultGroup instance. The
 * variant factories also tag an item with a string variation group id, and the hidden factories
 * pass false where the visible ones pass true. The block reads both defaultGroup and emojis, so
 * those fields must stay declared above it.
 */
package emoji;

import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;

/**
 * The class is abstract and has only static members, so it is never instantiated and all access
 * goes through the class name. defaultGroup is not a compile-time constant, so the first touch of
 * any static member here starts class initialization. That runs the field initializers and then
 * the static block, so the list is filled before the member is used.
 */
public abstract class EmojiRegistry2 {


    /**
     * A single IntValue built with 0 is created once. The same instance is passed to every factory
     * call below, so all items registered here are constructed with a reference to this one object
     * rather than to separately built values.
     */
    public static final IntValue defaultGroup = new IntValue(0);

    /**
     * Raw-typed list of every registered item, kept in registration order. The final modifier
     * fixes only the reference; the list itself stays mutable and is reachable both as this public
     * field and through getEmojis. Java runs static initializers in textual order, so this line
     * must stay above the static block. If it were moved below, register would find the field
     * still null and throw a NullPointerException, and the list would then be replaced by an empty
     * one anyway.
     */
    public static final ArrayList emojis = new ArrayList<>();

    /**
     * Runs once, at class initialization, and performs a fixed series of register calls in source
     * order. Most entries come in families of six. A base entry names its own id as the variation
     * group, and five toned entries follow, labelled Light, Medium-Light, Medium, Medium-Dark and
     * Dark, each naming the base id. If any factory or constructor throws here, class
     * initialization fails with ExceptionInInitializerError, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    static
    {
        // Woman in Tuxedo family. The base e2982 passes "e2982" as its own group key, and the five
        // entries e2972 to e2980 pass the same string. The link is only this string, so nothing
        // here checks that a toned entry's key matches an existing base id. A mistyped key would
        // simply hand ItemGroup a different string.
        register(createVariantEmoji("e2982", "Woman in Tuxedo", "\uD83E\uDD35\u200D\u2640", com.quadatro.viva.R.drawable.e2982, "e2982"));
        register(createVariantEmoji("e2972", "Woman in Tuxedo: Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFB\u200D\u2640", com.quadatro.viva.R.drawable.e2972, "e2982"));
        register(createVariantEmoji("e2974", "Woman in Tuxedo: Medium-Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFC\u200D\u2640", com.quadatro.viva.R.drawable.e2974, "e2982"));
        register(createVariantEmoji("e2976", "Woman in Tuxedo: Medium Skin Tone", "\uD83E\uDD35\uD83C\uDFFD\u200D\u2640", com.quadatro.viva.R.drawable.e2976, "e2982"));
        register(createVariantEmoji("e2978", "Woman in Tuxedo: Medium-Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFE\u200D\u2640", com.quadatro.viva.R.drawable.e2978, "e2982"));
        register(createVariantEmoji("e2980", "Woman in Tuxedo: Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFF\u200D\u2640", com.quadatro.viva.R.drawable.e2980, "e2982"));
        // Person in Tuxedo family, group "e1988". The toned ids e1983 to e1987 are numerically
        // below the base e1988, yet the base is registered first. Position in the list comes only
        // from call order, never from the numeric part of an id.
        register(createVariantEmoji("e1988", "Person in Tuxedo", "\uD83E\uDD35", com.quadatro.viva.R.drawable.e1988, "e1988"));
        register(createVariantEmoji("e1983", "Person in Tuxedo: Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1983, "e1988"));
        register(createVariantEmoji("e1984", "Person in Tuxedo: Medium-Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1984, "e1988"));
        register(createVariantEmoji("e1985", "Person in Tuxedo: Medium Skin Tone", "\uD83E\uDD35\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1985, "e1988"));
        register(createVariantEmoji("e1986", "Person in Tuxedo: Medium-Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1986, "e1988"));
        register(createVariantEmoji("e1987", "Person in Tuxedo: Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1987, "e1988"));
        register(createVariantEmoji("e2983", "Man in Tuxedo", "\uD83E\uDD35\u200D\u2642", com.quadatro.viva.R.drawable.e2983, "e2983"));
        register(createVariantEmoji("e2973", "Man in Tuxedo: Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFB\u200D\u2642", com.quadatro.viva.R.drawable.e2973, "e2983"));
        register(createVariantEmoji("e2975", "Man in Tuxedo: Medium-Light Skin Tone", "\uD83E\uDD35\uD83C\uDFFC\u200D\u2642", com.quadatro.viva.R.drawable.e2975, "e2983"));
        register(createVariantEmoji("e2977", "Man in Tuxedo: Medium Skin Tone", "\uD83E\uDD35\uD83C\uDFFD\u200D\u2642", com.quadatro.viva.R.drawable.e2977, "e2983"));
        register(createVariantEmoji("e2979", "Man in Tuxedo: Medium-Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFE\u200D\u2642", com.quadatro.viva.R.drawable.e2979, "e2983"));
        register(createVariantEmoji("e2981", "Man in Tuxedo: Dark Skin Tone", "\uD83E\uDD35\uD83C\uDFFF\u200D\u2642", com.quadatro.viva.R.drawable.e2981, "e2983"));
        // Princess family, group "e1190". There is no joiner or gender sign here: the base is one
        // surrogate pair, and the toned entries simply append a tone pair to it.
        register(createVariantEmoji("e1190", "Princess", "\uD83D\uDC78", com.quadatro.viva.R.drawable.e1190, "e1190"));
        register(createVariantEmoji("e1185", "Princess: Light Skin Tone", "\uD83D\uDC78\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1185, "e1190"));
        register(createVariantEmoji("e1186", "Princess: Medium-Light Skin Tone", "\uD83D\uDC78\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1186, "e1190"));
        register(createVariantEmoji("e1187", "Princess: Medium Skin Tone", "\uD83D\uDC78\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1187, "e1190"));
        register(createVariantEmoji("e1188", "Princess: Medium-Dark Skin Tone", "\uD83D\uDC78\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1188, "e1190"));
        register(createVariantEmoji("e1189", "Princess: Dark Skin Tone", "\uD83D\uDC78\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1189, "e1190"));
        // Prince family, group "e1982". It follows the same order as every other family in this
        // block: the untoned base first, then the toned entries from Light to Dark, each passing
        // "e1982".
        register(createVariantEmoji("e1982", "Prince", "\uD83E\uDD34", com.quadatro.viva.R.drawable.e1982, "e1982"));
        register(createVariantEmoji("e1977", "Prince: Light Skin Tone", "\uD83E\uDD34\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1977, "e1982"));
        register(createVariantEmoji("e1978", "Prince: Medium-Light Skin Tone", "\uD83E\uDD34\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1978, "e1982"));
        register(createVariantEmoji("e1979", "Prince: Medium Skin Tone", "\uD83E\uDD34\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1979, "e1982"));
        register(createVariantEmoji("e1980", "Prince: Medium-Dark Skin Tone", "\uD83E\uDD34\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1980, "e1982"));
        register(createVariantEmoji("e1981", "Prince: Dark Skin Tone", "\uD83E\uDD34\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1981, "e1982"));
        // Ninja family, group "e2985". Here the toned ids e2986 to e2990 are numbered above the
        // base, the reverse of the Princess and Prince families. This has no effect on grouping or
        // order, because only the group string and the call sequence matter.
        register(createVariantEmoji("e2985", "Ninja", "\uD83E\uDD77", com.quadatro.viva.R.drawable.e2985, "e2985"));
        register(createVariantEmoji("e2986", "Ninja: Light Skin Tone", "\uD83E\uDD77\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2986, "e2985"));
        register(createVariantEmoji("e2987", "Ninja: Medium-Light Skin Tone", "\uD83E\uDD77\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2987, "e2985"));
        register(createVariantEmoji("e2988", "Ninja: Medium Skin Tone", "\uD83E\uDD77\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2988, "e2985"));
        register(createVariantEmoji("e2989", "Ninja: Medium-Dark Skin Tone", "\uD83E\uDD77\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2989, "e2985"));
        register(createVariantEmoji("e2990", "Ninja: Dark Skin Tone", "\uD83E\uDD77\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2990, "e2985"));
        register(createVariantEmoji("e2178", "Woman Superhero", "\uD83E\uDDB8\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2178, "e2178"));
        register(createVariantEmoji("e2168", "Woman Superhero: Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2168, "e2178"));
        register(createVariantEmoji("e2170", "Woman Superhero: Medium-Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2170, "e2178"));
        register(createVariantEmoji("e2172", "Woman Superhero: Medium Skin Tone", "\uD83E\uDDB8\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2172, "e2178"));
        register(createVariantEmoji("e2174", "Woman Superhero: Medium-Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2174, "e2178"));
        register(createVariantEmoji("e2176", "Woman Superhero: Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2176, "e2178"));
        // Hidden neutral Superhero family. The ids start with an underscore, which keeps them from
        // colliding with the visible ids that share the number. They reuse the woman entries'
        // drawables and use the separate group key "_e2178". Apart from the visibility flag and
        // these strings, the arguments take the same form as the visible calls.
        register(createHiddenVariantEmoji("_e2178", "Superhero", "\uD83E\uDDB8", com.quadatro.viva.R.drawable.e2178, "_e2178"));
        // Trace: createHiddenVariantEmoji("_e2168", ..., R.drawable.e2168, "_e2178") becomes new
        // ItemGroup("_e2168", ..., defaultGroup, "_e2178", false). The item joins the hidden
        // base's group while showing the same image as the visible Light Skin Tone woman entry.
        register(createHiddenVariantEmoji("_e2168", "Superhero: Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2168, "_e2178"));
        register(createHiddenVariantEmoji("_e2170", "Superhero: Medium-Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2170, "_e2178"));
        register(createHiddenVariantEmoji("_e2172", "Superhero: Medium Skin Tone", "\uD83E\uDDB8\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2172, "_e2178"));
        register(createHiddenVariantEmoji("_e2174", "Superhero: Medium-Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2174, "_e2178"));
        register(createHiddenVariantEmoji("_e2176", "Superhero: Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2176, "_e2178"));
        // Man Superhero family, group "e2179". It is registered after the hidden family, so the
        // list runs: six woman entries, six hidden neutral entries, then six man entries. Code
        // that walks the list by index meets the hidden items between the two visible families.
        register(createVariantEmoji("e2179", "Man Superhero", "\uD83E\uDDB8\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2179, "e2179"));
        register(createVariantEmoji("e2169", "Man Superhero: Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2169, "e2179"));
        register(createVariantEmoji("e2171", "Man Superhero: Medium-Light Skin Tone", "\uD83E\uDDB8\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2171, "e2179"));
        register(createVariantEmoji("e2173", "Man Superhero: Medium Skin Tone", "\uD83E\uDDB8\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2173, "e2179"));
        register(createVariantEmoji("e2175", "Man Superhero: Medium-Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2175, "e2179"));
        register(createVariantEmoji("e2177", "Man Superhero: Dark Skin Tone", "\uD83E\uDDB8\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2177, "e2179"));
        register(createVariantEmoji("e2190", "Woman Supervillain", "\uD83E\uDDB9\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2190, "e2190"));
        register(createVariantEmoji("e2180", "Woman Supervillain: Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2180, "e2190"));
        register(createVariantEmoji("e2182", "Woman Supervillain: Medium-Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2182, "e2190"));
        register(createVariantEmoji("e2184", "Woman Supervillain: Medium Skin Tone", "\uD83E\uDDB9\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2184, "e2190"));
        register(createVariantEmoji("e2186", "Woman Supervillain: Medium-Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2186, "e2190"));
        register(createVariantEmoji("e2188", "Woman Supervillain: Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2188, "e2190"));
        // Hidden neutral Supervillain family. Like the hidden Superhero set, it uses
        // underscore-prefixed ids, drawables borrowed from the woman entries e2180 to e2190, and
        // its own key "_e2190". The hidden group never mixes with the visible "e2190" group.
        register(createHiddenVariantEmoji("_e2190", "Supervillain", "\uD83E\uDDB9", com.quadatro.viva.R.drawable.e2190, "_e2190"));
        register(createHiddenVariantEmoji("_e2180", "Supervillain: Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2180, "_e2190"));
        register(createHiddenVariantEmoji("_e2182", "Supervillain: Medium-Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2182, "_e2190"));
        register(createHiddenVariantEmoji("_e2184", "Supervillain: Medium Skin Tone", "\uD83E\uDDB9\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2184, "_e2190"));
        register(createHiddenVariantEmoji("_e2186", "Supervillain: Medium-Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2186, "_e2190"));
        register(createHiddenVariantEmoji("_e2188", "Supervillain: Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2188, "_e2190"));
        // Man Supervillain family, group "e2191". Each toned id is one above the matching woman
        // id, for example e2181 against e2180. Only the explicit group string ties an entry to its
        // base, not this numbering.
        register(createVariantEmoji("e2191", "Man Supervillain", "\uD83E\uDDB9\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2191, "e2191"));
        register(createVariantEmoji("e2181", "Man Supervillain: Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2181, "e2191"));
        register(createVariantEmoji("e2183", "Man Supervillain: Medium-Light Skin Tone", "\uD83E\uDDB9\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2183, "e2191"));
        register(createVariantEmoji("e2185", "Man Supervillain: Medium Skin Tone", "\uD83E\uDDB9\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2185, "e2191"));
        register(createVariantEmoji("e2187", "Man Supervillain: Medium-Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2187, "e2191"));
        register(createVariantEmoji("e2189", "Man Supervillain: Dark Skin Tone", "\uD83E\uDDB9\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2189, "e2191"));
        // Mrs. Claus family, group "e1994". The base is a single pair with the tone appended
        // directly, and the toned ids e1989 to e1993 come before the base id numerically.
        register(createVariantEmoji("e1994", "Mrs. Claus", "\uD83E\uDD36", com.quadatro.viva.R.drawable.e1994, "e1994"));
        register(createVariantEmoji("e1989", "Mrs. Claus: Light Skin Tone", "\uD83E\uDD36\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1989, "e1994"));
        register(createVariantEmoji("e1990", "Mrs. Claus: Medium-Light Skin Tone", "\uD83E\uDD36\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1990, "e1994"));
        register(createVariantEmoji("e1991", "Mrs. Claus: Medium Skin Tone", "\uD83E\uDD36\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1991, "e1994"));
        register(createVariantEmoji("e1992", "Mrs. Claus: Medium-Dark Skin Tone", "\uD83E\uDD36\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1992, "e1994"));
        register(createVariantEmoji("e1993", "Mrs. Claus: Dark Skin Tone", "\uD83E\uDD36\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1993, "e1994"));
        register(createVariantEmoji("e3009", "Mx Claus", "\uD83E\uDDD1\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e3009, "e3009"));
        register(createVariantEmoji("e2999", "Mx Claus: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e2999, "e3009"));
        register(createVariantEmoji("e3001", "Mx Claus: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e3001, "e3009"));
        register(createVariantEmoji("e3003", "Mx Claus: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e3003, "e3009"));
        register(createVariantEmoji("e3005", "Mx Claus: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e3005, "e3009"));
        register(createVariantEmoji("e3007", "Mx Claus: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDF84", com.quadatro.viva.R.drawable.e3007, "e3009"));
        // Santa Claus family, group "e0441". The leading zero is part of the string id and must be
        // kept in every toned entry, because the group is matched by the exact string "e0441".
        register(createVariantEmoji("e0441", "Santa Claus", "\uD83C\uDF85", com.quadatro.viva.R.drawable.e0441, "e0441"));
        register(createVariantEmoji("e0436", "Santa Claus: Light Skin Tone", "\uD83C\uDF85\uD83C\uDFFB", com.quadatro.viva.R.drawable.e0436, "e0441"));
        register(createVariantEmoji("e0437", "Santa Claus: Medium-Light Skin Tone", "\uD83C\uDF85\uD83C\uDFFC", com.quadatro.viva.R.drawable.e0437, "e0441"));
        register(createVariantEmoji("e0438", "Santa Claus: Medium Skin Tone", "\uD83C\uDF85\uD83C\uDFFD", com.quadatro.viva.R.drawable.e0438, "e0441"));
        register(createVariantEmoji("e0439", "Santa Claus: Medium-Dark Skin Tone", "\uD83C\uDF85\uD83C\uDFFE", com.quadatro.viva.R.drawable.e0439, "e0441"));
        register(createVariantEmoji("e0440", "Santa Claus: Dark Skin Tone", "\uD83C\uDF85\uD83C\uDFFF", com.quadatro.viva.R.drawable.e0440, "e0441"));
        // Woman Mage family, group "e2275". The toned ids e2265 to e2273 step by two, leaving the
        // odd-numbered ids e2266 to e2274 for the Man Mage family further down.
        register(createVariantEmoji("e2275", "Woman Mage", "\uD83E\uDDD9\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2275, "e2275"));
        register(createVariantEmoji("e2265", "Woman Mage: Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2265, "e2275"));
        register(createVariantEmoji("e2267", "Woman Mage: Medium-Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2267, "e2275"));
        register(createVariantEmoji("e2269", "Woman Mage: Medium Skin Tone", "\uD83E\uDDD9\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2269, "e2275"));
        register(createVariantEmoji("e2271", "Woman Mage: Medium-Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2271, "e2275"));
        register(createVariantEmoji("e2273", "Woman Mage: Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2273, "e2275"));
        // Hidden neutral Mage family, group "_e2275". Its drawables are the ones the Woman Mage
        // entries use. Replacing one of those e22xx drawables therefore changes both a visible and
        // a hidden item.
        register(createHiddenVariantEmoji("_e2275", "Mage", "\uD83E\uDDD9", com.quadatro.viva.R.drawable.e2275, "_e2275"));
        register(createHiddenVariantEmoji("_e2265", "Mage: Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2265, "_e2275"));
        register(createHiddenVariantEmoji("_e2267", "Mage: Medium-Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2267, "_e2275"));
        register(createHiddenVariantEmoji("_e2269", "Mage: Medium Skin Tone", "\uD83E\uDDD9\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2269, "_e2275"));
        register(createHiddenVariantEmoji("_e2271", "Mage: Medium-Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2271, "_e2275"));
        register(createHiddenVariantEmoji("_e2273", "Mage: Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2273, "_e2275"));
        // Man Mage family, group "e2276". Its toned ids e2266 to e2274 interleave with the Woman
        // Mage ids, but the families stay apart because each names a different group string.
        register(createVariantEmoji("e2276", "Man Mage", "\uD83E\uDDD9\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2276, "e2276"));
        register(createVariantEmoji("e2266", "Man Mage: Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2266, "e2276"));
        register(createVariantEmoji("e2268", "Man Mage: Medium-Light Skin Tone", "\uD83E\uDDD9\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2268, "e2276"));
        register(createVariantEmoji("e2270", "Man Mage: Medium Skin Tone", "\uD83E\uDDD9\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2270, "e2276"));
        register(createVariantEmoji("e2272", "Man Mage: Medium-Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2272, "e2276"));
        register(createVariantEmoji("e2274", "Man Mage: Dark Skin Tone", "\uD83E\uDDD9\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2274, "e2276"));
        // Woman Elf family, group "e2323". It is built the same way as the Woman Mage family with
        // a different base pair, and its toned ids step by two.
        register(createVariantEmoji("e2323", "Woman Elf", "\uD83E\uDDDD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2323, "e2323"));
        register(createVariantEmoji("e2313", "Woman Elf: Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2313, "e2323"));
        register(createVariantEmoji("e2315", "Woman Elf: Medium-Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2315, "e2323"));
        register(createVariantEmoji("e2317", "Woman Elf: Medium Skin Tone", "\uD83E\uDDDD\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2317, "e2323"));
        register(createVariantEmoji("e2319", "Woman Elf: Medium-Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2319, "e2323"));
        register(createVariantEmoji("e2321", "Woman Elf: Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2321, "e2323"));
        // Hidden neutral Elf family, group "_e2323". It reuses R.drawable.e2313 to e2323 from the
        // Woman Elf entries, and its sequences carry no joiner or gender sign.
        register(createHiddenVariantEmoji("_e2323", "Elf", "\uD83E\uDDDD", com.quadatro.viva.R.drawable.e2323, "_e2323"));
        register(createHiddenVariantEmoji("_e2313", "Elf: Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2313, "_e2323"));
        register(createHiddenVariantEmoji("_e2315", "Elf: Medium-Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2315, "_e2323"));
        register(createHiddenVariantEmoji("_e2317", "Elf: Medium Skin Tone", "\uD83E\uDDDD\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2317, "_e2323"));
        register(createHiddenVariantEmoji("_e2319", "Elf: Medium-Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2319, "_e2323"));
        register(createHiddenVariantEmoji("_e2321", "Elf: Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2321, "_e2323"));
        // Man Elf family, group "e2324". It sits after the hidden Elf family in list order,
        // matching the woman, hidden, man pattern of the other gendered groups.
        register(createVariantEmoji("e2324", "Man Elf", "\uD83E\uDDDD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2324, "e2324"));
        register(createVariantEmoji("e2314", "Man Elf: Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2314, "e2324"));
        register(createVariantEmoji("e2316", "Man Elf: Medium-Light Skin Tone", "\uD83E\uDDDD\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2316, "e2324"));
        register(createVariantEmoji("e2318", "Man Elf: Medium Skin Tone", "\uD83E\uDDDD\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2318, "e2324"));
        register(createVariantEmoji("e2320", "Man Elf: Medium-Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2320, "e2324"));
        register(createVariantEmoji("e2322", "Man Elf: Dark Skin Tone", "\uD83E\uDDDD\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2322, "e2324"));
        // Woman Vampire family, group "e2299". The tone order is Light to Dark, with ids e2289 to
        // e2297 stepping by two.
        register(createVariantEmoji("e2299", "Woman Vampire", "\uD83E\uDDDB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2299, "e2299"));
        register(createVariantEmoji("e2289", "Woman Vampire: Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2289, "e2299"));
        register(createVariantEmoji("e2291", "Woman Vampire: Medium-Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2291, "e2299"));
        register(createVariantEmoji("e2293", "Woman Vampire: Medium Skin Tone", "\uD83E\uDDDB\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2293, "e2299"));
        register(createVariantEmoji("e2295", "Woman Vampire: Medium-Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2295, "e2299"));
        register(createVariantEmoji("e2297", "Woman Vampire: Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2297, "e2299"));
        // Hidden neutral Vampire family, group "_e2299". Trace: _e2293 passes R.drawable.e2293 and
        // "_e2299" with false, so it shares its image with the visible Woman Vampire Medium Skin
        // Tone entry e2293.
        register(createHiddenVariantEmoji("_e2299", "Vampire", "\uD83E\uDDDB", com.quadatro.viva.R.drawable.e2299, "_e2299"));
        register(createHiddenVariantEmoji("_e2289", "Vampire: Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2289, "_e2299"));
        register(createHiddenVariantEmoji("_e2291", "Vampire: Medium-Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2291, "_e2299"));
        register(createHiddenVariantEmoji("_e2293", "Vampire: Medium Skin Tone", "\uD83E\uDDDB\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2293, "_e2299"));
        register(createHiddenVariantEmoji("_e2295", "Vampire: Medium-Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2295, "_e2299"));
        register(createHiddenVariantEmoji("_e2297", "Vampire: Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2297, "_e2299"));
        // Man Vampire family, group "e2300", with the odd-numbered toned ids e2290 to e2298.
        register(createVariantEmoji("e2300", "Man Vampire", "\uD83E\uDDDB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2300, "e2300"));
        register(createVariantEmoji("e2290", "Man Vampire: Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2290, "e2300"));
        register(createVariantEmoji("e2292", "Man Vampire: Medium-Light Skin Tone", "\uD83E\uDDDB\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2292, "e2300"));
        register(createVariantEmoji("e2294", "Man Vampire: Medium Skin Tone", "\uD83E\uDDDB\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2294, "e2300"));
        register(createVariantEmoji("e2296", "Man Vampire: Medium-Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2296, "e2300"));
        register(createVariantEmoji("e2298", "Man Vampire: Dark Skin Tone", "\uD83E\uDDDB\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2298, "e2300"));
        // Zombie entries have no toned forms, so they use createEmoji. That factory takes no
        // variation group id and builds a plain BaseItem rather than an ItemGroup.
        register(createEmoji("e2327", "Woman Zombie", "\uD83E\uDDDF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2327));
        // The hidden neutral Zombie reuses the Woman Zombie drawable, like the hidden toned
        // families. It goes through createHiddenEmoji because there is no variation group to join.
        register(createHiddenEmoji("_e2327", "Zombie", "\uD83E\uDDDF", com.quadatro.viva.R.drawable.e2327));
        register(createEmoji("e2328", "Man Zombie", "\uD83E\uDDDF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2328));
        // Genie entries follow the Zombie pattern: plain BaseItem entries for woman and man, plus
        // one hidden neutral entry that borrows R.drawable.e2325.
        register(createEmoji("e2325", "Woman Genie", "\uD83E\uDDDE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2325));
        register(createHiddenEmoji("_e2325", "Genie", "\uD83E\uDDDE", com.quadatro.viva.R.drawable.e2325));
        register(createEmoji("e2326", "Man Genie", "\uD83E\uDDDE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2326));
        register(createVariantEmoji("e2311", "Mermaid", "\uD83E\uDDDC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2311, "e2311"));
        register(createVariantEmoji("e2301", "Mermaid: Light Skin Tone", "\uD83E\uDDDC\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2301, "e2311"));
        register(createVariantEmoji("e2303", "Mermaid: Medium-Light Skin Tone", "\uD83E\uDDDC\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2303, "e2311"));
        register(createVariantEmoji("e2305", "Mermaid: Medium Skin Tone", "\uD83E\uDDDC\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2305, "e2311"));
        register(createVariantEmoji("e2307", "Mermaid: Medium-Dark Skin Tone", "\uD83E\uDDDC\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2307, "e2311"));
        register(createVariantEmoji("e2309", "Mermaid: Dark Skin Tone", "\uD83E\uDDDC\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2309, "e2311"));
        register(createVariantEmoji("e2312", "Merman", "\uD83E\uDDDC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2312, "e2312"));
        register(createVariantEmoji("e2302", "Merman: Light Skin Tone", "\uD83E\uDDDC\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2302, "e2312"));
        register(createVariantEmoji("e2304", "Merman: Medium-Light Skin Tone", "\uD83E\uDDDC\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2304, "e2312"));
        register(createVariantEmoji("e2306", "Merman: Medium Skin Tone", "\uD83E\uDDDC\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2306, "e2312"));
        register(createVariantEmoji("e2308", "Merman: Medium-Dark Skin Tone", "\uD83E\uDDDC\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2308, "e2312"));
        register(createVariantEmoji("e2310", "Merman: Dark Skin Tone", "\uD83E\uDDDC\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2310, "e2312"));
        // Woman Fairy family, group "e2287". The toned ids are e2277 to e2285, stepping by two.
        register(createVariantEmoji("e2287", "Woman Fairy", "\uD83E\uDDDA\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2287, "e2287"));
        register(createVariantEmoji("e2277", "Woman Fairy: Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2277, "e2287"));
        register(createVariantEmoji("e2279", "Woman Fairy: Medium-Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2279, "e2287"));
        register(createVariantEmoji("e2281", "Woman Fairy: Medium Skin Tone", "\uD83E\uDDDA\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2281, "e2287"));
        register(createVariantEmoji("e2283", "Woman Fairy: Medium-Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2283, "e2287"));
        register(createVariantEmoji("e2285", "Woman Fairy: Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e2285, "e2287"));
        // Hidden neutral Fairy family, group "_e2287". Like the other hidden sets, it reuses the
        // Woman Fairy drawables and passes false through the hidden factory.
        register(createHiddenVariantEmoji("_e2287", "Fairy", "\uD83E\uDDDA", com.quadatro.viva.R.drawable.e2287, "_e2287"));
        register(createHiddenVariantEmoji("_e2277", "Fairy: Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFB", com.quadatro.viva.R.drawable.e2277, "_e2287"));
        register(createHiddenVariantEmoji("_e2279", "Fairy: Medium-Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFC", com.quadatro.viva.R.drawable.e2279, "_e2287"));
        register(createHiddenVariantEmoji("_e2281", "Fairy: Medium Skin Tone", "\uD83E\uDDDA\uD83C\uDFFD", com.quadatro.viva.R.drawable.e2281, "_e2287"));
        register(createHiddenVariantEmoji("_e2283", "Fairy: Medium-Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFE", com.quadatro.viva.R.drawable.e2283, "_e2287"));
        register(createHiddenVariantEmoji("_e2285", "Fairy: Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFF", com.quadatro.viva.R.drawable.e2285, "_e2287"));
        // Man Fairy family, group "e2288", with toned ids e2278 to e2286.
        register(createVariantEmoji("e2288", "Man Fairy", "\uD83E\uDDDA\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2288, "e2288"));
        register(createVariantEmoji("e2278", "Man Fairy: Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2278, "e2288"));
        register(createVariantEmoji("e2280", "Man Fairy: Medium-Light Skin Tone", "\uD83E\uDDDA\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2280, "e2288"));
        register(createVariantEmoji("e2282", "Man Fairy: Medium Skin Tone", "\uD83E\uDDDA\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2282, "e2288"));
        register(createVariantEmoji("e2284", "Man Fairy: Medium-Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2284, "e2288"));
        register(createVariantEmoji("e2286", "Man Fairy: Dark Skin Tone", "\uD83E\uDDDA\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e2286, "e2288"));
        // Baby Angel family, group "e1199". It uses one base pair with the tone pair appended and
        // consecutive toned ids e1194 to e1198.
        register(createVariantEmoji("e1199", "Baby Angel", "\uD83D\uDC7C", com.quadatro.viva.R.drawable.e1199, "e1199"));
        register(createVariantEmoji("e1194", "Baby Angel: Light Skin Tone", "\uD83D\uDC7C\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1194, "e1199"));
        register(createVariantEmoji("e1195", "Baby Angel: Medium-Light Skin Tone", "\uD83D\uDC7C\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1195, "e1199"));
        register(createVariantEmoji("e1196", "Baby Angel: Medium Skin Tone", "\uD83D\uDC7C\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1196, "e1199"));
        register(createVariantEmoji("e1197", "Baby Angel: Medium-Dark Skin Tone", "\uD83D\uDC7C\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1197, "e1199"));
        register(createVariantEmoji("e1198", "Baby Angel: Dark Skin Tone", "\uD83D\uDC7C\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1198, "e1199"));
        // Pregnant Woman family, group "e1958". It has the same single-pair layout as Baby Angel,
        // with toned ids e1953 to e1957.
        register(createVariantEmoji("e1958", "Pregnant Woman", "\uD83E\uDD30", com.quadatro.viva.R.drawable.e1958, "e1958"));
        register(createVariantEmoji("e1953", "Pregnant Woman: Light Skin Tone", "\uD83E\uDD30\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1953, "e1958"));
        register(createVariantEmoji("e1954", "Pregnant Woman: Medium-Light Skin Tone", "\uD83E\uDD30\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1954, "e1958"));
        register(createVariantEmoji("e1955", "Pregnant Woman: Medium Skin Tone", "\uD83E\uDD30\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1955, "e1958"));
        register(createVariantEmoji("e1956", "Pregnant Woman: Medium-Dark Skin Tone", "\uD83E\uDD30\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1956, "e1958"));
        register(createVariantEmoji("e1957", "Pregnant Woman: Dark Skin Tone", "\uD83E\uDD30\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1957, "e1958"));
        register(createVariantEmoji("e1964", "Breast-Feeding", "\uD83E\uDD31", com.quadatro.viva.R.drawable.e1964, "e1964"));
        register(createVariantEmoji("e1959", "Breast-Feeding: Light Skin Tone", "\uD83E\uDD31\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1959, "e1964"));
        register(createVariantEmoji("e1960", "Breast-Feeding: Medium-Light Skin Tone", "\uD83E\uDD31\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1960, "e1964"));
        register(createVariantEmoji("e1961", "Breast-Feeding: Medium Skin Tone", "\uD83E\uDD31\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1961, "e1964"));
        register(createVariantEmoji("e1962", "Breast-Feeding: Medium-Dark Skin Tone", "\uD83E\uDD31\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1962, "e1964"));
        register(createVariantEmoji("e1963", "Breast-Feeding: Dark Skin Tone", "\uD83E\uDD31\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1963, "e1964"));
        register(createVariantEmoji("e2949", "Woman Feeding Baby", "\uD83D\uDC69\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2949, "e2949"));
        register(createVariantEmoji("e2944", "Woman Feeding Baby: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2944, "e2949"));
        register(createVariantEmoji("e2945", "Woman Feeding Baby: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2945, "e2949"));
        register(createVariantEmoji("e2946", "Woman Feeding Baby: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2946, "e2949"));
        register(createVariantEmoji("e2947", "Woman Feeding Baby: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2947, "e2949"));
        register(createVariantEmoji("e2948", "Woman Feeding Baby: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2948, "e2949"));
        // Person Feeding Baby family, group "e3008". Its ids e2998 to e3006 step by two and
        // interleave with the Mx Claus ids registered earlier; only the group strings keep the two
        // families apart.
        register(createVariantEmoji("e3008", "Person Feeding Baby", "\uD83E\uDDD1\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e3008, "e3008"));
        register(createVariantEmoji("e2998", "Person Feeding Baby: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2998, "e3008"));
        register(createVariantEmoji("e3000", "Person Feeding Baby: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e3000, "e3008"));
        register(createVariantEmoji("e3002", "Person Feeding Baby: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e3002, "e3008"));
        register(createVariantEmoji("e3004", "Person Feeding Baby: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e3004, "e3008"));
        register(createVariantEmoji("e3006", "Person Feeding Baby: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e3006, "e3008"));
        // Man Feeding Baby family, group "e2943". The layout matches Woman Feeding Baby, with a
        // different first pair.
        register(createVariantEmoji("e2943", "Man Feeding Baby", "\uD83D\uDC68\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2943, "e2943"));
        register(createVariantEmoji("e2938", "Man Feeding Baby: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2938, "e2943"));
        register(createVariantEmoji("e2939", "Man Feeding Baby: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2939, "e2943"));
        register(createVariantEmoji("e2940", "Man Feeding Baby: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2940, "e2943"));
        register(createVariantEmoji("e2941", "Man Feeding Baby: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2941, "e2943"));
        register(createVariantEmoji("e2942", "Man Feeding Baby: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDF7C", com.quadatro.viva.R.drawable.e2942, "e2943"));
        // Woman Bowing family, group "e1664". Its toned ids are the even numbers e1654 to e1662.
        register(createVariantEmoji("e1664", "Woman Bowing", "\uD83D\uDE47\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1664, "e1664"));
        register(createVariantEmoji("e1654", "Woman Bowing: Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1654, "e1664"));
        register(createVariantEmoji("e1656", "Woman Bowing: Medium-Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1656, "e1664"));
        register(createVariantEmoji("e1658", "Woman Bowing: Medium Skin Tone", "\uD83D\uDE47\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1658, "e1664"));
        register(createVariantEmoji("e1660", "Woman Bowing: Medium-Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1660, "e1664"));
        register(createVariantEmoji("e1662", "Woman Bowing: Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1662, "e1664"));
        // Hidden neutral Person Bowing family, group "_e1665". Unlike the other hidden families,
        // its ids and drawables match the Man Bowing entries below rather than the woman entries
        // above. For example, _e1665 shows R.drawable.e1665, the same drawable as the visible
        // e1665.
        register(createHiddenVariantEmoji("_e1665", "Person Bowing", "\uD83D\uDE47", com.quadatro.viva.R.drawable.e1665, "_e1665"));
        register(createHiddenVariantEmoji("_e1655", "Person Bowing: Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1655, "_e1665"));
        register(createHiddenVariantEmoji("_e1657", "Person Bowing: Medium-Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1657, "_e1665"));
        register(createHiddenVariantEmoji("_e1659", "Person Bowing: Medium Skin Tone", "\uD83D\uDE47\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1659, "_e1665"));
        register(createHiddenVariantEmoji("_e1661", "Person Bowing: Medium-Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1661, "_e1665"));
        register(createHiddenVariantEmoji("_e1663", "Person Bowing: Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1663, "_e1665"));
        // Man Bowing family, group "e1665". The hidden family above uses "_e1665", so the
        // underscore alone keeps the two groups apart while both display the same images.
        register(createVariantEmoji("e1665", "Man Bowing", "\uD83D\uDE47\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1665, "e1665"));
        register(createVariantEmoji("e1655", "Man Bowing: Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1655, "e1665"));
        register(createVariantEmoji("e1657", "Man Bowing: Medium-Light Skin Tone", "\uD83D\uDE47\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1657, "e1665"));
        register(createVariantEmoji("e1659", "Man Bowing: Medium Skin Tone", "\uD83D\uDE47\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1659, "e1665"));
        register(createVariantEmoji("e1661", "Man Bowing: Medium-Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1661, "e1665"));
        register(createVariantEmoji("e1663", "Man Bowing: Dark Skin Tone", "\uD83D\uDE47\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1663, "e1665"));
        // Woman Tipping Hand family, group "e1214", with the even toned ids e1204 to e1212.
        register(createVariantEmoji("e1214", "Woman Tipping Hand", "\uD83D\uDC81\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1214, "e1214"));
        register(createVariantEmoji("e1204", "Woman Tipping Hand: Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1204, "e1214"));
        register(createVariantEmoji("e1206", "Woman Tipping Hand: Medium-Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1206, "e1214"));
        register(createVariantEmoji("e1208", "Woman Tipping Hand: Medium Skin Tone", "\uD83D\uDC81\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1208, "e1214"));
        register(createVariantEmoji("e1210", "Woman Tipping Hand: Medium-Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1210, "e1214"));
        register(createVariantEmoji("e1212", "Woman Tipping Hand: Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1212, "e1214"));
        // Hidden neutral Person Tipping Hand family, group "_e1214". It goes back to the usual
        // pattern of borrowing the woman entries' drawables, here R.drawable.e1204 to e1214.
        register(createHiddenVariantEmoji("_e1214", "Person Tipping Hand", "\uD83D\uDC81", com.quadatro.viva.R.drawable.e1214, "_e1214"));
        register(createHiddenVariantEmoji("_e1204", "Person Tipping Hand: Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1204, "_e1214"));
        register(createHiddenVariantEmoji("_e1206", "Person Tipping Hand: Medium-Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1206, "_e1214"));
        register(createHiddenVariantEmoji("_e1208", "Person Tipping Hand: Medium Skin Tone", "\uD83D\uDC81\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1208, "_e1214"));
        register(createHiddenVariantEmoji("_e1210", "Person Tipping Hand: Medium-Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1210, "_e1214"));
        register(createHiddenVariantEmoji("_e1212", "Person Tipping Hand: Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1212, "_e1214"));
        // Man Tipping Hand family, group "e1215", with the odd toned ids e1205 to e1213.
        register(createVariantEmoji("e1215", "Man Tipping Hand", "\uD83D\uDC81\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1215, "e1215"));
        register(createVariantEmoji("e1205", "Man Tipping Hand: Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1205, "e1215"));
        register(createVariantEmoji("e1207", "Man Tipping Hand: Medium-Light Skin Tone", "\uD83D\uDC81\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1207, "e1215"));
        register(createVariantEmoji("e1209", "Man Tipping Hand: Medium Skin Tone", "\uD83D\uDC81\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1209, "e1215"));
        register(createVariantEmoji("e1211", "Man Tipping Hand: Medium-Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1211, "e1215"));
        register(createVariantEmoji("e1213", "Man Tipping Hand: Dark Skin Tone", "\uD83D\uDC81\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1213, "e1215"));
        // Woman Gesturing No family, group "e1640". Its toned ids e1630 to e1638 step by two.
        register(createVariantEmoji("e1640", "Woman Gesturing No", "\uD83D\uDE45\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1640, "e1640"));
        register(createVariantEmoji("e1630", "Woman Gesturing No: Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1630, "e1640"));
        register(createVariantEmoji("e1632", "Woman Gesturing No: Medium-Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1632, "e1640"));
        register(createVariantEmoji("e1634", "Woman Gesturing No: Medium Skin Tone", "\uD83D\uDE45\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1634, "e1640"));
        register(createVariantEmoji("e1636", "Woman Gesturing No: Medium-Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1636, "e1640"));
        register(createVariantEmoji("e1638", "Woman Gesturing No: Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1638, "e1640"));
        // Hidden neutral Person Gesturing No family, group "_e1640". It uses the Woman Gesturing
        // No drawables and the false visibility flag.
        register(createHiddenVariantEmoji("_e1640", "Person Gesturing No", "\uD83D\uDE45", com.quadatro.viva.R.drawable.e1640, "_e1640"));
        register(createHiddenVariantEmoji("_e1630", "Person Gesturing No: Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1630, "_e1640"));
        register(createHiddenVariantEmoji("_e1632", "Person Gesturing No: Medium-Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1632, "_e1640"));
        register(createHiddenVariantEmoji("_e1634", "Person Gesturing No: Medium Skin Tone", "\uD83D\uDE45\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1634, "_e1640"));
        register(createHiddenVariantEmoji("_e1636", "Person Gesturing No: Medium-Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1636, "_e1640"));
        register(createHiddenVariantEmoji("_e1638", "Person Gesturing No: Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1638, "_e1640"));
        // Man Gesturing No family, group "e1641", with odd toned ids e1631 to e1639.
        register(createVariantEmoji("e1641", "Man Gesturing No", "\uD83D\uDE45\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1641, "e1641"));
        register(createVariantEmoji("e1631", "Man Gesturing No: Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1631, "e1641"));
        register(createVariantEmoji("e1633", "Man Gesturing No: Medium-Light Skin Tone", "\uD83D\uDE45\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1633, "e1641"));
        register(createVariantEmoji("e1635", "Man Gesturing No: Medium Skin Tone", "\uD83D\uDE45\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1635, "e1641"));
        register(createVariantEmoji("e1637", "Man Gesturing No: Medium-Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1637, "e1641"));
        register(createVariantEmoji("e1639", "Man Gesturing No: Dark Skin Tone", "\uD83D\uDE45\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1639, "e1641"));
        // Woman Gesturing OK family, group "e1652". Its base pair differs from Gesturing No, but
        // the id stepping and layout are the same.
        register(createVariantEmoji("e1652", "Woman Gesturing OK", "\uD83D\uDE46\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1652, "e1652"));
        register(createVariantEmoji("e1642", "Woman Gesturing OK: Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1642, "e1652"));
        register(createVariantEmoji("e1644", "Woman Gesturing OK: Medium-Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1644, "e1652"));
        register(createVariantEmoji("e1646", "Woman Gesturing OK: Medium Skin Tone", "\uD83D\uDE46\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1646, "e1652"));
        register(createVariantEmoji("e1648", "Woman Gesturing OK: Medium-Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1648, "e1652"));
        register(createVariantEmoji("e1650", "Woman Gesturing OK: Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1650, "e1652"));
        // Hidden neutral Person Gesturing OK family, group "_e1652". Trace: _e1646 passes
        // R.drawable.e1646 and false, so it shows the Woman Medium Skin Tone image inside the
        // hidden group.
        register(createHiddenVariantEmoji("_e1652", "Person Gesturing OK", "\uD83D\uDE46", com.quadatro.viva.R.drawable.e1652, "_e1652"));
        register(createHiddenVariantEmoji("_e1642", "Person Gesturing OK: Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1642, "_e1652"));
        register(createHiddenVariantEmoji("_e1644", "Person Gesturing OK: Medium-Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1644, "_e1652"));
        register(createHiddenVariantEmoji("_e1646", "Person Gesturing OK: Medium Skin Tone", "\uD83D\uDE46\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1646, "_e1652"));
        register(createHiddenVariantEmoji("_e1648", "Person Gesturing OK: Medium-Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1648, "_e1652"));
        register(createHiddenVariantEmoji("_e1650", "Person Gesturing OK: Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1650, "_e1652"));
        // Man Gesturing OK family, group "e1653", with toned ids e1643 to e1651.
        register(createVariantEmoji("e1653", "Man Gesturing OK", "\uD83D\uDE46\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1653, "e1653"));
        register(createVariantEmoji("e1643", "Man Gesturing OK: Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1643, "e1653"));
        register(createVariantEmoji("e1645", "Man Gesturing OK: Medium-Light Skin Tone", "\uD83D\uDE46\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1645, "e1653"));
        register(createVariantEmoji("e1647", "Man Gesturing OK: Medium Skin Tone", "\uD83D\uDE46\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1647, "e1653"));
        register(createVariantEmoji("e1649", "Man Gesturing OK: Medium-Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1649, "e1653"));
        register(createVariantEmoji("e1651", "Man Gesturing OK: Dark Skin Tone", "\uD83D\uDE46\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1651, "e1653"));
        // Woman Raising Hand family, group "e1679". Its toned ids are e1669 to e1677, stepping by
        // two.
        register(createVariantEmoji("e1679", "Woman Raising Hand", "\uD83D\uDE4B\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1679, "e1679"));
        register(createVariantEmoji("e1669", "Woman Raising Hand: Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFB\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1669, "e1679"));
        register(createVariantEmoji("e1671", "Woman Raising Hand: Medium-Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFC\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1671, "e1679"));
        register(createVariantEmoji("e1673", "Woman Raising Hand: Medium Skin Tone", "\uD83D\uDE4B\uD83C\uDFFD\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1673, "e1679"));
        register(createVariantEmoji("e1675", "Woman Raising Hand: Medium-Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFE\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1675, "e1679"));
        register(createVariantEmoji("e1677", "Woman Raising Hand: Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFF\u200D\u2640\uFE0F", com.quadatro.viva.R.drawable.e1677, "e1679"));
        // Hidden neutral Person Raising Hand family, group "_e1679". It borrows the Woman Raising
        // Hand drawables, like most hidden sets in this block.
        register(createHiddenVariantEmoji("_e1679", "Person Raising Hand", "\uD83D\uDE4B", com.quadatro.viva.R.drawable.e1679, "_e1679"));
        register(createHiddenVariantEmoji("_e1669", "Person Raising Hand: Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFB", com.quadatro.viva.R.drawable.e1669, "_e1679"));
        register(createHiddenVariantEmoji("_e1671", "Person Raising Hand: Medium-Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFC", com.quadatro.viva.R.drawable.e1671, "_e1679"));
        register(createHiddenVariantEmoji("_e1673", "Person Raising Hand: Medium Skin Tone", "\uD83D\uDE4B\uD83C\uDFFD", com.quadatro.viva.R.drawable.e1673, "_e1679"));
        register(createHiddenVariantEmoji("_e1675", "Person Raising Hand: Medium-Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFE", com.quadatro.viva.R.drawable.e1675, "_e1679"));
        register(createHiddenVariantEmoji("_e1677", "Person Raising Hand: Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFF", com.quadatro.viva.R.drawable.e1677, "_e1679"));
        // Man Raising Hand family, group "e1680". These are the last calls in the block, so these
        // six items occupy the end of the list.
        register(createVariantEmoji("e1680", "Man Raising Hand", "\uD83D\uDE4B\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1680, "e1680"));
        register(createVariantEmoji("e1670", "Man Raising Hand: Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFB\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1670, "e1680"));
        register(createVariantEmoji("e1672", "Man Raising Hand: Medium-Light Skin Tone", "\uD83D\uDE4B\uD83C\uDFFC\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1672, "e1680"));
        register(createVariantEmoji("e1674", "Man Raising Hand: Medium Skin Tone", "\uD83D\uDE4B\uD83C\uDFFD\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1674, "e1680"));
        register(createVariantEmoji("e1676", "Man Raising Hand: Medium-Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFE\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1676, "e1680"));
        register(createVariantEmoji("e1678", "Man Raising Hand: Dark Skin Tone", "\uD83D\uDE4B\uD83C\uDFFF\u200D\u2642\uFE0F", com.quadatro.viva.R.drawable.e1678, "e1680"));

    }

    /**
     * Adds an emoji to the registry list and returns it.
     */
    public static BaseItem register(BaseItem e){
        // Performs no duplicate or null check. Registering the same item twice stores it twice,
        // and a null argument is appended as a null element. ArrayList.add always returns true, so
        // its result is ignored.
        emojis.add(e);
        // Returning the argument lets a caller register an item and keep the reference in one
        // expression. The static block discards the value.
        return e;
    }


    /**
     * Returns the live list itself rather than a snapshot, so an add or remove by any caller
     * changes what every later caller sees. The raw type means elements come back as Object and
     * need a cast to BaseItem.
     */
    public static ArrayList getEmojis(){
        // Calling this method first forces class initialization, so the static block has already
        // run and the list holds every registered item by the time it is returned.
        return emojis;
    }

    /**
     * Create a visible emoji that belongs to the default group
     *
     */
    public static BaseItem createEmoji(String id, String label, String emoji, int resourceId){
        // Builds a plain BaseItem with the shared defaultGroup and true. The only difference from
        // createHiddenEmoji is this final flag.
        return new BaseItem(id, label, emoji, resourceId, defaultGroup, true);
    }

    /**
     * Create a visible emoji of the default group that belongs to a variation group
     */
    public static BaseItem createVariantEmoji(String id, String label, String emoji, int resourceId, String variationGroupId){
        // Builds an ItemGroup but declares BaseItem as the return type, so callers see only
        // BaseItem's members unless they cast. The variationGroupId string is passed through
        // unchecked; a family's base entry passes its own id here.
        return new ItemGroup(id, label, emoji, resourceId, defaultGroup, variationGroupId, true);
    }

    /**
     * Create a hidden emoji (visibility flag false) of the default group.
     */
    public static BaseItem createHiddenEmoji(String id, String label, String emoji, int resourceId){
        // Takes the same arguments in the same positions as createEmoji and passes false as the
        // last one.
        return new BaseItem(id, label,emoji, resourceId, defaultGroup, false);
    }

    /**
     * Create a hidden emoji (visibility flag false) of the default group with a variation group.
     */
    public static BaseItem createHiddenVariantEmoji(String id, String label, String emoji, int resourceId, String variationGroupId){
        // Passes the group key exactly as given. The underscore prefix that separates hidden
        // groups from visible ones is applied only by the call sites in the static block, not by
        // this method.
        return new ItemGroup(id, label,emoji, resourceId, defaultGroup, variationGroupId, false);
    }
}
