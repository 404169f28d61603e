/*
 * Extracts two signed decimal numbers written back to back from a string and returns them as a
 * float pair, or null.
 */
package app.media2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatPairParser {
	
	public final Pattern pattern;
	
	public FloatPairParser() {
		// two signed numbers written back to back, e.g. "+12.5-3.0"
		pattern = Pattern.compile("([+\\-][0-9.]+)([+\\-][0-9.]+)");
	}
	
	/**
	 * Takes the first match anywhere in the string, so "x+1.5+2" yields {1.5, 2.0}. Returns null
	 * for null input, for no match, or for a matched part Float cannot parse, such as "+1..2".
	 */
	public float[] parseFloatPair(String s) {
		if (s == null) {
			return null;
		}
		Matcher m = pattern.matcher(s);
		if (m.find() && m.groupCount()==2) {
			String s1 = m.group(1);
			String s2 = m.group(2);
			try {
				float f1 = Float.parseFloat(s1);
				float f2 = Float.parseFloat(s2);
				return new float[] { f1, f2 };
			} catch (NumberFormatException nfex) {
				return null;
			}
		}
		return null;
	}

}
