/*
 * Keeps a list of file type strings as one serialized Java list in a file inside the app's private
 * "filetypes" directory. addFileType reads the whole list through getAllFileTypes, appends the new
 * entry, and rewrites the whole file. A failed read or write is only logged, and a failed read
 * gives an empty list, so the first call with no file yet starts a new list.
 */
package at.galretix.apps.mpm2.logic;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores and retrieves file types from file system.
 *
 */
public class FileTypeDaoImpl implements FileTypeDao {
	
	private static final String TAG = "FileTypeDaoImpl";
	private Context context;
	
	public FileTypeDaoImpl(Context context) {
		this.context = context;
	}

	@Override
	public void addFileType(String filetype) {
		String filename = createFilename();
		List<String> types = getAllFileTypes();
		// A duplicate entry leaves the file untouched, with no write at all.
		if (!types.contains(filetype)) {
			types.add(filetype);
			try (FileOutputStream fileStream = new FileOutputStream(new File(filename));
					ObjectOutputStream outputStream = new ObjectOutputStream(fileStream)) {
				outputStream.writeObject(types);
				outputStream.flush();
			} catch (Exception e) {
				Log.e(TAG, "Error writing file type list!", e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllFileTypes() {
		List<String> types;
		try (FileInputStream fileStream = new FileInputStream(new File(createFilename()));
				ObjectInputStream inputStream = new ObjectInputStream(fileStream)) {
			types = (List<String>)inputStream.readObject();
		} catch (Exception e) {
			Log.e(TAG, "Error reading file type list!", e);
			// Reached on the first read, when the file does not exist yet.
			types = new ArrayList<String>();
		}
		return types;
	}
	
	private String createFilename() {
		// Context.getDir creates the directory if it is absent.
		File dir = context.getDir("filetypes", Context.MODE_PRIVATE);
		return dir.getAbsolutePath() + "/filetypes";
	}
	
}
