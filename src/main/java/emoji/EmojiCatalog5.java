/*
 * Builds a fixed, ordered list of emoji entries when the class loads, and exposes it through one
 * shared static list. The entries cover standing people, people holding hands, couples, kisses,
 * families, and clothing and accessories. The static initializer calls one of four factory methods
 * for each entry and passes the result to register, which appends it to emojis, so the list order
 * is the order of the calls. Entries built by the child factories carry a group string equal to
 * the id of the first entry in their run, which links skin-tone variants to a base entry. Root
 * entries carry no group string, and every entry shares the single defaultGroup value.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;

/**
 * Has only static members, so it is used through the class name and never instantiated. Its state
 * lives in the two static fields and is filled once, when the JVM initializes the class on first
 * access to any member.
 */
public abstract class EmojiCatalog5 {

    /**
     * A single IntValue holding 0, which all four factories pass to every entry, so all entries
     * hold this same instance. If IntValue can be changed, a change made through any entry is seen
     * by every entry built here.
     */
    public static final IntValue defaultGroup = new IntValue(0);

    /**
     * A raw ArrayList, so elements come back as Object and readers must cast them to BaseItem. The
     * field is final but the list is not, so any code holding it can add or remove entries after
     * initialization. It must be declared above the static block, because Java runs static
     * initializers in textual order. If the block ran first, register would call add on a null
     * list and class initialization would fail with ExceptionInInitializerError.
     */
    public static final ArrayList emojis = new ArrayList();

    static {
        // Each call passes the id, the display name, the emoji text as sharedID, a drawable whose
        // resource name matches the id, and, for child entries, the group id. This first run holds
        // six entries: the base entry e2726 names itself as its group, and the five skin-tone
        // variants after it name e2726. A reader that groups entries by that string therefore gets
        // one base plus five variants. Nothing checks that a group id matches a registered entry,
        // so a typo creates an orphan group rather than an error.
        register(createChildEmoji("e2726", "Woman Standing", "\uD83E\uDDCD\u200D\u2640\uFE0F", R.drawable.e2726, "e2726"));
        register(createChildEmoji("e2712", "Woman Standing: Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFB\u200D\u2640\uFE0F", R.drawable.e2712, "e2726"));
        register(createChildEmoji("e2715", "Woman Standing: Medium-Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFC\u200D\u2640\uFE0F", R.drawable.e2715, "e2726"));
        register(createChildEmoji("e2718", "Woman Standing: Medium Skin Tone", "\uD83E\uDDCD\uD83C\uDFFD\u200D\u2640\uFE0F", R.drawable.e2718, "e2726"));
        register(createChildEmoji("e2721", "Woman Standing: Medium-Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFE\u200D\u2640\uFE0F", R.drawable.e2721, "e2726"));
        register(createChildEmoji("e2724", "Woman Standing: Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFF\u200D\u2640\uFE0F", R.drawable.e2724, "e2726"));
        // A new run starts here, with e2710 as its own group. Runs are told apart only by the
        // group string, not by list position, so moving a line into another run does not change
        // its grouping unless its group argument changes too.
        register(createChildEmoji("e2710", "Person Standing", "\uD83E\uDDCD", R.drawable.e2710, "e2710"));
        register(createChildEmoji("e2711", "Person Standing: Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFB", R.drawable.e2711, "e2710"));
        register(createChildEmoji("e2714", "Person Standing: Medium-Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFC", R.drawable.e2714, "e2710"));
        register(createChildEmoji("e2717", "Person Standing: Medium Skin Tone", "\uD83E\uDDCD\uD83C\uDFFD", R.drawable.e2717, "e2710"));
        register(createChildEmoji("e2720", "Person Standing: Medium-Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFE", R.drawable.e2720, "e2710"));
        register(createChildEmoji("e2723", "Person Standing: Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFF", R.drawable.e2723, "e2710"));
        // Third run, keyed by e2727, with the same shape as the two above. The base comes first,
        // then the variants in the order light, medium-light, medium, medium-dark, dark, as the
        // names show.
        register(createChildEmoji("e2727", "Man Standing", "\uD83E\uDDCD\u200D\u2642\uFE0F", R.drawable.e2727, "e2727"));
        register(createChildEmoji("e2713", "Man Standing: Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFB\u200D\u2642\uFE0F", R.drawable.e2713, "e2727"));
        register(createChildEmoji("e2716", "Man Standing: Medium-Light Skin Tone", "\uD83E\uDDCD\uD83C\uDFFC\u200D\u2642\uFE0F", R.drawable.e2716, "e2727"));
        register(createChildEmoji("e2719", "Man Standing: Medium Skin Tone", "\uD83E\uDDCD\uD83C\uDFFD\u200D\u2642\uFE0F", R.drawable.e2719, "e2727"));
        register(createChildEmoji("e2722", "Man Standing: Medium-Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFE\u200D\u2642\uFE0F", R.drawable.e2722, "e2727"));
        register(createChildEmoji("e2725", "Man Standing: Dark Skin Tone", "\uD83E\uDDCD\uD83C\uDFFF\u200D\u2642\uFE0F", R.drawable.e2725, "e2727"));
        // The e1092 run mixes two factories. The base and the five single-tone variants use
        // createChildEmoji, while each variant naming two different tones uses
        // createChildEmojiPlain, which differs only in passing false as the last constructor
        // argument. Each single-tone variant is followed by the two-tone variants that start with
        // the same tone, for example e2643 then e2595, e2596, e2796, e2597. That gives 1 base + 5
        // × (1 + 4) = 26 entries under e1092.
        register(createChildEmoji("e1092", "Woman and Man Holding Hands", "\uD83D\uDC6B", R.drawable.e1092, "e1092"));
        register(createChildEmoji("e2643", "Woman and Man Holding Hands: Light Skin Tone", "\uD83D\uDC6B\uD83C\uDFFB", R.drawable.e2643, "e1092"));
        // Ids within a run are not in numeric order (e2595, e2596, e2796, e2597). List position
        // therefore comes from the order of these lines, not from sorting by id, and reordering
        // lines changes what readers of emojis see.
        register(createChildEmojiPlain("e2595", "Woman and Man Holding Hands: Light Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2595, "e1092"));
        register(createChildEmojiPlain("e2596", "Woman and Man Holding Hands: Light Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2596, "e1092"));
        register(createChildEmojiPlain("e2796", "Woman and Man Holding Hands: Light Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFE", R.drawable.e2796, "e1092"));
        register(createChildEmojiPlain("e2597", "Woman and Man Holding Hands: Light Skin Tone, Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFF", R.drawable.e2597, "e1092"));
        // The second single-tone variant of e1092. It and every entry down to e2631 still pass
        // "e1092", so they stay in one group even though they span all tones.
        register(createChildEmoji("e2644", "Woman and Man Holding Hands: Medium-Light Skin Tone", "\uD83D\uDC6B\uD83C\uDFFC", R.drawable.e2644, "e1092"));
        register(createChildEmojiPlain("e2602", "Woman and Man Holding Hands: Medium-Light Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2602, "e1092"));
        register(createChildEmojiPlain("e2603", "Woman and Man Holding Hands: Medium-Light Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2603, "e1092"));
        register(createChildEmojiPlain("e2604", "Woman and Man Holding Hands: Medium-Light Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFE", R.drawable.e2604, "e1092"));
        register(createChildEmojiPlain("e2605", "Woman and Man Holding Hands: Medium-Light Skin Tone, Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFF", R.drawable.e2605, "e1092"));
        register(createChildEmoji("e2645", "Woman and Man Holding Hands: Medium Skin Tone", "\uD83D\uDC6B\uD83C\uDFFD", R.drawable.e2645, "e1092"));
        register(createChildEmojiPlain("e2610", "Woman and Man Holding Hands: Medium Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2610, "e1092"));
        register(createChildEmojiPlain("e2611", "Woman and Man Holding Hands: Medium Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2611, "e1092"));
        register(createChildEmojiPlain("e2612", "Woman and Man Holding Hands: Medium Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFE", R.drawable.e2612, "e1092"));
        register(createChildEmojiPlain("e2613", "Woman and Man Holding Hands: Medium Skin Tone, Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFF", R.drawable.e2613, "e1092"));
        register(createChildEmoji("e2646", "Woman and Man Holding Hands: Medium-Dark Skin Tone", "\uD83D\uDC6B\uD83C\uDFFE", R.drawable.e2646, "e1092"));
        register(createChildEmojiPlain("e2619", "Woman and Man Holding Hands: Medium-Dark Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2619, "e1092"));
        register(createChildEmojiPlain("e2620", "Woman and Man Holding Hands: Medium-Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2620, "e1092"));
        register(createChildEmojiPlain("e2621", "Woman and Man Holding Hands: Medium-Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2621, "e1092"));
        register(createChildEmojiPlain("e2622", "Woman and Man Holding Hands: Medium-Dark Skin Tone, Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFF", R.drawable.e2622, "e1092"));
        register(createChildEmoji("e2647", "Woman and Man Holding Hands: Dark Skin Tone", "\uD83D\uDC6B\uD83C\uDFFF", R.drawable.e2647, "e1092"));
        register(createChildEmojiPlain("e2629", "Woman and Man Holding Hands: Dark Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2629, "e1092"));
        register(createChildEmojiPlain("e2630", "Woman and Man Holding Hands: Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2630, "e1092"));
        register(createChildEmojiPlain("e2797", "Woman and Man Holding Hands: Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2797, "e1092"));
        register(createChildEmojiPlain("e2631", "Woman and Man Holding Hands: Dark Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFE", R.drawable.e2631, "e1092"));
        // In the e1094 run, each single-tone variant is followed only by two-tone variants whose
        // second named tone is lighter than the first. So e2653 (light) is followed directly by
        // e2654, and the run holds 1 + 5 + 10 = 16 entries.
        register(createChildEmoji("e1094", "Women Holding Hands", "\uD83D\uDC6D", R.drawable.e1094, "e1094"));
        register(createChildEmoji("e2653", "Women Holding Hands: Light Skin Tone", "\uD83D\uDC6D\uD83C\uDFFB", R.drawable.e2653, "e1094"));
        register(createChildEmoji("e2654", "Women Holding Hands: Medium-Light Skin Tone", "\uD83D\uDC6D\uD83C\uDFFC", R.drawable.e2654, "e1094"));
        // The only two-tone entry after the medium-light variant. The next medium-tone block has
        // two such entries, medium-dark has three and dark has four.
        register(createChildEmojiPlain("e2606", "Women Holding Hands: Medium-Light Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFB", R.drawable.e2606, "e1094"));
        register(createChildEmoji("e2655", "Women Holding Hands: Medium Skin Tone", "\uD83D\uDC6D\uD83C\uDFFD", R.drawable.e2655, "e1094"));
        register(createChildEmojiPlain("e2614", "Women Holding Hands: Medium Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFB", R.drawable.e2614, "e1094"));
        register(createChildEmojiPlain("e2615", "Women Holding Hands: Medium Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFC", R.drawable.e2615, "e1094"));
        register(createChildEmoji("e2656", "Women Holding Hands: Medium-Dark Skin Tone", "\uD83D\uDC6D\uD83C\uDFFE", R.drawable.e2656, "e1094"));
        register(createChildEmojiPlain("e2623", "Women Holding Hands: Medium-Dark Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFB", R.drawable.e2623, "e1094"));
        register(createChildEmojiPlain("e2624", "Women Holding Hands: Medium-Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFC", R.drawable.e2624, "e1094"));
        register(createChildEmojiPlain("e2625", "Women Holding Hands: Medium-Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFD", R.drawable.e2625, "e1094"));
        register(createChildEmoji("e2657", "Women Holding Hands: Dark Skin Tone", "\uD83D\uDC6D\uD83C\uDFFF", R.drawable.e2657, "e1094"));
        register(createChildEmojiPlain("e2632", "Women Holding Hands: Dark Skin Tone, Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFB", R.drawable.e2632, "e1094"));
        register(createChildEmojiPlain("e2633", "Women Holding Hands: Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFC", R.drawable.e2633, "e1094"));
        register(createChildEmojiPlain("e2634", "Women Holding Hands: Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFD", R.drawable.e2634, "e1094"));
        register(createChildEmojiPlain("e2635", "Women Holding Hands: Dark Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFE", R.drawable.e2635, "e1094"));
        // The e2779 run keeps the same split: single-tone entries go through createChildEmoji and
        // two-tone entries through createChildEmojiPlain. The emoji text is stored exactly as
        // passed, whatever its length.
        register(createChildEmoji("e2779", "People Holding Hands", "\uD83E\uDDD1\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1", R.drawable.e2779, "e2779"));
        // Light has no two-tone entries after it in this run, so the medium-light single-tone
        // entry e2766 follows directly.
        register(createChildEmoji("e2764", "People Holding Hands: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2764, "e2779"));
        register(createChildEmoji("e2766", "People Holding Hands: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFC", R.drawable.e2766, "e2779"));
        register(createChildEmojiPlain("e2765", "People Holding Hands: Medium-Light Skin Tone, Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2765, "e2779"));
        register(createChildEmoji("e2769", "People Holding Hands: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFD", R.drawable.e2769, "e2779"));
        register(createChildEmojiPlain("e2767", "People Holding Hands: Medium Skin Tone, Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2767, "e2779"));
        register(createChildEmojiPlain("e2768", "People Holding Hands: Medium Skin Tone, Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFC", R.drawable.e2768, "e2779"));
        register(createChildEmoji("e2773", "People Holding Hands: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFE", R.drawable.e2773, "e2779"));
        register(createChildEmojiPlain("e2770", "People Holding Hands: Medium-Dark Skin Tone, Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2770, "e2779"));
        register(createChildEmojiPlain("e2771", "People Holding Hands: Medium-Dark Skin Tone, Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFC", R.drawable.e2771, "e2779"));
        register(createChildEmojiPlain("e2772", "People Holding Hands: Medium-Dark Skin Tone, Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFD", R.drawable.e2772, "e2779"));
        register(createChildEmoji("e2778", "People Holding Hands: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFF", R.drawable.e2778, "e2779"));
        register(createChildEmojiPlain("e2774", "People Holding Hands: Dark Skin Tone, Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFB", R.drawable.e2774, "e2779"));
        register(createChildEmojiPlain("e2775", "People Holding Hands: Dark Skin Tone, Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFC", R.drawable.e2775, "e2779"));
        register(createChildEmojiPlain("e2776", "People Holding Hands: Dark Skin Tone, Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFD", R.drawable.e2776, "e2779"));
        register(createChildEmojiPlain("e2777", "People Holding Hands: Dark Skin Tone, Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83E\uDDD1\uD83C\uDFFE", R.drawable.e2777, "e2779"));
        // The e1093 run follows the e1094 layout: a base, five single-tone entries, and two-tone
        // entries only where the first named tone is the darker one, for 16 entries in total.
        register(createChildEmoji("e1093", "Men Holding Hands", "\uD83D\uDC6C", R.drawable.e1093, "e1093"));
        register(createChildEmoji("e2648", "Men Holding Hands: Light Skin Tone", "\uD83D\uDC6C\uD83C\uDFFB", R.drawable.e2648, "e1093"));
        register(createChildEmoji("e2649", "Men Holding Hands: Medium-Light Skin Tone", "\uD83D\uDC6C\uD83C\uDFFC", R.drawable.e2649, "e1093"));
        register(createChildEmojiPlain("e2570", "Men Holding Hands: Medium-Light Skin Tone, Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2570, "e1093"));
        register(createChildEmoji("e2650", "Men Holding Hands: Medium Skin Tone", "\uD83D\uDC6C\uD83C\uDFFD", R.drawable.e2650, "e1093"));
        register(createChildEmojiPlain("e2574", "Men Holding Hands: Medium Skin Tone, Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2574, "e1093"));
        register(createChildEmojiPlain("e2575", "Men Holding Hands: Medium Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2575, "e1093"));
        register(createChildEmoji("e2651", "Men Holding Hands: Medium-Dark Skin Tone", "\uD83D\uDC6C\uD83C\uDFFE", R.drawable.e2651, "e1093"));
        register(createChildEmojiPlain("e2579", "Men Holding Hands: Medium-Dark Skin Tone, Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2579, "e1093"));
        register(createChildEmojiPlain("e2580", "Men Holding Hands: Medium-Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2580, "e1093"));
        register(createChildEmojiPlain("e2581", "Men Holding Hands: Medium-Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2581, "e1093"));
        register(createChildEmoji("e2652", "Men Holding Hands: Dark Skin Tone", "\uD83D\uDC6C\uD83C\uDFFF", R.drawable.e2652, "e1093"));
        register(createChildEmojiPlain("e2585", "Men Holding Hands: Dark Skin Tone, Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFB", R.drawable.e2585, "e1093"));
        register(createChildEmojiPlain("e2586", "Men Holding Hands: Dark Skin Tone, Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFC", R.drawable.e2586, "e1093"));
        register(createChildEmojiPlain("e2587", "Men Holding Hands: Dark Skin Tone, Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFD", R.drawable.e2587, "e1093"));
        register(createChildEmojiPlain("e2588", "Men Holding Hands: Dark Skin Tone, Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83E\uDD1D\u200D\uD83D\uDC68\uD83C\uDFFE", R.drawable.e2588, "e1093"));
        // From here on every entry is a root, so no group string is stored and these entries are
        // not linked to one another even when their names share a prefix. The first entry of each
        // named block here (e1274, e1272, e1091) uses the plain root factory, and the variants
        // after it use createRootEmoji. The two root factories differ only in the final boolean
        // they pass to BaseItem.
        register(createRootEmojiPlain("e1274", "Couple with Heart", "\uD83D\uDC91", R.drawable.e1274));
        // Registered as a separate root rather than as a child of e1274. Anything that collects
        // variants by group string will therefore not show it under Couple with Heart.
        register(createRootEmoji("e1086", "Couple with Heart: Woman, Man", "\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC68", R.drawable.e1086));
        register(createRootEmoji("e1087", "Couple with Heart: Woman, Woman", "\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC69", R.drawable.e1087));
        register(createRootEmoji("e0948", "Couple with Heart: Man, Man", "\uD83D\uDC68\u200D\u2764\uFE0F\u200D\uD83D\uDC68", R.drawable.e0948));
        // Same split as the couple entries: the plain root e1272 heads three roots built with
        // createRootEmoji.
        register(createRootEmojiPlain("e1272", "Kiss", "\uD83D\uDC8F", R.drawable.e1272));
        register(createRootEmoji("e1088", "Kiss: Woman, Man", "\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC68", R.drawable.e1088));
        register(createRootEmoji("e1089", "Kiss: Woman, Woman", "\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC69", R.drawable.e1089));
        register(createRootEmoji("e0949", "Kiss: Man, Man", "\uD83D\uDC68\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC68", R.drawable.e0949));
        // The largest root block: one plain root, e1091, followed by 25 roots built with
        // createRootEmoji, all unlinked by group.
        register(createRootEmojiPlain("e1091", "Family", "\uD83D\uDC6A", R.drawable.e1091));
        register(createRootEmoji("e0931", "Family: Man, Woman, Boy", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC66", R.drawable.e0931));
        register(createRootEmoji("e0934", "Family: Man, Woman, Girl", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67", R.drawable.e0934));
        register(createRootEmoji("e0932", "Family: Man, Woman, Girl, Boy", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66", R.drawable.e0932));
        register(createRootEmoji("e0930", "Family: Man, Woman, Boy, Boy", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66", R.drawable.e0930));
        register(createRootEmoji("e0933", "Family: Man, Woman, Girl, Girl", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67", R.drawable.e0933));
        register(createRootEmoji("e1069", "Family: Woman, Woman, Boy", "\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC66", R.drawable.e1069));
        register(createRootEmoji("e1072", "Family: Woman, Woman, Girl", "\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67", R.drawable.e1072));
        register(createRootEmoji("e1070", "Family: Woman, Woman, Girl, Boy", "\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66", R.drawable.e1070));
        register(createRootEmoji("e1068", "Family: Woman, Woman, Boy, Boy", "\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66", R.drawable.e1068));
        register(createRootEmoji("e1071", "Family: Woman, Woman, Girl, Girl", "\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67", R.drawable.e1071));
        register(createRootEmoji("e0926", "Family: Man, Man, Boy", "\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC66", R.drawable.e0926));
        register(createRootEmoji("e0929", "Family: Man, Man, Girl", "\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67", R.drawable.e0929));
        register(createRootEmoji("e0927", "Family: Man, Man, Girl, Boy", "\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC66", R.drawable.e0927));
        register(createRootEmoji("e0925", "Family: Man, Man, Boy, Boy", "\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC66\u200D\uD83D\uDC66", R.drawable.e0925));
        register(createRootEmoji("e0928", "Family: Man, Man, Girl, Girl", "\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC67", R.drawable.e0928));
        register(createRootEmoji("e1064", "Family: Woman, Boy", "\uD83D\uDC69\u200D\uD83D\uDC66", R.drawable.e1064));
        register(createRootEmoji("e1067", "Family: Woman, Girl", "\uD83D\uDC69\u200D\uD83D\uDC67", R.drawable.e1067));
        register(createRootEmoji("e1065", "Family: Woman, Girl, Boy", "\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66", R.drawable.e1065));
        register(createRootEmoji("e1063", "Family: Woman, Boy, Boy", "\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66", R.drawable.e1063));
        register(createRootEmoji("e1066", "Family: Woman, Girl, Girl", "\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67", R.drawable.e1066));
        register(createRootEmoji("e0921", "Family: Man, Boy", "\uD83D\uDC68\u200D\uD83D\uDC66", R.drawable.e0921));
        register(createRootEmoji("e0924", "Family: Man, Girl", "\uD83D\uDC68\u200D\uD83D\uDC67", R.drawable.e0924));
        register(createRootEmoji("e0922", "Family: Man, Girl, Boy", "\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC66", R.drawable.e0922));
        register(createRootEmoji("e0920", "Family: Man, Boy, Boy", "\uD83D\uDC68\u200D\uD83D\uDC66\u200D\uD83D\uDC66", R.drawable.e0920));
        register(createRootEmoji("e0923", "Family: Man, Girl, Girl", "\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC67", R.drawable.e0923));
        // The remaining entries are single roots built with createRootEmoji, with no variants and
        // no plain form. They enter the list right after the family block, in the order shown.
        register(createRootEmoji("e3027", "Knot", "\uD83E\uDEA2", R.drawable.e3027));
        register(createRootEmoji("e2351", "Yarn", "\uD83E\uDDF6", R.drawable.e2351));
        register(createRootEmoji("e2350", "Thread", "\uD83E\uDDF5", R.drawable.e2350));
        register(createRootEmoji("e3026", "Sewing Needle", "\uD83E\uDEA1", R.drawable.e3026));
        register(createRootEmoji("e2334", "Coat", "\uD83E\uDDE5", R.drawable.e2334));
        register(createRootEmoji("e2115", "Lab Coat", "\uD83E\uDD7C", R.drawable.e2115));
        register(createRootEmoji("e2691", "Safety Vest", "\uD83E\uDDBA", R.drawable.e2691));
        // Display names can contain Unicode escapes as well. They are stored as given, so any
        // lookup or comparison by name must use the same characters.
        register(createRootEmoji("e0784", "Woman\u2019s Clothes", "\uD83D\uDC5A", R.drawable.e0784));
        register(createRootEmoji("e0779", "T-Shirt", "\uD83D\uDC55", R.drawable.e0779));
        register(createRootEmoji("e0780", "Jeans", "\uD83D\uDC56", R.drawable.e0780));
        register(createRootEmoji("e2782", "Briefs", "\uD83E\uDE72", R.drawable.e2782));
        register(createRootEmoji("e2783", "Shorts", "\uD83E\uDE73", R.drawable.e2783));
        register(createRootEmoji("e0778", "Necktie", "\uD83D\uDC54", R.drawable.e0778));
        register(createRootEmoji("e0781", "Dress", "\uD83D\uDC57", R.drawable.e0781));
        register(createRootEmoji("e0783", "Bikini", "\uD83D\uDC59", R.drawable.e0783));
        register(createRootEmoji("e2781", "One-Piece Swimsuit", "\uD83E\uDE71", R.drawable.e2781));
        register(createRootEmoji("e0782", "Kimono", "\uD83D\uDC58", R.drawable.e0782));
        register(createRootEmoji("e2682", "Sari", "\uD83E\uDD7B", R.drawable.e2682));
        register(createRootEmoji("e3010", "Thong Sandal", "\uD83E\uDE74", R.drawable.e3010));
        register(createRootEmoji("e2118", "Flat Shoe", "\uD83E\uDD7F", R.drawable.e2118));
        register(createRootEmoji("e0790", "High-Heeled Shoe", "\uD83D\uDC60", R.drawable.e0790));
        register(createRootEmoji("e0791", "Woman\u2019s Sandal", "\uD83D\uDC61", R.drawable.e0791));
        register(createRootEmoji("e0792", "Woman\u2019s Boot", "\uD83D\uDC62", R.drawable.e0792));
        register(createRootEmoji("e0788", "Man\u2019s Shoe", "\uD83D\uDC5E", R.drawable.e0788));
        register(createRootEmoji("e0789", "Running Shoe", "\uD83D\uDC5F", R.drawable.e0789));
        register(createRootEmoji("e2117", "Hiking Boot", "\uD83E\uDD7E", R.drawable.e2117));
        register(createRootEmoji("e2335", "Socks", "\uD83E\uDDE6", R.drawable.e2335));
        register(createRootEmoji("e2333", "Gloves", "\uD83E\uDDE4", R.drawable.e2333));
        register(createRootEmoji("e2332", "Scarf", "\uD83E\uDDE3", R.drawable.e2332));
        register(createRootEmoji("e0472", "Top Hat", "\uD83C\uDFA9", R.drawable.e0472));
        register(createRootEmoji("e2331", "Billed Cap", "\uD83E\uDDE2", R.drawable.e2331));
        register(createRootEmoji("e0776", "Woman\u2019s Hat", "\uD83D\uDC52", R.drawable.e0776));
        register(createRootEmoji("e0455", "Graduation Cap", "\uD83C\uDF93", R.drawable.e0455));
        // Entries here differ in the length of their emoji text. sharedID is stored as passed, and
        // no factory checks its form.
        register(createRootEmoji("e2472", "Rescue Worker\u2019s Helmet", "\u26D1\uFE0F", R.drawable.e2472));
        register(createRootEmoji("e3015", "Military Helmet", "\uD83E\uDE96", R.drawable.e3015));
        register(createRootEmoji("e0775", "Crown", "\uD83D\uDC51", R.drawable.e0775));
        register(createRootEmoji("e1270", "Ring", "\uD83D\uDC8D", R.drawable.e1270));
        register(createRootEmoji("e0787", "Clutch Bag", "\uD83D\uDC5D", R.drawable.e0787));
        register(createRootEmoji("e0785", "Purse", "\uD83D\uDC5B", R.drawable.e0785));
        register(createRootEmoji("e0786", "Handbag", "\uD83D\uDC5C", R.drawable.e0786));
        register(createRootEmoji("e1322", "Briefcase", "\uD83D\uDCBC", R.drawable.e1322));
        register(createRootEmoji("e0454", "Backpack", "\uD83C\uDF92", R.drawable.e0454));
        register(createRootEmoji("e2348", "Luggage", "\uD83E\uDDF3", R.drawable.e2348));
        register(createRootEmoji("e0777", "Glasses", "\uD83D\uDC53", R.drawable.e0777));
        register(createRootEmoji("e1502", "Sunglasses", "\uD83D\uDD76\uFE0F", R.drawable.e1502));
        register(createRootEmoji("e2116", "Goggles", "\uD83E\uDD7D", R.drawable.e2116));
        // The last registration. When the block ends, emojis holds every entry above in this
        // order, and because class initialization runs once, the block never runs again for later
        // callers.
        register(createRootEmoji("e0307", "Closed Umbrella", "\uD83C\uDF02", R.drawable.e0307));
    }

    /**
     * Appends the item and returns the same reference, so a single call can both register the item
     * and hand it on. It makes no null or duplicate check: a null argument is added as a null
     * element, and registering the same item or id twice gives two list entries.
     */
    public static BaseItem register(BaseItem data) {
        emojis.add(data);
        return data;
    }

    /**
     * Returns the emojis field itself, not a copy, so changes made through the returned list are
     * visible to every other caller and through the public field. The first call triggers class
     * initialization if it has not yet run, so the list is always filled before it is returned.
     */
    public static ArrayList getEmojis() {
        return emojis;
    }

    /**
     * Builds a root entry as a BaseItem with no group string, the shared defaultGroup, and true as
     * the final argument. The plain root factory is identical except that it passes false.
     */
    public static BaseItem createRootEmoji(String id, String name, String sharedID, int resourceID) {
        return new BaseItem(id, name, sharedID, resourceID, defaultGroup, true);
    }

    /**
     * Declared to return BaseItem but builds an ItemGroup, which must therefore be a subtype of
     * BaseItem, so callers that need the group string must check the type and cast. The group
     * argument is stored as given, so a base entry must pass its own id to head its run.
     */
    public static BaseItem createChildEmoji(String id, String name, String sharedID, int resourceID, String group) {
        return new ItemGroup(id, name, sharedID, resourceID, defaultGroup, group, true);
    }

    /**
     * Same as createRootEmoji but passes false as the final BaseItem argument. In this list it
     * heads the Couple with Heart, Kiss and Family blocks.
     */
    public static BaseItem createRootEmojiPlain(String id, String name, String sharedID, int resourceID) {
        return new BaseItem(id, name, sharedID, resourceID, defaultGroup, false);
    }

    /**
     * Same as createChildEmoji but passes false as the final ItemGroup argument. In this list it
     * is used for every entry whose name gives two different skin tones, and for no other entry.
     */
    public static BaseItem createChildEmojiPlain(String id, String name, String sharedID, int resourceID, String group) {
        return new ItemGroup(id, name, sharedID, resourceID, defaultGroup, group, false);
    }
}
