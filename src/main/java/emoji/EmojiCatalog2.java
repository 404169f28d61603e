/*
 * Builds, once when the class loads, a fixed list of BaseItem entries for food and drink emojis,
 * each tied to a drawable resource and to one shared group value of 2. The static block runs after
 * the two static fields are initialized. It calls createEmoji to build each item and addEmoji to
 * append it, so the list order is exactly the order of those calls. Callers read the result
 * through getEmojis, which hands out the same list object the block filled, so every reader shares
 * one state.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Declared abstract and given only static members, so the catalog is used through the class itself
 * and never through an instance.
 */
public abstract class EmojiCatalog2 {
    /**
     * The single IntValue object passed to every item createEmoji builds, so all items reference
     * the same instance. It must stay declared above the static block: Java runs static
     * initializers in textual order, and a declaration placed after the block would still be null
     * while the items are built.
     */
    public static final IntValue group = new IntValue(2);
    /**
     * Raw ArrayList holding the BaseItem objects in insertion order. The final modifier fixes only
     * the reference, not the contents, and ArrayList adds no synchronization of its own.
     */
    public static final ArrayList emojis = new ArrayList();

    /**
     * Appends with no check for duplicates or null. A repeated id is simply stored twice, and a
     * null argument is appended and returned as null, since ArrayList accepts null. It returns its
     * argument so the call can wrap createEmoji, as the static block does.
     */
    public static BaseItem addEmoji(BaseItem item) {
        emojis.add(item);
        return item;
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes is seen by every later
     * reader. Right after the static block the size is 123, and it grows with each further
     * addEmoji call.
     */
    public static ArrayList getEmojis() {
        return emojis;
    }

    /**
     * Only constructs an item from its arguments plus the shared group and the constant true. It
     * does not register the item, so a createEmoji call not wrapped in addEmoji leaves the list
     * unchanged.
     */
    public static
    BaseItem createEmoji(
            String id,
            String name,
            String nameCn,
            int res) {
        return new BaseItem(
                id, name, nameCn, res, group, true);
    }

    static {
        // Each line builds one item and appends it at the next index, so Green Apple sits at index
        // 0. Position follows this listing, not the id: e0382 comes before e0381. In each entry
        // the id string equals the drawable field name. Most third arguments are two escapes
        // forming one surrogate pair, so their length() is 2.
        addEmoji(createEmoji("e0382", "Green Apple", "\uD83C\uDF4F", R.drawable.e0382));
        addEmoji(createEmoji("e0381", "Red Apple", "\uD83C\uDF4E", R.drawable.e0381));
        addEmoji(createEmoji("e0383", "Pear", "\uD83C\uDF50", R.drawable.e0383));
        addEmoji(createEmoji("e0377", "Tangerine", "\uD83C\uDF4A", R.drawable.e0377));
        addEmoji(createEmoji("e0378", "Lemon", "\uD83C\uDF4B", R.drawable.e0378));
        addEmoji(createEmoji("e0379", "Banana", "\uD83C\uDF4C", R.drawable.e0379));
        addEmoji(createEmoji("e0376", "Watermelon", "\uD83C\uDF49", R.drawable.e0376));
        addEmoji(createEmoji("e0374", "Grapes", "\uD83C\uDF47", R.drawable.e0374));
        addEmoji(createEmoji("e0386", "Strawberry", "\uD83C\uDF53", R.drawable.e0386));
        addEmoji(createEmoji("e3044", "Blueberries", "\uD83E\uDED0", R.drawable.e3044));
        addEmoji(createEmoji("e0375", "Melon", "\uD83C\uDF48", R.drawable.e0375));
        addEmoji(createEmoji("e0385", "Cherries", "\uD83C\uDF52", R.drawable.e0385));
        addEmoji(createEmoji("e0384", "Peach", "\uD83C\uDF51", R.drawable.e0384));
        addEmoji(createEmoji("e2106", "Mango", "\uD83E\uDD6D", R.drawable.e2106));
        addEmoji(createEmoji("e0380", "Pineapple", "\uD83C\uDF4D", R.drawable.e0380));
        addEmoji(createEmoji("e2098", "Coconut", "\uD83E\uDD65", R.drawable.e2098));
        addEmoji(createEmoji("e2090", "Kiwi Fruit", "\uD83E\uDD5D", R.drawable.e2090));
        addEmoji(createEmoji("e0372", "Tomato", "\uD83C\uDF45", R.drawable.e0372));
        addEmoji(createEmoji("e0373", "Eggplant", "\uD83C\uDF46", R.drawable.e0373));
        addEmoji(createEmoji("e2078", "Avocado", "\uD83E\uDD51", R.drawable.e2078));
        addEmoji(createEmoji("e2099", "Broccoli", "\uD83E\uDD66", R.drawable.e2099));
        addEmoji(createEmoji("e2105", "Leafy Green", "\uD83E\uDD6C", R.drawable.e2105));
        addEmoji(createEmoji("e2079", "Cucumber", "\uD83E\uDD52", R.drawable.e2079));
        // This string has three escapes, so its length() is 3 rather than the usual 2. Code that
        // assumes a fixed string length per emoji would not hold here.
        addEmoji(createEmoji("e0357", "Hot Pepper", "\uD83C\uDF36\uFE0F", R.drawable.e0357));
        addEmoji(createEmoji("e3045", "Bell Pepper", "\uD83E\uDED1", R.drawable.e3045));
        addEmoji(createEmoji("e0364", "Ear of Corn", "\uD83C\uDF3D", R.drawable.e0364));
        addEmoji(createEmoji("e2082", "Carrot", "\uD83E\uDD55", R.drawable.e2082));
        addEmoji(createEmoji("e3046", "Olive", "\uD83E\uDED2", R.drawable.e3046));
        addEmoji(createEmoji("e2703", "Garlic", "\uD83E\uDDC4", R.drawable.e2703));
        addEmoji(createEmoji("e2704", "Onion", "\uD83E\uDDC5", R.drawable.e2704));
        addEmoji(createEmoji("e2081", "Potato", "\uD83E\uDD54", R.drawable.e2081));
        addEmoji(createEmoji("e0399", "Roasted Sweet Potato", "\uD83C\uDF60", R.drawable.e0399));
        addEmoji(createEmoji("e2077", "Croissant", "\uD83E\uDD50", R.drawable.e2077));
        addEmoji(createEmoji("e2108", "Bagel", "\uD83E\uDD6F", R.drawable.e2108));
        addEmoji(createEmoji("e0397", "Bread", "\uD83C\uDF5E", R.drawable.e0397));
        addEmoji(createEmoji("e2083", "Baguette Bread", "\uD83E\uDD56", R.drawable.e2083));
        addEmoji(createEmoji("e2101", "Pretzel", "\uD83E\uDD68", R.drawable.e2101));
        addEmoji(createEmoji("e2192", "Cheese Wedge", "\uD83E\uDDC0", R.drawable.e2192));
        addEmoji(createEmoji("e2087", "Egg", "\uD83E\uDD5A", R.drawable.e2087));
        addEmoji(createEmoji("e0418", "Cooking", "\uD83C\uDF73", R.drawable.e0418));
        addEmoji(createEmoji("e2707", "Butter", "\uD83E\uDDC8", R.drawable.e2707));
        addEmoji(createEmoji("e2091", "Pancakes", "\uD83E\uDD5E", R.drawable.e2091));
        addEmoji(createEmoji("e2706", "Waffle", "\uD83E\uDDC7", R.drawable.e2706));
        addEmoji(createEmoji("e2080", "Bacon", "\uD83E\uDD53", R.drawable.e2080));
        addEmoji(createEmoji("e2102", "Cut of Meat", "\uD83E\uDD69", R.drawable.e2102));
        addEmoji(createEmoji("e0390", "Poultry Leg", "\uD83C\uDF57", R.drawable.e0390));
        addEmoji(createEmoji("e0389", "Meat on Bone", "\uD83C\uDF56", R.drawable.e0389));
        addEmoji(createEmoji("e2154", "Bone", "\uD83E\uDDB4", R.drawable.e2154));
        addEmoji(createEmoji("e0348", "Hot Dog", "\uD83C\uDF2D", R.drawable.e0348));
        addEmoji(createEmoji("e0387", "Hamburger", "\uD83C\uDF54", R.drawable.e0387));
        addEmoji(createEmoji("e0398", "French Fries", "\uD83C\uDF5F", R.drawable.e0398));
        addEmoji(createEmoji("e0388", "Pizza", "\uD83C\uDF55", R.drawable.e0388));
        addEmoji(createEmoji("e3047", "Flatbread", "\uD83E\uDED3", R.drawable.e3047));
        addEmoji(createEmoji("e2103", "Sandwich", "\uD83E\uDD6A", R.drawable.e2103));
        addEmoji(createEmoji("e2086", "Stuffed Flatbread", "\uD83E\uDD59", R.drawable.e2086));
        addEmoji(createEmoji("e2705", "Falafel", "\uD83E\uDDC6", R.drawable.e2705));
        addEmoji(createEmoji("e0349", "Taco", "\uD83C\uDF2E", R.drawable.e0349));
        addEmoji(createEmoji("e0350", "Burrito", "\uD83C\uDF2F", R.drawable.e0350));
        addEmoji(createEmoji("e3048", "Tamale", "\uD83E\uDED4", R.drawable.e3048));
        addEmoji(createEmoji("e2084", "Green Salad", "\uD83E\uDD57", R.drawable.e2084));
        addEmoji(createEmoji("e2085", "Shallow Pan of Food", "\uD83E\uDD58", R.drawable.e2085));
        addEmoji(createEmoji("e3049", "Fondue", "\uD83E\uDED5", R.drawable.e3049));
        addEmoji(createEmoji("e2104", "Canned Food", "\uD83E\uDD6B", R.drawable.e2104));
        addEmoji(createEmoji("e0396", "Spaghetti", "\uD83C\uDF5D", R.drawable.e0396));
        addEmoji(createEmoji("e0395", "Steaming Bowl", "\uD83C\uDF5C", R.drawable.e0395));
        addEmoji(createEmoji("e0417", "Pot of Food", "\uD83C\uDF72", R.drawable.e0417));
        addEmoji(createEmoji("e0394", "Curry Rice", "\uD83C\uDF5B", R.drawable.e0394));
        addEmoji(createEmoji("e0402", "Sushi", "\uD83C\uDF63", R.drawable.e0402));
        addEmoji(createEmoji("e0416", "Bento Box", "\uD83C\uDF71", R.drawable.e0416));
        addEmoji(createEmoji("e2092", "Dumpling", "\uD83E\uDD5F", R.drawable.e2092));
        addEmoji(createEmoji("e2688", "Oyster", "\uD83E\uDDAA", R.drawable.e2688));
        addEmoji(createEmoji("e0403", "Fried Shrimp", "\uD83C\uDF64", R.drawable.e0403));
        addEmoji(createEmoji("e0392", "Rice Ball", "\uD83C\uDF59", R.drawable.e0392));
        addEmoji(createEmoji("e0393", "Cooked Rice", "\uD83C\uDF5A", R.drawable.e0393));
        addEmoji(createEmoji("e0391", "Rice Cracker", "\uD83C\uDF58", R.drawable.e0391));
        addEmoji(createEmoji("e0404", "Fish Cake with Swirl", "\uD83C\uDF65", R.drawable.e0404));
        addEmoji(createEmoji("e2093", "Fortune Cookie", "\uD83E\uDD60", R.drawable.e2093));
        addEmoji(createEmoji("e2107", "Moon Cake", "\uD83E\uDD6E", R.drawable.e2107));
        addEmoji(createEmoji("e0401", "Oden", "\uD83C\uDF62", R.drawable.e0401));
        addEmoji(createEmoji("e0400", "Dango", "\uD83C\uDF61", R.drawable.e0400));
        addEmoji(createEmoji("e0406", "Shaved Ice", "\uD83C\uDF67", R.drawable.e0406));
        addEmoji(createEmoji("e0407", "Ice Cream", "\uD83C\uDF68", R.drawable.e0407));
        addEmoji(createEmoji("e0405", "Soft Ice Cream", "\uD83C\uDF66", R.drawable.e0405));
        addEmoji(createEmoji("e2100", "Pie", "\uD83E\uDD67", R.drawable.e2100));
        addEmoji(createEmoji("e2193", "Cupcake", "\uD83E\uDDC1", R.drawable.e2193));
        addEmoji(createEmoji("e0415", "Shortcake", "\uD83C\uDF70", R.drawable.e0415));
        addEmoji(createEmoji("e0433", "Birthday Cake", "\uD83C\uDF82", R.drawable.e0433));
        addEmoji(createEmoji("e0413", "Custard", "\uD83C\uDF6E", R.drawable.e0413));
        addEmoji(createEmoji("e0412", "Lollipop", "\uD83C\uDF6D", R.drawable.e0412));
        addEmoji(createEmoji("e0411", "Candy", "\uD83C\uDF6C", R.drawable.e0411));
        addEmoji(createEmoji("e0410", "Chocolate Bar", "\uD83C\uDF6B", R.drawable.e0410));
        addEmoji(createEmoji("e0430", "Popcorn", "\uD83C\uDF7F", R.drawable.e0430));

        // The blank line above only separates the source text. Doughnut follows Popcorn directly
        // in the list, at index 92 after the first 92 entries.
        addEmoji(createEmoji("e0408", "Doughnut", "\uD83C\uDF69", R.drawable.e0408));
        addEmoji(createEmoji("e0409", "Cookie", "\uD83C\uDF6A", R.drawable.e0409));
        addEmoji(createEmoji("e0351", "Chestnut", "\uD83C\uDF30", R.drawable.e0351));
        addEmoji(createEmoji("e2089", "Peanuts", "\uD83E\uDD5C", R.drawable.e2089));
        addEmoji(createEmoji("e0414", "Honey Pot", "\uD83C\uDF6F", R.drawable.e0414));
        addEmoji(createEmoji("e2088", "Glass of Milk", "\uD83E\uDD5B", R.drawable.e2088));
        addEmoji(createEmoji("e0427", "Baby Bottle", "\uD83C\uDF7C", R.drawable.e0427));
        addEmoji(createEmoji("e3050", "Teapot", "\uD83E\uDED6", R.drawable.e3050));
        // This string is a single escape with no surrogate pair, so its length() is 1, the
        // shortest in the list.
        addEmoji(createEmoji("e2408", "Hot Beverage", "\u2615", R.drawable.e2408));
        addEmoji(createEmoji("e0420", "Teacup Without Handle", "\uD83C\uDF75", R.drawable.e0420));
        addEmoji(createEmoji("e2702", "Beverage Box", "\uD83E\uDDC3", R.drawable.e2702));
        addEmoji(createEmoji("e2097", "Cup with Straw", "\uD83E\uDD64", R.drawable.e2097));
        addEmoji(createEmoji("e2997", "Bubble Tea", "\uD83E\uDDCB", R.drawable.e2997));
        addEmoji(createEmoji("e0421", "Sake", "\uD83C\uDF76", R.drawable.e0421));
        addEmoji(createEmoji("e0425", "Beer Mug", "\uD83C\uDF7A", R.drawable.e0425));
        addEmoji(createEmoji("e0426", "Clinking Beer Mugs", "\uD83C\uDF7B", R.drawable.e0426));
        addEmoji(createEmoji("e2064", "Clinking Glasses", "\uD83E\uDD42", R.drawable.e2064));
        addEmoji(createEmoji("e0422", "Wine Glass", "\uD83C\uDF77", R.drawable.e0422));
        addEmoji(createEmoji("e2065", "Tumbler Glass", "\uD83E\uDD43", R.drawable.e2065));
        addEmoji(createEmoji("e0423", "Cocktail Glass", "\uD83C\uDF78", R.drawable.e0423));
        addEmoji(createEmoji("e0424", "Tropical Drink", "\uD83C\uDF79", R.drawable.e0424));
        addEmoji(createEmoji("e2708", "Mate", "\uD83E\uDDC9", R.drawable.e2708));

        // Another blank-line split that does not affect order. Bottle with Popping Cork lands at
        // index 114, right after Mate.
        addEmoji(createEmoji("e0429", "Bottle with Popping Cork", "\uD83C\uDF7E", R.drawable.e0429));
        addEmoji(createEmoji("e2709", "Ice", "\uD83E\uDDCA", R.drawable.e2709));
        addEmoji(createEmoji("e2066", "Spoon", "\uD83E\uDD44", R.drawable.e2066));

        addEmoji(createEmoji("e0419", "Fork and Knife", "\uD83C\uDF74", R.drawable.e0419));
        // Like Hot Pepper, this string carries three escapes, so its length() is 3.
        addEmoji(createEmoji("e0428", "Fork and Knife with Plate", "\uD83C\uDF7D\uFE0F", R.drawable.e0428));
        addEmoji(createEmoji("e2096", "Bowl with Spoon", "\uD83E\uDD63", R.drawable.e2096));

        // Continues appending after Bowl with Spoon at index 119, so Takeout Box takes index 120.
        addEmoji(createEmoji("e2094", "Takeout Box", "\uD83E\uDD61", R.drawable.e2094));
        addEmoji(createEmoji("e2095", "Chopsticks", "\uD83E\uDD62", R.drawable.e2095));
        // The last call, which puts Salt at index 122. Counting the runs separated by blank lines
        // gives 92 + 22 + 3 + 3 + 3 = 123 items once the class has loaded.
        addEmoji(createEmoji("e2194", "Salt", "\uD83E\uDDC2", R.drawable.e2194));
    }

}
