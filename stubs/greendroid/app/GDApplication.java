/*
 * Stand-in for the GreenDroid library's GDApplication, which no registry serves. It holds only the
 * member the app calls.
 */
package greendroid.app;

import android.app.Application;

public class GDApplication extends Application {

	/**
	 * The activity a home button leads to; subclasses name theirs.
	 */
	public Class<?> getHomeActivityClass() {
		return null;
	}
}
