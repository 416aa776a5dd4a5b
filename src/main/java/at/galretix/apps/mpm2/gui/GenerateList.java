/*
 * Lets the user pick a music directory, a playlist directory, file types and three options, and
 * then builds playlists from the chosen music files. Settings are read from private shared
 * preferences on a fresh start and written back in onStop. After each write, the preferences file
 * and the custom file-type file are mirrored to a .mpm2 folder on external storage, and onCreate
 * restores them from there when the private copies are missing. The generate button checks the
 * inputs and then runs GeneratePlaylistsTask in the background, which scans with a filename filter
 * built from mCheckedFileTypes, sorts and optionally merges the playlists, and opens
 * PlaylistPreview. Every file-type index means the built-in types from R.array.filetypes first,
 * then the custom types from FileTypeDao in the order it returns them. The running task is handed
 * across configuration changes through onRetainNonConfigurationInstance.
 */
package at.galretix.apps.mpm2.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import at.galretix.apps.mpm2.MPMApplication;
import at.galretix.apps.mpm2.R;
import at.galretix.apps.mpm2.logic.FileTypeDao;
import at.galretix.apps.mpm2.logic.FileTypeDaoImpl;
import at.galretix.apps.mpm2.logic.Playlist;
import at.galretix.apps.mpm2.logic.PlaylistMaker;
import at.galretix.apps.mpm2.logic.PlaylistMakerImpl;

import greendroid.widget.ActionBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The main MPM gui.
 * 
 */
public class GenerateList extends MPMActivity {

	private static final String TAG = "GenerateList";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; each is one more than
	 * the previous, giving 0, 1 and 2.
	 */
	private static final int REQUEST_MUSIC_DIRECTORY = 0;
	private static final int REQUEST_PLAYLIST_DIRECTORY = REQUEST_MUSIC_DIRECTORY + 1;
	private static final int REQUEST_PLAYLISTPREVIEW = REQUEST_PLAYLIST_DIRECTORY + 1;
	/**
	 * Dialog ids for showDialog, which are built in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private static final int DIALOG_FILETYPES = 0;
	private static final int DIALOG_MISSING_MUSICDIR = 1;
	private static final int DIALOG_MISSING_PLAYLISTDIR = 2;
	private static final int DIALOG_MISSING_FILETYPES = 3;
	private static final int DIALOG_PROGRESS = 4;
	private static final int DIALOG_ADD_FILETYPE = 5;
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate when the activity is
	 * recreated.
	 */
	private static final String STATE_MUSIC_DIR = "musicdir";
	private static final String STATE_PLAYLIST_DIR = "playlistdir";
	private static final String STATE_CHECKED_FILETYPES = "checkedFileTypes";
	public static final String MPM_PREFERENCES = "mpmprefs";
	private SharedPreferences mPreferences;
	/**
	 * Prefix of the per-type checkbox keys: the type with its dots removed is appended, so ".mp3"
	 * is stored under "filetype_mp3".
	 */
	public static final String PREFERENCE_FILETYPES = "filetype_";
	/**
	 * Holds the versionCode written by saveSettings, which showChangelog compares with the
	 * installed version.
	 */
	private static final String PREFERENCE_LAST_VERSION = "lastVersion";
	public static final String PREFERENCE_INCLUDE_SUBDIRS = "includeSubdirs";
	public static final String PREFERENCE_SEPARATE_PLAYLISTS = "separatePlaylists";
	public static final String PREFERENCE_CLEAN_PLAYLISTS = "cleanPlaylistDir";
	public static final String PREFERENCE_MUSICDIRECTORY = "musicDir";
	public static final String PREFERENCE_PLAYLISTDIRECTORY = "playlistDir";
	private Button mButtonMusicDirectory;
	private Button mButtonPlaylistDirectory;
	private String mPlaylistDirectory;
	private String mMusicDirectory;
	private Button mButtonFileTypes;
	private CheckBox mCheckBoxIncludeSubdirs;
	private CheckBox mCheckBoxSeparatePlaylists;
	private CompoundButton mCheckBoxCleanPlaylists;
	/**
	 * One flag per file type, built-in types first and then custom ones, so index i matches entry
	 * i of combineBuiltInAndCustomFileTypes and the filter in buidFileFilter.
	 */
	private boolean[] mCheckedFileTypes;
	/**
	 * -1 when no version was ever saved, which makes the changelog appear on first start.
	 */
	private int mLastVersionCode;
	/**
	 * The task started last; it is kept here so onRetainNonConfigurationInstance can hand it to
	 * the next instance.
	 */
	private GeneratePlaylistsTask generatePlaylistsTask;
	private MPMApplication mApplication;
	
	public GenerateList() {
		// Builds the screen with an empty GreenDroid action bar type.
		super(ActionBar.Type.Empty);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched first because copyPreferencesFromSdCardToData needs the application for the
		// preferences file name.
		mApplication = (MPMApplication) getApplication();
		// This runs before anything reads the preferences (the help advice in super.onCreate, then
		// loadSettings), so a backup on external storage can be restored first when the
		// app-private copy is missing.
		this.copyPreferencesFromSdCardToData();
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.generatelist);
		setTitle(R.string.generate_headline);
		initWidgets();
		// A task that survived a rotation is re-attached here, so its onPostExecute has an
		// activity to report to.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof GeneratePlaylistsTask) {
			generatePlaylistsTask = (GeneratePlaylistsTask) retained;
			generatePlaylistsTask.setActivity(this);
		}
		// On recreation the values come from the bundle, and loadSettings and showChangelog are
		// skipped, so the changelog only appears on a fresh start.
		if (savedInstanceState != null) {
			mMusicDirectory = savedInstanceState.getString(STATE_MUSIC_DIR);
			mPlaylistDirectory = savedInstanceState.getString(STATE_PLAYLIST_DIR);
			mCheckedFileTypes = savedInstanceState.getBooleanArray(STATE_CHECKED_FILETYPES);
			mButtonPlaylistDirectory
					.setText(mPlaylistDirectory != null ? mPlaylistDirectory : getString(R.string.directory_hint));
			mButtonMusicDirectory
					.setText(mMusicDirectory != null ? mMusicDirectory : getString(R.string.directory_hint));
			mButtonFileTypes.setText(createSelectedFileTypesString());
		} else {
			String[] builtinTypes = getResources().getStringArray(R.array.filetypes);
			FileTypeDao ftDao = new FileTypeDaoImpl(this);
			List<String> myTypes = ftDao.getAllFileTypes();
			// Sized to built-in plus custom types before loadSettings fills it by index; for
			// example, 5 resource entries and 2 stored custom types give 7 slots.
			mCheckedFileTypes = new boolean[builtinTypes.length + myTypes.size()];
			loadSettings();
			showChangelog();
			mButtonPlaylistDirectory
					.setText(mPlaylistDirectory != null ? mPlaylistDirectory : getString(R.string.directory_hint));
			mButtonMusicDirectory
					.setText(mMusicDirectory != null ? mMusicDirectory : getString(R.string.directory_hint));
			mButtonFileTypes.setText(createSelectedFileTypesString());
		}
	}

	/**
	 * Shows the changelog when the installed versionCode differs from the saved one, including the
	 * -1 of a first run, unless the message resource is empty. Because saveSettings stores the
	 * current version on every stop, it appears once per new version.
	 */
	private void showChangelog() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;

			if (versionCode != mLastVersionCode && !getString(R.string.changelog_message).equals("")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.changelog_title);
				adb.setMessage(R.string.changelog_message);
				adb.setPositiveButton(R.string.buttonOK, null);
				adb.show();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initWidgets() {
		// Must run after setActionBarContentView, since the views are looked up in that layout.
		mButtonMusicDirectory = (Button) findViewById(R.id.btnMusicDir);
		mButtonPlaylistDirectory = (Button) findViewById(R.id.btnPlaylistDir);
		mButtonFileTypes = (Button) findViewById(R.id.btnFileTypes);
		mCheckBoxIncludeSubdirs = (CheckBox) findViewById(R.id.checkBoxIncludeSubDirs);
		mCheckBoxSeparatePlaylists = (CheckBox) findViewById(R.id.checkBoxSeparateListPerSubDir);
		mCheckBoxCleanPlaylists = (CheckBox) findViewById(R.id.checkBoxCleanPlaylistDir);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null directory is stored as null and comes back as null, which the button labels turn
		// into the directory hint.
		outState.putString(STATE_MUSIC_DIR, mMusicDirectory);
		outState.putString(STATE_PLAYLIST_DIR, mPlaylistDirectory);
		outState.putBooleanArray(STATE_CHECKED_FILETYPES, mCheckedFileTypes);

	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// tell the AsyncTask that we've become detached from the Activity
		if (generatePlaylistsTask != null) {
			// Detaching stops the task from calling the old activity while the new one is being
			// created; when no task was ever started, null is returned and onCreate's instanceof
			// check fails.
			generatePlaylistsTask.setActivity(null);
		}
		// return it, so the next onCreate() can pick it up again
		return (generatePlaylistsTask);
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "BEGIN onStop()");
		// Saving in onStop means every time the screen is left, the preferences are committed and
		// copied to external storage.
		saveSettings();
		super.onStop();
		Log.d(TAG, "END onStop()");
	}

	/**
	 * Creates the menu for the App. The menu consists of whatever is defined
	 * in mainmenu.xml (accessible through the android menu-button)
	 * 
	 * @param menu
	 *            the menu which will be inflated
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mainmenu, menu);

		return true;
	}

	/**
	 * Called when user clicks on a menu-item.
	 * 
	 * @param item
	 *            the selected item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, so any menu selection counts as handled even if it matches
		// neither id.
		if (item.getItemId() == R.id.mainmenu_about) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.mainmenu_feedback) {
			try {
				// The subject is built from the app name, the installed versionName and the
				// feedback label; any failure, such as a missing package, is only printed.
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MyPlaylistMaker" + " - v"
						+ pinfo.versionName + " " + getString(R.string.mainmenu_feedback));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent, this.getString(R.string.mainmenu_feedback)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void loadSettings() {
		Log.d(TAG, "BEGIN loadSettings()");
		// Reads the same file name and keys that saveSettings writes. Both subdirectory options
		// default to on, cleaning defaults to off, and the directories default to null.
		mPreferences = getSharedPreferences(mApplication.getSharedPreferenceFileName(), MODE_PRIVATE);
		boolean b = mPreferences.getBoolean(PREFERENCE_INCLUDE_SUBDIRS, true);
		mCheckBoxIncludeSubdirs.setChecked(b);
		b = mPreferences.getBoolean(PREFERENCE_SEPARATE_PLAYLISTS, true);
		mCheckBoxSeparatePlaylists.setChecked(b);
		b = mPreferences.getBoolean(PREFERENCE_CLEAN_PLAYLISTS, false);
		mCheckBoxCleanPlaylists.setChecked(b);
		mMusicDirectory = mPreferences.getString(PREFERENCE_MUSICDIRECTORY, null);
		mPlaylistDirectory = mPreferences.getString(PREFERENCE_PLAYLISTDIRECTORY, null);
		mLastVersionCode = mPreferences.getInt(PREFERENCE_LAST_VERSION, -1);
		// Built-in types default to checked and custom types to unchecked. mCheckedFileTypes must
		// already hold a slot for every type, or the index goes past its end.
		String[] filetypes = getResources().getStringArray(R.array.filetypes);
		int i = 0;
		for (String s : filetypes) {
			String prefName = PREFERENCE_FILETYPES + s.replace(".", "");
			mCheckedFileTypes[i] = mPreferences.getBoolean(prefName, true);
			i++;
		}
		FileTypeDao ftDao = new FileTypeDaoImpl(this);
		List<String> myTypes = ftDao.getAllFileTypes();
		for (String s : myTypes) {
			// The index carries on from the built-in loop, so custom types fill the slots after
			// the built-in ones.
			String prefName = PREFERENCE_FILETYPES + s.replace(".", "");
			mCheckedFileTypes[i] = mPreferences.getBoolean(prefName, false);
			i++;
		}
		Log.d(TAG, "END loadSettings()");
	}

	/**
	 * Restores two files from the .mpm2 backup folder on external storage, the preferences XML
	 * under shared_prefs and the file under app_filetypes. Each is restored only when its private
	 * copy is missing, so an existing private file is never overwritten.
	 */
	private void copyPreferencesFromSdCardToData() {
		Log.d(TAG, "BEGIN copyPreferencesFromSdCardToData()");
		String prefFile = getApplicationInfo().dataDir + "/shared_prefs/" + mApplication.getSharedPreferenceFullFileName();
		File f = new File(prefFile);
		if (!f.exists()) {
			String prefFileSDCard = getExternalStoragePath() + "/.mpm2/" + mApplication.getSharedPreferenceFullFileName();
			File fSdCard = new File(prefFileSDCard);
			if (fSdCard.exists()) {
				(new File(getApplicationInfo().dataDir + "/shared_prefs")).mkdirs();
				copyFile(fSdCard, f);
			}
		}

		String ftData = getApplicationInfo().dataDir + "/app_filetypes/filetypes";
		File ftDataFile = new File(ftData);
		if (!ftDataFile.exists()) {
			String ftSdCard = getExternalStoragePath() + "/.mpm2/filetypes";
			File ftSdCardFile = new File(ftSdCard);
			if (ftSdCardFile.exists()) {
				(new File(getApplicationInfo().dataDir + "/app_filetypes/")).mkdirs();
				copyFile(ftSdCardFile, ftDataFile);
			}
		}
		Log.d(TAG, "END copyPreferencesFromSdCardToData()");
	}

	/**
	 * Mirrors the two private files to the .mpm2 folder, deleting any old backup first so the copy
	 * replaces it. Nothing happens for a file that has no private copy.
	 */
	private void copyPreferencesFromDataToSdCard() {
		Log.d(TAG, "BEGIN copyPreferencesFromDataToSdCard()");
		String prefFile = getApplicationInfo().dataDir + "/shared_prefs/" + mApplication.getSharedPreferenceFullFileName();
		File f = new File(prefFile);
		if (f.exists()) {
			String prefFileSDCard = getExternalStoragePath() + "/.mpm2/" + mApplication.getSharedPreferenceFullFileName();
			File fSdCard = new File(prefFileSDCard);
			if (fSdCard.exists()) {
				fSdCard.delete();
			}
			(new File(getExternalStoragePath() + "/.mpm2/")).mkdirs();
			copyFile(f, fSdCard);
		}

		String ftData = getApplicationInfo().dataDir + "/app_filetypes/filetypes";
		File ftDataFile = new File(ftData);
		if (ftDataFile.exists()) {
			String ftSdCard = getExternalStoragePath() + "/.mpm2/filetypes";
			File ftSdCardFile = new File(ftSdCard);
			if (ftSdCardFile.exists()) {
				ftSdCardFile.delete();
			}
			(new File(getExternalStoragePath() + "/.mpm2/")).mkdirs();
			copyFile(ftDataFile, ftSdCardFile);
		}
		Log.d(TAG, "END copyPreferencesFromDataToSdCard()");
	}

	/**
	 * An IOException is only printed, so a failed copy leaves the destination missing or partial
	 * and the caller carries on.
	 */
	private void copyFile(File source, File destination) {
		try {
			FileUtils.copyFile(source, destination);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same keys that loadSettings reads, with both file-type loops using the same index
	 * order.
	 */
	private void saveSettings() {
		Log.d(TAG, "BEGIN saveSettings()");
		mPreferences = getSharedPreferences(mApplication.getSharedPreferenceFileName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(PREFERENCE_INCLUDE_SUBDIRS, mCheckBoxIncludeSubdirs.isChecked());
		editor.putBoolean(PREFERENCE_SEPARATE_PLAYLISTS, mCheckBoxSeparatePlaylists.isChecked());
		editor.putBoolean(PREFERENCE_CLEAN_PLAYLISTS, mCheckBoxCleanPlaylists.isChecked());
		editor.putString(PREFERENCE_MUSICDIRECTORY, mMusicDirectory);
		editor.putString(PREFERENCE_PLAYLISTDIRECTORY, mPlaylistDirectory);
		String[] filetypes = getResources().getStringArray(R.array.filetypes);
		int i = 0;
		for (String s : filetypes) {
			String prefName = PREFERENCE_FILETYPES + s.replace(".", "");
			editor.putBoolean(prefName, mCheckedFileTypes[i]);
			i++;
		}
		FileTypeDao ftDao = new FileTypeDaoImpl(this);
		List<String> myTypes = ftDao.getAllFileTypes();
		// Custom types pick up at the index where the built-in loop stopped.
		for (String s : myTypes) {
			String prefName = PREFERENCE_FILETYPES + s.replace(".", "");
			editor.putBoolean(prefName, mCheckedFileTypes[i]);
			i++;
		}
		PackageInfo packageInfo;
		try {
			// Storing the installed versionCode keeps showChangelog quiet until the version
			// changes.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			editor.putInt(PREFERENCE_LAST_VERSION, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// commit writes to disk synchronously, so the following copy sees the new XML rather than
		// the old file.
		editor.commit();
		copyPreferencesFromDataToSdCard();
		Log.d(TAG, "END saveSettings()");
	}

	/**
	 * Select the music-directory
	 * 
	 * @param v
	 *            the button which was clicked
	 */
	public void btnMusicDir(View v) {
		// The chooser opens at the current directory, or at the external storage root when none is
		// set yet.
		Intent i = new Intent(this, DirectoryChooser.class);
		if (this.mMusicDirectory != null)
			i.putExtra(DirectoryChooser.EXTRA_DIRECTORY, this.mMusicDirectory);
		else
			i.putExtra(DirectoryChooser.EXTRA_DIRECTORY, this.getExternalStoragePath());
		startActivityForResult(i, REQUEST_MUSIC_DIRECTORY);
	}

	/**
	 * Select the playlist directory
	 * 
	 * @param v
	 *            the button which was clicked
	 */
	public void btnPlaylistDir(View v) {
		// Same start rule as the music directory, but the result arrives under
		// REQUEST_PLAYLIST_DIRECTORY.
		Intent i = new Intent(this, DirectoryChooser.class);
		if (this.mPlaylistDirectory != null)
			i.putExtra(DirectoryChooser.EXTRA_DIRECTORY, this.mPlaylistDirectory);
		else
			i.putExtra(DirectoryChooser.EXTRA_DIRECTORY, this.getExternalStoragePath());
		startActivityForResult(i, REQUEST_PLAYLIST_DIRECTORY);
	}

	/**
	 * Select the file types to be scanned
	 * 
	 * @param v
	 *            the button which was clicked
	 */
	public void btnFileTypes(View v) {
		showDialog(DIALOG_FILETYPES);
	}

	/**
	 * Perform playlist creation
	 * 
	 * @param v
	 *            the button which was clicked
	 */
	public void btnGenerate(View v) {
		// The checks run in order: music directory, playlist directory, at least one file type,
		// then the clean warning. A null or empty directory counts as missing, and with cleaning
		// on, generation starts only after Yes.
		if (mMusicDirectory != null && !mMusicDirectory.equals("")) {
			if (mPlaylistDirectory != null && !mPlaylistDirectory.equals("")) {
				if (!isAFiletypeSelected()) {
					showDialog(DIALOG_MISSING_FILETYPES);
				} else if (mCheckBoxCleanPlaylists.isChecked()) {
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(R.string.warning_dialog_title);
					adb.setMessage(R.string.clean_playlist_warning);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doPlaylistGeneration();
						}
					});
					adb.setNegativeButton(R.string.buttonNo, null);
					adb.show();
				} else
					doPlaylistGeneration();
			} else {
				showDialog(DIALOG_MISSING_PLAYLISTDIR);
			}
		} else {
			showDialog(DIALOG_MISSING_MUSICDIR);
		}
	}

	/**
	 * Falls back to "/" when the platform returns no external storage directory.
	 */
	private String getExternalStoragePath() {
		File ext = Environment.getExternalStorageDirectory();
		return ext != null ? ext.toString() : "/";
	}

	private void doPlaylistGeneration() {
		// A new task is created on each run and replaces the field, so a rotation hands over the
		// most recent task.
		generatePlaylistsTask = new GeneratePlaylistsTask(this);
		generatePlaylistsTask.execute((Void[]) null);
	}

	/**
	 * Accepts a file when its name ends with a checked type. The type list is built once when the
	 * filter is created, and position i in it matches mCheckedFileTypes[i]. For example,
	 * "Song.MP3" becomes "song.mp3" and matches a checked ".mp3".
	 */
	private FilenameFilter buidFileFilter() {
		FilenameFilter filenameFilter = new FilenameFilter() {
			private final CharSequence[] types = combineBuiltInAndCustomFileTypes();

			public boolean accept(File dir, String filename) {
				boolean accepted = false;
				// The file name and the type are both lowercased, so case never matters.
				String s = filename.toLowerCase();
				int i = 0;
				for (CharSequence type : types) {
					// The first checked type that matches decides the result; unchecked types are
					// skipped even when the suffix fits.
					if (mCheckedFileTypes[i] && s.endsWith(type.toString().toLowerCase())) {
						accepted = true;
						break;
					}
					i++;
				}
				return accepted;
			}
		};
		return filenameFilter;
	}

	/**
	 * The list, which may be null, goes to PlaylistPreview as an extra, and its result comes back
	 * under REQUEST_PLAYLISTPREVIEW.
	 */
	public void onPlaylistsGenerated(ArrayList<Playlist> playlists) {
		Log.d(TAG, "BEGIN onPlaylistsGenerated(ArrayList<Playlist>)");
		Intent i = new Intent(this, PlaylistPreview.class);
		i.putExtra(PlaylistPreview.EXTRA_PLAYLIST, playlists);
		startActivityForResult(i, REQUEST_PLAYLISTPREVIEW);
		Log.d(TAG, "END onPlaylistsGenerated(ArrayList<Playlist>)");
	}

	private boolean isAFiletypeSelected() {
		boolean result = false;
		// A null array counts as no type selected.
		if (mCheckedFileTypes != null) {
			for (int i = 0; i < mCheckedFileTypes.length; i++) {
				if (mCheckedFileTypes[i])
					return true;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String selDir;
		switch (requestCode) {
		case REQUEST_MUSIC_DIRECTORY:
			// A chosen directory comes back with its path in the extras.
			if (resultCode == DirectoryChooser.RESULT_DIRECTORY_SELECTED) {
				Bundle extras = data.getExtras();
				selDir = extras.getString(DirectoryChooser.EXTRA_SELECTED_DIRECTORY);
				mMusicDirectory = selDir;
				mButtonMusicDirectory.setText(selDir);
			}
			break;
		case REQUEST_PLAYLIST_DIRECTORY:
			if (resultCode == DirectoryChooser.RESULT_DIRECTORY_SELECTED) {
				Bundle extras = data.getExtras();
				selDir = extras.getString(DirectoryChooser.EXTRA_SELECTED_DIRECTORY);
				mPlaylistDirectory = selDir;
				mButtonPlaylistDirectory.setText(selDir);
			}
			break;
		case REQUEST_PLAYLISTPREVIEW:
			// RESULT_EXIT from the preview closes this activity as well.
			if (resultCode == PlaylistPreview.RESULT_EXIT) {
				Log.d(TAG, "Exiting...");
				finish();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id once and reuses it, so the file-type dialog has to be removed
		// and rebuilt after a type is added in order to list it.
		final AlertDialog.Builder adb = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_FILETYPES:
			adb.setTitle(R.string.filetypesDialogTitle);
			adb.setIcon(android.R.drawable.ic_menu_search);

			CharSequence[] allTypesArray = combineBuiltInAndCustomFileTypes();
			// reserve space for the custom filetypes
			if (mCheckedFileTypes.length != allTypesArray.length) {
				// For example, with 7 flags and 8 types the first 7 flags are copied and the new
				// eighth type starts unchecked.
				boolean[] allCheckedFileTypes = new boolean[allTypesArray.length];
				int i = 0;
				for (boolean b : mCheckedFileTypes) {
					allCheckedFileTypes[i] = b;
					i++;
				}
				for (; i < allCheckedFileTypes.length; i++) {
					allCheckedFileTypes[i] = false;
				}
				mCheckedFileTypes = allCheckedFileTypes;
			}
			// The dialog is given mCheckedFileTypes itself and the listener writes into the same
			// array, so each tick takes effect at once with nothing to apply later.
			adb.setMultiChoiceItems(allTypesArray, mCheckedFileTypes, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					mCheckedFileTypes[which] = isChecked;
				}
			});
			// OK and cancel both only refresh the button label; toggles made in the dialog are
			// kept either way.
			adb.setNeutralButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mButtonFileTypes.setText(createSelectedFileTypesString());
				}
			});
			adb.setNegativeButton(R.string.buttonAddFileType, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_ADD_FILETYPE);
				}

			});
			adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mButtonFileTypes.setText(createSelectedFileTypesString());
				}

			});
			return adb.create();

		case DIALOG_MISSING_MUSICDIR:
			adb.setTitle(R.string.error_dialog_title);
			adb.setMessage(R.string.error_missing_musicdir);
			adb.setNeutralButton(R.string.buttonOK, null);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			return adb.create();

		case DIALOG_MISSING_PLAYLISTDIR:
			adb.setTitle(R.string.error_dialog_title);
			adb.setMessage(R.string.error_missing_playlistdir);
			adb.setNeutralButton(R.string.buttonOK, null);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			return adb.create();

		case DIALOG_MISSING_FILETYPES:
			adb.setTitle(R.string.error_dialog_title);
			adb.setMessage(R.string.error_missing_filetypes);
			adb.setNeutralButton(R.string.buttonOK, null);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			return adb.create();
		case DIALOG_PROGRESS:
			// Shown by the task's onPreExecute and dismissed in its onPostExecute.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.wait_dialog_message));
			return dialog;
		case DIALOG_ADD_FILETYPE:
			final EditText input = new EditText(this);
			return new AlertDialog.Builder(this).setTitle(R.string.addtype_dialog_title)
					.setMessage(R.string.addtype_dialog_message).setView(input)
					.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Input is trimmed and given a leading dot when it lacks one, so
							// "flac" and " .flac " both become ".flac".
							String type = input.getText().toString().trim();
							if (!type.startsWith(".")) {
								type = "." + type;
							}
							FileTypeDao ftDao = new FileTypeDaoImpl(GenerateList.this);
							ftDao.addFileType(type);
							// Rebuilding the type dialog shows the new type and runs the resize
							// step, which gives it an unchecked slot.
							removeDialog(DIALOG_FILETYPES);
							showDialog(DIALOG_FILETYPES);
						}
					}).create();
		}
		// Ids not handled above go to the superclass.
		return super.onCreateDialog(id);
	}

	/**
	 * Built-in types come first and stored custom types after them; this order defines every
	 * file-type index. With 2 resource entries and 1 custom type, the custom type is at index 2.
	 */
	private CharSequence[] combineBuiltInAndCustomFileTypes() {
		FileTypeDao ftDao = new FileTypeDaoImpl(this);
		List<String> myTypes = ftDao.getAllFileTypes();

		CharSequence[] typeArray = getResources().getStringArray(R.array.filetypes);
		CharSequence[] allTypesArray = new CharSequence[typeArray.length + myTypes.size()];
		int i = 0;
		for (CharSequence cs : typeArray) {
			allTypesArray[i] = cs;
			i++;
		}
		for (CharSequence cs : myTypes) {
			allTypesArray[i] = cs;
			i++;
		}
		return allTypesArray;
	}

	/**
	 * Joins the checked types with ", ", so checking indices 0 and 2 of A, B, C gives "A, C"; with
	 * none checked it returns the hint text. It reads one flag per type, so the flag array must be
	 * at least as long as the type list.
	 */
	protected String createSelectedFileTypesString() {
		String selectedFileTypes = "";
		CharSequence[] fileTypes = combineBuiltInAndCustomFileTypes();
		for (int i = 0; i < fileTypes.length; i++) {
			if (mCheckedFileTypes[i]) {
				if (selectedFileTypes.equals(""))
					selectedFileTypes += fileTypes[i].toString();
				else
					selectedFileTypes += ", " + fileTypes[i].toString();
			}
		}
		if (selectedFileTypes.equals(""))
			selectedFileTypes = getString(R.string.filetypes_hint);
		return selectedFileTypes;
	}

	/**
	 * Scans the music directory off the UI thread. The activity field is set to null while a
	 * configuration change is under way and set to the new instance by onCreate.
	 */
	private class GeneratePlaylistsTask extends AsyncTask<Void, Void, ArrayList<Playlist>> {

		private GenerateList activity;

		public GeneratePlaylistsTask(GenerateList activity) {
			this.activity = activity;
		}

		public void setActivity(GenerateList activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the scan starts, so the progress dialog is visible
			// during the work.
			activity.showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected ArrayList<Playlist> doInBackground(Void... params) {
			// Runs on a worker thread and reads the music directory and both checkboxes of the
			// enclosing activity instance.
			FilenameFilter filenameFilter = buidFileFilter();
			PlaylistMaker playlistMaker = new PlaylistMakerImpl(activity);
			List<Playlist> playlists = (List<Playlist>) playlistMaker.generatePlaylists(mMusicDirectory,
					mCheckBoxIncludeSubdirs.isChecked(), filenameFilter);
			if (playlists != null) {
				// sort playlists for displaying them in a user-friendly
				// fashion
				Collections.sort(playlists, new Comparator<Playlist>() {
					public int compare(Playlist lhs, Playlist rhs) {
						int comparison = 0;
						// A null playlist or path compares as equal, leaving its position to the
						// sort rather than throwing.
						if (lhs != null && rhs != null && lhs.getPath() != null && rhs.getPath() != null) {
							comparison = lhs.getPath().toLowerCase().compareTo(rhs.getPath().toLowerCase());
						}
						return comparison;
					}
				});
			}
			// Merging puts every track into one playlist named after the music directory, in
			// sorted playlist order. If the merged playlist has no tracks the result becomes null,
			// while the unmerged path returns its list as it is.
			if (playlists != null && !mCheckBoxSeparatePlaylists.isChecked()) {
				// merge all playlists (if one list per directory was
				// not selected)
				Playlist singlePlaylist = new Playlist(mMusicDirectory);
				for (Playlist p : playlists) {
					singlePlaylist.getTracks().addAll(p.getTracks());
				}
				playlists.clear();
				playlists.add(singlePlaylist);
				if (singlePlaylist.getTracks().size() == 0)
					playlists = null;
			}
			return (ArrayList<Playlist>) playlists;
		}

		@Override
		protected void onPostExecute(ArrayList<Playlist> result) {
			// wait until the activity is attached again after a configuration change
			while (activity == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Runs on the UI thread once an activity is attached; the progress dialog is closed
			// before the preview is opened.
			activity.dismissDialog(DIALOG_PROGRESS);
			activity.onPlaylistsGenerated(result);
		}
	}
}
