/*
 * Builds one fixed, ordered catalog of people and body-part emoji when the class is first
 * initialised, and hands it out as a shared list. The static block creates the shared group value
 * and the empty list, then builds each entry with one of three factory methods and appends it
 * through register, so the list order is exactly the order of the calls below. Standalone entries
 * become plain BaseItem objects. Entries that belong to a skin-tone family become ItemGroup
 * objects that carry a base id, and every member of a family repeats the base entry's id as that
 * base id. Every item receives the same defaultGroup instance. Later code reads the catalog
 * through getEmojis, which returns the live list rather than a copy.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;

/**
 * Has only static members and is abstract, so it is never instantiated; all state lives in the two
 * static fields and is set up once during class initialisation.
 */
public abstract class EmojiCatalog4 {
    /**
     * Holds every registered item in insertion order. The reference is final, but the list itself
     * stays mutable, and register can still append to it after initialisation. Lookups by position
     * depend on the order of the register calls in the static block.
     */
    public static final ArrayList<BaseItem> emojis;
    /**
     * A single IntValue built with 0 in the static block and passed, as the same reference, into
     * every item the three factory methods create. Whatever BaseItem or ItemGroup does with it is
     * therefore shared by the whole catalog rather than held per item.
     */
    public static final IntValue defaultGroup;

    /**
     * Appends the item to the end of emojis and returns that same object, so one expression can
     * both create and register an item. No duplicate check is made: registering the same object or
     * id twice gives two list entries, and a null argument is appended as a null element. It must
     * not be called before the static block has assigned emojis, or the add call throws
     * NullPointerException.
     */
    public static BaseItem register(BaseItem bo) {
        emojis.add(bo);
        return bo;
    }

    /**
     * Returns the field itself, not a copy, so any add, remove or reorder a caller performs
     * changes the catalog for every other reader too.
     */
    public static ArrayList<BaseItem> getEmojis() {
        return emojis;
    }

    /**
     * Builds a standalone entry with no base id, so it joins no tone family. It passes the shared
     * defaultGroup and the constant true as the last constructor argument, and it does not
     * register the item; callers wrap it in register.
     */
    public static BaseItem createSingleEmoji(String id, String name, String code, int img) {
        return new BaseItem(id, name, code, img, defaultGroup, true);
    }

    /**
     * Builds a family member as an ItemGroup that carries baseId, with true as the final flag. A
     * family head passes its own id as baseId, and each toned member passes the head's id. For
     * example, e2522 passes e2527 and so links to the head on the next line. Like the other
     * factories, it only constructs the item; register adds it to the list.
     */
    public static BaseItem createEmojiWithBase(String id, String name, String code, int img, String baseId) {
        return new ItemGroup(id, name, code, img, defaultGroup, baseId, true);
    }

    /**
     * Differs from createEmojiWithBase only in passing false, instead of true, as the last
     * ItemGroup argument. Every shown use pairs it with ids and base ids that begin with an
     * underscore, which keeps these families separate from the un-prefixed ones.
     */
    public static BaseItem createEmojiVariant(String id, String name, String code, int img, String baseId) {
        return new ItemGroup(id, name, code, img, defaultGroup, baseId, false);
    }

    static {
        // Must be assigned before the first factory call, because the factories read defaultGroup.
        // A static method that reads a final static field before it is assigned sees null, so
        // moving this line below the register calls would hand null to every item built before it.
        defaultGroup = new IntValue(0);
        // Created before the first register call, because register dereferences emojis. Swapping
        // this line with the ones below would throw NullPointerException during class
        // initialisation, and the class would then fail to load.
        emojis = new ArrayList<BaseItem>();
        // Heads the Writing Hand family: its id and baseId are the same string. The five toned
        // entries below all point back to e2527. The list order puts this head first even though
        // its id string is larger than its members' ids, so the catalog order comes from the call
        // order and not from sorting ids.
        register(createEmojiWithBase("e2527", "Writing Hand", "\u270D\uFE0F", R.drawable.e2527, "e2527"));
        register(createEmojiWithBase("e2522", "Writing Hand: Light Skin Tone", "\u270D\uD83C\uDFFB", R.drawable.e2522, "e2527"));
        register(createEmojiWithBase("e2523", "Writing Hand: Medium-Light Skin Tone", "\u270D\uD83C\uDFFC", R.drawable.e2523, "e2527"));
        register(createEmojiWithBase("e2524", "Writing Hand: Medium Skin Tone", "\u270D\uD83C\uDFFD", R.drawable.e2524, "e2527"));
        register(createEmojiWithBase("e2525", "Writing Hand: Medium-Dark Skin Tone", "\u270D\uD83C\uDFFE", R.drawable.e2525, "e2527"));
        register(createEmojiWithBase("e2526", "Writing Hand: Dark Skin Tone", "\u270D\uD83C\uDFFF", R.drawable.e2526, "e2527"));
        // Folded Hands is a single supplementary code point stored as a surrogate pair, so the
        // head code has length 2. Appending a tone modifier in the entries below gives length 4
        // while holding two code points.
        register(createEmojiWithBase("e1716", "Folded Hands", "\uD83D\uDE4F", R.drawable.e1716, "e1716"));
        register(createEmojiWithBase("e1711", "Folded Hands: Light Skin Tone", "\uD83D\uDE4F\uD83C\uDFFB", R.drawable.e1711, "e1716"));
        register(createEmojiWithBase("e1712", "Folded Hands: Medium-Light Skin Tone", "\uD83D\uDE4F\uD83C\uDFFC", R.drawable.e1712, "e1716"));
        register(createEmojiWithBase("e1713", "Folded Hands: Medium Skin Tone", "\uD83D\uDE4F\uD83C\uDFFD", R.drawable.e1713, "e1716"));
        register(createEmojiWithBase("e1714", "Folded Hands: Medium-Dark Skin Tone", "\uD83D\uDE4F\uD83C\uDFFE", R.drawable.e1714, "e1716"));
        register(createEmojiWithBase("e1715", "Folded Hands: Dark Skin Tone", "\uD83D\uDE4F\uD83C\uDFFF", R.drawable.e1715, "e1716"));
        register(createEmojiWithBase("e2166", "Foot", "\uD83E\uDDB6", R.drawable.e2166, "e2166"));
        register(createEmojiWithBase("e2161", "Foot: Light Skin Tone", "\uD83E\uDDB6\uD83C\uDFFB", R.drawable.e2161, "e2166"));
        register(createEmojiWithBase("e2162", "Foot: Medium-Light Skin Tone", "\uD83E\uDDB6\uD83C\uDFFC", R.drawable.e2162, "e2166"));
        register(createEmojiWithBase("e2163", "Foot: Medium Skin Tone", "\uD83E\uDDB6\uD83C\uDFFD", R.drawable.e2163, "e2166"));
        register(createEmojiWithBase("e2164", "Foot: Medium-Dark Skin Tone", "\uD83E\uDDB6\uD83C\uDFFE", R.drawable.e2164, "e2166"));
        register(createEmojiWithBase("e2165", "Foot: Dark Skin Tone", "\uD83E\uDDB6\uD83C\uDFFF", R.drawable.e2165, "e2166"));
        // Leg repeats the Foot pattern. The link between head and members rests only on the baseId
        // string matching the head's id, not on the ids being numerically close.
        register(createEmojiWithBase("e2160", "Leg", "\uD83E\uDDB5", R.drawable.e2160, "e2160"));
        register(createEmojiWithBase("e2155", "Leg: Light Skin Tone", "\uD83E\uDDB5\uD83C\uDFFB", R.drawable.e2155, "e2160"));
        register(createEmojiWithBase("e2156", "Leg: Medium-Light Skin Tone", "\uD83E\uDDB5\uD83C\uDFFC", R.drawable.e2156, "e2160"));
        register(createEmojiWithBase("e2157", "Leg: Medium Skin Tone", "\uD83E\uDDB5\uD83C\uDFFD", R.drawable.e2157, "e2160"));
        register(createEmojiWithBase("e2158", "Leg: Medium-Dark Skin Tone", "\uD83E\uDDB5\uD83C\uDFFE", R.drawable.e2158, "e2160"));
        register(createEmojiWithBase("e2159", "Leg: Dark Skin Tone", "\uD83E\uDDB5\uD83C\uDFFF", R.drawable.e2159, "e2160"));
        // Single entries start here. They carry no base id, so no tone variants are attached to
        // them.
        register(createSingleEmoji("e2701", "Mechanical Leg", "\uD83E\uDDBF", R.drawable.e2701));
        register(createSingleEmoji("e1234", "Lipstick", "\uD83D\uDC84", R.drawable.e1234));
        register(createSingleEmoji("e1268", "Kiss Mark", "\uD83D\uDC8B", R.drawable.e1268));
        register(createSingleEmoji("e0707", "Mouth", "\uD83D\uDC44", R.drawable.e0707));
        register(createSingleEmoji("e2167", "Tooth", "\uD83E\uDDB7", R.drawable.e2167));
        register(createSingleEmoji("e0708", "Tongue", "\uD83D\uDC45", R.drawable.e0708));
        // Ear family: the head comes first, then its five toned members, each naming e0700 as its
        // base.
        register(createEmojiWithBase("e0700", "Ear", "\uD83D\uDC42", R.drawable.e0700, "e0700"));
        register(createEmojiWithBase("e0695", "Ear: Light Skin Tone", "\uD83D\uDC42\uD83C\uDFFB", R.drawable.e0695, "e0700"));
        register(createEmojiWithBase("e0696", "Ear: Medium-Light Skin Tone", "\uD83D\uDC42\uD83C\uDFFC", R.drawable.e0696, "e0700"));
        register(createEmojiWithBase("e0697", "Ear: Medium Skin Tone", "\uD83D\uDC42\uD83C\uDFFD", R.drawable.e0697, "e0700"));
        register(createEmojiWithBase("e0698", "Ear: Medium-Dark Skin Tone", "\uD83D\uDC42\uD83C\uDFFE", R.drawable.e0698, "e0700"));
        register(createEmojiWithBase("e0699", "Ear: Dark Skin Tone", "\uD83D\uDC42\uD83C\uDFFF", R.drawable.e0699, "e0700"));
        // This head's id, e2692, is smaller than its members' ids (e2693 to e2697), the reverse of
        // the Ear family above. Neither the head nor its members can be found by numeric id order;
        // only the baseId field ties them.
        register(createEmojiWithBase("e2692", "Ear with Hearing Aid", "\uD83E\uDDBB", R.drawable.e2692, "e2692"));
        register(createEmojiWithBase("e2693", "Ear with Hearing Aid: Light Skin Tone", "\uD83E\uDDBB\uD83C\uDFFB", R.drawable.e2693, "e2692"));
        register(createEmojiWithBase("e2694", "Ear with Hearing Aid: Medium-Light Skin Tone", "\uD83E\uDDBB\uD83C\uDFFC", R.drawable.e2694, "e2692"));
        register(createEmojiWithBase("e2695", "Ear with Hearing Aid: Medium Skin Tone", "\uD83E\uDDBB\uD83C\uDFFD", R.drawable.e2695, "e2692"));
        register(createEmojiWithBase("e2696", "Ear with Hearing Aid: Medium-Dark Skin Tone", "\uD83E\uDDBB\uD83C\uDFFE", R.drawable.e2696, "e2692"));
        register(createEmojiWithBase("e2697", "Ear with Hearing Aid: Dark Skin Tone", "\uD83E\uDDBB\uD83C\uDFFF", R.drawable.e2697, "e2692"));
        // Nose family, the last body-part tone family before the next run of singles.
        register(createEmojiWithBase("e0706", "Nose", "\uD83D\uDC43", R.drawable.e0706, "e0706"));
        register(createEmojiWithBase("e0701", "Nose: Light Skin Tone", "\uD83D\uDC43\uD83C\uDFFB", R.drawable.e0701, "e0706"));
        register(createEmojiWithBase("e0702", "Nose: Medium-Light Skin Tone", "\uD83D\uDC43\uD83C\uDFFC", R.drawable.e0702, "e0706"));
        register(createEmojiWithBase("e0703", "Nose: Medium Skin Tone", "\uD83D\uDC43\uD83C\uDFFD", R.drawable.e0703, "e0706"));
        register(createEmojiWithBase("e0704", "Nose: Medium-Dark Skin Tone", "\uD83D\uDC43\uD83C\uDFFE", R.drawable.e0704, "e0706"));
        register(createEmojiWithBase("e0705", "Nose: Dark Skin Tone", "\uD83D\uDC43\uD83C\uDFFF", R.drawable.e0705, "e0706"));
        // A run of single items follows. Their relative order in the list is the order of these
        // register calls.
        register(createSingleEmoji("e0793", "Footprints", "\uD83D\uDC63", R.drawable.e0793));
        register(createSingleEmoji("e0694", "Eye", "\uD83D\uDC41\uFE0F", R.drawable.e0694));
        register(createSingleEmoji("e0692", "Eyes", "\uD83D\uDC40", R.drawable.e0692));
        register(createSingleEmoji("e3041", "Anatomical Heart", "\uD83E\uDEC0", R.drawable.e3041));
        register(createSingleEmoji("e3042", "Lungs", "\uD83E\uDEC1", R.drawable.e3042));
        register(createSingleEmoji("e2329", "Brain", "\uD83E\uDDE0", R.drawable.e2329));
        register(createSingleEmoji("e1551", "Speaking Head", "\uD83D\uDDE3\uFE0F", R.drawable.e1551));
        register(createSingleEmoji("e0794", "Bust in Silhouette", "\uD83D\uDC64", R.drawable.e0794));
        register(createSingleEmoji("e0795", "Busts in Silhouette", "\uD83D\uDC65", R.drawable.e0795));
        register(createSingleEmoji("e3043", "People Hugging", "\uD83E\uDEC2", R.drawable.e3043));
        // People families begin. Each has the same head-then-five-tones shape, and the head's own
        // id is used as the members' baseId.
        register(createEmojiWithBase("e1172", "Baby", "\uD83D\uDC76", R.drawable.e1172, "e1172"));
        register(createEmojiWithBase("e1167", "Baby: Light Skin Tone", "\uD83D\uDC76\uD83C\uDFFB", R.drawable.e1167, "e1172"));
        register(createEmojiWithBase("e1168", "Baby: Medium-Light Skin Tone", "\uD83D\uDC76\uD83C\uDFFC", R.drawable.e1168, "e1172"));
        register(createEmojiWithBase("e1169", "Baby: Medium Skin Tone", "\uD83D\uDC76\uD83C\uDFFD", R.drawable.e1169, "e1172"));
        register(createEmojiWithBase("e1170", "Baby: Medium-Dark Skin Tone", "\uD83D\uDC76\uD83C\uDFFE", R.drawable.e1170, "e1172"));
        register(createEmojiWithBase("e1171", "Baby: Dark Skin Tone", "\uD83D\uDC76\uD83C\uDFFF", R.drawable.e1171, "e1172"));
        register(createEmojiWithBase("e0807", "Girl", "\uD83D\uDC67", R.drawable.e0807, "e0807"));
        register(createEmojiWithBase("e0802", "Girl: Light Skin Tone", "\uD83D\uDC67\uD83C\uDFFB", R.drawable.e0802, "e0807"));
        register(createEmojiWithBase("e0803", "Girl: Medium-Light Skin Tone", "\uD83D\uDC67\uD83C\uDFFC", R.drawable.e0803, "e0807"));
        register(createEmojiWithBase("e0804", "Girl: Medium Skin Tone", "\uD83D\uDC67\uD83C\uDFFD", R.drawable.e0804, "e0807"));
        register(createEmojiWithBase("e0805", "Girl: Medium-Dark Skin Tone", "\uD83D\uDC67\uD83C\uDFFE", R.drawable.e0805, "e0807"));
        register(createEmojiWithBase("e0806", "Girl: Dark Skin Tone", "\uD83D\uDC67\uD83C\uDFFF", R.drawable.e0806, "e0807"));
        register(createEmojiWithBase("e2207", "Child", "\uD83E\uDDD2", R.drawable.e2207, "e2207"));
        register(createEmojiWithBase("e2202", "Child: Light Skin Tone", "\uD83E\uDDD2\uD83C\uDFFB", R.drawable.e2202, "e2207"));
        register(createEmojiWithBase("e2203", "Child: Medium-Light Skin Tone", "\uD83E\uDDD2\uD83C\uDFFC", R.drawable.e2203, "e2207"));
        register(createEmojiWithBase("e2204", "Child: Medium Skin Tone", "\uD83E\uDDD2\uD83C\uDFFD", R.drawable.e2204, "e2207"));
        register(createEmojiWithBase("e2205", "Child: Medium-Dark Skin Tone", "\uD83E\uDDD2\uD83C\uDFFE", R.drawable.e2205, "e2207"));
        register(createEmojiWithBase("e2206", "Child: Dark Skin Tone", "\uD83E\uDDD2\uD83C\uDFFF", R.drawable.e2206, "e2207"));
        register(createEmojiWithBase("e0801", "Boy", "\uD83D\uDC66", R.drawable.e0801, "e0801"));
        register(createEmojiWithBase("e0796", "Boy: Light Skin Tone", "\uD83D\uDC66\uD83C\uDFFB", R.drawable.e0796, "e0801"));
        register(createEmojiWithBase("e0797", "Boy: Medium-Light Skin Tone", "\uD83D\uDC66\uD83C\uDFFC", R.drawable.e0797, "e0801"));
        register(createEmojiWithBase("e0798", "Boy: Medium Skin Tone", "\uD83D\uDC66\uD83C\uDFFD", R.drawable.e0798, "e0801"));
        register(createEmojiWithBase("e0799", "Boy: Medium-Dark Skin Tone", "\uD83D\uDC66\uD83C\uDFFE", R.drawable.e0799, "e0801"));
        register(createEmojiWithBase("e0800", "Boy: Dark Skin Tone", "\uD83D\uDC66\uD83C\uDFFF", R.drawable.e0800, "e0801"));
        // Woman's toned ids (e0971, e0992, e1013, e1034, e1055) are far apart and all smaller than
        // the head's e1090. Grouping therefore cannot rely on adjacent ids; it relies on the
        // repeated baseId "e1090".
        register(createEmojiWithBase("e1090", "Woman", "\uD83D\uDC69", R.drawable.e1090, "e1090"));
        register(createEmojiWithBase("e0971", "Woman: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB", R.drawable.e0971, "e1090"));
        register(createEmojiWithBase("e0992", "Woman: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC", R.drawable.e0992, "e1090"));
        register(createEmojiWithBase("e1013", "Woman: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD", R.drawable.e1013, "e1090"));
        register(createEmojiWithBase("e1034", "Woman: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE", R.drawable.e1034, "e1090"));
        register(createEmojiWithBase("e1055", "Woman: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF", R.drawable.e1055, "e1090"));
        // Person family, built exactly like Woman and Man.
        register(createEmojiWithBase("e2201", "Person", "\uD83E\uDDD1", R.drawable.e2201, "e2201"));
        register(createEmojiWithBase("e2196", "Person: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2196, "e2201"));
        register(createEmojiWithBase("e2197", "Person: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC", R.drawable.e2197, "e2201"));
        register(createEmojiWithBase("e2198", "Person: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD", R.drawable.e2198, "e2201"));
        register(createEmojiWithBase("e2199", "Person: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE", R.drawable.e2199, "e2201"));
        register(createEmojiWithBase("e2200", "Person: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF", R.drawable.e2200, "e2201"));
        // Man family. Its toned ids are also spread out and smaller than the head id.
        register(createEmojiWithBase("e0950", "Man", "\uD83D\uDC68", R.drawable.e0950, "e0950"));
        register(createEmojiWithBase("e0828", "Man: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB", R.drawable.e0828, "e0950"));
        register(createEmojiWithBase("e0849", "Man: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC", R.drawable.e0849, "e0950"));
        register(createEmojiWithBase("e0870", "Man: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD", R.drawable.e0870, "e0950"));
        register(createEmojiWithBase("e0891", "Man: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE", R.drawable.e0891, "e0950"));
        register(createEmojiWithBase("e0912", "Man: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF", R.drawable.e0912, "e0950"));
        register(createEmojiWithBase("e1080", "Woman: Curly Hair", "\uD83D\uDC69\u200D\uD83E\uDDB1", R.drawable.e1080, "e1080"));
        register(createEmojiWithBase("e0965", "Woman: Light Skin Tone, Curly Hair", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDDB1", R.drawable.e0965, "e1080"));
        register(createEmojiWithBase("e0986", "Woman: Medium-Light Skin Tone, Curly Hair", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDDB1", R.drawable.e0986, "e1080"));
        register(createEmojiWithBase("e1007", "Woman: Medium Skin Tone, Curly Hair", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDDB1", R.drawable.e1007, "e1080"));
        register(createEmojiWithBase("e1028", "Woman: Medium-Dark Skin Tone, Curly Hair", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDDB1", R.drawable.e1028, "e1080"));
        register(createEmojiWithBase("e1049", "Woman: Dark Skin Tone, Curly Hair", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDDB1", R.drawable.e1049, "e1080"));
        // The Person curly-hair family: the same joiner layout with a different first char and its
        // own head id as baseId.
        register(createEmojiWithBase("e2928", "Person: Curly Hair", "\uD83E\uDDD1\u200D\uD83E\uDDB1", R.drawable.e2928, "e2928"));
        register(createEmojiWithBase("e2813", "Person: Light Skin Tone, Curly Hair", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83E\uDDB1", R.drawable.e2813, "e2928"));
        register(createEmojiWithBase("e2836", "Person: Medium-Light Skin Tone, Curly Hair", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDDB1", R.drawable.e2836, "e2928"));
        register(createEmojiWithBase("e2859", "Person: Medium Skin Tone, Curly Hair", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDDB1", R.drawable.e2859, "e2928"));
        register(createEmojiWithBase("e2882", "Person: Medium-Dark Skin Tone, Curly Hair", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDDB1", R.drawable.e2882, "e2928"));
        register(createEmojiWithBase("e2905", "Person: Dark Skin Tone, Curly Hair", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDDB1", R.drawable.e2905, "e2928"));
        // Man curly-hair family. Its members name e0942, so it stays distinct from the Woman and
        // Person curly-hair families even though the hair component is the same.
        register(createEmojiWithBase("e0942", "Man: Curly Hair", "\uD83D\uDC68\u200D\uD83E\uDDB1", R.drawable.e0942, "e0942"));
        register(createEmojiWithBase("e0822", "Man: Light Skin Tone, Curly Hair", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83E\uDDB1", R.drawable.e0822, "e0942"));
        register(createEmojiWithBase("e0843", "Man: Medium-Light Skin Tone, Curly Hair", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83E\uDDB1", R.drawable.e0843, "e0942"));
        register(createEmojiWithBase("e0864", "Man: Medium Skin Tone, Curly Hair", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDDB1", R.drawable.e0864, "e0942"));
        register(createEmojiWithBase("e0885", "Man: Medium-Dark Skin Tone, Curly Hair", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDDB1", R.drawable.e0885, "e0942"));
        register(createEmojiWithBase("e0906", "Man: Dark Skin Tone, Curly Hair", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDDB1", R.drawable.e0906, "e0942"));
        register(createEmojiWithBase("e1079", "Woman: Red Hair", "\uD83D\uDC69\u200D\uD83E\uDDB0", R.drawable.e1079, "e1079"));
        register(createEmojiWithBase("e0964", "Woman: Light Skin Tone, Red Hair", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDDB0", R.drawable.e0964, "e1079"));
        register(createEmojiWithBase("e0985", "Woman: Medium-Light Skin Tone, Red Hair", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDDB0", R.drawable.e0985, "e1079"));
        register(createEmojiWithBase("e1006", "Woman: Medium Skin Tone, Red Hair", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDDB0", R.drawable.e1006, "e1079"));
        register(createEmojiWithBase("e1027", "Woman: Medium-Dark Skin Tone, Red Hair", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDDB0", R.drawable.e1027, "e1079"));
        register(createEmojiWithBase("e1048", "Woman: Dark Skin Tone, Red Hair", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDDB0", R.drawable.e1048, "e1079"));
        register(createEmojiWithBase("e2927", "Person: Red Hair", "\uD83E\uDDD1\u200D\uD83E\uDDB0", R.drawable.e2927, "e2927"));
        register(createEmojiWithBase("e2812", "Person: Light Skin Tone, Red Hair", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83E\uDDB0", R.drawable.e2812, "e2927"));
        register(createEmojiWithBase("e2835", "Person: Medium-Light Skin Tone, Red Hair", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDDB0", R.drawable.e2835, "e2927"));
        register(createEmojiWithBase("e2858", "Person: Medium Skin Tone, Red Hair", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDDB0", R.drawable.e2858, "e2927"));
        register(createEmojiWithBase("e2881", "Person: Medium-Dark Skin Tone, Red Hair", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDDB0", R.drawable.e2881, "e2927"));
        register(createEmojiWithBase("e2904", "Person: Dark Skin Tone, Red Hair", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDDB0", R.drawable.e2904, "e2927"));
        register(createEmojiWithBase("e0941", "Man: Red Hair", "\uD83D\uDC68\u200D\uD83E\uDDB0", R.drawable.e0941, "e0941"));
        register(createEmojiWithBase("e0821", "Man: Light Skin Tone, Red Hair", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83E\uDDB0", R.drawable.e0821, "e0941"));
        register(createEmojiWithBase("e0842", "Man: Medium-Light Skin Tone, Red Hair", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83E\uDDB0", R.drawable.e0842, "e0941"));
        register(createEmojiWithBase("e0863", "Man: Medium Skin Tone, Red Hair", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDDB0", R.drawable.e0863, "e0941"));
        register(createEmojiWithBase("e0884", "Man: Medium-Dark Skin Tone, Red Hair", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDDB0", R.drawable.e0884, "e0941"));
        register(createEmojiWithBase("e0905", "Man: Dark Skin Tone, Red Hair", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDDB0", R.drawable.e0905, "e0941"));
        register(createEmojiWithBase("e1135", "Woman: Blond Hair", "\uD83D\uDC71\u200D\u2640\uFE0F", R.drawable.e1135, "e1135"));
        // The tone modifier again goes right after the first char, ahead of the joiner and gender
        // sign, giving 2 + 2 + 1 + 1 + 1 = 7 chars.
        register(createEmojiWithBase("e1125", "Woman: Light Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1125, "e1135"));
        register(createEmojiWithBase("e1127", "Woman: Medium-Light Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1127, "e1135"));
        register(createEmojiWithBase("e1129", "Woman: Medium Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1129, "e1135"));
        register(createEmojiWithBase("e1131", "Woman: Medium-Dark Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1131, "e1135"));
        register(createEmojiWithBase("e1133", "Woman: Dark Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1133, "e1135"));
        // The man version ends in the other gender sign. Its members' ids (e1126 to e1134, step 2)
        // interleave with the woman family's ids but link only to e1136.
        register(createEmojiWithBase("e1136", "Man: Blond Hair", "\uD83D\uDC71\u200D\u2642\uFE0F", R.drawable.e1136, "e1136"));
        register(createEmojiWithBase("e1126", "Man: Light Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1126, "e1136"));
        register(createEmojiWithBase("e1128", "Man: Medium-Light Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1128, "e1136"));
        register(createEmojiWithBase("e1130", "Man: Medium Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1130, "e1136"));
        register(createEmojiWithBase("e1132", "Man: Medium-Dark Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1132, "e1136"));
        register(createEmojiWithBase("e1134", "Man: Dark Skin Tone, Blond Hair", "\uD83D\uDC71\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1134, "e1136"));
        // White-hair families: the joiner layout again, in Woman, Person and Man order.
        register(createEmojiWithBase("e1082", "Woman: White Hair", "\uD83D\uDC69\u200D\uD83E\uDDB3", R.drawable.e1082, "e1082"));
        register(createEmojiWithBase("e0967", "Woman: Light Skin Tone, White Hair", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDDB3", R.drawable.e0967, "e1082"));
        register(createEmojiWithBase("e0988", "Woman: Medium-Light Skin Tone, White Hair", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDDB3", R.drawable.e0988, "e1082"));
        register(createEmojiWithBase("e1009", "Woman: Medium Skin Tone, White Hair", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDDB3", R.drawable.e1009, "e1082"));
        register(createEmojiWithBase("e1030", "Woman: Medium-Dark Skin Tone, White Hair", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDDB3", R.drawable.e1030, "e1082"));
        register(createEmojiWithBase("e1051", "Woman: Dark Skin Tone, White Hair", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDDB3", R.drawable.e1051, "e1082"));
        register(createEmojiWithBase("e2930", "Person: White Hair", "\uD83E\uDDD1\u200D\uD83E\uDDB3", R.drawable.e2930, "e2930"));
        register(createEmojiWithBase("e2815", "Person: Light Skin Tone, White Hair", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83E\uDDB3", R.drawable.e2815, "e2930"));
        register(createEmojiWithBase("e2838", "Person: Medium-Light Skin Tone, White Hair", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDDB3", R.drawable.e2838, "e2930"));
        register(createEmojiWithBase("e2861", "Person: Medium Skin Tone, White Hair", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDDB3", R.drawable.e2861, "e2930"));
        register(createEmojiWithBase("e2884", "Person: Medium-Dark Skin Tone, White Hair", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDDB3", R.drawable.e2884, "e2930"));
        register(createEmojiWithBase("e2907", "Person: Dark Skin Tone, White Hair", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDDB3", R.drawable.e2907, "e2930"));
        register(createEmojiWithBase("e0944", "Man: White Hair", "\uD83D\uDC68\u200D\uD83E\uDDB3", R.drawable.e0944, "e0944"));
        register(createEmojiWithBase("e0824", "Man: Light Skin Tone, White Hair", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83E\uDDB3", R.drawable.e0824, "e0944"));
        register(createEmojiWithBase("e0845", "Man: Medium-Light Skin Tone, White Hair", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83E\uDDB3", R.drawable.e0845, "e0944"));
        register(createEmojiWithBase("e0866", "Man: Medium Skin Tone, White Hair", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDDB3", R.drawable.e0866, "e0944"));
        register(createEmojiWithBase("e0887", "Man: Medium-Dark Skin Tone, White Hair", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDDB3", R.drawable.e0887, "e0944"));
        register(createEmojiWithBase("e0908", "Man: Dark Skin Tone, White Hair", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDDB3", R.drawable.e0908, "e0944"));
        // Bald families: the same three-family order and joiner layout as the hair variants above.
        register(createEmojiWithBase("e1081", "Woman: Bald", "\uD83D\uDC69\u200D\uD83E\uDDB2", R.drawable.e1081, "e1081"));
        register(createEmojiWithBase("e0966", "Woman: Light Skin Tone, Bald", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDDB2", R.drawable.e0966, "e1081"));
        register(createEmojiWithBase("e0987", "Woman: Medium-Light Skin Tone, Bald", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDDB2", R.drawable.e0987, "e1081"));
        register(createEmojiWithBase("e1008", "Woman: Medium Skin Tone, Bald", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDDB2", R.drawable.e1008, "e1081"));
        register(createEmojiWithBase("e1029", "Woman: Medium-Dark Skin Tone, Bald", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDDB2", R.drawable.e1029, "e1081"));
        register(createEmojiWithBase("e1050", "Woman: Dark Skin Tone, Bald", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDDB2", R.drawable.e1050, "e1081"));
        register(createEmojiWithBase("e2929", "Person: Bald", "\uD83E\uDDD1\u200D\uD83E\uDDB2", R.drawable.e2929, "e2929"));
        register(createEmojiWithBase("e2814", "Person: Light Skin Tone, Bald", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83E\uDDB2", R.drawable.e2814, "e2929"));
        register(createEmojiWithBase("e2837", "Person: Medium-Light Skin Tone, Bald", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDDB2", R.drawable.e2837, "e2929"));
        register(createEmojiWithBase("e2860", "Person: Medium Skin Tone, Bald", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDDB2", R.drawable.e2860, "e2929"));
        register(createEmojiWithBase("e2883", "Person: Medium-Dark Skin Tone, Bald", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDDB2", R.drawable.e2883, "e2929"));
        register(createEmojiWithBase("e2906", "Person: Dark Skin Tone, Bald", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDDB2", R.drawable.e2906, "e2929"));
        register(createEmojiWithBase("e0943", "Man: Bald", "\uD83D\uDC68\u200D\uD83E\uDDB2", R.drawable.e0943, "e0943"));
        register(createEmojiWithBase("e0823", "Man: Light Skin Tone, Bald", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83E\uDDB2", R.drawable.e0823, "e0943"));
        register(createEmojiWithBase("e0844", "Man: Medium-Light Skin Tone, Bald", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83E\uDDB2", R.drawable.e0844, "e0943"));
        register(createEmojiWithBase("e0865", "Man: Medium Skin Tone, Bald", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDDB2", R.drawable.e0865, "e0943"));
        register(createEmojiWithBase("e0886", "Man: Medium-Dark Skin Tone, Bald", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDDB2", R.drawable.e0886, "e0943"));
        register(createEmojiWithBase("e0907", "Man: Dark Skin Tone, Bald", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDDB2", R.drawable.e0907, "e0943"));
        // Beard is a single code point, so the tone modifier is simply appended, as with Baby or
        // Child, with no joiner.
        register(createEmojiWithBase("e2219", "Person: Beard", "\uD83E\uDDD4", R.drawable.e2219, "e2219"));
        register(createEmojiWithBase("e2214", "Person: Light Skin Tone, Beard", "\uD83E\uDDD4\uD83C\uDFFB", R.drawable.e2214, "e2219"));
        register(createEmojiWithBase("e2215", "Person: Medium-Light Skin Tone, Beard", "\uD83E\uDDD4\uD83C\uDFFC", R.drawable.e2215, "e2219"));
        register(createEmojiWithBase("e2216", "Person: Medium Skin Tone, Beard", "\uD83E\uDDD4\uD83C\uDFFD", R.drawable.e2216, "e2219"));
        register(createEmojiWithBase("e2217", "Person: Medium-Dark Skin Tone, Beard", "\uD83E\uDDD4\uD83C\uDFFE", R.drawable.e2217, "e2219"));
        register(createEmojiWithBase("e2218", "Person: Dark Skin Tone, Beard", "\uD83E\uDDD4\uD83C\uDFFF", R.drawable.e2218, "e2219"));
        // The three age families follow as plain head-plus-tone codes without joiners.
        register(createEmojiWithBase("e1166", "Old Woman", "\uD83D\uDC75", R.drawable.e1166, "e1166"));
        register(createEmojiWithBase("e1161", "Old Woman: Light Skin Tone", "\uD83D\uDC75\uD83C\uDFFB", R.drawable.e1161, "e1166"));
        register(createEmojiWithBase("e1162", "Old Woman: Medium-Light Skin Tone", "\uD83D\uDC75\uD83C\uDFFC", R.drawable.e1162, "e1166"));
        register(createEmojiWithBase("e1163", "Old Woman: Medium Skin Tone", "\uD83D\uDC75\uD83C\uDFFD", R.drawable.e1163, "e1166"));
        register(createEmojiWithBase("e1164", "Old Woman: Medium-Dark Skin Tone", "\uD83D\uDC75\uD83C\uDFFE", R.drawable.e1164, "e1166"));
        register(createEmojiWithBase("e1165", "Old Woman: Dark Skin Tone", "\uD83D\uDC75\uD83C\uDFFF", R.drawable.e1165, "e1166"));
        register(createEmojiWithBase("e2213", "Older Person", "\uD83E\uDDD3", R.drawable.e2213, "e2213"));
        register(createEmojiWithBase("e2208", "Older Person: Light Skin Tone", "\uD83E\uDDD3\uD83C\uDFFB", R.drawable.e2208, "e2213"));
        register(createEmojiWithBase("e2209", "Older Person: Medium-Light Skin Tone", "\uD83E\uDDD3\uD83C\uDFFC", R.drawable.e2209, "e2213"));
        register(createEmojiWithBase("e2210", "Older Person: Medium Skin Tone", "\uD83E\uDDD3\uD83C\uDFFD", R.drawable.e2210, "e2213"));
        register(createEmojiWithBase("e2211", "Older Person: Medium-Dark Skin Tone", "\uD83E\uDDD3\uD83C\uDFFE", R.drawable.e2211, "e2213"));
        register(createEmojiWithBase("e2212", "Older Person: Dark Skin Tone", "\uD83E\uDDD3\uD83C\uDFFF", R.drawable.e2212, "e2213"));
        register(createEmojiWithBase("e1160", "Old Man", "\uD83D\uDC74", R.drawable.e1160, "e1160"));
        register(createEmojiWithBase("e1155", "Old Man: Light Skin Tone", "\uD83D\uDC74\uD83C\uDFFB", R.drawable.e1155, "e1160"));
        register(createEmojiWithBase("e1156", "Old Man: Medium-Light Skin Tone", "\uD83D\uDC74\uD83C\uDFFC", R.drawable.e1156, "e1160"));
        register(createEmojiWithBase("e1157", "Old Man: Medium Skin Tone", "\uD83D\uDC74\uD83C\uDFFD", R.drawable.e1157, "e1160"));
        register(createEmojiWithBase("e1158", "Old Man: Medium-Dark Skin Tone", "\uD83D\uDC74\uD83C\uDFFE", R.drawable.e1158, "e1160"));
        register(createEmojiWithBase("e1159", "Old Man: Dark Skin Tone", "\uD83D\uDC74\uD83C\uDFFF", R.drawable.e1159, "e1160"));
        // Person With Skullcap: a plain head-plus-tone family.
        register(createEmojiWithBase("e1142", "Person With Skullcap", "\uD83D\uDC72", R.drawable.e1142, "e1142"));
        register(createEmojiWithBase("e1137", "Person With Skullcap: Light Skin Tone", "\uD83D\uDC72\uD83C\uDFFB", R.drawable.e1137, "e1142"));
        register(createEmojiWithBase("e1138", "Person With Skullcap: Medium-Light Skin Tone", "\uD83D\uDC72\uD83C\uDFFC", R.drawable.e1138, "e1142"));
        register(createEmojiWithBase("e1139", "Person With Skullcap: Medium Skin Tone", "\uD83D\uDC72\uD83C\uDFFD", R.drawable.e1139, "e1142"));
        register(createEmojiWithBase("e1140", "Person With Skullcap: Medium-Dark Skin Tone", "\uD83D\uDC72\uD83C\uDFFE", R.drawable.e1140, "e1142"));
        register(createEmojiWithBase("e1141", "Person With Skullcap: Dark Skin Tone", "\uD83D\uDC72\uD83C\uDFFF", R.drawable.e1141, "e1142"));
        register(createEmojiWithBase("e1153", "Woman Wearing Turban", "\uD83D\uDC73\u200D\u2640\uFE0F", R.drawable.e1153, "e1153"));
        register(createEmojiWithBase("e1143", "Woman Wearing Turban: Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1143, "e1153"));
        register(createEmojiWithBase("e1145", "Woman Wearing Turban: Medium-Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1145, "e1153"));
        register(createEmojiWithBase("e1147", "Woman Wearing Turban: Medium Skin Tone", "\uD83D\uDC73\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1147, "e1153"));
        register(createEmojiWithBase("e1149", "Woman Wearing Turban: Medium-Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1149, "e1153"));
        register(createEmojiWithBase("e1151", "Woman Wearing Turban: Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1151, "e1153"));
        // These entries go through createEmojiVariant, so their last ItemGroup flag is false.
        // Their ids and baseId carry a leading underscore, so "_e1154" and "e1154" are different
        // strings and the two families do not join. Their drawables are the same resources the Man
        // Wearing Turban entries use, for example R.drawable.e1154 here and on the head below.
        register(createEmojiVariant("_e1154", "Person Wearing Turban", "\uD83D\uDC73", R.drawable.e1154, "_e1154"));
        // A variant-family member: it names "_e1154" as its base. Its code is the first char plus
        // a tone with no joiner, while it shares R.drawable.e1144 with the man entry that has the
        // same un-prefixed id.
        register(createEmojiVariant("_e1144", "Person Wearing Turban: Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFB", R.drawable.e1144, "_e1154"));
        register(createEmojiVariant("_e1146", "Person Wearing Turban: Medium-Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFC", R.drawable.e1146, "_e1154"));
        register(createEmojiVariant("_e1148", "Person Wearing Turban: Medium Skin Tone", "\uD83D\uDC73\uD83C\uDFFD", R.drawable.e1148, "_e1154"));
        register(createEmojiVariant("_e1150", "Person Wearing Turban: Medium-Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFE", R.drawable.e1150, "_e1154"));
        register(createEmojiVariant("_e1152", "Person Wearing Turban: Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFF", R.drawable.e1152, "_e1154"));
        // Head of the man family. Its id matches the variant head's id apart from the underscore,
        // so code that compares ids sees two distinct items that share one drawable.
        register(createEmojiWithBase("e1154", "Man Wearing Turban", "\uD83D\uDC73\u200D\u2642\uFE0F", R.drawable.e1154, "e1154"));
        register(createEmojiWithBase("e1144", "Man Wearing Turban: Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1144, "e1154"));
        register(createEmojiWithBase("e1146", "Man Wearing Turban: Medium-Light Skin Tone", "\uD83D\uDC73\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1146, "e1154"));
        register(createEmojiWithBase("e1148", "Man Wearing Turban: Medium Skin Tone", "\uD83D\uDC73\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1148, "e1154"));
        register(createEmojiWithBase("e1150", "Man Wearing Turban: Medium-Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1150, "e1154"));
        register(createEmojiWithBase("e1152", "Man Wearing Turban: Dark Skin Tone", "\uD83D\uDC73\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1152, "e1154"));
        // Woman with Headscarf: a single code point plus a tone, without the three-family
        // arrangement used for turbans and officers.
        register(createEmojiWithBase("e2225", "Woman with Headscarf", "\uD83E\uDDD5", R.drawable.e2225, "e2225"));
        register(createEmojiWithBase("e2220", "Woman with Headscarf: Light Skin Tone", "\uD83E\uDDD5\uD83C\uDFFB", R.drawable.e2220, "e2225"));
        register(createEmojiWithBase("e2221", "Woman with Headscarf: Medium-Light Skin Tone", "\uD83E\uDDD5\uD83C\uDFFC", R.drawable.e2221, "e2225"));
        register(createEmojiWithBase("e2222", "Woman with Headscarf: Medium Skin Tone", "\uD83E\uDDD5\uD83C\uDFFD", R.drawable.e2222, "e2225"));
        register(createEmojiWithBase("e2223", "Woman with Headscarf: Medium-Dark Skin Tone", "\uD83E\uDDD5\uD83C\uDFFE", R.drawable.e2223, "e2225"));
        register(createEmojiWithBase("e2224", "Woman with Headscarf: Dark Skin Tone", "\uD83E\uDDD5\uD83C\uDFFF", R.drawable.e2224, "e2225"));
        // Officer roles follow a three-part layout: a woman family, an underscore-prefixed variant
        // family built with createEmojiVariant, and a man family, in that order.
        register(createEmojiWithBase("e1105", "Woman Police Officer", "\uD83D\uDC6E\u200D\u2640\uFE0F", R.drawable.e1105, "e1105"));
        register(createEmojiWithBase("e1095", "Woman Police Officer: Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1095, "e1105"));
        register(createEmojiWithBase("e1097", "Woman Police Officer: Medium-Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1097, "e1105"));
        register(createEmojiWithBase("e1099", "Woman Police Officer: Medium Skin Tone", "\uD83D\uDC6E\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1099, "e1105"));
        register(createEmojiWithBase("e1101", "Woman Police Officer: Medium-Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1101, "e1105"));
        register(createEmojiWithBase("e1103", "Woman Police Officer: Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1103, "e1105"));
        // Variant family for the ungendered code. Its baseId "_e1106" keeps it apart from the man
        // family headed by "e1106", even though both use R.drawable.e1106.
        register(createEmojiVariant("_e1106", "Police Officer", "\uD83D\uDC6E", R.drawable.e1106, "_e1106"));
        register(createEmojiVariant("_e1096", "Police Officer: Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFB", R.drawable.e1096, "_e1106"));
        register(createEmojiVariant("_e1098", "Police Officer: Medium-Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFC", R.drawable.e1098, "_e1106"));
        register(createEmojiVariant("_e1100", "Police Officer: Medium Skin Tone", "\uD83D\uDC6E\uD83C\uDFFD", R.drawable.e1100, "_e1106"));
        register(createEmojiVariant("_e1102", "Police Officer: Medium-Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFE", R.drawable.e1102, "_e1106"));
        register(createEmojiVariant("_e1104", "Police Officer: Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFF", R.drawable.e1104, "_e1106"));
        register(createEmojiWithBase("e1106", "Man Police Officer", "\uD83D\uDC6E\u200D\u2642\uFE0F", R.drawable.e1106, "e1106"));
        register(createEmojiWithBase("e1096", "Man Police Officer: Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1096, "e1106"));
        register(createEmojiWithBase("e1098", "Man Police Officer: Medium-Light Skin Tone", "\uD83D\uDC6E\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1098, "e1106"));
        register(createEmojiWithBase("e1100", "Man Police Officer: Medium Skin Tone", "\uD83D\uDC6E\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1100, "e1106"));
        register(createEmojiWithBase("e1102", "Man Police Officer: Medium-Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1102, "e1106"));
        register(createEmojiWithBase("e1104", "Man Police Officer: Dark Skin Tone", "\uD83D\uDC6E\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1104, "e1106"));
        // Construction workers repeat the woman, variant and man layout used for police officers.
        register(createEmojiWithBase("e1183", "Woman Construction Worker", "\uD83D\uDC77\u200D\u2640\uFE0F", R.drawable.e1183, "e1183"));
        register(createEmojiWithBase("e1173", "Woman Construction Worker: Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1173, "e1183"));
        register(createEmojiWithBase("e1175", "Woman Construction Worker: Medium-Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1175, "e1183"));
        register(createEmojiWithBase("e1177", "Woman Construction Worker: Medium Skin Tone", "\uD83D\uDC77\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1177, "e1183"));
        register(createEmojiWithBase("e1179", "Woman Construction Worker: Medium-Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1179, "e1183"));
        register(createEmojiWithBase("e1181", "Woman Construction Worker: Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1181, "e1183"));
        // Variant head: its own id is its baseId, and it is built with the false flag through
        // createEmojiVariant.
        register(createEmojiVariant("_e1184", "Construction Worker", "\uD83D\uDC77", R.drawable.e1184, "_e1184"));
        register(createEmojiVariant("_e1174", "Construction Worker: Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFB", R.drawable.e1174, "_e1184"));
        register(createEmojiVariant("_e1176", "Construction Worker: Medium-Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFC", R.drawable.e1176, "_e1184"));
        register(createEmojiVariant("_e1178", "Construction Worker: Medium Skin Tone", "\uD83D\uDC77\uD83C\uDFFD", R.drawable.e1178, "_e1184"));
        register(createEmojiVariant("_e1180", "Construction Worker: Medium-Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFE", R.drawable.e1180, "_e1184"));
        register(createEmojiVariant("_e1182", "Construction Worker: Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFF", R.drawable.e1182, "_e1184"));
        // Man family head. It shares the drawable and the un-prefixed id number with the variant
        // head above.
        register(createEmojiWithBase("e1184", "Man Construction Worker", "\uD83D\uDC77\u200D\u2642\uFE0F", R.drawable.e1184, "e1184"));
        register(createEmojiWithBase("e1174", "Man Construction Worker: Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1174, "e1184"));
        register(createEmojiWithBase("e1176", "Man Construction Worker: Medium-Light Skin Tone", "\uD83D\uDC77\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1176, "e1184"));
        register(createEmojiWithBase("e1178", "Man Construction Worker: Medium Skin Tone", "\uD83D\uDC77\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1178, "e1184"));
        register(createEmojiWithBase("e1180", "Man Construction Worker: Medium-Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1180, "e1184"));
        register(createEmojiWithBase("e1182", "Man Construction Worker: Dark Skin Tone", "\uD83D\uDC77\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1182, "e1184"));
        // Guards use the same three-family layout as the roles above.
        register(createEmojiWithBase("e1226", "Woman Guard", "\uD83D\uDC82\u200D\u2640\uFE0F", R.drawable.e1226, "e1226"));
        register(createEmojiWithBase("e1216", "Woman Guard: Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1216, "e1226"));
        register(createEmojiWithBase("e1218", "Woman Guard: Medium-Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1218, "e1226"));
        register(createEmojiWithBase("e1220", "Woman Guard: Medium Skin Tone", "\uD83D\uDC82\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1220, "e1226"));
        register(createEmojiWithBase("e1222", "Woman Guard: Medium-Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1222, "e1226"));
        register(createEmojiWithBase("e1224", "Woman Guard: Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1224, "e1226"));
        // Variant family for guards, linked internally by "_e1227".
        register(createEmojiVariant("_e1227", "Guard", "\uD83D\uDC82", R.drawable.e1227, "_e1227"));
        register(createEmojiVariant("_e1217", "Guard: Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFB", R.drawable.e1217, "_e1227"));
        register(createEmojiVariant("_e1219", "Guard: Medium-Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFC", R.drawable.e1219, "_e1227"));
        register(createEmojiVariant("_e1221", "Guard: Medium Skin Tone", "\uD83D\uDC82\uD83C\uDFFD", R.drawable.e1221, "_e1227"));
        register(createEmojiVariant("_e1223", "Guard: Medium-Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFE", R.drawable.e1223, "_e1227"));
        register(createEmojiVariant("_e1225", "Guard: Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFF", R.drawable.e1225, "_e1227"));
        // Man Guard head. Its members name "e1227", not "_e1227".
        register(createEmojiWithBase("e1227", "Man Guard", "\uD83D\uDC82\u200D\u2642\uFE0F", R.drawable.e1227, "e1227"));
        register(createEmojiWithBase("e1217", "Man Guard: Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1217, "e1227"));
        register(createEmojiWithBase("e1219", "Man Guard: Medium-Light Skin Tone", "\uD83D\uDC82\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1219, "e1227"));
        register(createEmojiWithBase("e1221", "Man Guard: Medium Skin Tone", "\uD83D\uDC82\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1221, "e1227"));
        register(createEmojiWithBase("e1223", "Man Guard: Medium-Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1223, "e1227"));
        register(createEmojiWithBase("e1225", "Man Guard: Dark Skin Tone", "\uD83D\uDC82\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1225, "e1227"));
        register(createEmojiWithBase("e1500", "Woman Detective", "\uD83D\uDD75\uFE0F\u200D\u2640\uFE0F", R.drawable.e1500, "e1500"));
        register(createEmojiWithBase("e1490", "Woman Detective: Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e1490, "e1500"));
        register(createEmojiWithBase("e1492", "Woman Detective: Medium-Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e1492, "e1500"));
        register(createEmojiWithBase("e1494", "Woman Detective: Medium Skin Tone", "\uD83D\uDD75\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e1494, "e1500"));
        register(createEmojiWithBase("e1496", "Woman Detective: Medium-Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e1496, "e1500"));
        register(createEmojiWithBase("e1498", "Woman Detective: Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e1498, "e1500"));
        register(createEmojiVariant("_e1501", "Detective", "\uD83D\uDD75\uFE0F", R.drawable.e1501, "_e1501"));
        register(createEmojiVariant("_e1491", "Detective: Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFB", R.drawable.e1491, "_e1501"));
        register(createEmojiVariant("_e1493", "Detective: Medium-Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFC", R.drawable.e1493, "_e1501"));
        register(createEmojiVariant("_e1495", "Detective: Medium Skin Tone", "\uD83D\uDD75\uD83C\uDFFD", R.drawable.e1495, "_e1501"));
        register(createEmojiVariant("_e1497", "Detective: Medium-Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFE", R.drawable.e1497, "_e1501"));
        register(createEmojiVariant("_e1499", "Detective: Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFF", R.drawable.e1499, "_e1501"));
        register(createEmojiWithBase("e1501", "Man Detective", "\uD83D\uDD75\uFE0F\u200D\u2642\uFE0F", R.drawable.e1501, "e1501"));
        register(createEmojiWithBase("e1491", "Man Detective: Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e1491, "e1501"));
        register(createEmojiWithBase("e1493", "Man Detective: Medium-Light Skin Tone", "\uD83D\uDD75\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e1493, "e1501"));
        register(createEmojiWithBase("e1495", "Man Detective: Medium Skin Tone", "\uD83D\uDD75\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e1495, "e1501"));
        register(createEmojiWithBase("e1497", "Man Detective: Medium-Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e1497, "e1501"));
        // Last registration. Once the static block finishes, class initialisation is complete, and
        // getEmojis returns the fully filled list in exactly this call order.
        register(createEmojiWithBase("e1499", "Man Detective: Dark Skin Tone", "\uD83D\uDD75\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e1499, "e1501"));
    }
}
