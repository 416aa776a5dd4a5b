/*
 * Shows the playlists handed over in the launching intent as a checkable list, lets the user
 * rename or edit one through a long-press quick action bar, and writes the checked ones in a
 * background task. mPlaylists is the one list shared by the adapter, the check-all action, the
 * generate button state and the task, so changes to its Playlist objects show up after
 * notifyDataSetChanged. The list survives recreation through the saved state, while a running
 * GeneratePlaylistsTask is handed over as the non-configuration instance and reattached in
 * onCreate. When writing ends, a finished dialog closes the screen with RESULT_OK or RESULT_EXIT.
 */
package at.galretix.apps.mpm2.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galretix.apps.mpm2.MPMApplication;
import at.galretix.apps.mpm2.R;
import at.galretix.apps.mpm2.aspects.ContextSensitiveHelp;
import at.galretix.apps.mpm2.logic.Playlist;
import at.galretix.apps.mpm2.logic.PlaylistMaker;
import at.galretix.apps.mpm2.logic.PlaylistMakerImpl;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PlaylistPreview extends MPMListActivity {

	/**
	 * Progress and finished dialogs are built in onCreateDialog(int, Bundle); the rename dialog
	 * reaches onCreateDialog(int) through that method's default case.
	 */
	public static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_FINISHED = 2;

	protected static final int DIALOG_RENAME = 0;

	private static final String STATE_PLAYLISTS = "playlists";
	
	/**
	 * Quick action positions follow the order of addQuickAction in prepareQuickActions: rename is
	 * added first (0), edit second (1).
	 */
	protected static final int QA_EDIT_LIST = 1;

	private static final int QA_RENAME_LIST = 0;

	public final static String EXTRA_PLAYLIST = "playlist";

	/**
	 * RESULT_FIRST_USER + 1 keeps this code apart from RESULT_OK, so the caller can tell "exit"
	 * from "done".
	 */
	public static final int RESULT_EXIT = Activity.RESULT_FIRST_USER + 1;

	protected static final int REQUEST_FINISHED_EDITING = 0;

	private static final String TAG = "PlaylistPreview";

	private ArrayList<Playlist> mPlaylists = null;
	private MPMApplication mApplication;

	private Button mButtonGenerate;

	/**
	 * Last state applied by check-all; starting at true makes the first click uncheck every
	 * playlist. Single-row toggles do not change it.
	 */
	private boolean mChecked = true;
	
	private GeneratePlaylistsTask mPlaylistGenerateTask;

	private QuickActionWidget mQuickActionBar;

	/**
	 * Playlist last long-pressed; the rename dialog and the edit screen both act on it.
	 */
	private Playlist mCurPlayList;

	/**
	 * Created with the rename dialog, so it stays null until that dialog is first built.
	 */
	private EditText mRenameInput;
	
	/**
	 * Android instantiates activities through a public no-argument constructor, so the action bar
	 * type is fixed here.
	 */
	public PlaylistPreview(){
		super(ActionBar.Type.Empty);
	}

	/**
	 * Used both when adding the item and when matching its id in onHandleActionBarItemClick.
	 */
	private static final int ACTIONBAR_ITEM_CHECK_ALL = 0;
	
	private static JoinPoint.StaticPart onCreateJoinPoint = null;
	static {
		Factory localFactory = new Factory("PlaylistPreview.java", PlaylistPreview.class);
		onCreateJoinPoint = localFactory.makeSJP("method-execution",
				localFactory.makeMethodSig("4", "onCreate", "at.galretix.apps.mpm2.gui.PlaylistPreview", "android.os.Bundle", "savedInstanceState", "", "void"), 258);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The finally block makes the aspect's after advice run even if any setup step throws.
		JoinPoint localJoinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
		try {
			super.onCreate(savedInstanceState);

			mApplication = (MPMApplication) getApplication();

			setContentView(R.layout.playlist_preview);
			setTitle(R.string.preview_headline);
			
			// Must run before the playlist handling below, which enables or disables
			// mButtonGenerate.
			initWidgets();

			// reattach a generate task which was retained across a
			// configuration change
			Object obj = getLastNonConfigurationInstance();
			if (obj instanceof GeneratePlaylistsTask) {
				mPlaylistGenerateTask = (GeneratePlaylistsTask) obj;
				mPlaylistGenerateTask.setmPlaylistPreview(this);
			}

			// extract playlists from extra data which is received from the
			// intent, which "started" this
			// activity
			if (getIntent().hasExtra(EXTRA_PLAYLIST)) {
				mPlaylists = (ArrayList<Playlist>) getIntent().getSerializableExtra(EXTRA_PLAYLIST);
				// With the extra removed, a later recreation from the same intent takes the list
				// only from saved state, which holds the user's changes.
				getIntent().removeExtra(EXTRA_PLAYLIST);
			}

			// Saved state wins over the intent, so checks and renames made before a rotation are
			// kept.
			if (savedInstanceState != null) {
				mPlaylists = (ArrayList<Playlist>) savedInstanceState.getSerializable(STATE_PLAYLISTS);
			}

			if (mPlaylists != null) {
				setListAdapter(new PlaylistAdapter(this, R.layout.playlist_item, mPlaylists));
				updateGenerateButton();
			} else {
				// Without playlists there is nothing to generate, so the button stays off.
				mButtonGenerate.setEnabled(false);
			}
		} finally {
			ContextSensitiveHelp.aspectOf().ajc$after$at_galretix_apps_mpm2_aspects_ContextSensitiveHelp$1$265256f3(localJoinPoint);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Builds the progress and finished dialogs; any other id goes to super, which calls
		// onCreateDialog(int) below.
		Dialog result = null;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.wait_dialog_message));
			result = pDialog;

			break;

		case DIALOG_FINISHED:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.finished_title);
			// Not cancelable, so the screen can only close through one of the two buttons, each
			// setting a result code.
			adb.setCancelable(false);
			adb.setMessage(R.string.finished_message);
			adb.setNegativeButton(R.string.buttonExit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_EXIT);
					finish();
				}
			});

			adb.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			});

			result = adb.create();
			break;

		default:
			result = super.onCreateDialog(id, args);
		}
		return result;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The retained task must not keep the old instance; it waits with a null reference until
		// onCreate reattaches it. With no task, null is returned and onCreate finds nothing to
		// reattach.
		if (mPlaylistGenerateTask != null) {
			mPlaylistGenerateTask.setmPlaylistPreview(null);
		}
		return mPlaylistGenerateTask;
	}

	/**
	 * Called by the task after it dismissed the progress dialog; clearing the field stops a later
	 * rotation from retaining a finished task.
	 */
	public void onPlaylistsGenerated() {
		mPlaylistGenerateTask = null;

		showDialog(DIALOG_FINISHED);
	}

	private void initWidgets() {
		mButtonGenerate = (Button) findViewById(R.id.buttonGeneratePlaylists);

		prepareActionBar();
		prepareQuickActions();

	}

	private void prepareQuickActions() {
		// Each action's icon is tinted black by MPMQuickAction before it is added.
		mQuickActionBar = new QuickActionBar(this);
		mQuickActionBar.addQuickAction(new MPMQuickAction(this, R.drawable.gd_action_bar_compose, R.string.qa_rename_playlist));
		mQuickActionBar.addQuickAction(new MPMQuickAction(this, R.drawable.gd_action_bar_edit, R.string.qa_edit_playlist ));
		
		mQuickActionBar.setOnQuickActionClickListener(mActionListener);
	}

	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if (position == QA_RENAME_LIST) {
				showDialog(DIALOG_RENAME);
			} else if ( position == QA_EDIT_LIST) {
				// Without the pro package, offers to open a market search for it instead of the
				// edit screen.
				if (!isProVersion()) {			
					AlertDialog.Builder adb = new AlertDialog.Builder(PlaylistPreview.this);
					adb.setTitle(R.string.proversion_title);
					adb.setMessage(R.string.proversion_message);
					adb.setPositiveButton(R.string.buttonYes,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Uri marketUri = Uri.parse("market://search?q=pname:at.galretix.apps.mpm2pro");
										Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
										startActivity(marketIntent);
									}
								});
					adb.setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {									
									}
								});
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.show();	
				} else {
					// Explicit component in the pro package; the playlist goes under "PLAYLIST"
					// and the edited copy comes back in onActivityResult with
					// REQUEST_FINISHED_EDITING.
					Intent i = new Intent();
					i.setComponent(new ComponentName("at.galretix.apps.mpm2pro",
							"at.galretix.apps.mpm2pro.gui.EditList"));

					i.putExtra("PLAYLIST", mCurPlayList);
					startActivityForResult(i, REQUEST_FINISHED_EDITING);
				}
			}
		}
	};

	private static class MPMQuickAction extends QuickAction {
		/**
		 * LightingColorFilter multiplies each color channel by the first value and adds the
		 * second; with black for both, every channel becomes 0, so icons draw black while keeping
		 * their alpha.
		 */
		private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);

		public MPMQuickAction(Context ctx, int drawableId, int titleId) {
			super(ctx, buildDrawable(ctx, drawableId), titleId);
		}

		private static Drawable buildDrawable(Context ctx, int drawableId) {
			Drawable d = ctx.getResources().getDrawable(drawableId);
			d.setColorFilter(BLACK_CF);
			return d;
		}
	}

	private void prepareActionBar() {
		ActionBarItem itemCheckAll = getGDActionBar().newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.ic_action_check_all)
				.setContentDescription(R.string.action_check_all);

		addActionBarItem(itemCheckAll, ACTIONBAR_ITEM_CHECK_ALL);

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean result = true;

		switch (item.getItemId()) {

		case ACTIONBAR_ITEM_CHECK_ALL:
			// Without playlists (none came with the intent) there is nothing to check.
			if (mPlaylists == null)
				break;
			// Inverts the last bulk state: if mChecked is true, every playlist is set to false.
			checkAllPlaylists(!mChecked);
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			adapter.notifyDataSetChanged();

			// The check state just changed for every row, so the button is re-evaluated.
			updateGenerateButton();

			break;

		default:
			result = super.onHandleActionBarItemClick(item, position);
		}

		return result;
	}

	/**
	 * mChecked is updated only here, so the next check-all click applies the opposite value.
	 */
	private void checkAllPlaylists(boolean check) {
		for (Playlist p : mPlaylists) {
			p.setGenerateList(check);
		}
		mChecked = check;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the edit screen is handled; anything else goes to super.
		if (requestCode == REQUEST_FINISHED_EDITING && resultCode == RESULT_OK) {
			Playlist modifiedPlaylist = (Playlist) data.getSerializableExtra("PLAYLIST");

			for (int i = 0; i < mPlaylists.size(); i++) {
				Playlist p = mPlaylists.get(i);
				// Entries are matched by both title and path; an entry whose title or path differs
				// from the returned playlist is not replaced. Each match is swapped and also
				// becomes the current playlist.
				if (p.getTitle().equals(modifiedPlaylist.getTitle()) && p.getPath().equals(modifiedPlaylist.getPath())) {

					mCurPlayList = modifiedPlaylist;
					mPlaylists.set(i, modifiedPlaylist);

					PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
					adapter.notifyDataSetChanged();
				}
			}

			Log.d(TAG, "modified playlist received!");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// store the current playlists, which possibly were changed in the
		// meantime
		outState.putSerializable(STATE_PLAYLISTS, mPlaylists);
	}

	/**
	 * As an inner class, doInBackground reads mPlaylists, mApplication and getSharedPreferences of
	 * the instance that created it, while the dialog calls go through mPlaylistPreview, which
	 * onRetainNonConfigurationInstance and onCreate swap.
	 */
	class GeneratePlaylistsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Null between onRetainNonConfigurationInstance and the reattach in the new instance's
		 * onCreate.
		 */
		private PlaylistPreview mPlaylistPreview;

		public void setmPlaylistPreview(PlaylistPreview mPlaylistPreview) {
			this.mPlaylistPreview = mPlaylistPreview;
		}

		public GeneratePlaylistsTask(PlaylistPreview playlistPreview) {
			mPlaylistPreview = playlistPreview;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is visible while
			// the files are written.
			mPlaylistPreview.showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... params) {
			PlaylistMaker playlistMaker = new PlaylistMakerImpl(mPlaylistPreview);

			// The clean flag defaults to false and the directory to null when these preferences
			// were never saved.
			SharedPreferences prefs = getSharedPreferences(mApplication.getSharedPreferenceFileName(), Context.MODE_PRIVATE);
			boolean cleanPlaylists = prefs.getBoolean(GenerateList.PREFERENCE_CLEAN_PLAYLISTS, false);
			String playlistDir = prefs.getString(GenerateList.PREFERENCE_PLAYLISTDIRECTORY, null);

			// Cleaning comes before writing, so only the newly written playlists remain when the
			// flag is set.
			if (cleanPlaylists) {
				playlistMaker.cleanPlaylistDirectory(playlistDir);
			}
			// Only playlists whose generate flag is set are written; e.g. two checked out of five
			// gives a list of two.
			ArrayList<Playlist> pickedPlaylists = new ArrayList<Playlist>();
			for (Playlist p : mPlaylists) {
				if (p.getGenerateList()) {
					pickedPlaylists.add(p);
				}
			}
			playlistMaker.writePlayList(pickedPlaylists, playlistDir);
			// Runs after the write so the media library can pick up the new files.
			playlistMaker.updateMediaLibrary();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// wait until an activity instance is attached again after a
			// configuration change
			while (mPlaylistPreview == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress dialog is dismissed first, so the finished dialog replaces it rather
			// than stacking on it.
			mPlaylistPreview.dismissDialog(DIALOG_PROGRESS);
			mPlaylistPreview.onPlaylistsGenerated();
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs every time the dialog is shown, while onCreateDialog runs once, so this is where
		// the field gets the current playlist's title.
		super.onPrepareDialog(id, dialog, args);

		switch (id) {
		case DIALOG_RENAME:
			// Both can be null: the field before the dialog was built, the playlist if no row was
			// long-pressed.
			if (mRenameInput != null && mCurPlayList != null)
				mRenameInput.setText(mCurPlayList.getTitle());

			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_RENAME:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.renameList_title);
			adb.setMessage(R.string.renameList_message);

			LinearLayout ll = new LinearLayout(this);
			// Padding is in pixels: 30 on the left and right, none on top and bottom.
			ll.setPadding(30, 0, 30, 0);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			mRenameInput = new EditText(this);
			mRenameInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			ll.addView(mRenameInput);

			adb.setView(ll);
			adb.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Surrounding spaces are dropped, e.g. "  Rock " becomes "Rock"; a blank input
					// gives an empty title.
					String value = mRenameInput.getText().toString().trim();
					// The object is the one held in mPlaylists, so the list, saved state and the
					// task all see the new title.
					mCurPlayList.setTitle(value);
					((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
				}
			});
			result = adb.create();

			break;

		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	/**
	 * Wraps mPlaylists directly, so notifyDataSetChanged is enough to show changes made to the
	 * list or its items.
	 */
	class PlaylistAdapter extends ArrayAdapter<Playlist> {

		public PlaylistAdapter(Context context, int textViewResourceId, ArrayList<Playlist> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one and only inflates a new row otherwise.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.playlist_item, null);
			}
			final Playlist playlist = getItem(position);

			System.out.println("got playlist: " + playlist.getClass().getName());
			if (playlist != null) {
				final CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb_generate_list);

				// Listeners are rebuilt on each call so a recycled row always acts on the playlist
				// it now shows.
				View.OnLongClickListener playlistLongClickListener = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Shows the quick action bar anchored at the pressed view and records
						// which playlist it targets.
						mQuickActionBar.show(v);
						mCurPlayList = playlist;
						return true;
					}
				};

				View.OnClickListener playlistClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A checkbox toggles itself on click; a click on the row or icon toggles
						// it by hand. Either way the model flag then follows the checkbox.
						if (v != checkbox) {
							checkbox.toggle();
						}
						playlist.setGenerateList(checkbox.isChecked());
						updateGenerateButton();
					}
				};

				LinearLayout ll = (LinearLayout) v.findViewById(R.id.playlist_item_linlayout);
				ll.setOnClickListener(playlistClickListener);
				ll.setOnLongClickListener(playlistLongClickListener);

				checkbox.setOnClickListener(playlistClickListener);
				checkbox.setOnLongClickListener(playlistLongClickListener);

				ImageView img = (ImageView) v.findViewById(R.id.playlist_item_icon);
				img.setOnClickListener(playlistClickListener);
				img.setOnLongClickListener(playlistLongClickListener);

				TextView txtPlaylistInfo = (TextView) v.findViewById(R.id.txt_playlist_info);
				TextView txtPlaylistName = (TextView) v.findViewById(R.id.txt_playlist_name);
				TextView txtPlaylistPath = (TextView) v.findViewById(R.id.txt_playlist_path);

				// setChecked does not fire the click listener, so the model is not written back
				// while the row is filled in.
				checkbox.setChecked(playlist.getGenerateList());
				txtPlaylistPath.setText(playlist.getPath());
				txtPlaylistName.setText(playlist.getTitle());
				// E.g. a playlist with 12 tracks shows "12 tracks".
				txtPlaylistInfo.setText(playlist.getTracks().size() + " tracks");
			}
			return v;
		}
	}

	/**
	 * The pro variant is recognized by its package name, the same one the edit intent targets.
	 */
	protected boolean isProVersion() {
		return getPackageName().equals("at.galretix.apps.mpm2pro");
	}

	/**
	 * Starts a new task on each call and keeps it so it can be retained across a configuration
	 * change.
	 */
	public void btnGeneratePlaylists(View v) {
		mPlaylistGenerateTask = new GeneratePlaylistsTask(this);
		mPlaylistGenerateTask.execute((Void[]) null);
	}

	/**
	 * Disables first, then enables as soon as one playlist is checked; e.g. three playlists with
	 * none checked leave the button disabled.
	 */
	private void updateGenerateButton() {
		mButtonGenerate.setEnabled(false);

		for (Playlist p : mPlaylists) {
			if (p.getGenerateList()) {
				mButtonGenerate.setEnabled(true);

				break;
			}

		}
	}

}
