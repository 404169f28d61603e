/*
 * Builds an ordered, in-memory list of flag emoji items once, when the class is first initialized,
 * and hands that list out. The static block first creates the list and one shared group value. It
 * then passes each entry through one of two factories, createLandFlag or createAltLandFlag, and
 * into register, which appends the item to flags. Both factories build a BaseItem from the same
 * four arguments plus the shared flagGroup; they differ only in the final boolean. Because
 * register and the factories read the two static fields, those fields must be assigned before the
 * first registration runs.
 */
package emoji;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.IntValue;

import java.util.ArrayList;

/**
 * The class is abstract and has only static members, so it acts as a holder that cannot be created
 * with new. Its state lives in the two static fields. The JVM fills them by running the static
 * block exactly once, on the first use of any static member, such as a call to getFlags or a read
 * of flagGroup.
 */
public abstract class FlagRegistry {

    /**
     * A raw list whose elements come only through register, in the order of the calls below. final
     * fixes the reference, not the contents, so add and remove still work on it. After
     * initialization it holds 269 items: indices 0 to 258 come from createLandFlag and indices 259
     * to 268 from createAltLandFlag.
     */
    public static final ArrayList flags;

    /**
     * A single IntValue object that both factories pass by reference to every BaseItem they build.
     * All 269 items therefore refer to this one object; the code here makes no separate copy per
     * item.
     */
    public static final IntValue flagGroup;

    static {
        // INITIALIZE

        flags = new ArrayList();
        // Both fields are assigned here, ahead of every register call, and that order matters. If
        // a register line were moved above this point, flags would still be null, flags.add would
        // throw NullPointerException, and class initialization would fail with
        // ExceptionInInitializerError. A factory called before this line would pass a null group.
        flagGroup = new IntValue(7);

        // FLAGS LIST

        register(createLandFlag(
                "e0611",
                "White Flag",
                "\uD83C\uDFF3\uFE0F",
                R.drawable.e0611));
        // Black Flag takes index 1. Its string is a single surrogate pair: length 2, one code
        // point. Chequered Flag, Triangular Flag and Crossed Flags have the same shape, so a
        // string of length 2 is not unique to this entry.
        register(createLandFlag(
                "e0617",
                "Black Flag",
                "\uD83C\uDFF4",
                R.drawable.e0617));
        // Pirate Flag takes index 2. Its string is a surrogate pair followed by three single
        // chars, giving length 5 and 4 code points. Code that walks these strings with charAt
        // would split the pair, so whole-symbol handling needs codePointAt or a similar method.
        register(createLandFlag(
                "e0612",
                "Pirate Flag",
                "\uD83C\uDFF4\u200D\u2620\uFE0F",
                R.drawable.e0612));

        // Chequered Flag takes index 3. None of the first seven keys, indices 0 to 6, carries the
        // "Flag: " prefix used by most later entries. Crossed Flags at index 120 and the Texas
        // entry at index 247 also lack it.
        register(createLandFlag(
                "e0496",
                "Chequered Flag",
                "\uD83C\uDFC1",
                R.drawable.e0496));
        register(createLandFlag(
                "e1770",
                "Triangular Flag",
                "\uD83D\uDEA9",
                R.drawable.e1770));
        register(createLandFlag(
                "e0609",
                "Rainbow Flag",
                "\uD83C\uDFF3\uFE0F\u200D\uD83C\uDF08",
                R.drawable.e0609));
        // Transgender Flag takes index 6. Its string is a pair followed by two single chars:
        // length 4 but only 3 code points. The country entries also have length 4 but hold 2 code
        // points, so char length alone cannot tell the two kinds apart.
        register(createLandFlag(
                "e0610",
                "Transgender Flag",
                "\uD83C\uDFF3\u200D\u26A7",
                R.drawable.e0610));

        // United Nations takes index 7 and stands apart, ahead of the alphabetical run of country
        // names. From here on, most strings are two surrogate pairs, length 4 and codePointCount
        // 2.
        register(createLandFlag(
                "e0271",
                "Flag: United Nations",
                "\uD83C\uDDFA\uD83C\uDDF3",
                R.drawable.e0271));

        // Afghanistan takes index 8 and opens the A run, which ends with Azerbaijan at index 23,
        // sixteen entries in all. The blank lines between letter groups are layout only: the calls
        // still append to the one list, in source order.
        register(createLandFlag(
                "e0035",
                "Flag: Afghanistan",
                "\uD83C\uDDE6\uD83C\uDDEB",
                R.drawable.e0035));
        register(createLandFlag(
                "e0047",
                "Flag: Åland Islands",
                "\uD83C\uDDE6\uD83C\uDDFD",
                R.drawable.e0047));
        // The code string is not the list position. Afghanistan at index 8 has code e0035, Åland
        // at index 9 has e0047, and Albania at index 10 has e0038. Anything that needs a position
        // must use the list index, not parse the code.
        register(createLandFlag(
                "e0038",
                "Flag: Albania",
                "\uD83C\uDDE6\uD83C\uDDF1",
                R.drawable.e0038));
        // The code string is written to match the drawable field name, e0096 alongside
        // R.drawable.e0096, but the two are independent arguments. Neither register nor the
        // factory compares them, so a mismatch typed here would be stored without any error.
        register(createLandFlag(
                "e0096",
                "Flag: Algeria",
                "\uD83C\uDDE9\uD83C\uDDFF",
                R.drawable.e0096));
        register(createLandFlag(
                "e0043",
                "Flag: American Samoa",
                "\uD83C\uDDE6\uD83C\uDDF8",
                R.drawable.e0043));
        register(createLandFlag(
                "e0033",
                "Flag: Andorra",
                "\uD83C\uDDE6\uD83C\uDDE9",
                R.drawable.e0033));
        register(createLandFlag(
                "e0040",
                "Flag: Angola",
                "\uD83C\uDDE6\uD83C\uDDF4",
                R.drawable.e0040));
        register(createLandFlag(
                "e0037",
                "Flag: Anguilla",
                "\uD83C\uDDE6\uD83C\uDDEE",
                R.drawable.e0037));
        register(createLandFlag(
                "e0041",
                "Flag: Antarctica",
                "\uD83C\uDDE6\uD83C\uDDF6",
                R.drawable.e0041));
        register(createLandFlag(
                "e0036",
                "Flag: Antigua & Barbuda",
                "\uD83C\uDDE6\uD83C\uDDEC",
                R.drawable.e0036));
        register(createLandFlag(
                "e0042",
                "Flag: Argentina",
                "\uD83C\uDDE6\uD83C\uDDF7",
                R.drawable.e0042));
        register(createLandFlag(
                "e0039",
                "Flag: Armenia",
                "\uD83C\uDDE6\uD83C\uDDF2",
                R.drawable.e0039));
        register(createLandFlag(
                "e0046",
                "Flag: Aruba",
                "\uD83C\uDDE6\uD83C\uDDFC",
                R.drawable.e0046));
        register(createLandFlag(
                "e0045",
                "Flag: Australia",
                "\uD83C\uDDE6\uD83C\uDDFA",
                R.drawable.e0045));
        register(createLandFlag(
                "e0044",
                "Flag: Austria",
                "\uD83C\uDDE6\uD83C\uDDF9",
                R.drawable.e0044));
        // Azerbaijan closes the A run at index 23. Inserting a call anywhere above shifts this
        // entry and every later one up by one index, since register only appends.
        register(createLandFlag(
                "e0048",
                "Flag: Azerbaijan",
                "\uD83C\uDDE6\uD83C\uDDFF",
                R.drawable.e0048));

        // Bahamas opens the B run at index 24. That run ends with Burundi at index 43, twenty
        // entries.
        register(createLandFlag(
                "e0064",
                "Flag: Bahamas",
                "\uD83C\uDDE7\uD83C\uDDF8",
                R.drawable.e0064));
        register(createLandFlag(
                "e0055",
                "Flag: Bahrain",
                "\uD83C\uDDE7\uD83C\uDDED",
                R.drawable.e0055));
        register(createLandFlag(
                "e0051",
                "Flag: Bangladesh",
                "\uD83C\uDDE7\uD83C\uDDE9",
                R.drawable.e0051));
        register(createLandFlag(
                "e0050",
                "Flag: Barbados",
                "\uD83C\uDDE7\uD83C\uDDE7",
                R.drawable.e0050));
        register(createLandFlag(
                "e0068",
                "Flag: Belarus",
                "\uD83C\uDDE7\uD83C\uDDFE",
                R.drawable.e0068));
        register(createLandFlag(
                "e0052",
                "Flag: Belgium",
                "\uD83C\uDDE7\uD83C\uDDEA",
                R.drawable.e0052));
        register(createLandFlag(
                "e0069",
                "Flag: Belize",
                "\uD83C\uDDE7\uD83C\uDDFF",
                R.drawable.e0069));
        register(createLandFlag(
                "e0057",
                "Flag: Benin",
                "\uD83C\uDDE7\uD83C\uDDEF",
                R.drawable.e0057));
        register(createLandFlag(
                "e0059",
                "Flag: Bermuda",
                "\uD83C\uDDE7\uD83C\uDDF2",
                R.drawable.e0059));
        register(createLandFlag(
                "e0065",
                "Flag: Bhutan",
                "\uD83C\uDDE7\uD83C\uDDF9",
                R.drawable.e0065));
        register(createLandFlag(
                "e0061",
                "Flag: Bolivia",
                "\uD83C\uDDE7\uD83C\uDDF4",
                R.drawable.e0061));
        // The & in this key is ordinary text in a Java string and needs no escaping. Keys here are
        // free text, not identifiers.
        register(createLandFlag(
                "e0049",
                "Flag: Bosnia & Herzegovina",
                "\uD83C\uDDE7\uD83C\uDDE6",
                R.drawable.e0049));
        register(createLandFlag(
                "e0067",
                "Flag: Botswana",
                "\uD83C\uDDE7\uD83C\uDDFC",
                R.drawable.e0067));
        register(createLandFlag(
                "e0063",
                "Flag: Brazil",
                "\uD83C\uDDE7\uD83C\uDDF7",
                R.drawable.e0063));
        // Entries are placed by the key text, not by the emoji string. This entry's escape values
        // differ in their second pair from those of its B neighbours, yet it is listed here by its
        // English name.
        register(createLandFlag(
                "e0091",
                "Flag: British Indian Ocean Territory",
                "\uD83C\uDDEE\uD83C\uDDF4",
                R.drawable.e0091));
        register(createLandFlag(
                "e0278",
                "Flag: British Virgin Islands",
                "\uD83C\uDDFB\uD83C\uDDEC",
                R.drawable.e0278));
        register(createLandFlag(
                "e0060",
                "Flag: Brunei",
                "\uD83C\uDDE7\uD83C\uDDF3",
                R.drawable.e0060));
        register(createLandFlag(
                "e0054",
                "Flag: Bulgaria",
                "\uD83C\uDDE7\uD83C\uDDEC",
                R.drawable.e0054));
        register(createLandFlag(
                "e0053",
                "Flag: Burkina Faso",
                "\uD83C\uDDE7\uD83C\uDDEB",
                R.drawable.e0053));
        register(createLandFlag(
                "e0056",
                "Flag: Burundi",
                "\uD83C\uDDE7\uD83C\uDDEE",
                R.drawable.e0056));

        // Cambodia opens the C run at index 44. Cameroon is at 45, Canada at 46, and the run ends
        // with Czechia at index 68, twenty-five entries.
        register(createLandFlag(
                "e0154",
                "Flag: Cambodia",
                "\uD83C\uDDF0\uD83C\uDDED",
                R.drawable.e0154));
        register(createLandFlag(
                "e0079",
                "Flag: Cameroon",
                "\uD83C\uDDE8\uD83C\uDDF2",
                R.drawable.e0079));
        register(createLandFlag(
                "e0070",
                "Flag: Canada",
                "\uD83C\uDDE8\uD83C\uDDE6",
                R.drawable.e0070));
        // Canary Islands uses code e0137, far from its neighbours' codes. This again shows that
        // code values carry no ordering the list depends on.
        register(createLandFlag(
                "e0137",
                "Flag: Canary Islands",
                "\uD83C\uDDEE\uD83C\uDDE8",
                R.drawable.e0137));
        register(createLandFlag(
                "e0085",
                "Flag: Cape Verde",
                "\uD83C\uDDE8\uD83C\uDDFB",
                R.drawable.e0085));
        register(createLandFlag(
                "e0062",
                "Flag: Caribbean Netherlands",
                "\uD83C\uDDE7\uD83C\uDDF6",
                R.drawable.e0062));
        register(createLandFlag(
                "e0161",
                "Flag: Cayman Islands",
                "\uD83C\uDDF0\uD83C\uDDFE",
                R.drawable.e0161));
        register(createLandFlag(
                "e0073",
                "Flag: Central African Republic",
                "\uD83C\uDDE8\uD83C\uDDEB",
                R.drawable.e0073));
        register(createLandFlag(
                "e0226",
                "Flag: Chad",
                "\uD83C\uDDF9\uD83C\uDDE9",
                R.drawable.e0226));
        register(createLandFlag(
                "e0078",
                "Flag: Chile",
                "\uD83C\uDDE8\uD83C\uDDF1",
                R.drawable.e0078));
        register(createLandFlag(
                "e0080",
                "Flag: China",
                "\uD83C\uDDE8\uD83C\uDDF3",
                R.drawable.e0080));
        register(createLandFlag(
                "e0087",
                "Flag: Christmas Island",
                "\uD83C\uDDE8\uD83C\uDDFD",
                R.drawable.e0087));
        register(createLandFlag(
                "e0071",
                "Flag: Cocos (Keeling) Islands",
                "\uD83C\uDDE8\uD83C\uDDE8",
                R.drawable.e0071));
        register(createLandFlag(
                "e0081",
                "Flag: Colombia",
                "\uD83C\uDDE8\uD83C\uDDF4",
                R.drawable.e0081));
        register(createLandFlag(
                "e0156",
                "Flag: Comoros",
                "\uD83C\uDDF0\uD83C\uDDF2",
                R.drawable.e0156));
        register(createLandFlag(
                "e0074",
                "Flag: Congo - Brazzaville",
                "\uD83C\uDDE8\uD83C\uDDEC",
                R.drawable.e0074));
        register(createLandFlag(
                "e0072",
                "Flag: Congo - Kinshasa",
                "\uD83C\uDDE8\uD83C\uDDE9",
                R.drawable.e0072));
        register(createLandFlag(
                "e0077",
                "Flag: Cook Islands",
                "\uD83C\uDDE8\uD83C\uDDF0",
                R.drawable.e0077));
        register(createLandFlag(
                "e0083",
                "Flag: Costa Rica",
                "\uD83C\uDDE8\uD83C\uDDF7",
                R.drawable.e0083));
        // The key uses a typographic apostrophe (’), not the ASCII '. A lookup by exact
        // String.equals against a typed ASCII apostrophe would not match this key.
        register(createLandFlag(
                "e0076",
                "Flag: Côte d’Ivoire",
                "\uD83C\uDDE8\uD83C\uDDEE",
                R.drawable.e0076));
        register(createLandFlag(
                "e0134",
                "Flag: Croatia",
                "\uD83C\uDDED\uD83C\uDDF7",
                R.drawable.e0134));
        register(createLandFlag(
                "e0084",
                "Flag: Cuba",
                "\uD83C\uDDE8\uD83C\uDDFA",
                R.drawable.e0084));
        register(createLandFlag(
                "e0086",
                "Flag: Curaçao",
                "\uD83C\uDDE8\uD83C\uDDFC",
                R.drawable.e0086));
        register(createLandFlag(
                "e0088",
                "Flag: Cyprus",
                "\uD83C\uDDE8\uD83C\uDDFE",
                R.drawable.e0088));
        register(createLandFlag(
                "e0089",
                "Flag: Czechia",
                "\uD83C\uDDE8\uD83C\uDDFF",
                R.drawable.e0089));

        // Denmark opens the D run at indices 69 to 72, four entries ending with Dominican
        // Republic.
        register(createLandFlag(
                "e0093",
                "Flag: Denmark",
                "\uD83C\uDDE9\uD83C\uDDF0",
                R.drawable.e0093));
        register(createLandFlag(
                "e0092",
                "Flag: Djibouti",
                "\uD83C\uDDE9\uD83C\uDDEF",
                R.drawable.e0092));
        register(createLandFlag(
                "e0094",
                "Flag: Dominica",
                "\uD83C\uDDE9\uD83C\uDDF2",
                R.drawable.e0094));
        register(createLandFlag(
                "e0095",
                "Flag: Dominican Republic",
                "\uD83C\uDDE9\uD83C\uDDF4",
                R.drawable.e0095));

        // Ecuador opens the E run at indices 73 to 81, ending with European Union.
        register(createLandFlag(
                "e0098",
                "Flag: Ecuador",
                "\uD83C\uDDEA\uD83C\uDDE8",
                R.drawable.e0098));
        register(createLandFlag(
                "e0100",
                "Flag: Egypt",
                "\uD83C\uDDEA\uD83C\uDDEC",
                R.drawable.e0100));
        register(createLandFlag(
                "e0247",
                "Flag: El Salvador",
                "\uD83C\uDDF8\uD83C\uDDFB",
                R.drawable.e0247));
        register(createLandFlag(
                "e0124",
                "Flag: Equatorial Guinea",
                "\uD83C\uDDEC\uD83C\uDDF6",
                R.drawable.e0124));
        register(createLandFlag(
                "e0102",
                "Flag: Eritrea",
                "\uD83C\uDDEA\uD83C\uDDF7",
                R.drawable.e0102));
        register(createLandFlag(
                "e0099",
                "Flag: Estonia",
                "\uD83C\uDDEA\uD83C\uDDEA",
                R.drawable.e0099));
        register(createLandFlag(
                "e0250",
                "Flag: Eswatini",
                "\uD83C\uDDF8\uD83C\uDDFF",
                R.drawable.e0250));
        register(createLandFlag(
                "e0104",
                "Flag: Ethiopia",
                "\uD83C\uDDEA\uD83C\uDDF9",
                R.drawable.e0104));
        // European Union goes through the same createLandFlag factory as the countries, so it gets
        // the same shared group and a true final argument. Nothing in this class separates it from
        // them.
        register(createLandFlag(
                "e0105",
                "Flag: European Union",
                "\uD83C\uDDEA\uD83C\uDDFA",
                R.drawable.e0105));

        // Falkland Islands opens the F run at indices 82 to 89, ending with French Southern
        // Territories.
        register(createLandFlag(
                "e0108",
                "Flag: Falkland Islands",
                "\uD83C\uDDEB\uD83C\uDDF0",
                R.drawable.e0108));
        register(createLandFlag(
                "e0110",
                "Flag: Faroe Islands",
                "\uD83C\uDDEB\uD83C\uDDF4",
                R.drawable.e0110));
        register(createLandFlag(
                "e0107",
                "Flag: Fiji",
                "\uD83C\uDDEB\uD83C\uDDEF",
                R.drawable.e0107));
        register(createLandFlag(
                "e0106",
                "Flag: Finland",
                "\uD83C\uDDEB\uD83C\uDDEE",
                R.drawable.e0106));
        register(createLandFlag(
                "e0111",
                "Flag: France",
                "\uD83C\uDDEB\uD83C\uDDF7",
                R.drawable.e0111));
        register(createLandFlag(
                "e0116",
                "Flag: French Guiana",
                "\uD83C\uDDEC\uD83C\uDDEB",
                R.drawable.e0116));
        register(createLandFlag(
                "e0212",
                "Flag: French Polynesia",
                "\uD83C\uDDF5\uD83C\uDDEB",
                R.drawable.e0212));
        register(createLandFlag(
                "e0254",
                "Flag: French Southern Territories",
                "\uD83C\uDDF9\uD83C\uDDEB",
                R.drawable.e0254));

        // Gabon opens the G run at index 90. Gambia is at 91, Georgia at 92 and Germany at 93, and
        // the run ends with Guyana at index 105.
        register(createLandFlag(
                "e0112",
                "Flag: Gabon",
                "\uD83C\uDDEC\uD83C\uDDE6",
                R.drawable.e0112));
        register(createLandFlag(
                "e0121",
                "Flag: Gambia",
                "\uD83C\uDDEC\uD83C\uDDF2",
                R.drawable.e0121));
        register(createLandFlag(
                "e0115",
                "Flag: Georgia",
                "\uD83C\uDDEC\uD83C\uDDEA",
                R.drawable.e0115));
        // Germany has code e0090 but sits at index 93. As elsewhere, the code and the position are
        // unrelated numbers.
        register(createLandFlag(
                "e0090",
                "Flag: Germany",
                "\uD83C\uDDE9\uD83C\uDDEA",
                R.drawable.e0090));
        register(createLandFlag(
                "e0118",
                "Flag: Ghana",
                "\uD83C\uDDEC\uD83C\uDDED",
                R.drawable.e0118));
        register(createLandFlag(
                "e0119",
                "Flag: Gibraltar",
                "\uD83C\uDDEC\uD83C\uDDEE",
                R.drawable.e0119));
        register(createLandFlag(
                "e0125",
                "Flag: Greece",
                "\uD83C\uDDEC\uD83C\uDDF7",
                R.drawable.e0125));
        register(createLandFlag(
                "e0120",
                "Flag: Greenland",
                "\uD83C\uDDEC\uD83C\uDDF1",
                R.drawable.e0120));
        register(createLandFlag(
                "e0114",
                "Flag: Grenada",
                "\uD83C\uDDEC\uD83C\uDDE9",
                R.drawable.e0114));
        register(createLandFlag(
                "e0123",
                "Flag: Guadeloupe",
                "\uD83C\uDDEC\uD83C\uDDF5",
                R.drawable.e0123));
        register(createLandFlag(
                "e0128",
                "Flag: Guam",
                "\uD83C\uDDEC\uD83C\uDDFA",
                R.drawable.e0128));
        register(createLandFlag(
                "e0127",
                "Flag: Guatemala",
                "\uD83C\uDDEC\uD83C\uDDF9",
                R.drawable.e0127));
        register(createLandFlag(
                "e0117",
                "Flag: Guernsey",
                "\uD83C\uDDEC\uD83C\uDDEC",
                R.drawable.e0117));
        register(createLandFlag(
                "e0122",
                "Flag: Guinea",
                "\uD83C\uDDEC\uD83C\uDDF3",
                R.drawable.e0122));
        register(createLandFlag(
                "e0129",
                "Flag: Guinea-Bissau",
                "\uD83C\uDDEC\uD83C\uDDFC",
                R.drawable.e0129));
        register(createLandFlag(
                "e0130",
                "Flag: Guyana",
                "\uD83C\uDDEC\uD83C\uDDFE",
                R.drawable.e0130));

        // Haiti opens the H run at indices 106 to 109, four entries ending with Hungary.
        register(createLandFlag(
                "e0135",
                "Flag: Haiti",
                "\uD83C\uDDED\uD83C\uDDF9",
                R.drawable.e0135));
        register(createLandFlag(
                "e0133",
                "Flag: Honduras",
                "\uD83C\uDDED\uD83C\uDDF3",
                R.drawable.e0133));
        register(createLandFlag(
                "e0131",
                "Flag: Hong Kong SAR China",
                "\uD83C\uDDED\uD83C\uDDF0",
                R.drawable.e0131));
        register(createLandFlag(
                "e0136",
                "Flag: Hungary",
                "\uD83C\uDDED\uD83C\uDDFA",
                R.drawable.e0136));

        register(createLandFlag(
                "e0146",
                "Flag: Iceland",
                "\uD83C\uDDEE\uD83C\uDDF8",
                R.drawable.e0146));
        register(createLandFlag(
                "e0142",
                "Flag: India",
                "\uD83C\uDDEE\uD83C\uDDF3",
                R.drawable.e0142));
        register(createLandFlag(
                "e0138",
                "Flag: Indonesia",
                "\uD83C\uDDEE\uD83C\uDDE9",
                R.drawable.e0138));
        register(createLandFlag(
                "e0145",
                "Flag: Iran",
                "\uD83C\uDDEE\uD83C\uDDF7",
                R.drawable.e0145));
        register(createLandFlag(
                "e0144",
                "Flag: Iraq",
                "\uD83C\uDDEE\uD83C\uDDF6",
                R.drawable.e0144));
        register(createLandFlag(
                "e0139",
                "Flag: Ireland",
                "\uD83C\uDDEE\uD83C\uDDEA",
                R.drawable.e0139));
        register(createLandFlag(
                "e0141",
                "Flag: Isle of Man",
                "\uD83C\uDDEE\uD83C\uDDF2",
                R.drawable.e0141));
        register(createLandFlag(
                "e0147",
                "Flag: Italy",
                "\uD83C\uDDEE\uD83C\uDDF9",
                R.drawable.e0147));

        // Jamaica takes index 118 and Japan index 119.
        register(createLandFlag(
                "e0149",
                "Flag: Jamaica",
                "\uD83C\uDDEF\uD83C\uDDF2",
                R.drawable.e0149));
        register(createLandFlag(
                "e0151",
                "Flag: Japan",
                "\uD83C\uDDEF\uD83C\uDDF5",
                R.drawable.e0151));

        // Crossed Flags takes index 120, between Japan and Jersey, so the list is not sorted by
        // key. A binary search by key over flags would give wrong answers; any sorted view has to
        // sort a copy itself.
        register(createLandFlag(
                "e0448",
                "Crossed Flags",
                "\uD83C\uDF8C",
                R.drawable.e0448));

        // Jersey takes index 121 and Jordan 122. Both are shifted by one because of the Crossed
        // Flags entry above.
        register(createLandFlag(
                "e0148",
                "Flag: Jersey",
                "\uD83C\uDDEF\uD83C\uDDEA",
                R.drawable.e0148));
        register(createLandFlag(
                "e0150",
                "Flag: Jordan",
                "\uD83C\uDDEF\uD83C\uDDF4",
                R.drawable.e0150));

        // Kazakhstan opens the K run at indices 123 to 128, six entries ending with Kyrgyzstan.
        register(createLandFlag(
                "e0162",
                "Flag: Kazakhstan",
                "\uD83C\uDDF0\uD83C\uDDFF",
                R.drawable.e0162));
        register(createLandFlag(
                "e0152",
                "Flag: Kenya",
                "\uD83C\uDDF0\uD83C\uDDEA",
                R.drawable.e0152));
        register(createLandFlag(
                "e0155",
                "Flag: Kiribati",
                "\uD83C\uDDF0\uD83C\uDDEE",
                R.drawable.e0155));
        register(createLandFlag(
                "e0284",
                "Flag: Kosovo",
                "\uD83C\uDDFD\uD83C\uDDF0",
                R.drawable.e0284));
        register(createLandFlag(
                "e0160",
                "Flag: Kuwait",
                "\uD83C\uDDF0\uD83C\uDDFC",
                R.drawable.e0160));
        register(createLandFlag(
                "e0153",
                "Flag: Kyrgyzstan",
                "\uD83C\uDDF0\uD83C\uDDEC",
                R.drawable.e0153));

        // Laos opens the L run at indices 129 to 137, nine entries ending with Luxembourg.
        register(createLandFlag(
                "e0163",
                "Flag: Laos",
                "\uD83C\uDDF1\uD83C\uDDE6",
                R.drawable.e0163));
        register(createLandFlag(
                "e0172",
                "Flag: Latvia",
                "\uD83C\uDDF1\uD83C\uDDFB",
                R.drawable.e0172));
        register(createLandFlag(
                "e0164",
                "Flag: Lebanon",
                "\uD83C\uDDF1\uD83C\uDDE7",
                R.drawable.e0164));
        register(createLandFlag(
                "e0169",
                "Flag: Lesotho",
                "\uD83C\uDDF1\uD83C\uDDF8",
                R.drawable.e0169));
        register(createLandFlag(
                "e0168",
                "Flag: Liberia",
                "\uD83C\uDDF1\uD83C\uDDF7",
                R.drawable.e0168));
        register(createLandFlag(
                "e0173",
                "Flag: Libya",
                "\uD83C\uDDF1\uD83C\uDDFE",
                R.drawable.e0173));
        register(createLandFlag(
                "e0166",
                "Flag: Liechtenstein",
                "\uD83C\uDDF1\uD83C\uDDEE",
                R.drawable.e0166));
        register(createLandFlag(
                "e0170",
                "Flag: Lithuania",
                "\uD83C\uDDF1\uD83C\uDDF9",
                R.drawable.e0170));
        register(createLandFlag(
                "e0171",
                "Flag: Luxembourg",
                "\uD83C\uDDF1\uD83C\uDDFA",
                R.drawable.e0171));

        // Macao opens the M run at index 138. It runs twenty-two entries and ends with Myanmar at
        // index 159.
        register(createLandFlag(
                "e0185",
                "Flag: Macao Sar China",
                "\uD83C\uDDF2\uD83C\uDDF4",
                R.drawable.e0185));
        register(createLandFlag(
                "e0179",
                "Flag: Madagascar",
                "\uD83C\uDDF2\uD83C\uDDEC",
                R.drawable.e0179));
        register(createLandFlag(
                "e0193",
                "Flag: Malawi",
                "\uD83C\uDDF2\uD83C\uDDFC",
                R.drawable.e0193));
        register(createLandFlag(
                "e0195",
                "Flag: Malaysia",
                "\uD83C\uDDF2\uD83C\uDDFE",
                R.drawable.e0195));
        register(createLandFlag(
                "e0192",
                "Flag: Maldives",
                "\uD83C\uDDF2\uD83C\uDDFB",
                R.drawable.e0192));
        register(createLandFlag(
                "e0182",
                "Flag: Mali",
                "\uD83C\uDDF2\uD83C\uDDF1",
                R.drawable.e0182));
        register(createLandFlag(
                "e0190",
                "Flag: Malta",
                "\uD83C\uDDF2\uD83C\uDDF9",
                R.drawable.e0190));
        register(createLandFlag(
                "e0180",
                "Flag: Marshall Islands",
                "\uD83C\uDDF2\uD83C\uDDED",
                R.drawable.e0180));
        register(createLandFlag(
                "e0187",
                "Flag: Martinique",
                "\uD83C\uDDF2\uD83C\uDDF6",
                R.drawable.e0187));
        register(createLandFlag(
                "e0188",
                "Flag: Mauritania",
                "\uD83C\uDDF2\uD83C\uDDF7",
                R.drawable.e0188));
        register(createLandFlag(
                "e0191",
                "Flag: Mauritius",
                "\uD83C\uDDF2\uD83C\uDDFA",
                R.drawable.e0191));
        register(createLandFlag(
                "e0286",
                "Flag: Mayotte",
                "\uD83C\uDDFE\uD83C\uDDF9",
                R.drawable.e0286));
        register(createLandFlag(
                "e0194",
                "Flag: Mexico",
                "\uD83C\uDDF2\uD83C\uDDFD",
                R.drawable.e0194));
        // Micronesia has code e0109 while its neighbours have codes in the 0170s and 0190s. Its
        // place in the list follows the key only.
        register(createLandFlag(
                "e0109",
                "Flag: Micronesia",
                "\uD83C\uDDEB\uD83C\uDDF2",
                R.drawable.e0109));
        register(createLandFlag(
                "e0176",
                "Flag: Moldova",
                "\uD83C\uDDF2\uD83C\uDDE9",
                R.drawable.e0176));
        register(createLandFlag(
                "e0175",
                "Flag: Monaco",
                "\uD83C\uDDF2\uD83C\uDDE8",
                R.drawable.e0175));
        register(createLandFlag(
                "e0184",
                "Flag: Mongolia",
                "\uD83C\uDDF2\uD83C\uDDF3",
                R.drawable.e0184));
        register(createLandFlag(
                "e0177",
                "Flag: Montenegro",
                "\uD83C\uDDF2\uD83C\uDDEA",
                R.drawable.e0177));
        register(createLandFlag(
                "e0189",
                "Flag: Montserrat",
                "\uD83C\uDDF2\uD83C\uDDF8",
                R.drawable.e0189));
        register(createLandFlag(
                "e0174",
                "Flag: Morocco",
                "\uD83C\uDDF2\uD83C\uDDE6",
                R.drawable.e0174));
        register(createLandFlag(
                "e0196",
                "Flag: Mozambique",
                "\uD83C\uDDF2\uD83C\uDDFF",
                R.drawable.e0196));
        register(createLandFlag(
                "e0183",
                "Flag: Myanmar (Burma)",
                "\uD83C\uDDF2\uD83C\uDDF2",
                R.drawable.e0183));

        // Namibia opens the N run at indices 160 to 174, fifteen entries ending with Norway.
        register(createLandFlag(
                "e0197",
                "Flag: Namibia",
                "\uD83C\uDDF3\uD83C\uDDE6",
                R.drawable.e0197));
        register(createLandFlag(
                "e0206",
                "Flag: Nauru",
                "\uD83C\uDDF3\uD83C\uDDF7",
                R.drawable.e0206));
        register(createLandFlag(
                "e0205",
                "Flag: Nepal",
                "\uD83C\uDDF3\uD83C\uDDF5",
                R.drawable.e0205));
        register(createLandFlag(
                "e0203",
                "Flag: Netherlands",
                "\uD83C\uDDF3\uD83C\uDDF1",
                R.drawable.e0203));
        register(createLandFlag(
                "e0198",
                "Flag: New Caledonia",
                "\uD83C\uDDF3\uD83C\uDDE8",
                R.drawable.e0198));
        register(createLandFlag(
                "e0208",
                "Flag: New Zealand",
                "\uD83C\uDDF3\uD83C\uDDFF",
                R.drawable.e0208));
        register(createLandFlag(
                "e0202",
                "Flag: Nicaragua",
                "\uD83C\uDDF3\uD83C\uDDEE",
                R.drawable.e0202));
        register(createLandFlag(
                "e0199",
                "Flag: Niger",
                "\uD83C\uDDF3\uD83C\uDDEA",
                R.drawable.e0199));
        register(createLandFlag(
                "e0201",
                "Flag: Nigeria",
                "\uD83C\uDDF3\uD83C\uDDEC",
                R.drawable.e0201));
        register(createLandFlag(
                "e0207",
                "Flag: Niue",
                "\uD83C\uDDF3\uD83C\uDDFA",
                R.drawable.e0207));
        register(createLandFlag(
                "e0200",
                "Flag: Norfolk Island",
                "\uD83C\uDDF3\uD83C\uDDEB",
                R.drawable.e0200));
        register(createLandFlag(
                "e0158",
                "Flag: North Korea",
                "\uD83C\uDDF0\uD83C\uDDF5",
                R.drawable.e0158));
        register(createLandFlag(
                "e0181",
                "Flag: North Macedonia",
                "\uD83C\uDDF2\uD83C\uDDF0",
                R.drawable.e0181));
        register(createLandFlag(
                "e0186",
                "Flag: Northern Mariana Islands",
                "\uD83C\uDDF2\uD83C\uDDF5",
                R.drawable.e0186));
        register(createLandFlag(
                "e0204",
                "Flag: Norway",
                "\uD83C\uDDF3\uD83C\uDDF4",
                R.drawable.e0204));

        // Oman is the only O entry, at index 175.
        register(createLandFlag(
                "e0209",
                "Flag: Oman",
                "\uD83C\uDDF4\uD83C\uDDF2",
                R.drawable.e0209));

        // Pakistan opens the P run at indices 176 to 187, twelve entries ending with Puerto Rico.
        register(createLandFlag(
                "e0215",
                "Flag: Pakistan",
                "\uD83C\uDDF5\uD83C\uDDF0",
                R.drawable.e0215));
        register(createLandFlag(
                "e0222",
                "Flag: Palau",
                "\uD83C\uDDF5\uD83C\uDDFC",
                R.drawable.e0222));
        register(createLandFlag(
                "e0220",
                "Flag: Palestinian Territories",
                "\uD83C\uDDF5\uD83C\uDDF8",
                R.drawable.e0220));
        register(createLandFlag(
                "e0210",
                "Flag: Panama",
                "\uD83C\uDDF5\uD83C\uDDE6",
                R.drawable.e0210));
        register(createLandFlag(
                "e0213",
                "Flag: Papua New Guinea",
                "\uD83C\uDDF5\uD83C\uDDEC",
                R.drawable.e0213));
        register(createLandFlag(
                "e0223",
                "Flag: Paraguay",
                "\uD83C\uDDF5\uD83C\uDDFE",
                R.drawable.e0223));
        register(createLandFlag(
                "e0211",
                "Flag: Peru",
                "\uD83C\uDDF5\uD83C\uDDEA",
                R.drawable.e0211));
        register(createLandFlag(
                "e0214",
                "Flag: Philippines",
                "\uD83C\uDDF5\uD83C\uDDED",
                R.drawable.e0214));
        register(createLandFlag(
                "e0218",
                "Flag: Pitcairn Islands",
                "\uD83C\uDDF5\uD83C\uDDF3",
                R.drawable.e0218));
        register(createLandFlag(
                "e0216",
                "Flag: Poland",
                "\uD83C\uDDF5\uD83C\uDDF1",
                R.drawable.e0216));
        register(createLandFlag(
                "e0221",
                "Flag: Portugal",
                "\uD83C\uDDF5\uD83C\uDDF9",
                R.drawable.e0221));
        register(createLandFlag(
                "e0219",
                "Flag: Puerto Rico",
                "\uD83C\uDDF5\uD83C\uDDF7",
                R.drawable.e0219));

        // Qatar is the only Q entry, at index 188.
        register(createLandFlag(
                "e0224",
                "Flag: Qatar",
                "\uD83C\uDDF6\uD83C\uDDE6",
                R.drawable.e0224));

        // Réunion opens the R run at indices 189 to 192. Like Åland, this key holds a literal
        // accented letter, so it depends on the source encoding.
        register(createLandFlag(
                "e0225",
                "Flag: Réunion",
                "\uD83C\uDDF7\uD83C\uDDEA",
                R.drawable.e0225));
        register(createLandFlag(
                "e0253",
                "Flag: Romania",
                "\uD83C\uDDF7\uD83C\uDDF4",
                R.drawable.e0253));
        register(createLandFlag(
                "e0228",
                "Flag: Russia",
                "\uD83C\uDDF7\uD83C\uDDFA",
                R.drawable.e0228));
        register(createLandFlag(
                "e0229",
                "Flag: Rwanda",
                "\uD83C\uDDF7\uD83C\uDDFC",
                R.drawable.e0229));

        // Samoa opens the S run at index 193. It is the largest letter group, thirty-one entries,
        // and ends with Syria at index 223.
        register(createLandFlag(
                "e0283",
                "Flag: Samoa",
                "\uD83C\uDDFC\uD83C\uDDF8",
                R.drawable.e0283));
        register(createLandFlag(
                "e0241",
                "Flag: San Marino",
                "\uD83C\uDDF8\uD83C\uDDF2",
                R.drawable.e0241));
        register(createLandFlag(
                "e0246",
                "Flag: São Tomé & Príncipe",
                "\uD83C\uDDF8\uD83C\uDDF9",
                R.drawable.e0246));
        register(createLandFlag(
                "e0230",
                "Flag: Saudi Arabia",
                "\uD83C\uDDF8\uD83C\uDDE6",
                R.drawable.e0230));
        register(createLandFlag(
                "e0242",
                "Flag: Senegal",
                "\uD83C\uDDF8\uD83C\uDDF3",
                R.drawable.e0242));
        register(createLandFlag(
                "e0227",
                "Flag: Serbia",
                "\uD83C\uDDF7\uD83C\uDDF8",
                R.drawable.e0227));
        register(createLandFlag(
                "e0232",
                "Flag: Seychelles",
                "\uD83C\uDDF8\uD83C\uDDE8",
                R.drawable.e0232));
        register(createLandFlag(
                "e0240",
                "Flag: Sierra Leone",
                "\uD83C\uDDF8\uD83C\uDDF1",
                R.drawable.e0240));
        register(createLandFlag(
                "e0235",
                "Flag: Singapore",
                "\uD83C\uDDF8\uD83C\uDDEC",
                R.drawable.e0235));
        register(createLandFlag(
                "e0248",
                "Flag: Sint Maarten",
                "\uD83C\uDDF8\uD83C\uDDFD",
                R.drawable.e0248));
        register(createLandFlag(
                "e0239",
                "Flag: Slovakia",
                "\uD83C\uDDF8\uD83C\uDDF0",
                R.drawable.e0239));
        register(createLandFlag(
                "e0237",
                "Flag: Slovenia",
                "\uD83C\uDDF8\uD83C\uDDEE",
                R.drawable.e0237));
        // This entry sits at index 205, before Solomon Islands at 206. By key text it would come
        // later, which is a second place where list order and alphabetical order differ.
        register(createLandFlag(
                "e0126",
                "Flag: South Georgia & South Sandwich Islands",
                "\uD83C\uDDEC\uD83C\uDDF8",
                R.drawable.e0126));
        register(createLandFlag(
                "e0231",
                "Flag: Solomon Islands",
                "\uD83C\uDDF8\uD83C\uDDE7",
                R.drawable.e0231));
        register(createLandFlag(
                "e0243",
                "Flag: Somalia",
                "\uD83C\uDDF8\uD83C\uDDF4",
                R.drawable.e0243));
        register(createLandFlag(
                "e0287",
                "Flag: South Africa",
                "\uD83C\uDDFF\uD83C\uDDE6",
                R.drawable.e0287));
        register(createLandFlag(
                "e0159",
                "Flag: South Korea",
                "\uD83C\uDDF0\uD83C\uDDF7",
                R.drawable.e0159));
        register(createLandFlag(
                "e0245",
                "Flag: South Sudan",
                "\uD83C\uDDF8\uD83C\uDDF8",
                R.drawable.e0245));
        register(createLandFlag(
                "e0097",
                "Flag: Spain",
                "\uD83C\uDDEA\uD83C\uDDF8",
                R.drawable.e0097));
        register(createLandFlag(
                "e0167",
                "Flag: Sri Lanka",
                "\uD83C\uDDF1\uD83C\uDDF0",
                R.drawable.e0167));
        // The St. entries, indices 213 to 218, are ordered by their abbreviated key text, not by a
        // spelled-out form of the name.
        register(createLandFlag(
                "e0058",
                "Flag: St. Barthélemy",
                "\uD83C\uDDE7\uD83C\uDDF1",
                R.drawable.e0058));
        register(createLandFlag(
                "e0236",
                "Flag: St. Helena",
                "\uD83C\uDDF8\uD83C\uDDED",
                R.drawable.e0236));
        register(createLandFlag(
                "e0157",
                "Flag: St. Kitts & Nevis",
                "\uD83C\uDDF0\uD83C\uDDF3",
                R.drawable.e0157));
        register(createLandFlag(
                "e0165",
                "Flag: St. Lucia",
                "\uD83C\uDDF1\uD83C\uDDE8",
                R.drawable.e0165));
        register(createLandFlag(
                "e0217",
                "Flag: St. Pierre & Miquelon",
                "\uD83C\uDDF5\uD83C\uDDF2",
                R.drawable.e0217));
        register(createLandFlag(
                "e0276",
                "Flag: St. Vincent & Grenadines",
                "\uD83C\uDDFB\uD83C\uDDE8",
                R.drawable.e0276));
        register(createLandFlag(
                "e0233",
                "Flag: Sudan",
                "\uD83C\uDDF8\uD83C\uDDE9",
                R.drawable.e0233));
        register(createLandFlag(
                "e0244",
                "Flag: Suriname",
                "\uD83C\uDDF8\uD83C\uDDF7",
                R.drawable.e0244));
        register(createLandFlag(
                "e0234",
                "Flag: Sweden",
                "\uD83C\uDDF8\uD83C\uDDEA",
                R.drawable.e0234));
        register(createLandFlag(
                "e0075",
                "Flag: Switzerland",
                "\uD83C\uDDE8\uD83C\uDDED",
                R.drawable.e0075));
        register(createLandFlag(
                "e0249",
                "Flag: Syria",
                "\uD83C\uDDF8\uD83C\uDDFE",
                R.drawable.e0249));

        // Taiwan opens the T run at indices 224 to 237, fourteen entries ending with Tuvalu.
        register(createLandFlag(
                "e0266",
                "Flag: Taiwan",
                "\uD83C\uDDF9\uD83C\uDDFC",
                R.drawable.e0266));
        register(createLandFlag(
                "e0257",
                "Flag: Tajikistan",
                "\uD83C\uDDF9\uD83C\uDDEF",
                R.drawable.e0257));
        register(createLandFlag(
                "e0267",
                "Flag: Tanzania",
                "\uD83C\uDDF9\uD83C\uDDFF",
                R.drawable.e0267));
        register(createLandFlag(
                "e0256",
                "Flag: Thailand",
                "\uD83C\uDDF9\uD83C\uDDED",
                R.drawable.e0256));
        register(createLandFlag(
                "e0259",
                "Flag: Timor-Leste",
                "\uD83C\uDDF9\uD83C\uDDF1",
                R.drawable.e0259));
        register(createLandFlag(
                "e0255",
                "Flag: Togo",
                "\uD83C\uDDF9\uD83C\uDDEC",
                R.drawable.e0255));
        register(createLandFlag(
                "e0258",
                "Flag: Tokelau",
                "\uD83C\uDDF9\uD83C\uDDF0",
                R.drawable.e0258));
        register(createLandFlag(
                "e0262",
                "Flag: Tonga",
                "\uD83C\uDDF9\uD83C\uDDF4",
                R.drawable.e0262));
        register(createLandFlag(
                "e0264",
                "Flag: Trinidad & Tobago",
                "\uD83C\uDDF9\uD83C\uDDF9",
                R.drawable.e0264));
        register(createLandFlag(
                "e0261",
                "Flag: Tunisia",
                "\uD83C\uDDF9\uD83C\uDDF3",
                R.drawable.e0261));
        register(createLandFlag(
                "e0263",
                "Flag: Turkey",
                "\uD83C\uDDF9\uD83C\uDDF7",
                R.drawable.e0263));
        register(createLandFlag(
                "e0260",
                "Flag: Turkmenistan",
                "\uD83C\uDDF9\uD83C\uDDF2",
                R.drawable.e0260));
        register(createLandFlag(
                "e0252",
                "Flag: Turks & Caicos Islands",
                "\uD83C\uDDF9\uD83C\uDDE8",
                R.drawable.e0252));
        register(createLandFlag(
                "e0265",
                "Flag: Tuvalu",
                "\uD83C\uDDF9\uD83C\uDDFB",
                R.drawable.e0265));

        // This entry opens the U run at index 238, ahead of Uganda at 239, because its key begins
        // "U." and the dot sorts before letters. The run ends with Uzbekistan at index 249.
        register(createLandFlag(
                "e0279",
                "Flag: U.S. Virgin Islands",
                "\uD83C\uDDFB\uD83C\uDDEE",
                R.drawable.e0279));
        register(createLandFlag(
                "e0269",
                "Flag: Uganda",
                "\uD83C\uDDFA\uD83C\uDDEC",
                R.drawable.e0269));
        register(createLandFlag(
                "e0268",
                "Flag: Ukraine",
                "\uD83C\uDDFA\uD83C\uDDE6",
                R.drawable.e0268));
        register(createLandFlag(
                "e0034",
                "Flag: United Arab Emirates",
                "\uD83C\uDDE6\uD83C\uDDEA",
                R.drawable.e0034));
        // United Kingdom takes index 242 and is followed directly by three sub-national entries,
        // England at 243, Scotland at 244 and Wales at 245, rather than by the next U country.
        register(createLandFlag(
                "e0113",
                "Flag: United Kingdom",
                "\uD83C\uDDEC\uD83C\uDDE7",
                R.drawable.e0113));
        register(createLandFlag(
                "e0613",
                "Flag: England",
                "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F",
                R.drawable.e0613));
        // Scotland has the same shape as England, 14 chars and 7 code points. Only the middle
        // pairs differ.
        register(createLandFlag(
                "e0614",
                "Flag: Scotland",
                "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F",
                R.drawable.e0614));
        // Wales has the same 14-char, 7-code-point shape as England and Scotland.
        register(createLandFlag(
                "e0615",
                "Flag: Wales",
                "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F",
                R.drawable.e0615));
        register(createLandFlag(
                "e0270",
                "Flag: United States",
                "\uD83C\uDDFA\uD83C\uDDF8",
                R.drawable.e0270));
        // This entry takes index 247. Its string has six code points, 12 chars, and its key starts
        // with "Flag for", not "Flag: ", so stripping a "Flag: " prefix would leave this key
        // unchanged.
        register(createLandFlag(
                "e0616",
                "Flag for Texas (US-TX)",
                "\uD83C\uDFF4\uDB40\uDC75\uDB40\uDC73\uDB40\uDC74\uDB40\uDC78\uDB40\uDC7F",
                R.drawable.e0616));
        register(createLandFlag(
                "e0273",
                "Flag: Uruguay",
                "\uD83C\uDDFA\uD83C\uDDFE",
                R.drawable.e0273));
        register(createLandFlag(
                "e0274",
                "Flag: Uzbekistan",
                "\uD83C\uDDFA\uD83C\uDDFF",
                R.drawable.e0274));

        // Vanuatu opens the V run at indices 250 to 253, four entries ending with Vietnam.
        register(createLandFlag(
                "e0281",
                "Flag: Vanuatu",
                "\uD83C\uDDFB\uD83C\uDDFA",
                R.drawable.e0281));
        register(createLandFlag(
                "e0275",
                "Flag: Vatican City",
                "\uD83C\uDDFB\uD83C\uDDE6",
                R.drawable.e0275));
        register(createLandFlag(
                "e0277",
                "Flag: Venezuela",
                "\uD83C\uDDFB\uD83C\uDDEA",
                R.drawable.e0277));
        register(createLandFlag(
                "e0280",
                "Flag: Vietnam",
                "\uD83C\uDDFB\uD83C\uDDF3",
                R.drawable.e0280));

        // Wallis & Futuna takes index 254 and Western Sahara 255.
        register(createLandFlag(
                "e0282",
                "Flag: Wallis & Futuna",
                "\uD83C\uDDFC\uD83C\uDDEB",
                R.drawable.e0282));
        register(createLandFlag(
                "e0101",
                "Flag: Western Sahara",
                "\uD83C\uDDEA\uD83C\uDDED",
                R.drawable.e0101));

        // Yemen is the only Y entry, at index 256.
        register(createLandFlag(
                "e0285",
                "Flag: Yemen",
                "\uD83C\uDDFE\uD83C\uDDEA",
                R.drawable.e0285));

        // Zambia takes index 257 and Zimbabwe 258, the last entry built by createLandFlag.
        register(createLandFlag(
                "e0288",
                "Flag: Zambia",
                "\uD83C\uDDFF\uD83C\uDDF2",
                R.drawable.e0288));
        register(createLandFlag(
                "e0289",
                "Flag: Zimbabwe",
                "\uD83C\uDDFF\uD83C\uDDFC",
                R.drawable.e0289));

        // This is the first of ten createAltLandFlag calls, at indices 259 to 268. They form their
        // own block after Zimbabwe instead of sitting at their alphabetical places. In this class
        // the only differences between them and the other entries are the false final argument and
        // their position at the end.
        register(createAltLandFlag(
                "e0032",
                "Flag: Ascension Island",
                "\uD83C\uDDE6\uD83C\uDDE8",
                R.drawable.e0032));
        register(createAltLandFlag(
                "e0066",
                "Flag: Bouvet Island",
                "\uD83C\uDDE7\uD83C\uDDFB",
                R.drawable.e0066));
        register(createAltLandFlag(
                "e0082",
                "Flag: Clipperton Island",
                "\uD83C\uDDE8\uD83C\uDDF5",
                R.drawable.e0082));
        register(createAltLandFlag(
                "e0103",
                "Flag: Ceuta & Melilla",
                "\uD83C\uDDEA\uD83C\uDDE6",
                R.drawable.e0103));
        register(createAltLandFlag(
                "e0132",
                "Flag: Heard & McDonald Islands",
                "\uD83C\uDDED\uD83C\uDDF2",
                R.drawable.e0132));
        register(createAltLandFlag(
                "e0143",
                "Flag: Diego Garcia",
                "\uD83C\uDDE9\uD83C\uDDEC",
                R.drawable.e0143));
        register(createAltLandFlag(
                "e0178",
                "Flag: St. Martin",
                "\uD83C\uDDF2\uD83C\uDDEB",
                R.drawable.e0178));
        register(createAltLandFlag(
                "e0238",
                "Flag: Svalbard & Jan Mayen",
                "\uD83C\uDDF8\uD83C\uDDEF",
                R.drawable.e0238));
        register(createAltLandFlag(
                "e0251",
                "Flag: Tristan Da Cunha",
                "\uD83C\uDDF9\uD83C\uDDE6",
                R.drawable.e0251));
        // The last registration, at index 268. When the static block finishes, flags.size() is
        // 269.
        register(createAltLandFlag(
                "e0272",
                "Flag: U.S. Outlying Islands",
                "\uD83C\uDDFA\uD83C\uDDF2",
                R.drawable.e0272));
    }

    /**
     * Appends the given item to flags and returns that same object, so a call can wrap the
     * creation expression. No null or duplicate check is made. ArrayList.add accepts null and
     * repeated references, so registering one item twice gives two list entries that point to the
     * same object.
     */
    public static BaseItem register(BaseItem flag) {
        // The item goes to the end of the list, so its index equals the list size just before the
        // call. For example, the first call gets index 0 and the ten alternate flags get indices
        // 259 to 268.
        flags.add(flag);
        // The static block ignores this return value. It exists only so callers can register and
        // keep the reference in one expression.
        return flag;
    }

    /**
     * Returns the static list itself, not a copy. Any add, remove or sort done by a caller changes
     * what every later caller sees. Calling this triggers class initialization if it has not run
     * yet, so even the first call returns all 269 entries.
     */
    public static ArrayList getFlags() {
        return flags;
    }

    /**
     * Builds an item without validating any argument. In the calls above, code is the short id,
     * key is the display name, keyC is the escaped emoji string and res is the R.drawable id. The
     * factory adds the shared flagGroup and true, then passes everything to BaseItem.
     */
    public static BaseItem createLandFlag(String code, String key, String keyC, int res) {
        // The arguments are positional. key and keyC are both String, so swapping them would still
        // compile while storing the name and the emoji in each other's slots. The order must
        // follow BaseItem's constructor.
        return new BaseItem(
                code,
                key,
                keyC,
                res,
                flagGroup,
                true
        );
    }

    /**
     * Same as createLandFlag except that it passes false as the last argument. If BaseItem's
     * constructor changes, both factories need the same edit to stay in step.
     */
    public static BaseItem createAltLandFlag(String code, String key, String keyC, int res) {
        // flagGroup is read from the static field at call time. The only callers, in the static
        // block, run after that field is assigned, so every alternate item receives the same
        // shared group instance as the others.
        return new BaseItem(
                code,
                key,
                keyC,
                res,
                flagGroup,
                false
        );
    }

}
