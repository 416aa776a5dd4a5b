/*
 * Stand-in for the GreenDroid library's QuickActionBar, which no registry serves: a quick action
 * widget as QuickActionWidget shows it.
 */
package greendroid.widget;

import android.content.Context;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}
}
