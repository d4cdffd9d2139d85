// Stand-in for the Brinetec plug-in host's text helpers
// com.brinetec.android.plugin.util.text.StringUtils, which no registry serves.
package com.brinetec.android.plugin.util.text;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
