/*
 * Tells the demo build apart by comparing the running app's package name exactly with the demo
 * package name.
 */
package bravanix.letterslib.extras;

import android.content.Context;

public class VersionProvider {
	public static final String DEMO_PACKAGE_NAME = "bravanix.lettersdemo";
	public static final String FULL_PACKAGE_NAME = "bravanix.letters";

	public static boolean isDemoVersion(Context context) {
		String packageName = context.getPackageName();
		return packageName.equals(DEMO_PACKAGE_NAME);
	}
}
