package at.galretix.apps.mpm2.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.galretix.apps.mpm2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse directories, create a subdirectory and return the chosen path. Rows start
 * with pseudo entries for current, parent and add, followed by the real subdirectories.
 */
public class DirectoryChooser extends ListActivity {

	/**
	 * TAG before log outputs.
	 */
	private static final String TAG = "DirectoryChooser";

	/**
	 * Result if no directory has been chosen (e.g. when the back button has been pressed).
	 */
	public static final int RESULT_NO_DIRECTORY_SELECTED = 0;

	/**
	 * Result if a directory has been selected (when the "DONE" button has been pressed).
	 */
	public static final int RESULT_DIRECTORY_SELECTED = 1;

	/**
	 * Extra used to identify the return value of a {@link DirectoryChooser} activity.
	 */
	public static final String EXTRA_SELECTED_DIRECTORY = null;

	/**
	 * Extra used by caller activities to supply the directory to show first.
	 */
	public static final String EXTRA_DIRECTORY = "dir";

	/**
	 * Identifies the new directory dialog in the Dialog Handler of this class.
	 */
	private static final int DIALOG_NEWDIR = 0;

	/**
	 * Name of the savedInstanceState for the currently active directory.
	 */
	private static final String STATE_CURRENT_DIRECTORY = "curdir";

	/**
	 * Name of the savedInstanceState for the list of directory entries.
	 */
	private static final String STATE_DIRECTORY_ENTRIES = "dirs";

	/**
	 * TextView containing the currently active directory.
	 */
	private TextView mTextViewCurrentDir;

	/**
	 * Currently active directory.
	 */
	private File mCurrentDirectory;

	/**
	 * ArrayList containing all the directories of the currently active directory.
	 */
	private ArrayList<File> mDirectoryEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "BEGIN onCreate(Bundle)");

		setContentView(R.layout.directory_chooser);

		initWidgets();

		// A start directory from the intent wins over saved state. The extra is removed so a later
		// recreation restores the browsed directory instead of jumping back.
		if (getIntent().hasExtra(EXTRA_DIRECTORY)) {
			String directory = getIntent().getStringExtra(EXTRA_DIRECTORY);
			getIntent().removeExtra(EXTRA_DIRECTORY);
			// A null or nonexistent path falls back to the root.
			if(directory != null && new File(directory).exists()) {
				browseTo(new File(directory));
			} else {
				browseToRoot();	
			}
		} else if (savedInstanceState == null) {
			// browse to the file system root
			browseToRoot();
		} else {
			// restore the state saved by onSaveInstanceState()
			mCurrentDirectory = (File) savedInstanceState.getSerializable(STATE_CURRENT_DIRECTORY);
			// browseTo rebuilds the entry list from disk, replacing the restored one.
			mDirectoryEntries = (ArrayList<File>) savedInstanceState.getSerializable(STATE_DIRECTORY_ENTRIES);
			browseTo(mCurrentDirectory);
		}
		
		
		Log.d(TAG, "END onCreate(Bundle)");
		
		}

	/**
	 * Initializes the widgets used in this activity
	 * 
	 */
	private void initWidgets() {
		mTextViewCurrentDir = (TextView) findViewById(R.id.textView_currentDir);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_CURRENT_DIRECTORY, mCurrentDirectory);
		outState.putSerializable(STATE_DIRECTORY_ENTRIES, mDirectoryEntries);
	}

	/**
	 * Responds to user's clicks on an item in the {@link ListView}.
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mDirectoryEntries directly, so the adapter must be built from this
		// same list.
		File newDir = mDirectoryEntries.get(position);
		if (newDir != null) {
			if (newDir.isDirectory()) {
				// Pseudo entries are recognised by name only, so a real subfolder with the same
				// name as one of these strings behaves like the pseudo entry.
				if (newDir.getName().equals(getString(R.string.currentDir))) {
					browseTo(mCurrentDirectory);
				} else if (newDir.getName().equals(getString(R.string.parentDir))) {
					browseTo(mCurrentDirectory.getParentFile());
				} else {
					browseTo(newDir);
				}
			} else {
				// ADD DIRECTORY
				if (newDir.toString().equals(getString(R.string.addDir))) {
					showDialog(DIALOG_NEWDIR);
				}
			}
		}
	}

	/**
	 * Creates Dialogs for the classes.
	 * 
	 * @return The created Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// onCreateDialog runs once per id; later showDialog calls reuse this dialog, so the input
		// keeps its last text.
		case DIALOG_NEWDIR:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.createDir_title);
			adb.setMessage(R.string.createDir_message);

			LinearLayout ll = new LinearLayout(this);
			ll.setPadding(30, 0, 30, 0);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			final EditText input = new EditText(this);
			input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(input);

			adb.setView(ll);

			adb.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Surrounding whitespace is dropped and an empty name is ignored.
					String value = input.getText().toString().trim();
					if (value != null && !value.equals("")) {

						// The name is appended as given, so a value containing "/" names a deeper
						// path, and mkdir succeeds only if the directories between already exist.
						File newDir = new File(mCurrentDirectory.getAbsoluteFile() + "/" + value);

						// Nothing happens, with no feedback, if the folder already exists or the
						// current directory is not writable. If mkdir fails, browseTo ignores the
						// path because it is not a directory.
						if (newDir != null && !newDir.exists() && mCurrentDirectory.canWrite()) {
							newDir.mkdir();
							browseTo(newDir);
						}
					}
				}
			});

			Dialog dialog = adb.create();
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns no data, so callers must check the result code before reading the extra.
		setResult(RESULT_NO_DIRECTORY_SELECTED);
		finish();
	}
	
	/**
	 * Browses to the file system's root directory
	 */
	private void browseToRoot() {
		Log.d(TAG, "BEGIN browseToRoot()");
		browseTo(new File("/"));
		Log.d(TAG, "END browseToRoot()");
	}

	/**
	 * Navigates to the supplied directory and lists all its contents in the GUI.
	 * 
	 * @param directory The directory too browse to
	 */
	private void browseTo(File directory) {
		Log.d(TAG, "BEGIN browseTo(File)");
		Log.i(TAG, "browsing to " + directory);
		// A null directory, such as the parent of the root, or a non-directory leaves the current
		// listing unchanged.
		if (directory != null) {
			if (directory.isDirectory()) {
				mCurrentDirectory = directory;
				mTextViewCurrentDir.setText(directory.getAbsolutePath());
				File[] files = directory.listFiles();
				// listFiles() returns null for unreadable directories
				if (files != null) {
					// Sorted by name ignoring case, so "b" and "A" list as "A", "b".
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
						}
					});
				}
				ArrayList<File> subDirs = new ArrayList<File>();
				if (files != null) {
					for (File f : files) {
						// Only directories are listed; plain files are hidden.
						if (f.isDirectory()) {
							subDirs.add(f);
						}
					}
				}
				list(subDirs);
			}
		Log.d(TAG, "END browseTo(File)");
		}

	}

	/**
	 * Lists all files and directories represented by the supplied {@link ArrayList} of {@link File}s in the GUI.
	 * 
	 * @param subDirs An {@link ArrayList} of {@link File}s containing all the files and directories of the current directory
	 */
	private void list(ArrayList<File> subDirs) {
		Log.d(TAG, "BEGIN list(ArrayList<File>)");
		mDirectoryEntries = new ArrayList<File>();
		mDirectoryEntries.add(new File(this.getString(R.string.currentDir)));
		// The parent entry is left out at the root, where getParentFile returns null.
		if (mCurrentDirectory.getParentFile() != null) {
			mDirectoryEntries.add(new File(this.getString(R.string.parentDir)));
		}
		mDirectoryEntries.add(new File(this.getString(R.string.addDir)));
		mDirectoryEntries.addAll(subDirs);

		setListAdapter(null);
		FileSystemAdapter adapter = new FileSystemAdapter(this, R.layout.filesystem_entry, mDirectoryEntries);
		setListAdapter(adapter);
		Log.d(TAG, "END list(ArrayList<File>)");
	}

	/**
	 * Finishes the activity and returns the selected directory.
	 * 
	 * @param v The clicked view
	 */
	public void buttonSelectDirectory(View v) {

		Intent data = new Intent();
		data.putExtra(EXTRA_SELECTED_DIRECTORY, mCurrentDirectory.getAbsolutePath());

		setResult(RESULT_DIRECTORY_SELECTED, data);
		finish();

	}

	/**
	 * Custom {@link ArrayAdapter} used to show files and directories.
	 * 
	 */
	class FileSystemAdapter extends ArrayAdapter<File> {

		private int textViewResourceId;

		public FileSystemAdapter(Context context, int textViewResourceId, List<File> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so each branch below sets the icon anew.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(textViewResourceId, null);
			}

			TextView tv = (TextView) v.findViewById(R.id.filesystem_entry_title);
			ImageView iv = (ImageView) v.findViewById(R.id.filesystem_entry_icon);
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.relativeLayout_filesystem_entry);

			File f = getItem(position);
			if (f != null) {
				tv.setText(f.getName());

				if (f.getName().equals(getContext().getString(R.string.currentDir))) {
					iv.setBackgroundResource(R.drawable.folder_refresh);
				} else if (f.getName().equals(getContext().getString(R.string.parentDir))) {
					iv.setBackgroundResource(R.drawable.folder_up);
				} else if (f.getName().equals(getContext().getString(R.string.addDir))) {
					iv.setBackgroundResource(R.drawable.folder_add);
				} else {
					// Each real folder is listed once per row shown, to pick the empty or
					// non-empty icon. An unreadable folder gives null and shows as empty.
					File[] files = f.listFiles();
					if (files != null && files.length > 0) {
						iv.setBackgroundResource(R.drawable.folder_notempty);
					} else {
						iv.setBackgroundResource(R.drawable.folder_empty);
					}
				}

			}
			return v;
		}

	}
}
