package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Static catalog of the emoji in group 3 (sports, games and awards), read by
 * ItemListBuilder.AlphaSource. The list is filled once, when the class is initialized.
 */
public abstract class SportsEmojis {
    /**
     * Every item built by createEmoji gets this same IntValue instance. It and the list must stay
     * above the static block.
     */
    public static final IntValue group = new IntValue(3);
    public static final ArrayList items = new ArrayList();

    public static BaseItem addEmoji(BaseItem item) {
        items.add(item);
        return item;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList getItems() {
        return items;
    }

    public static BaseItem createEmoji(String id, String name, String nameCn, int res) {
        return new BaseItem(id, name, nameCn, res, group, true);
    }

    static {
        addEmoji(createEmoji("e2465", "Soccer Ball", "\u26BD\uFE0F", R.drawable.e2465));
        addEmoji(createEmoji("e2466", "Baseball", "\u26BE\uFE0F", R.drawable.e2466));
        addEmoji(createEmoji("e2067", "Softball", "\uD83E\uDD4E", R.drawable.e2067));
        addEmoji(createEmoji("e0495", "Basketball", "\uD83C\uDFC0", R.drawable.e0495));
        addEmoji(createEmoji("e0497", "Volleyball", "\uD83C\uDFD0", R.drawable.e0497));
        addEmoji(createEmoji("e0511", "American Football", "\uD83C\uDFC8", R.drawable.e0511));
        addEmoji(createEmoji("e0512", "Rugby Football", "\uD83C\uDFC9", R.drawable.e0512));
        addEmoji(createEmoji("e0493", "Tennis", "\uD83C\uDFBE", R.drawable.e0493));
        addEmoji(createEmoji("e2068", "Flying Disc", "\uD83E\uDD4F", R.drawable.e2068));
        addEmoji(createEmoji("e0482", "Bowling", "\uD83C\uDFB3", R.drawable.e0482));
        addEmoji(createEmoji("e0513", "Cricket Game", "\uD83C\uDFCF", R.drawable.e0513));
        addEmoji(createEmoji("e0514", "Field Hockey", "\uD83C\uDFD1", R.drawable.e0514));
        addEmoji(createEmoji("e0515", "Ice Hockey", "\uD83C\uDFD2", R.drawable.e0515));
        addEmoji(createEmoji("e2069", "Lacrosse", "\uD83E\uDD4D", R.drawable.e2069));
        addEmoji(createEmoji("e0516", "Ping Pong", "\uD83C\uDFD3", R.drawable.e0516));
        addEmoji(createEmoji("e0618", "Badminton", "\uD83C\uDFF8", R.drawable.e0618));
        addEmoji(createEmoji("e2070", "Boxing Glove", "\uD83E\uDD4A", R.drawable.e2070));
        addEmoji(createEmoji("e2071", "Martial Arts Uniform", "\uD83E\uDD4B", R.drawable.e2071));
        addEmoji(createEmoji("e2072", "Goal Net", "\uD83E\uDD45", R.drawable.e2072));
        addEmoji(createEmoji("e2480", "Flag in Hole", "\u26F3\uFE0F", R.drawable.e2480));
        addEmoji(createEmoji("e2483", "Ice Skate", "\u26F8\uFE0F", R.drawable.e2483));
        addEmoji(createEmoji("e0456", "Fishing Pole", "\uD83C\uDFA3", R.drawable.e0456));
        addEmoji(createEmoji("e2007", "Diving Mask", "\uD83E\uDD3F", R.drawable.e2007));
        addEmoji(createEmoji("e0492", "Running Shirt", "\uD83C\uDFBD", R.drawable.e0492));
        addEmoji(createEmoji("e0494", "Skis", "\uD83C\uDFBF", R.drawable.e0494));
        addEmoji(createEmoji("e3051", "Sled", "\uD83D\uDEF7", R.drawable.e3051));
        addEmoji(createEmoji("e2073", "Curling Stone", "\uD83E\uDD4C", R.drawable.e2073));
        addEmoji(createEmoji("e0478", "Bullseye", "\uD83C\uDFAF", R.drawable.e0478));
        addEmoji(createEmoji("e3052", "Yo-Yo", "\uD83E\uDE80", R.drawable.e3052));
        addEmoji(createEmoji("e3053", "Kite", "\uD83E\uDE81", R.drawable.e3053));
        addEmoji(createEmoji("e0480", "Pool 8 Ball", "\uD83C\uDFB1", R.drawable.e0480));
        addEmoji(createEmoji("e3054", "Magic Wand", "\uD83E\uDE84", R.drawable.e3054));
        addEmoji(createEmoji("e0477", "Video Game", "\uD83C\uDFAE", R.drawable.e0477));
        addEmoji(createEmoji("e3055", "Joystick", "\uD83D\uDD79\uFE0F", R.drawable.e3055));
        addEmoji(createEmoji("e0479", "Slot Machine", "\uD83C\uDFB0", R.drawable.e0479));
        addEmoji(createEmoji("e0481", "Game Die", "\uD83C\uDFB2", R.drawable.e0481));
        addEmoji(createEmoji("e2338", "Puzzle Piece", "\uD83E\uDDE9", R.drawable.e2338));
        addEmoji(createEmoji("e2440", "Teddy Bear", "\uD83E\uDDF8", R.drawable.e2440));
        addEmoji(createEmoji("e3056", "Pinata", "\uD83E\uDE85", R.drawable.e3056));
        addEmoji(createEmoji("e3057", "Nesting Dolls", "\uD83E\uDE86", R.drawable.e3057));
        addEmoji(createEmoji("e3058", "Chess Pawn", "\u265F\uFE0F", R.drawable.e3058));
        addEmoji(createEmoji("e0476", "Performing Arts", "\uD83C\uDFAD", R.drawable.e0476));
        addEmoji(createEmoji("e3059", "Framed Picture", "\uD83D\uDDBC\uFE0F", R.drawable.e3059));
        addEmoji(createEmoji("e0471", "Artist Palette", "\uD83C\uDFA8", R.drawable.e0471));
        addEmoji(createEmoji("e0517", "Trophy", "\uD83C\uDFC6", R.drawable.e0517));
        addEmoji(createEmoji("e0518", "Sports Medal", "\uD83C\uDFC5", R.drawable.e0518));
        addEmoji(createEmoji("e2074", "1st Place Medal", "\uD83E\uDD47", R.drawable.e2074));
        addEmoji(createEmoji("e2075", "2nd Place Medal", "\uD83E\uDD48", R.drawable.e2075));
        addEmoji(createEmoji("e2076", "3rd Place Medal", "\uD83E\uDD49", R.drawable.e2076));
        addEmoji(createEmoji("e0457", "Military Medal", "\uD83C\uDF96\uFE0F", R.drawable.e0457));
        addEmoji(createEmoji("e0620", "Rosette", "\uD83C\uDFF5\uFE0F", R.drawable.e0620));
        addEmoji(createEmoji("e0462", "Reminder Ribbon", "\uD83C\uDF97\uFE0F", R.drawable.e0462));
        addEmoji(createEmoji("e0466", "Admission Tickets", "\uD83C\uDF9F\uFE0F", R.drawable.e0466));
        addEmoji(createEmoji("e0474", "Ticket", "\uD83C\uDFAB", R.drawable.e0474));
    }
}
