/*
 * Whitespace splitting, quote removal and substring search for text.
 */
package Utilities;

public class TextUtils {

	public static String[] tokenize(String str) {
		str = str.trim();
		// Blank text gives an empty array rather than one empty token.
		return str.length() == 0 ? new String[0] : str.split("\\s+");
	}

	public static String removeQuotes(String str) {
		// Removes every double quote, inner ones too: "a"b gives ab.
		return str.replace("\"", "");
	}

	public static boolean contains(String text, String word, boolean ignoreCase) {
		if (ignoreCase) {
			return text.toLowerCase().contains(word.toLowerCase());
		}
		return text.contains(word);
	}
}
