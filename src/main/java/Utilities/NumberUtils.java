package Utilities;

public class NumberUtils {

	/**
	 * Drops the trailing zeros of a decimal number: "0.500" gives "0.5", "1.000" gives "1".
	 */
	public static String clip(String str) {
		if (!str.matches("-?\\d*\\.\\d+")) {
			return str;
		}
		return str.replaceAll("\\.?0+$", "");
	}
}
