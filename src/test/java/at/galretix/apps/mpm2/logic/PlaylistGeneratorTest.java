/*
 * Checks both playlist writers on the same small playlist. The M3U writer must put each track path
 * on its own line, each ending in a newline. The WPL writer must produce XML that a standard DOM
 * parser reads back with a smil root, one media element per track, and each src attribute equal to
 * the path as added.
 */
package at.galretix.apps.mpm2.logic;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PlaylistGeneratorTest {

	private static Playlist playlist(String... tracks) {
		Playlist playlist = new Playlist("/music/Rock");
		for (String track : tracks) {
			playlist.getTracks().add(track);
		}
		return playlist;
	}

	@Test
	public void m3uHasOnePathALine() {
		PlaylistGenerator m3u = new M3UPlaylistGenerator();
		assertEquals("/music/Rock/a.mp3\n/music/Rock/b.ogg\n", m3u.writePlayList(playlist("/music/Rock/a.mp3", "/music/Rock/b.ogg")));
		assertEquals(".m3u", m3u.getPlaylistExtension());
	}

	@Test
	public void wplIsADocumentWithEachPathEscaped() throws Exception {
		// The path holds &, <, > and double quotes, so the parse succeeds and item(1), the second
		// track, keeps this exact src only if the writer escapes each of them.
		String odd = "/music/Rock/R&B <\"live\">.wma";
		PlaylistGenerator wpl = new WPLPlaylistGenerator();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(wpl.writePlayList(playlist("/music/Rock/a.mp3", odd)))));
		assertEquals("smil", document.getDocumentElement().getTagName());
		assertEquals(2, document.getElementsByTagName("media").getLength());
		assertEquals(odd, ((Element) document.getElementsByTagName("media").item(1)).getAttribute("src"));
		assertEquals(".wpl", wpl.getPlaylistExtension());
	}
}
