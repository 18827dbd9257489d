package UI_Tools.Rman;

import Preferences.Preferences_2;

public class RenderInfo {

	/**
	 * 7: RenderMan's own shader folder, 13: the user's compiled OSL shader folder.
	 */
	public static String get(int n) {
		if (n == 7) {
			return Preferences_2.get(Preferences_2.PATH_RMANTREE) + "/lib/shaders";
		} else if (n == 13) {
			return Preferences_2.get(Preferences_2.PATH_USER_OSL_SHADERS);
		}
		return "";
	}
}
