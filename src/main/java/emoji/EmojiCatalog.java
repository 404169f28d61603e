/*
 * Builds, when the class is first initialized, a fixed list of emoji items covering animals,
 * plants, and sky and weather symbols. Each item pairs a string id, a display title, the emoji's
 * character sequence and an Android drawable resource. The static block calls createEmoji for each
 * entry and passes the result to register, which appends it to the shared emojis list, so the list
 * order is exactly the order of the calls. Every item receives the same category object. Callers
 * read the result through the public emojis field or through getEmojis, and both give the one list
 * the static block filled.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract although it has no abstract methods, so it cannot be instantiated with new.
 * All state and behaviour are static and are reached through the class name.
 */
public abstract class EmojiCatalog {

    /**
     * The one IntValue created here is passed to every BaseItem that createEmoji builds, so all
     * entries share the same category object rather than each getting its own. This declaration
     * must stay above the static block: Java runs static initializers in textual order, and moving
     * it below would pass null as the category of every item.
     */
    public static final IntValue category = new IntValue(1);
    /**
     * Filled by register during the static block. Because it is public, static and a plain
     * ArrayList, any code can still read or change it; final fixes only the reference, not the
     * contents. Like category, it must be declared before the static block, or the first register
     * call would meet a null list and throw a NullPointerException during class initialization.
     */
    public static final ArrayList<BaseItem> emojis = new ArrayList<>();

    static {
        // Entries are registered in a hand-chosen order rather than by id: e0682 comes first and
        // e0677 second, and that order becomes the list's index order. The block runs once, on
        // first use of the class, and adds 199 items. Each id matches the name of the drawable
        // passed with it, but nothing checks that, and register accepts a repeated id without
        // complaint.
        register(createEmoji("e0682", "Dog Face", "\uD83D\uDC36", R.drawable.e0682));
        register(createEmoji("e0677", "Cat Face", "\uD83D\uDC31", R.drawable.e0677));
        register(createEmoji("e0673", "Mouse Face", "\uD83D\uDC2D", R.drawable.e0673));
        register(createEmoji("e0685", "Hamster", "\uD83D\uDC39", R.drawable.e0685));
        register(createEmoji("e0676", "Rabbit Face", "\uD83D\uDC30", R.drawable.e0676));
        register(createEmoji("e2129", "Fox", "\uD83E\uDD8A", R.drawable.e2129));
        register(createEmoji("e0687", "Bear", "\uD83D\uDC3B", R.drawable.e0687));
        register(createEmoji("e0688", "Panda", "\uD83D\uDC3C", R.drawable.e0688));
        register(createEmoji("e2937", "Polar Bear", "\uD83D\uDC3B\u200D\u2744", R.drawable.e2937));
        register(createEmoji("e0668", "Koala", "\uD83D\uDC28", R.drawable.e0668));
        register(createEmoji("e0675", "Tiger Face", "\uD83D\uDC2F", R.drawable.e0675));
        register(createEmoji("e2120", "Lion", "\uD83E\uDD81", R.drawable.e2120));
        register(createEmoji("e0674", "Cow Face", "\uD83D\uDC2E", R.drawable.e0674));
        register(createEmoji("e0683", "Pig Face", "\uD83D\uDC37", R.drawable.e0683));
        register(createEmoji("e0689", "Pig Nose", "\uD83D\uDC3D", R.drawable.e0689));
        register(createEmoji("e0684", "Frog", "\uD83D\uDC38", R.drawable.e0684));
        register(createEmoji("e0681", "Monkey Face", "\uD83D\uDC35", R.drawable.e0681));
        register(createEmoji("e1666", "See-No-Evil Monkey", "\uD83D\uDE48", R.drawable.e1666));
        register(createEmoji("e1667", "Hear-No-Evil Monkey", "\uD83D\uDE49", R.drawable.e1667));
        register(createEmoji("e1668", "Speak-No-Evil Monkey", "\uD83D\uDE4A", R.drawable.e1668));
        register(createEmoji("e0646", "Monkey", "\uD83D\uDC12", R.drawable.e0646));
        register(createEmoji("e0648", "Chicken", "\uD83D\uDC14", R.drawable.e0648));
        register(createEmoji("e0667", "Penguin", "\uD83D\uDC27", R.drawable.e0667));
        register(createEmoji("e0666", "Bird", "\uD83D\uDC26", R.drawable.e0666));
        register(createEmoji("e0664", "Baby Chick", "\uD83D\uDC24", R.drawable.e0664));
        register(createEmoji("e0663", "Hatching Chick", "\uD83D\uDC23", R.drawable.e0663));
        register(createEmoji("e0665", "Front-Facing Baby Chick", "\uD83D\uDC25", R.drawable.e0665));
        register(createEmoji("e2125", "Duck", "\uD83E\uDD86", R.drawable.e2125));
        register(createEmoji("e2124", "Eagle", "\uD83E\uDD85", R.drawable.e2124));
        register(createEmoji("e2128", "Owl", "\uD83E\uDD89", R.drawable.e2128));
        register(createEmoji("e2126", "Bat", "\uD83E\uDD87", R.drawable.e2126));
        register(createEmoji("e0686", "Wolf", "\uD83D\uDC3A", R.drawable.e0686));
        register(createEmoji("e0651", "Boar", "\uD83D\uDC17", R.drawable.e0651));
        register(createEmoji("e0680", "Horse Face", "\uD83D\uDC34", R.drawable.e0680));
        register(createEmoji("e2123", "Unicorn", "\uD83E\uDD84", R.drawable.e2123));
        register(createEmoji("e0657", "Honeybee", "\uD83D\uDC1D", R.drawable.e0657));
        register(createEmoji("e3035", "Worm", "\uD83E\uDEB1", R.drawable.e3035));
        register(createEmoji("e0655", "Bug", "\uD83D\uDC1B", R.drawable.e0655));
        register(createEmoji("e2130", "Butterfly", "\uD83E\uDD8B", R.drawable.e2130));
        register(createEmoji("e0640", "Snail", "\uD83D\uDC0C", R.drawable.e0640));
        register(createEmoji("e0658", "Lady Beetle", "\uD83D\uDC1E", R.drawable.e0658));
        register(createEmoji("e0656", "Ant", "\uD83D\uDC1C", R.drawable.e0656));
        register(createEmoji("e3034", "Fly", "\uD83E\uDEB0", R.drawable.e3034));
        register(createEmoji("e3036", "Beetle", "\uD83E\uDEB2", R.drawable.e3036));
        register(createEmoji("e3037", "Cockroach", "\uD83E\uDEB3", R.drawable.e3037));
        register(createEmoji("e2150", "Mosquito", "\uD83E\uDD9F", R.drawable.e2150));
        register(createEmoji("e2142", "Cricket", "\uD83E\uDD97", R.drawable.e2142));
        register(createEmoji("e1503", "Spider", "\uD83D\uDD77\uFE0F", R.drawable.e1503));
        register(createEmoji("e1504", "Spider Web", "\uD83D\uDD78\uFE0F", R.drawable.e1504));
        register(createEmoji("e2121", "Scorpion", "\uD83E\uDD82", R.drawable.e2121));
        register(createEmoji("e0662", "Turtle", "\uD83D\uDC22", R.drawable.e0662));
        register(createEmoji("e0641", "Snake", "\uD83D\uDC0D", R.drawable.e0641));
        register(createEmoji("e2133", "Lizard", "\uD83E\uDD8E", R.drawable.e2133));
        register(createEmoji("e2141", "T-Rex", "\uD83E\uDD96", R.drawable.e2141));
        register(createEmoji("e2140", "Sauropod", "\uD83E\uDD95", R.drawable.e2140));
        register(createEmoji("e0653", "Octopus", "\uD83D\uDC19", R.drawable.e0653));
        register(createEmoji("e2136", "Squid", "\uD83E\uDD91", R.drawable.e2136));
        register(createEmoji("e2135", "Shrimp", "\uD83E\uDD90", R.drawable.e2135));
        register(createEmoji("e2149", "Lobster", "\uD83E\uDD9E", R.drawable.e2149));
        register(createEmoji("e2119", "Crab", "\uD83E\uDD80", R.drawable.e2119));
        register(createEmoji("e0661", "Blowfish", "\uD83D\uDC21", R.drawable.e0661));
        register(createEmoji("e0660", "Tropical Fish", "\uD83D\uDC20", R.drawable.e0660));
        register(createEmoji("e0659", "Fish", "\uD83D\uDC1F", R.drawable.e0659));
        register(createEmoji("e0672", "Dolphin", "\uD83D\uDC2C", R.drawable.e0672));
        register(createEmoji("e0679", "Spouting Whale", "\uD83D\uDC33", R.drawable.e0679));
        register(createEmoji("e0639", "Whale", "\uD83D\uDC0B", R.drawable.e0639));
        register(createEmoji("e2127", "Shark", "\uD83E\uDD88", R.drawable.e2127));
        register(createEmoji("e2996", "Seal", "\uD83E\uDDAD", R.drawable.e2996));
        register(createEmoji("e0638", "Crocodile", "\uD83D\uDC0A", R.drawable.e0638));
        register(createEmoji("e0633", "Tiger", "\uD83D\uDC05", R.drawable.e0633));
        register(createEmoji("e0634", "Leopard", "\uD83D\uDC06", R.drawable.e0634));
        register(createEmoji("e2138", "Zebra", "\uD83E\uDD93", R.drawable.e2138));
        register(createEmoji("e2132", "Gorilla", "\uD83E\uDD8D", R.drawable.e2132));
        register(createEmoji("e2685", "Orangutan", "\uD83E\uDDA7", R.drawable.e2685));
        register(createEmoji("e2992", "Mammoth", "\uD83E\uDDA3", R.drawable.e2992));
        register(createEmoji("e0652", "Elephant", "\uD83D\uDC18", R.drawable.e0652));
        register(createEmoji("e2146", "Hippopotamus", "\uD83E\uDD9B", R.drawable.e2146));
        register(createEmoji("e2134", "Rhinoceros", "\uD83E\uDD8F", R.drawable.e2134));
        register(createEmoji("e0670", "Camel", "\uD83D\uDC2A", R.drawable.e0670));
        register(createEmoji("e0671", "Two-Hump Camel", "\uD83D\uDC2B", R.drawable.e0671));
        register(createEmoji("e2137", "Giraffe", "\uD83E\uDD92", R.drawable.e2137));
        register(createEmoji("e2143", "Kangaroo", "\uD83E\uDD98", R.drawable.e2143));
        register(createEmoji("e2995", "Bison", "\uD83E\uDDAC", R.drawable.e2995));
        register(createEmoji("e0631", "Water Buffalo", "\uD83D\uDC03", R.drawable.e0631));
        register(createEmoji("e0630", "Ox", "\uD83D\uDC02", R.drawable.e0630));
        register(createEmoji("e0632", "Cow", "\uD83D\uDC04", R.drawable.e0632));
        register(createEmoji("e0642", "Horse", "\uD83D\uDC0E", R.drawable.e0642));
        register(createEmoji("e0650", "Pig", "\uD83D\uDC16", R.drawable.e0650));
        register(createEmoji("e0643", "Ram", "\uD83D\uDC0F", R.drawable.e0643));
        register(createEmoji("e0645", "Ewe", "\uD83D\uDC11", R.drawable.e0645));
        register(createEmoji("e2144", "Llama", "\uD83E\uDD99", R.drawable.e2144));
        register(createEmoji("e0644", "Goat", "\uD83D\uDC10", R.drawable.e0644));
        register(createEmoji("e2131", "Deer", "\uD83E\uDD8C", R.drawable.e2131));
        register(createEmoji("e0649", "Dog", "\uD83D\uDC15", R.drawable.e0649));
        register(createEmoji("e0669", "Poodle", "\uD83D\uDC29", R.drawable.e0669));
        register(createEmoji("e2689", "Guide Dog", "\uD83E\uDDAE", R.drawable.e2689));
        // Here the joiner links two surrogate pairs, making the string five chars long, against
        // two for a plain surrogate-pair entry such as the one just above it.
        register(createEmoji("e2566", "Service Dog", "\uD83D\uDC15\u200D\uD83E\uDDBA", R.drawable.e2566));
        register(createEmoji("e0636", "Cat", "\uD83D\uDC08", R.drawable.e0636));
        register(createEmoji("e2936", "Black Cat", "\uD83D\uDC08\u200D\u2B1B", R.drawable.e2936));
        register(createEmoji("e3040", "Feather", "\uD83E\uDEB6", R.drawable.e3040));
        register(createEmoji("e0647", "Rooster", "\uD83D\uDC13", R.drawable.e0647));
        register(createEmoji("e2122", "Turkey", "\uD83E\uDD83", R.drawable.e2122));
        register(createEmoji("e2993", "Dodo", "\uD83E\uDDA4", R.drawable.e2993));
        register(createEmoji("e2145", "Peacock", "\uD83E\uDD9A", R.drawable.e2145));
        register(createEmoji("e2147", "Parrot", "\uD83E\uDD9C", R.drawable.e2147));
        register(createEmoji("e2153", "Swan", "\uD83E\uDDA2", R.drawable.e2153));
        register(createEmoji("e2687", "Flamingo", "\uD83E\uDDA9", R.drawable.e2687));
        register(createEmoji("e1452", "Dove", "\uD83D\uDD4A\uFE0F", R.drawable.e1452));
        register(createEmoji("e0635", "Rabbit", "\uD83D\uDC07", R.drawable.e0635));
        register(createEmoji("e2148", "Raccoon", "\uD83E\uDD9D", R.drawable.e2148));
        register(createEmoji("e2686", "Skunk", "\uD83E\uDDA8", R.drawable.e2686));
        register(createEmoji("e2152", "Badger", "\uD83E\uDDA1", R.drawable.e2152));
        register(createEmoji("e2994", "Beaver", "\uD83E\uDDAB", R.drawable.e2994));
        register(createEmoji("e2684", "Otter", "\uD83E\uDDA6", R.drawable.e2684));
        register(createEmoji("e2683", "Sloth", "\uD83E\uDDA5", R.drawable.e2683));
        register(createEmoji("e0629", "Mouse", "\uD83D\uDC01", R.drawable.e0629));
        register(createEmoji("e0628", "Rat", "\uD83D\uDC00", R.drawable.e0628));
        register(createEmoji("e0691", "Chipmunk", "\uD83D\uDC3F\uFE0F", R.drawable.e0691));
        register(createEmoji("e2139", "Hedgehog", "\uD83E\uDD94", R.drawable.e2139));
        register(createEmoji("e0690", "Paw Prints", "\uD83D\uDC3E", R.drawable.e0690));
        register(createEmoji("e0637", "Dragon", "\uD83D\uDC09", R.drawable.e0637));
        register(createEmoji("e0678", "Dragon Face", "\uD83D\uDC32", R.drawable.e0678));
        // From this point the entries move from animals to plants and other nature items, with ids
        // mostly in the e03xx range but mixed with others such as e0435 and e3039. Grouping exists
        // only as position in the list, since every item gets the same category.
        register(createEmoji("e0356", "Cactus", "\uD83C\uDF35", R.drawable.e0356));
        register(createEmoji("e0435", "Christmas Tree", "\uD83C\uDF84", R.drawable.e0435));
        register(createEmoji("e0353", "Evergreen Tree", "\uD83C\uDF32", R.drawable.e0353));
        register(createEmoji("e0354", "Deciduous Tree", "\uD83C\uDF33", R.drawable.e0354));
        register(createEmoji("e0355", "Palm Tree", "\uD83C\uDF34", R.drawable.e0355));
        register(createEmoji("e3039", "Wood", "\uD83E\uDEB5", R.drawable.e3039));
        register(createEmoji("e0352", "Seedling", "\uD83C\uDF31", R.drawable.e0352));
        register(createEmoji("e0366", "Herb", "\uD83C\uDF3F", R.drawable.e0366));
        // A character below the surrogate range takes a single char, so this string is that char
        // plus the variation selector, two chars in all.
        register(createEmoji("e2409", "Shamrock", "\u2618\uFE0F", R.drawable.e2409));
        register(createEmoji("e0367", "Four Leaf Clover", "\uD83C\uDF40", R.drawable.e0367));
        register(createEmoji("e0449", "Pine Decoration", "\uD83C\uDF8D", R.drawable.e0449));
        register(createEmoji("e3038", "Potted Plant", "\uD83E\uDEB4", R.drawable.e3038));
        register(createEmoji("e0447", "Tanabata Tree", "\uD83C\uDF8B", R.drawable.e0447));
        register(createEmoji("e0370", "Leaf Fluttering in Wind", "\uD83C\uDF43", R.drawable.e0370));
        register(createEmoji("e0369", "Fallen Leaf", "\uD83C\uDF42", R.drawable.e0369));
        register(createEmoji("e0368", "Maple Leaf", "\uD83C\uDF41", R.drawable.e0368));
        register(createEmoji("e0371", "Mushroom", "\uD83C\uDF44", R.drawable.e0371));
        register(createEmoji("e0654", "Spiral Shell", "\uD83D\uDC1A", R.drawable.e0654));
        register(createEmoji("e3033", "Rock", "\uD83E\uDEA8", R.drawable.e3033));
        register(createEmoji("e0365", "Sheaf of Rice", "\uD83C\uDF3E", R.drawable.e0365));
        register(createEmoji("e1273", "Bouquet", "\uD83D\uDC90", R.drawable.e1273));
        register(createEmoji("e0358", "Tulip", "\uD83C\uDF37", R.drawable.e0358));
        register(createEmoji("e0360", "Rose", "\uD83C\uDF39", R.drawable.e0360));
        register(createEmoji("e2062", "Wilted Flower", "\uD83E\uDD40", R.drawable.e2062));
        register(createEmoji("e0361", "Hibiscus", "\uD83C\uDF3A", R.drawable.e0361));
        register(createEmoji("e0359", "Cherry Blossom", "\uD83C\uDF38", R.drawable.e0359));
        register(createEmoji("e0363", "Blossom", "\uD83C\uDF3C", R.drawable.e0363));
        register(createEmoji("e0362", "Sunflower", "\uD83C\uDF3B", R.drawable.e0362));
        // Sky, space and weather symbols follow from here to the end of the block, still under the
        // same shared category.
        register(createEmoji("e0335", "Sun with Face", "\uD83C\uDF1E", R.drawable.e0335));
        register(createEmoji("e0334", "Full Moon Face", "\uD83C\uDF1D", R.drawable.e0334));
        register(createEmoji("e0332", "First Quarter Moon Face", "\uD83C\uDF1B", R.drawable.e0332));
        register(createEmoji("e0333", "Last Quarter Moon Face", "\uD83C\uDF1C", R.drawable.e0333));
        register(createEmoji("e0331", "New Moon Face", "\uD83C\uDF1A", R.drawable.e0331));
        register(createEmoji("e0326", "Full Moon", "\uD83C\uDF15", R.drawable.e0326));
        register(createEmoji("e0327", "Waning Gibbous Moon", "\uD83C\uDF16", R.drawable.e0327));
        register(createEmoji("e0328", "Last Quarter Moon", "\uD83C\uDF17", R.drawable.e0328));
        register(createEmoji("e0329", "Waning Crescent Moon", "\uD83C\uDF18", R.drawable.e0329));
        register(createEmoji("e0322", "New Moon", "\uD83C\uDF11", R.drawable.e0322));
        register(createEmoji("e0323", "Waxing Crescent Moon", "\uD83C\uDF12", R.drawable.e0323));
        register(createEmoji("e0324", "First Quarter Moon", "\uD83C\uDF13", R.drawable.e0324));
        register(createEmoji("e0325", "Waxing Gibbous Moon", "\uD83C\uDF14", R.drawable.e0325));
        register(createEmoji("e0330", "Crescent Moon", "\uD83C\uDF19", R.drawable.e0330));
        register(createEmoji("e0319", "Globe Showing Americas", "\uD83C\uDF0E", R.drawable.e0319));
        register(createEmoji("e0318", "Globe Showing Europe-Africa", "\uD83C\uDF0D", R.drawable.e0318));
        register(createEmoji("e0320", "Globe Showing Asia-Australia", "\uD83C\uDF0F", R.drawable.e0320));
        register(createEmoji("e2790", "Ringed Planet", "\uD83E\uDE90", R.drawable.e2790));
        register(createEmoji("e1305", "Dizzy", "\uD83D\uDCAB", R.drawable.e1305));
        register(createEmoji("e2560", "Star", "\u2B50", R.drawable.e2560));
        register(createEmoji("e0336", "Glowing Star", "\uD83C\uDF1F", R.drawable.e0336));
        register(createEmoji("e2534", "Sparkles", "\u2728", R.drawable.e2534));
        register(createEmoji("e2459", "High Voltage", "\u26A1", R.drawable.e2459));
        register(createEmoji("e2404", "Comet", "\u2604\uFE0F", R.drawable.e2404));
        register(createEmoji("e1294", "Collision", "\uD83D\uDCA5", R.drawable.e1294));
        register(createEmoji("e1426", "Fire", "\uD83D\uDD25", R.drawable.e1426));
        register(createEmoji("e0345", "Tornado", "\uD83C\uDF2A\uFE0F", R.drawable.e0345));
        register(createEmoji("e0313", "Rainbow", "\uD83C\uDF08", R.drawable.e0313));
        register(createEmoji("e2400", "Sun", "\u2600\uFE0F", R.drawable.e2400));
        register(createEmoji("e0339", "Sun Behind Small Cloud", "\uD83C\uDF24\uFE0F", R.drawable.e0339));
        register(createEmoji("e2468", "Sun Behind Cloud", "\u26C5", R.drawable.e2468));
        register(createEmoji("e0340", "Sun Behind Large Cloud", "\uD83C\uDF25\uFE0F", R.drawable.e0340));
        register(createEmoji("e2401", "Cloud", "\u2601\uFE0F", R.drawable.e2401));
        register(createEmoji("e0341", "Sun Behind Rain Cloud", "\uD83C\uDF26\uFE0F", R.drawable.e0341));
        register(createEmoji("e0342", "Cloud with Rain", "\uD83C\uDF27\uFE0F", R.drawable.e0342));
        register(createEmoji("e2469", "Cloud with Lightning and Rain", "\u26C8\uFE0F", R.drawable.e2469));
        register(createEmoji("e0344", "Cloud with Lightning", "\uD83C\uDF29\uFE0F", R.drawable.e0344));
        register(createEmoji("e0343", "Cloud with Snow", "\uD83C\uDF28\uFE0F", R.drawable.e0343));
        register(createEmoji("e2537", "Snowflake", "\u2744\uFE0F", R.drawable.e2537));
        register(createEmoji("e2403", "Snowman", "\u2603\uFE0F", R.drawable.e2403));
        register(createEmoji("e2467", "Snowman Without Snow", "\u26C4", R.drawable.e2467));
        register(createEmoji("e0347", "Wind Face", "\uD83C\uDF2C\uFE0F", R.drawable.e0347));
        register(createEmoji("e1297", "Dashing Away", "\uD83D\uDCA8", R.drawable.e1297));
        register(createEmoji("e1296", "Droplet", "\uD83D\uDCA7", R.drawable.e1296));
        register(createEmoji("e1295", "Sweat Droplets", "\uD83D\uDCA6", R.drawable.e1295));
        register(createEmoji("e2407", "Umbrella with Rain Drops", "\u2614", R.drawable.e2407));
        register(createEmoji("e2402", "Umbrella", "\u2602\uFE0F", R.drawable.e2402));
        register(createEmoji("e0315", "Water Wave", "\uD83C\uDF0A", R.drawable.e0315));
        // This is the last registration. A new entry added after it lands at the end of the list,
        // while inserting one earlier shifts the index of every item that follows.
        register(createEmoji("e0346", "Fog", "\uD83C\uDF2B\uFE0F", R.drawable.e0346));
    }

    /**
     * Appends the given item and returns that same reference, so a caller can register an item and
     * keep it in one expression, as the static block's nested calls do.
     */
    public static BaseItem register(BaseItem catalog) {
        // There is no check for null or for an id already present, so duplicates and nulls are
        // stored as given, and the ArrayList grows as needed.
        emojis.add(catalog);
        return catalog;
    }

    /**
     * Returns a raw ArrayList, so callers get unchecked element types and must cast each element
     * to BaseItem themselves.
     */
    public static ArrayList getEmojis() {
        // Hands out the same list object the static block filled, not a copy, so any change a
        // caller makes is seen by every other reader of emojis.
        return emojis;
    }

    /**
     * Builds one item but does not register it. The static block pairs each call with register; a
     * call on its own leaves the list unchanged.
     */
    public static BaseItem createEmoji(String id, String title, String characters, int drawable_id) {
        // Passes the shared category instance and a constant true as the last two constructor
        // arguments, so only the four parameters differ between entries. drawable_id is expected
        // to be a generated R.drawable resource id, which this method does not check.
        return new BaseItem(id, title, characters, drawable_id, category, true);
    }
}
