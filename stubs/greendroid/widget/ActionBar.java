/*
 * Stand-in for the GreenDroid library's ActionBar, which no registry serves: a row with a title
 * and a button for each item added. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	/**
	 * Only Empty is declared here, unlike GreenDroid, which also has Normal and Dashboard.
	 */
	public enum Type {
		Empty
	}

	private final TextView mTitle;

	public ActionBar(Context context) {
		super(context);
		mTitle = new TextView(context);
		addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.getDeclaredConstructor().newInstance();
			item.mContext = getContext();
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException(klass + " can't be made", e);
		}
	}

	/**
	 * Adds the item as a button at the end of the bar and returns that button.
	 */
	public View addItem(ActionBarItem item, int itemId) {
		item.mItemId = itemId;
		ImageButton button = new ImageButton(getContext());
		button.setImageDrawable(item.mDrawable);
		button.setContentDescription(item.mContentDescription);
		addView(button);
		return button;
	}
}
