/*
 * Builds a fixed in-memory catalogue of emoji entries once, when the class is first initialised.
 * The static block calls createEntry for each emoji with an id, a title, its text, a drawable
 * resource and a group id, and passes each result to register, which appends it to the shared
 * emojis list. Entries come in blocks of eighteen: a woman, a gender-neutral and a man base entry,
 * each followed by five skin-tone variants whose group id points back to that base. Seventeen such
 * blocks give 306 entries, held in registration order. getEmojis hands callers that same live
 * list, and every entry receives the one shared defaultGroup object.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.ItemGroup;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * Holds only static state and is declared abstract, so it cannot be instantiated directly and is
 * used only through the class itself. Static members are initialised in textual order, so the two
 * field declarations must stay above the static block. register and createEntry read emojis and
 * defaultGroup; if the block ran first, both would still be null and the first register call would
 * throw a NullPointerException.
 */
public abstract class EmojiRegistry {
    /**
     * The single list that every entry is appended to. final fixes the reference, not the
     * contents, so the list can still grow after class initialisation, either through register or
     * through any caller holding it, because it is public and getEmojis returns it uncopied. Index
     * order equals call order. After the static block, index 0 is e1083 and index 305 is e2959,
     * and each block of eighteen fills a contiguous range; for example, the farmers span indices
     * 18 to 35.
     */
    public static final ArrayList<BaseItem> emojis = new ArrayList<>();
    /**
     * A single IntValue built with 0 that createEntry hands to every entry it creates, so all 306
     * entries hold this very instance rather than one each. Whatever an entry or a caller does
     * through it acts on the same object for every entry. It is declared before the static block,
     * so it is already non-null when createEntry first runs.
     */
    public static final IntValue defaultGroup = new IntValue(0);

    static {
        // Health workers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1083", "Woman Health Worker", "\uD83D\uDC69\u200D\u2695\uFE0F", R.drawable.e1083, "e1083"
        ));
        // Each tone variant passes its base entry's id, here e1083, as the group id instead of its
        // own, while the base passes its own id. Entries sharing a group id therefore form one
        // family of six. Nothing checks that the referenced id exists, so a mistyped group id
        // silently starts a separate one-member family. The tone ids do not follow from the base
        // id: they run e0968, e0989, e1010, e1031, e1052, rising by 21 at each step.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0968", "Woman Health Worker: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\u2695\uFE0F", R.drawable.e0968, "e1083"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0989", "Woman Health Worker: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\u2695\uFE0F", R.drawable.e0989, "e1083"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1010", "Woman Health Worker: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\u2695\uFE0F", R.drawable.e1010, "e1083"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1031", "Woman Health Worker: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\u2695\uFE0F", R.drawable.e1031, "e1083"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1052", "Woman Health Worker: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\u2695\uFE0F", R.drawable.e1052, "e1083"
        ));
        // Starts the second family of the block. The gender-neutral base uses its own id e2933 as
        // group id, and the five variants after it all point to e2933. Their ids rise by 23
        // instead of 21 (e2818, e2841, e2864, e2887, e2910). A variant's family can therefore be
        // read only from the explicit group id argument, never computed from its numeric id.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2933", "Health Worker", "\uD83E\uDDD1\u200D\u2695\uFE0F", R.drawable.e2933, "e2933"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2818", "Health Worker: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\u2695\uFE0F", R.drawable.e2818, "e2933"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2841", "Health Worker: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\u2695\uFE0F", R.drawable.e2841, "e2933"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2864", "Health Worker: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\u2695\uFE0F", R.drawable.e2864, "e2933"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2887", "Health Worker: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\u2695\uFE0F", R.drawable.e2887, "e2933"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2910", "Health Worker: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\u2695\uFE0F", R.drawable.e2910, "e2933"
        ));
        // Third and last family of the block, grouped under e0945, with variants e0825 to e0909 in
        // steps of 21. Every entry here passes the drawable named after its own id, not its
        // base's. Because the image is referenced as an R.drawable field, a missing resource fails
        // the build at that reference rather than at run time.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0945", "Man Health Worker", "\uD83D\uDC68\u200D\u2695\uFE0F", R.drawable.e0945, "e0945"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0825", "Man Health Worker: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\u2695\uFE0F", R.drawable.e0825, "e0945"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0846", "Man Health Worker: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\u2695\uFE0F", R.drawable.e0846, "e0945"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0867", "Man Health Worker: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\u2695\uFE0F", R.drawable.e0867, "e0945"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0888", "Man Health Worker: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\u2695\uFE0F", R.drawable.e0888, "e0945"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0909", "Man Health Worker: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\u2695\uFE0F", R.drawable.e0909, "e0945"
        ));

// Farmers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1056", "Woman Farmer", "\uD83D\uDC69\u200D\uD83C\uDF3E", R.drawable.e1056, "e1056"
        ));
        // The farmer families mirror the block above entry for entry: woman base e1056 with tones
        // e0951 to e1035, neutral base e2913 with tones e2798 to e2890, and man base e0913 with
        // tones e0808 to e0892. The text after the colon in each title names the tone. The same
        // five tone suffixes appear in the same light-to-dark order in every family of the file.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0951", "Woman Farmer: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDF3E", R.drawable.e0951, "e1056"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0972", "Woman Farmer: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDF3E", R.drawable.e0972, "e1056"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0993", "Woman Farmer: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDF3E", R.drawable.e0993, "e1056"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1014", "Woman Farmer: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDF3E", R.drawable.e1014, "e1056"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1035", "Woman Farmer: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDF3E", R.drawable.e1035, "e1056"
        ));
        // The neutral base of this second block lands at list index 24, because the eighteen
        // health-worker entries and the six woman-farmer entries are appended before it. Its five
        // variants take indices 25 to 29.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2913", "Farmer", "\uD83E\uDDD1\u200D\uD83C\uDF3E", R.drawable.e2913, "e2913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2798", "Farmer: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDF3E", R.drawable.e2798, "e2913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2821", "Farmer: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDF3E", R.drawable.e2821, "e2913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2844", "Farmer: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDF3E", R.drawable.e2844, "e2913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2867", "Farmer: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDF3E", R.drawable.e2867, "e2913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2890", "Farmer: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDF3E", R.drawable.e2890, "e2913"
        ));
        // The man farmer base sits at index 30 and its tones fill 31 to 35. The block therefore
        // ends at index 35, and the next block starts at 36, which is 18 times 2. Each block start
        // in the list is a multiple of eighteen for that reason.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0913", "Man Farmer", "\uD83D\uDC68\u200D\uD83C\uDF3E", R.drawable.e0913, "e0913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0808", "Man Farmer: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDF3E", R.drawable.e0808, "e0913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0829", "Man Farmer: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDF3E", R.drawable.e0829, "e0913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0850", "Man Farmer: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDF3E", R.drawable.e0850, "e0913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0871", "Man Farmer: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDF3E", R.drawable.e0871, "e0913"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0892", "Man Farmer: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDF3E", R.drawable.e0892, "e0913"
        ));

// Cooks
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1057", "Woman Cook", "\uD83D\uDC69\u200D\uD83C\uDF73", R.drawable.e1057, "e1057"
        ));
        // Cooks block, indices 36 to 53. Its woman base e1057 is one above the farmer base e1056,
        // and its tones e0952 to e1036 are each one above the farmer tones. The same offset holds
        // for the neutral base e2914 and the man base e0914. The ids are never parsed here,
        // though; they are passed through as plain strings, so the pattern is a convention of
        // these calls, not something the code needs.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0952", "Woman Cook: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDF73", R.drawable.e0952, "e1057"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0973", "Woman Cook: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDF73", R.drawable.e0973, "e1057"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0994", "Woman Cook: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDF73", R.drawable.e0994, "e1057"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1015", "Woman Cook: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDF73", R.drawable.e1015, "e1057"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1036", "Woman Cook: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDF73", R.drawable.e1036, "e1057"
        ));
        // Texts of the neutral family have the same layout as the woman and man families,
        // differing only in the leading surrogate pair. Each tone variant inserts one extra
        // surrogate pair right after that leading pair. The text is stored exactly as written:
        // createEntry does not check that it agrees with the title or the drawable.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2914", "Cook", "\uD83E\uDDD1\u200D\uD83C\uDF73", R.drawable.e2914, "e2914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2799", "Cook: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDF73", R.drawable.e2799, "e2914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2822", "Cook: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDF73", R.drawable.e2822, "e2914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2845", "Cook: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDF73", R.drawable.e2845, "e2914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2868", "Cook: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDF73", R.drawable.e2868, "e2914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2891", "Cook: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDF73", R.drawable.e2891, "e2914"
        ));
        // The man cook base e0914 heads the last six entries of the block, indices 48 to 53.
        // register appends without looking for earlier copies, so registering any entry a second
        // time would leave two identical objects in the list rather than replacing the first.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0914", "Man Cook", "\uD83D\uDC68\u200D\uD83C\uDF73", R.drawable.e0914, "e0914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0809", "Man Cook: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDF73", R.drawable.e0809, "e0914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0830", "Man Cook: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDF73", R.drawable.e0830, "e0914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0851", "Man Cook: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDF73", R.drawable.e0851, "e0914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0872", "Man Cook: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDF73", R.drawable.e0872, "e0914"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0893", "Man Cook: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDF73", R.drawable.e0893, "e0914"
        ));

// Students
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1058", "Woman Student", "\uD83D\uDC69\u200D\uD83C\uDF93", R.drawable.e1058, "e1058"
        ));
        // Students block, indices 54 to 71, grouped under e1058, e2915 and e0915. Every
        // createEntry call in the static block is wrapped directly in register, so each entry is
        // appended as soon as it is built. An entry built with createEntry but never passed to
        // register would not reach the list.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0953", "Woman Student: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDF93", R.drawable.e0953, "e1058"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0974", "Woman Student: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDF93", R.drawable.e0974, "e1058"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0995", "Woman Student: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDF93", R.drawable.e0995, "e1058"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1016", "Woman Student: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDF93", R.drawable.e1016, "e1058"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1037", "Woman Student: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDF93", R.drawable.e1037, "e1058"
        ));
        // Neutral student family, indices 60 to 65. In every family the base is registered first,
        // so the first list element carrying a given group id is the one whose id equals that
        // group id. New variants must be added below their base to keep that property.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2915", "Student", "\uD83E\uDDD1\u200D\uD83C\uDF93", R.drawable.e2915, "e2915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2800", "Student: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDF93", R.drawable.e2800, "e2915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2823", "Student: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDF93", R.drawable.e2823, "e2915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2846", "Student: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDF93", R.drawable.e2846, "e2915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2869", "Student: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDF93", R.drawable.e2869, "e2915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2892", "Student: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDF93", R.drawable.e2892, "e2915"
        ));
        // Man student family, base e0915 with tones e0810 to e0894 in steps of 21. Ids of
        // different blocks interleave: e0810 sits between the cook's e0809 and the singer's e0811.
        // New ids must therefore be chosen by hand to stay unique, since register does not detect
        // a clash.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0915", "Man Student", "\uD83D\uDC68\u200D\uD83C\uDF93", R.drawable.e0915, "e0915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0810", "Man Student: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDF93", R.drawable.e0810, "e0915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0831", "Man Student: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDF93", R.drawable.e0831, "e0915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0852", "Man Student: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDF93", R.drawable.e0852, "e0915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0873", "Man Student: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDF93", R.drawable.e0873, "e0915"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0894", "Man Student: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDF93", R.drawable.e0894, "e0915"
        ));

// Singers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1059", "Woman Singer", "\uD83D\uDC69\u200D\uD83C\uDFA4", R.drawable.e1059, "e1059"
        ));
        // Singers block, indices 72 to 89, with woman base e1059 and tones e0954 to e1038.
        // Arguments are positional (id, title, text, drawable, group id), and four of them are
        // Strings. Swapping the id and the group id would still compile, and would only change
        // which family the entry claims to belong to.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0954", "Woman Singer: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDFA4", R.drawable.e0954, "e1059"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0975", "Woman Singer: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDFA4", R.drawable.e0975, "e1059"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0996", "Woman Singer: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDFA4", R.drawable.e0996, "e1059"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1017", "Woman Singer: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDFA4", R.drawable.e1017, "e1059"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1038", "Woman Singer: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDFA4", R.drawable.e1038, "e1059"
        ));
        // Neutral singer family grouped under e2916, with tones e2801 to e2893 rising by 23. The
        // title is the only human-readable label handed over; the id and group id are opaque keys
        // to this code.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2916", "Singer", "\uD83E\uDDD1\u200D\uD83C\uDFA4", R.drawable.e2916, "e2916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2801", "Singer: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDFA4", R.drawable.e2801, "e2916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2824", "Singer: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDFA4", R.drawable.e2824, "e2916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2847", "Singer: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDFA4", R.drawable.e2847, "e2916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2870", "Singer: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDFA4", R.drawable.e2870, "e2916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2893", "Singer: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDFA4", R.drawable.e2893, "e2916"
        ));
        // Man singer family under e0916, with tones e0811 to e0895. Its last variant closes the
        // singers at index 89.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0916", "Man Singer", "\uD83D\uDC68\u200D\uD83C\uDFA4", R.drawable.e0916, "e0916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0811", "Man Singer: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDFA4", R.drawable.e0811, "e0916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0832", "Man Singer: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDFA4", R.drawable.e0832, "e0916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0853", "Man Singer: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDFA4", R.drawable.e0853, "e0916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0874", "Man Singer: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDFA4", R.drawable.e0874, "e0916"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0895", "Man Singer: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDFA4", R.drawable.e0895, "e0916"
        ));

// Teachers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1061", "Woman Teacher", "\uD83D\uDC69\u200D\uD83C\uDFEB", R.drawable.e1061, "e1061"
        ));
        // Teachers block, indices 90 to 107. Its base ids skip one number compared with the
        // singers: the woman base is e1061, not e1060, because e1060 belongs to the woman artist
        // registered much later. Registration order and id order are independent of each other.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0956", "Woman Teacher: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDFEB", R.drawable.e0956, "e1061"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0977", "Woman Teacher: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDFEB", R.drawable.e0977, "e1061"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0998", "Woman Teacher: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDFEB", R.drawable.e0998, "e1061"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1019", "Woman Teacher: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDFEB", R.drawable.e1019, "e1061"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1040", "Woman Teacher: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDFEB", R.drawable.e1040, "e1061"
        ));
        // Neutral teacher family e2918, with tones e2803, e2826, e2849, e2872 and e2895. As in
        // every neutral profession family, the tone step is 23, while the woman and man tone steps
        // are 21 (e0956 to e1040 above).
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2918", "Teacher", "\uD83E\uDDD1\u200D\uD83C\uDFEB", R.drawable.e2918, "e2918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2803", "Teacher: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDFEB", R.drawable.e2803, "e2918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2826", "Teacher: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDFEB", R.drawable.e2826, "e2918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2849", "Teacher: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDFEB", R.drawable.e2849, "e2918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2872", "Teacher: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDFEB", R.drawable.e2872, "e2918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2895", "Teacher: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDFEB", R.drawable.e2895, "e2918"
        ));
        // Man teacher family e0918, with tones e0813 to e0897, filling indices 102 to 107.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0918", "Man Teacher", "\uD83D\uDC68\u200D\uD83C\uDFEB", R.drawable.e0918, "e0918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0813", "Man Teacher: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDFEB", R.drawable.e0813, "e0918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0834", "Man Teacher: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDFEB", R.drawable.e0834, "e0918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0855", "Man Teacher: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDFEB", R.drawable.e0855, "e0918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0876", "Man Teacher: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDFEB", R.drawable.e0876, "e0918"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0897", "Man Teacher: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDFEB", R.drawable.e0897, "e0918"
        ));

// Factory Workers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1062", "Woman Factory Worker", "\uD83D\uDC69\u200D\uD83C\uDFED", R.drawable.e1062, "e1062"
        ));
        // Factory worker block, indices 108 to 125, grouped under e1062, e2919 and e0919. As in
        // each block, the six woman entries come first, then the six neutral entries, then the six
        // man entries. This fixed woman, neutral, man order holds across all seventeen blocks,
        // including the veil block at the end.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0957", "Woman Factory Worker: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDFED", R.drawable.e0957, "e1062"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0978", "Woman Factory Worker: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDFED", R.drawable.e0978, "e1062"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0999", "Woman Factory Worker: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDFED", R.drawable.e0999, "e1062"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1020", "Woman Factory Worker: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDFED", R.drawable.e1020, "e1062"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1041", "Woman Factory Worker: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDFED", R.drawable.e1041, "e1062"
        ));
        // The neutral factory worker family starts at index 114, which is 108 plus the six woman
        // entries. Its variants e2804 to e2896 all pass e2919.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2919", "Factory Worker", "\uD83E\uDDD1\u200D\uD83C\uDFED", R.drawable.e2919, "e2919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2804", "Factory Worker: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDFED", R.drawable.e2804, "e2919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2827", "Factory Worker: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDFED", R.drawable.e2827, "e2919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2850", "Factory Worker: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDFED", R.drawable.e2850, "e2919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2873", "Factory Worker: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDFED", R.drawable.e2873, "e2919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2896", "Factory Worker: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDFED", R.drawable.e2896, "e2919"
        ));
        // Man factory worker family e0919, with tones e0814 to e0898, closing the block at index
        // 125.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0919", "Man Factory Worker", "\uD83D\uDC68\u200D\uD83C\uDFED", R.drawable.e0919, "e0919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0814", "Man Factory Worker: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDFED", R.drawable.e0814, "e0919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0835", "Man Factory Worker: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDFED", R.drawable.e0835, "e0919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0856", "Man Factory Worker: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDFED", R.drawable.e0856, "e0919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0877", "Man Factory Worker: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDFED", R.drawable.e0877, "e0919"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0898", "Man Factory Worker: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDFED", R.drawable.e0898, "e0919"
        ));

// Technologists
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1073", "Woman Technologist", "\uD83D\uDC69\u200D\uD83D\uDCBB", R.drawable.e1073, "e1073"
        ));
        // Technologists block, indices 126 to 143. The base ids jump here (woman base e1073, man
        // base e0935), while the tone ids continue their earlier runs: e0958 follows the factory
        // block's e0957. A family is defined only by the group id string passed, never by how
        // close the numbers are.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0958", "Woman Technologist: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDCBB", R.drawable.e0958, "e1073"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0979", "Woman Technologist: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDCBB", R.drawable.e0979, "e1073"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1000", "Woman Technologist: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDCBB", R.drawable.e1000, "e1073"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1021", "Woman Technologist: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDCBB", R.drawable.e1021, "e1073"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1042", "Woman Technologist: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDCBB", R.drawable.e1042, "e1073"
        ));
        // Neutral technologist family e2920, with tones e2805 to e2897 in steps of 23, at indices
        // 132 to 137.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2920", "Technologist", "\uD83E\uDDD1\u200D\uD83D\uDCBB", R.drawable.e2920, "e2920"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2805", "Technologist: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDCBB", R.drawable.e2805, "e2920"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2828", "Technologist: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDCBB", R.drawable.e2828, "e2920"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2851", "Technologist: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDCBB", R.drawable.e2851, "e2920"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2874", "Technologist: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDCBB", R.drawable.e2874, "e2920"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2897", "Technologist: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDCBB", R.drawable.e2897, "e2920"
        ));
        // Man technologist base e0935 sits 120 above its first tone e0815, the same gap as in the
        // health-worker man family (e0945 to e0825). Its tones still join it purely through the
        // group id argument.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0935", "Man Technologist", "\uD83D\uDC68\u200D\uD83D\uDCBB", R.drawable.e0935, "e0935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0815", "Man Technologist: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDCBB", R.drawable.e0815, "e0935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0836", "Man Technologist: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDCBB", R.drawable.e0836, "e0935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0857", "Man Technologist: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDCBB", R.drawable.e0857, "e0935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0878", "Man Technologist: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDCBB", R.drawable.e0878, "e0935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0899", "Man Technologist: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDCBB", R.drawable.e0899, "e0935"
        ));

// Office Workers
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1074", "Woman Office Worker", "\uD83D\uDC69\u200D\uD83D\uDCBC", R.drawable.e1074, "e1074"
        ));
        // Office worker block, indices 144 to 161, grouped under e1074, e2921 and e0936. Each base
        // is simply the next number after the matching technologist base, and each tone is one
        // above the matching technologist tone.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0959", "Woman Office Worker: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDCBC", R.drawable.e0959, "e1074"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0980", "Woman Office Worker: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDCBC", R.drawable.e0980, "e1074"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1001", "Woman Office Worker: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDCBC", R.drawable.e1001, "e1074"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1022", "Woman Office Worker: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDCBC", R.drawable.e1022, "e1074"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1043", "Woman Office Worker: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDCBC", R.drawable.e1043, "e1074"
        ));
        // Neutral office worker family e2921, with variants e2806 to e2898 at indices 150 to 155.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2921", "Office Worker", "\uD83E\uDDD1\u200D\uD83D\uDCBC", R.drawable.e2921, "e2921"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2806", "Office Worker: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDCBC", R.drawable.e2806, "e2921"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2829", "Office Worker: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDCBC", R.drawable.e2829, "e2921"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2852", "Office Worker: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDCBC", R.drawable.e2852, "e2921"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2875", "Office Worker: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDCBC", R.drawable.e2875, "e2921"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2898", "Office Worker: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDCBC", R.drawable.e2898, "e2921"
        ));
        // Man office worker family e0936, with tones e0816 to e0900. The fifth tone crosses into
        // the four-digit e09xx to e0900 range without any change in how it is handled, since ids
        // are compared and stored only as text.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0936", "Man Office Worker", "\uD83D\uDC68\u200D\uD83D\uDCBC", R.drawable.e0936, "e0936"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0816", "Man Office Worker: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDCBC", R.drawable.e0816, "e0936"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0837", "Man Office Worker: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDCBC", R.drawable.e0837, "e0936"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0858", "Man Office Worker: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDCBC", R.drawable.e0858, "e0936"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0879", "Man Office Worker: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDCBC", R.drawable.e0879, "e0936"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0900", "Man Office Worker: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDCBC", R.drawable.e0900, "e0936"
        ));

// Mechanics
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1075", "Woman Mechanic", "\uD83D\uDC69\u200D\uD83D\uDD27", R.drawable.e1075, "e1075"
        ));
        // Mechanics block, indices 162 to 179, grouped under e1075, e2922 and e0937. Its woman
        // tones run e0960, e0981, e1002, e1023, e1044.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0960", "Woman Mechanic: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDD27", R.drawable.e0960, "e1075"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0981", "Woman Mechanic: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDD27", R.drawable.e0981, "e1075"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1002", "Woman Mechanic: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDD27", R.drawable.e1002, "e1075"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1023", "Woman Mechanic: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDD27", R.drawable.e1023, "e1075"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1044", "Woman Mechanic: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDD27", R.drawable.e1044, "e1075"
        ));
        // Neutral mechanic family e2922, with tones e2807 to e2899 at indices 168 to 173.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2922", "Mechanic", "\uD83E\uDDD1\u200D\uD83D\uDD27", R.drawable.e2922, "e2922"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2807", "Mechanic: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDD27", R.drawable.e2807, "e2922"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2830", "Mechanic: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDD27", R.drawable.e2830, "e2922"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2853", "Mechanic: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDD27", R.drawable.e2853, "e2922"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2876", "Mechanic: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDD27", R.drawable.e2876, "e2922"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2899", "Mechanic: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDD27", R.drawable.e2899, "e2922"
        ));
        // Man mechanic family e0937, with tones e0817 to e0901, ending the block at index 179.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0937", "Man Mechanic", "\uD83D\uDC68\u200D\uD83D\uDD27", R.drawable.e0937, "e0937"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0817", "Man Mechanic: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDD27", R.drawable.e0817, "e0937"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0838", "Man Mechanic: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDD27", R.drawable.e0838, "e0937"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0859", "Man Mechanic: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDD27", R.drawable.e0859, "e0937"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0880", "Man Mechanic: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDD27", R.drawable.e0880, "e0937"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0901", "Man Mechanic: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDD27", R.drawable.e0901, "e0937"
        ));

// Scientists
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1076", "Woman Scientist", "\uD83D\uDC69\u200D\uD83D\uDD2C", R.drawable.e1076, "e1076"
        ));
        // Scientists block, indices 180 to 197, grouped under e1076, e2923 and e0938. Woman tones
        // run from e0961 to e1045, each one above the mechanic tone in the same position.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0961", "Woman Scientist: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDD2C", R.drawable.e0961, "e1076"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0982", "Woman Scientist: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDD2C", R.drawable.e0982, "e1076"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1003", "Woman Scientist: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDD2C", R.drawable.e1003, "e1076"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1024", "Woman Scientist: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDD2C", R.drawable.e1024, "e1076"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1045", "Woman Scientist: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDD2C", R.drawable.e1045, "e1076"
        ));
        // Neutral scientist family e2923, with tones e2808 to e2900 at indices 186 to 191.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2923", "Scientist", "\uD83E\uDDD1\u200D\uD83D\uDD2C", R.drawable.e2923, "e2923"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2808", "Scientist: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDD2C", R.drawable.e2808, "e2923"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2831", "Scientist: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDD2C", R.drawable.e2831, "e2923"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2854", "Scientist: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDD2C", R.drawable.e2854, "e2923"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2877", "Scientist: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDD2C", R.drawable.e2877, "e2923"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2900", "Scientist: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDD2C", R.drawable.e2900, "e2923"
        ));
        // Man scientist family e0938, with tones e0818 to e0902 at indices 192 to 197.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0938", "Man Scientist", "\uD83D\uDC68\u200D\uD83D\uDD2C", R.drawable.e0938, "e0938"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0818", "Man Scientist: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDD2C", R.drawable.e0818, "e0938"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0839", "Man Scientist: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDD2C", R.drawable.e0839, "e0938"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0860", "Man Scientist: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDD2C", R.drawable.e0860, "e0938"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0881", "Man Scientist: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDD2C", R.drawable.e0881, "e0938"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0902", "Man Scientist: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDD2C", R.drawable.e0902, "e0938"
        ));

// Artists
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1060", "Woman Artist", "\uD83D\uDC69\u200D\uD83C\uDFA8", R.drawable.e1060, "e1060"
        ));
        // Artists block, indices 198 to 215. Its ids (woman base e1060, tones e0955 to e1039) fall
        // numerically between the singers and the teachers, yet the block is appended after the
        // scientists. List position follows only the order of register calls, so moving this block
        // would change every later index.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0955", "Woman Artist: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83C\uDFA8", R.drawable.e0955, "e1060"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0976", "Woman Artist: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83C\uDFA8", R.drawable.e0976, "e1060"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0997", "Woman Artist: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83C\uDFA8", R.drawable.e0997, "e1060"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1018", "Woman Artist: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83C\uDFA8", R.drawable.e1018, "e1060"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1039", "Woman Artist: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83C\uDFA8", R.drawable.e1039, "e1060"
        ));
        // Neutral artist family e2917, with tones e2802 to e2894. Its position in the list
        // (indices 204 to 209) is unrelated to where e2917 falls among the other neutral ids.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2917", "Artist", "\uD83E\uDDD1\u200D\uD83C\uDFA8", R.drawable.e2917, "e2917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2802", "Artist: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83C\uDFA8", R.drawable.e2802, "e2917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2825", "Artist: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83C\uDFA8", R.drawable.e2825, "e2917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2848", "Artist: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83C\uDFA8", R.drawable.e2848, "e2917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2871", "Artist: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83C\uDFA8", R.drawable.e2871, "e2917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2894", "Artist: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83C\uDFA8", R.drawable.e2894, "e2917"
        ));
        // Man artist family e0917, with tones e0812 to e0896, closing the block at index 215.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0917", "Man Artist", "\uD83D\uDC68\u200D\uD83C\uDFA8", R.drawable.e0917, "e0917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0812", "Man Artist: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83C\uDFA8", R.drawable.e0812, "e0917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0833", "Man Artist: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83C\uDFA8", R.drawable.e0833, "e0917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0854", "Man Artist: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83C\uDFA8", R.drawable.e0854, "e0917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0875", "Man Artist: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83C\uDFA8", R.drawable.e0875, "e0917"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0896", "Man Artist: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83C\uDFA8", R.drawable.e0896, "e0917"
        ));

// Firefighters
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1078", "Woman Firefighter", "\uD83D\uDC69\u200D\uD83D\uDE92", R.drawable.e1078, "e1078"
        ));
        // Firefighters block, indices 216 to 233. The woman base is e1078, skipping e1077, which
        // is taken by the woman astronaut two blocks later. The tones run e0963 to e1047.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0963", "Woman Firefighter: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDE92", R.drawable.e0963, "e1078"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0984", "Woman Firefighter: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDE92", R.drawable.e0984, "e1078"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1005", "Woman Firefighter: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDE92", R.drawable.e1005, "e1078"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1026", "Woman Firefighter: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDE92", R.drawable.e1026, "e1078"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1047", "Woman Firefighter: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDE92", R.drawable.e1047, "e1078"
        ));
        // Neutral firefighter family e2925, with tones e2810 to e2902 at indices 222 to 227.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2925", "Firefighter", "\uD83E\uDDD1\u200D\uD83D\uDE92", R.drawable.e2925, "e2925"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2810", "Firefighter: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDE92", R.drawable.e2810, "e2925"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2833", "Firefighter: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDE92", R.drawable.e2833, "e2925"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2856", "Firefighter: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDE92", R.drawable.e2856, "e2925"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2879", "Firefighter: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDE92", R.drawable.e2879, "e2925"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2902", "Firefighter: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDE92", R.drawable.e2902, "e2925"
        ));
        // Man firefighter family e0940, with tones e0820 to e0904 at indices 228 to 233.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0940", "Man Firefighter", "\uD83D\uDC68\u200D\uD83D\uDE92", R.drawable.e0940, "e0940"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0820", "Man Firefighter: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDE92", R.drawable.e0820, "e0940"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0841", "Man Firefighter: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDE92", R.drawable.e0841, "e0940"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0862", "Man Firefighter: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDE92", R.drawable.e0862, "e0940"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0883", "Man Firefighter: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDE92", R.drawable.e0883, "e0940"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0904", "Man Firefighter: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDE92", R.drawable.e0904, "e0940"
        ));

// Pilots
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1085", "Woman Pilot", "\uD83D\uDC69\u200D\u2708\uFE0F", R.drawable.e1085, "e1085"
        ));
        // Pilots block, indices 234 to 251, grouped under e1085, e2935 and e0947, with woman tones
        // e0970 to e1054. The texts here end with the same two-unit tail as the health-worker
        // texts, while the tone variants still insert their extra pair after the leading one.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0970", "Woman Pilot: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\u2708\uFE0F", R.drawable.e0970, "e1085"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0991", "Woman Pilot: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\u2708\uFE0F", R.drawable.e0991, "e1085"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1012", "Woman Pilot: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\u2708\uFE0F", R.drawable.e1012, "e1085"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1033", "Woman Pilot: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\u2708\uFE0F", R.drawable.e1033, "e1085"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1054", "Woman Pilot: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\u2708\uFE0F", R.drawable.e1054, "e1085"
        ));
        // Neutral pilot family e2935, with tones e2820, e2843, e2866, e2889 and e2912 at indices
        // 240 to 245.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2935", "Pilot", "\uD83E\uDDD1\u200D\u2708\uFE0F", R.drawable.e2935, "e2935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2820", "Pilot: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\u2708\uFE0F", R.drawable.e2820, "e2935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2843", "Pilot: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\u2708\uFE0F", R.drawable.e2843, "e2935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2866", "Pilot: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\u2708\uFE0F", R.drawable.e2866, "e2935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2889", "Pilot: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\u2708\uFE0F", R.drawable.e2889, "e2935"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2912", "Pilot: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\u2708\uFE0F", R.drawable.e2912, "e2935"
        ));
        // Man pilot family e0947, with tones e0827 to e0911, ending the block at index 251.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0947", "Man Pilot", "\uD83D\uDC68\u200D\u2708\uFE0F", R.drawable.e0947, "e0947"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0827", "Man Pilot: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\u2708\uFE0F", R.drawable.e0827, "e0947"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0848", "Man Pilot: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\u2708\uFE0F", R.drawable.e0848, "e0947"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0869", "Man Pilot: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\u2708\uFE0F", R.drawable.e0869, "e0947"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0890", "Man Pilot: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\u2708\uFE0F", R.drawable.e0890, "e0947"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0911", "Man Pilot: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\u2708\uFE0F", R.drawable.e0911, "e0947"
        ));

// Astronauts
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1077", "Woman Astronaut", "\uD83D\uDC69\u200D\uD83D\uDE80", R.drawable.e1077, "e1077"
        ));
        // Astronauts block, indices 252 to 269. Its woman base e1077 is one below the firefighter
        // base e1078 even though it is registered later, and its tones e0962 to e1046 are likewise
        // one below the firefighter tones.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0962", "Woman Astronaut: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\uD83D\uDE80", R.drawable.e0962, "e1077"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0983", "Woman Astronaut: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\uD83D\uDE80", R.drawable.e0983, "e1077"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1004", "Woman Astronaut: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\uD83D\uDE80", R.drawable.e1004, "e1077"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1025", "Woman Astronaut: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\uD83D\uDE80", R.drawable.e1025, "e1077"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1046", "Woman Astronaut: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\uD83D\uDE80", R.drawable.e1046, "e1077"
        ));
        // Neutral astronaut family e2924, with tones e2809 to e2901 at indices 258 to 263.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2924", "Astronaut", "\uD83E\uDDD1\u200D\uD83D\uDE80", R.drawable.e2924, "e2924"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2809", "Astronaut: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\uD83D\uDE80", R.drawable.e2809, "e2924"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2832", "Astronaut: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\uD83D\uDE80", R.drawable.e2832, "e2924"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2855", "Astronaut: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\uD83D\uDE80", R.drawable.e2855, "e2924"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2878", "Astronaut: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\uD83D\uDE80", R.drawable.e2878, "e2924"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2901", "Astronaut: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\uD83D\uDE80", R.drawable.e2901, "e2924"
        ));
        // Man astronaut family e0939, with tones e0819 to e0903 at indices 264 to 269.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0939", "Man Astronaut", "\uD83D\uDC68\u200D\uD83D\uDE80", R.drawable.e0939, "e0939"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0819", "Man Astronaut: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDE80", R.drawable.e0819, "e0939"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0840", "Man Astronaut: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\uD83D\uDE80", R.drawable.e0840, "e0939"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0861", "Man Astronaut: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\uD83D\uDE80", R.drawable.e0861, "e0939"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0882", "Man Astronaut: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\uD83D\uDE80", R.drawable.e0882, "e0939"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0903", "Man Astronaut: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\uD83D\uDE80", R.drawable.e0903, "e0939"
        ));

// Judges
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1084", "Woman Judge", "\uD83D\uDC69\u200D\u2696\uFE0F", R.drawable.e1084, "e1084"
        ));
        // Judges block, indices 270 to 287, grouped under e1084, e2934 and e0946. The woman tones
        // run e0969 to e1053, each one below the pilot tone in the same position.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0969", "Woman Judge: Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFB\u200D\u2696\uFE0F", R.drawable.e0969, "e1084"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0990", "Woman Judge: Medium-Light Skin Tone", "\uD83D\uDC69\uD83C\uDFFC\u200D\u2696\uFE0F", R.drawable.e0990, "e1084"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1011", "Woman Judge: Medium Skin Tone", "\uD83D\uDC69\uD83C\uDFFD\u200D\u2696\uFE0F", R.drawable.e1011, "e1084"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1032", "Woman Judge: Medium-Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFE\u200D\u2696\uFE0F", R.drawable.e1032, "e1084"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1053", "Woman Judge: Dark Skin Tone", "\uD83D\uDC69\uD83C\uDFFF\u200D\u2696\uFE0F", R.drawable.e1053, "e1084"
        ));
        // Neutral judge family e2934, with tones e2819 to e2911 at indices 276 to 281.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2934", "Judge", "\uD83E\uDDD1\u200D\u2696\uFE0F", R.drawable.e2934, "e2934"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2819", "Judge: Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFB\u200D\u2696\uFE0F", R.drawable.e2819, "e2934"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2842", "Judge: Medium-Light Skin Tone", "\uD83E\uDDD1\uD83C\uDFFC\u200D\u2696\uFE0F", R.drawable.e2842, "e2934"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2865", "Judge: Medium Skin Tone", "\uD83E\uDDD1\uD83C\uDFFD\u200D\u2696\uFE0F", R.drawable.e2865, "e2934"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2888", "Judge: Medium-Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFE\u200D\u2696\uFE0F", R.drawable.e2888, "e2934"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2911", "Judge: Dark Skin Tone", "\uD83E\uDDD1\uD83C\uDFFF\u200D\u2696\uFE0F", R.drawable.e2911, "e2934"
        ));
        // Man judge family e0946, with tones e0826 to e0910, closing the block at index 287.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0946", "Man Judge", "\uD83D\uDC68\u200D\u2696\uFE0F", R.drawable.e0946, "e0946"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0826", "Man Judge: Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFB\u200D\u2696\uFE0F", R.drawable.e0826, "e0946"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0847", "Man Judge: Medium-Light Skin Tone", "\uD83D\uDC68\uD83C\uDFFC\u200D\u2696\uFE0F", R.drawable.e0847, "e0946"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0868", "Man Judge: Medium Skin Tone", "\uD83D\uDC68\uD83C\uDFFD\u200D\u2696\uFE0F", R.drawable.e0868, "e0946"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0889", "Man Judge: Medium-Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFE\u200D\u2696\uFE0F", R.drawable.e0889, "e0946"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e0910", "Man Judge: Dark Skin Tone", "\uD83D\uDC68\uD83C\uDFFF\u200D\u2696\uFE0F", R.drawable.e0910, "e0946"
        ));

// People with Veil
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2960", "Woman with Veil", "\uD83D\uDC70\u200D\u2640", R.drawable.e2960, "e2960"
        ));
        // Last block, indices 288 to 305. Here the woman and man families interleave their ids:
        // woman tones take the even numbers e2950 to e2958 with base e2960, and man tones take the
        // odd numbers e2951 to e2959 with base e2961. Each tone still names its own family's base
        // as group id.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2950", "Woman with Veil: Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFB\u200D\u2640", R.drawable.e2950, "e2960"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2952", "Woman with Veil: Medium-Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFC\u200D\u2640", R.drawable.e2952, "e2960"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2954", "Woman with Veil: Medium Skin Tone", "\uD83D\uDC70\uD83C\uDFFD\u200D\u2640", R.drawable.e2954, "e2960"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2956", "Woman with Veil: Medium-Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFE\u200D\u2640", R.drawable.e2956, "e2960"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2958", "Woman with Veil: Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFF\u200D\u2640", R.drawable.e2958, "e2960"
        ));
        // The neutral veil family is grouped under e1124, with tones e1119 to e1123 rising by one.
        // Its base text is a single surrogate pair, the shortest text in the file, and each tone
        // variant is that pair followed by one more.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1124", "Person with Veil", "\uD83D\uDC70", R.drawable.e1124, "e1124"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1119", "Person with Veil: Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFB", R.drawable.e1119, "e1124"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1120", "Person with Veil: Medium-Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFC", R.drawable.e1120, "e1124"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1121", "Person with Veil: Medium Skin Tone", "\uD83D\uDC70\uD83C\uDFFD", R.drawable.e1121, "e1124"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1122", "Person with Veil: Medium-Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFE", R.drawable.e1122, "e1124"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e1123", "Person with Veil: Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFF", R.drawable.e1123, "e1124"
        ));
        // Final family, base e2961. Its last variant, e2959, is the 306th register call, so after
        // class initialisation the list holds 306 entries with indices 0 to 305.
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2961", "Man with Veil", "\uD83D\uDC70\u200D\u2642", R.drawable.e2961, "e2961"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2951", "Man with Veil: Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFB\u200D\u2642", R.drawable.e2951, "e2961"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2953", "Man with Veil: Medium-Light Skin Tone", "\uD83D\uDC70\uD83C\uDFFC\u200D\u2642", R.drawable.e2953, "e2961"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2955", "Man with Veil: Medium Skin Tone", "\uD83D\uDC70\uD83C\uDFFD\u200D\u2642", R.drawable.e2955, "e2961"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2957", "Man with Veil: Medium-Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFE\u200D\u2642", R.drawable.e2957, "e2961"
        ));
        EmojiRegistry.register(EmojiRegistry.createEntry(
                "e2959", "Man with Veil: Dark Skin Tone", "\uD83D\uDC70\uD83C\uDFFF\u200D\u2642", R.drawable.e2959, "e2961"
        ));




        }

    /**
     * Returns the registry list itself, not a copy, typed as a raw ArrayList. Callers see entries
     * in registration order but lose the BaseItem element type, so they must cast elements. Any
     * add or remove a caller makes changes what every later caller sees. Calling this static
     * method triggers class initialisation if it has not yet happened, so the returned list
     * already holds all 306 entries from the static block.
     */
    public static ArrayList getEmojis() {
        return emojis;
    }

    /**
     * Appends the entry to the end of emojis and returns the same object, so a caller can build,
     * register and keep a reference in one expression. It checks nothing: a null or an entry
     * already present is appended like any other, and the list length grows by exactly one per
     * call.
     */
    public static BaseItem register(BaseItem itemObject) {
        // Appending at the end, rather than inserting, is what makes list index equal to call
        // order.
        emojis.add(itemObject);
        return itemObject;
    }

    /**
     * Builds a new ItemGroup from the five values. It always supplies the shared defaultGroup as
     * the fifth constructor argument and true as the last; only id, title, txtIcon, imageResId and
     * groupId vary per call. It does not register the result, which is register's job, and it
     * checks nothing, so null strings or any int resource id go straight to the ItemGroup
     * constructor.
     */
    public static BaseItem createEntry(String id, String title, String txtIcon, int imageResId, String groupId) {
        // The constructor arguments are positional, and the call's groupId lands in the sixth
        // slot, after defaultGroup. Swapping any two of the String arguments here would still
        // compile and would silently reassign the id, title, text or family of every entry built
        // through this method.
        return new ItemGroup(
                id,
                title,
                txtIcon,
                imageResId,
                defaultGroup,
                groupId,
                true
        );
    }
}
