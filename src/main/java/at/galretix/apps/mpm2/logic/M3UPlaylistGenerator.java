/*
 * Builds M3U playlist text with each track string on its own line, each followed by a newline, so
 * an empty playlist yields an empty string.
 */
package at.galretix.apps.mpm2.logic;

public class M3UPlaylistGenerator implements PlaylistGenerator {

	public static final String FILE_EXTENSION = ".m3u";
	
	@Override
	public String writePlayList(Playlist playlist) {
		StringBuilder playListFileContent = new StringBuilder();
		for (String s : playlist.getTracks()) {
			playListFileContent.append(s);
			playListFileContent.append("\n");
		}
		return playListFileContent.toString();
	}

	@Override
	public String getPlaylistExtension() {
		return FILE_EXTENSION;
	}
}
