package at.galretix.apps.mpm2.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class PlaylistMakerImpl implements PlaylistMaker {

	private static final String TAG = "PlayListMaker";

	private Context context = null;
	/**
	 * Set by the three-argument generatePlaylists and kept for later two-argument calls. While
	 * null, listFiles accepts every entry.
	 */
	private FilenameFilter mediaFileFilter;
	
	public PlaylistMakerImpl(Context context) {
		this.context = context;
	}

	/**
	 * Writes the playlists as m3u files.
	 * 
	 * @param playlistPath
	 *            Directory where playlists should be stored
	 * @return number of playlist files written
	 */
	@Override
	public int writePlayList(Collection<Playlist> playlists, String playlistPath) {
		int retValue = 0;
		File playListDir = new File(playlistPath);
		if (!playListDir.exists()) {
			// Only the last path segment is created. If parent directories are missing, each later
			// write fails and is skipped.
			playListDir.mkdir();
		}
		if (playlists.size() > 0) {
			PlaylistGenerator m3uGenerator = new M3UPlaylistGenerator();
			for (Playlist p : playlists) {
				String playListFileContent = m3uGenerator.writePlayList(p);
				// Avoids a double slash when the path already ends in one. For example,
				// "/sdcard/pl" with title "Rock" gives "/sdcard/pl/Rock.m3u".
				String filename = playlistPath + (playlistPath.endsWith("/") ? "" : "/") + p.getTitle() + m3uGenerator.getPlaylistExtension(); 
				try {
					File f = new File(filename);
					try (FileWriter fw = new FileWriter(f)) {
						fw.write(playListFileContent);
					}
					retValue++;
				} catch (Exception e) {
					// A failed write is logged and skipped, so the count covers only the files
					// actually written.
					Log.e(TAG, "Error writing file " + filename);
				}
			}
			return retValue;
		} else {
			return retValue;
		}
	}

	/**
	 * Browse for audio files and generate a playlist for every directory that
	 * contains at least one file which passes the FilenameFilter.
	 * 
	 * @param path			the path to scan
	 * @param includeSubDir	whether subdirectories are scanned as well
	 * @param fileFilter	FilenameFilter which will allow only supported audio files
	 * @return				a collection of generated playlists
	 */
	@Override
	public Collection<Playlist> generatePlaylists(String path, boolean includeSubDir, FilenameFilter fileFilter) {
		this.mediaFileFilter = fileFilter;
		return this.generatePlaylists(path, includeSubDir);
	}
	
	/**
	 * Browse for audio files and generate a playlist for every directory that
	 * contains at least one file which passes the current media file filter.
	 * 
	 * @param path			the path to scan as String
	 * @return				a collection of generated playlists
	 */
	@Override
	public Collection<Playlist> generatePlaylists(String path, boolean includeSubDir) {
		// URLDecoder turns "%20" and also "+" into spaces. If decoding fails, the raw path is
		// kept.
		try {
			// TODO is this URL decoding still needed? why is it needed?
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Collection<Playlist> playlists = new ArrayList<Playlist>();
		scanMusicFilesRecursive(path, playlists, includeSubDir);
		return playlists;
	}


	/**
	 * Recursively browse a path for audio files and generate a playlist for 
	 * every directory that contains at least one file which passes the 
	 * media file filter.
	 */
	private void scanMusicFilesRecursive(String path, Collection<Playlist> collection, boolean includeSubDirs) {
		Log.d(TAG, "scanMusicFilesRecursive: Processing path " + path);

		try {
			// Each playlist is titled with the directory's own name. It is added only if it gets at
			// least one track.
			Playlist playlist = new Playlist(path);
			File root = new File(path);
			// check for audio files in current directory
			if (root != null && root.canRead()) {
				File[] files = root.listFiles(mediaFileFilter);
				// Sorting by full path puts tracks in name order, since they all share one
				// parent.
				Arrays.sort(files, new FileNameComparator());
				for (File f : files) {
					if (f.isFile())
						playlist.getTracks().add(f.getAbsolutePath());
				}
				if (playlist.getTracks().size() > 0) {
					collection.add(playlist);
				}
				
				// Lists the directory again without the filter, so subdirectories are found
				// even when the filter rejects them.
				File[] allFiles = root.listFiles();
				for (File f : allFiles) {
					// recursively check dirs
					if (includeSubDirs && f.isDirectory()) {
						// Each subdirectory yields its own playlist. Its tracks are never
						// merged into the parent's playlist.
						scanMusicFilesRecursive(f.getAbsolutePath(), collection, includeSubDirs);
					}
				}
			}
		} catch (Exception e) {
			// A failure here stops this directory's scan only. Deeper levels catch their own
			// exceptions.
			Log.e(TAG, "Error browsing path " + path);
		}
	}

	@Override
	public void updateMediaLibrary() {
		
		Log.d(TAG, "BEGIN updateMediaLibrary()");
		
		// trigger a media scan of the external storage
		try {
			// ACTION_MEDIA_MOUNTED for the external storage root asks the media scanner to rescan
			// it.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));	
		} catch (Exception e) {
			Log.e(TAG, "error sending ACTION_MEDIA_MOUNTED broadcast!");
		}
		
		// delete playlist entries whose second column is empty
		Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		// The cursor is closed below, so it is not left to an Activity to manage and requery.
		Cursor cursor = context.getContentResolver().query(playlistUri, new String[]{"*"}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Relies on column 0 holding the id and column 1 the checked value in the "*"
				// projection.
				int id = cursor.getInt(0);
				String associatedPlaylist = cursor.getString(1);
				if (associatedPlaylist == null || associatedPlaylist.length() <= 0) {
					Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
					ContentResolver resolver = context.getContentResolver();
					if (resolver != null) {
						resolver.delete(uri, null, null);						
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
			
		Log.d(TAG, "END updateMediaLibrary()");
	}	
	
	/**
	 * Delete all m3u and wpl playlist files in the given directory.
	 * 
	 * @param playlistDirectory
	 */
	@Override
	public void cleanPlaylistDirectory(String playlistDirectory) {
		
		FilenameFilter playlistFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Both extensions are matched case-insensitively, so "A.M3U" is deleted as well.
				return (filename.toLowerCase().endsWith(M3UPlaylistGenerator.FILE_EXTENSION) || 
						filename.toLowerCase().endsWith(WPLPlaylistGenerator.FILE_EXTENSION));
			}
		};
		
		Log.d(TAG, "BEGIN cleanPlaylistDirectory(String)");
		File f = new File(playlistDirectory);
		// A missing or unreadable directory lists as null and has nothing to delete.
		String[] filenames = f.list(playlistFileFilter);
		for (String filename : filenames != null ? filenames : new String[0]) {
			try {
				boolean success = new File(playlistDirectory + "/" + filename).delete();
				if (!success) {
					Log.d(TAG, "error deleting file: " + filename);
				}
			} catch (Exception e) {}
		}
		Log.d(TAG, "END cleanPlaylistDirectory(String)");
	}
	
	class FileNameComparator implements Comparator<File> 
	{

		@Override
		public int compare(File object1, File object2) {
			// Plain string order is case-sensitive, so uppercase names sort before lowercase ones.
			return (object1.getPath().compareTo(object2.getPath()));
		}

	}
}
