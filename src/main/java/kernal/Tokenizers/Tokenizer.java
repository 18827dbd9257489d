/*
 * Forwards quote removal to TextUtils.
 */
package kernal.Tokenizers;

import Utilities.TextUtils;

public class Tokenizer {

	public static String removeQuotes(String str) {
		return TextUtils.removeQuotes(str);
	}
}
