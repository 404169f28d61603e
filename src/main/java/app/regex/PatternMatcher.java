/*
 * Decides whether a character sequence matches the regex held by an AppPreferences rule. Each
 * matcher reuses compiled patterns from its own PatternCache of 100 entries.
 */
package app.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prefs.AppPreferences;

public final class PatternMatcher implements RuleMatcher {
    public final PatternCache patternCache;

    public PatternMatcher() {
        this.patternCache = new PatternCache(100);
    }

    public static RuleMatcher create() {
        return new PatternMatcher();
    }

    // A full match always counts; a match of only a prefix counts when allowPrefixMatch is set.
    public static boolean matchPrefix(CharSequence charSequence, Pattern pattern, boolean allowPrefixMatch) {
        // lookingAt anchors only at the start. For pattern "ab" on "abc", lookingAt is true and
        // matches is false, so the result equals allowPrefixMatch.
        Matcher matcherMatcher = pattern.matcher(charSequence);
        return matcherMatcher.lookingAt() ? matcherMatcher.matches() || allowPrefixMatch : false;
    }

    @Override
    public boolean matchRule(CharSequence sequence, AppPreferences rule, boolean allowPrefixMatch) {
        String str = rule.getPattern();
        // An empty pattern is rejected before compiling, so it never matches, not even an empty
        // sequence.
        if(str.length() == 0) {
            return false;
        }
        return matchPrefix(sequence,patternCache.compile(str),allowPrefixMatch);
    }
}
