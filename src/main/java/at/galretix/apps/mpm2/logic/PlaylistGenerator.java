/*
 * Turns a Playlist into file text and gives that format's file extension.
 */
package at.galretix.apps.mpm2.logic;

public interface PlaylistGenerator {
	String writePlayList(Playlist playlist);
	String getPlaylistExtension();
}
