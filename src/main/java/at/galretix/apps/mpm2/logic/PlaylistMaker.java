/*
 * Declares writing playlists to files in a directory, scanning a path for playlists, refreshing
 * the media library, and clearing a playlist directory.
 */
package at.galretix.apps.mpm2.logic;

import java.io.FilenameFilter;
import java.util.Collection;

public interface PlaylistMaker {

	int writePlayList(Collection<Playlist> collection, String path);
	Collection<Playlist> generatePlaylists(String path, boolean includeSubDirs);
	Collection<Playlist> generatePlaylists(String path, boolean includeSubDirs, FilenameFilter fileFilter);
	void updateMediaLibrary();
	void cleanPlaylistDirectory(String string);
	
}
