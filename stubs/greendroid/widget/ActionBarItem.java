/*
 * Stand-in for the GreenDroid library's ActionBarItem, which no registry serves: the picture,
 * description and id of one action bar button. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class ActionBarItem {

	Context mContext;

	Drawable mDrawable;

	CharSequence mContentDescription;

	int mItemId;

	public ActionBarItem setDrawable(int drawableId) {
		mDrawable = mContext.getResources().getDrawable(drawableId);
		return this;
	}

	public ActionBarItem setContentDescription(int contentDescriptionId) {
		mContentDescription = mContext.getString(contentDescriptionId);
		return this;
	}

	public int getItemId() {
		return mItemId;
	}
}
