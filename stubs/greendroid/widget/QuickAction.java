/*
 * Stand-in for the GreenDroid library's QuickAction, which no registry serves: one entry of a
 * quick action widget. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {

	final CharSequence mTitle;

	/**
	 * The picture is not shown here: the stand-in's widget lists the titles alone.
	 */
	public QuickAction(Context ctx, Drawable d, int titleId) {
		mTitle = ctx.getString(titleId);
	}
}
