/*
 * Stand-in for the GreenDroid library's QuickActionWidget, which no registry serves: show() lets
 * the user pick one of the quick actions added, by its title, and tells the listener which.
 * Only the members the app calls.
 */
package greendroid.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;

	private final List<CharSequence> mTitles = new ArrayList<CharSequence>();

	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		mContext = context;
	}

	public void addQuickAction(QuickAction action) {
		mTitles.add(action.mTitle);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/**
	 * The anchor is ignored and the titles appear as a dialog list, unlike GreenDroid, which pops
	 * the widget up beside the anchor view.
	 */
	public void show(View anchor) {
		new AlertDialog.Builder(mContext).setItems(mTitles.toArray(new CharSequence[mTitles.size()]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onQuickActionClicked(QuickActionWidget.this, which);
						}
					}
				}).show();
	}
}
