/*
 * Builds WPL playlist text as a SMIL XML document with fixed head metadata and one media element
 * per track. Each track path is escaped for use inside a double-quoted attribute, and all parts
 * are appended with no line breaks between them.
 */
package at.galretix.apps.mpm2.logic;

public class WPLPlaylistGenerator implements PlaylistGenerator {

	public static final String FILE_EXTENSION = ".wpl";

	@Override
	public String writePlayList(Playlist playlist) {
		StringBuilder playListFileContent = new StringBuilder();
		playListFileContent.append("<?wpl version=\"1.0\"?>");
		playListFileContent.append("<smil>");
		playListFileContent.append("    <head>");
		playListFileContent
				.append("        <meta name=\"Generator\" content=\"Microsoft Windows Media Player -- 12.0.7601.17514\"/>");
		// ItemCount is the track count; for example, three tracks give content="3".
		playListFileContent.append("        <meta name=\"ItemCount\" content=\"" + playlist.getTracks().size() + "\"/>");
		playListFileContent.append("        <title>meine liste</title>");
		playListFileContent.append("    </head>");
		playListFileContent.append("    <body>");
		playListFileContent.append("        <seq>");
		for (String s : playlist.getTracks()) {
			playListFileContent.append("<media src=\"" + escapeXml(s) + "\"/>");
		}
		playListFileContent.append("        </seq>");
		playListFileContent.append("    </body>");
		playListFileContent.append("</smil>");
		return playListFileContent.toString();
	}

	// escapes characters that would break the XML attribute value
	private static String escapeXml(String s) {
		// A null track passes through unchanged, and the string concatenation in the caller then
		// writes it as the text null.
		if (s == null) {
			return s;
		}
		// The & character is replaced first so that the ampersands of later entities are not
		// escaped again; for example, a&b<c becomes a&amp;b&lt;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String getPlaylistExtension() {
		return FILE_EXTENSION;
	}
}
