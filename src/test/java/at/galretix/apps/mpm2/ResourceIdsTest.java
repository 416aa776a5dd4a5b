/*
 * Reads the R.java that aapt generated, line by line. It tracks the current inner class from each
 * class declaration, and for every int constant it compares the hex value with the same field of
 * the compiled R class.
 */
package at.galretix.apps.mpm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The code compiles against the checked-in R.java, while Robolectric loads the resources that aapt
 * compiled: aapt's own R must give every resource the same id.
 */
public class ResourceIdsTest {

	@Test
	public void aaptGivesEveryResourceTheIdOfRJava() throws Exception {
		// Group 1 captures an inner class name. Groups 2 and 3 capture a field name and its hex
		// value.
		Pattern declaration = Pattern.compile("class (\\w+)|int (\\w+)=(0x\\w+);");
		String type = null;
		int resources = 0;
		for (String line : Files.readAllLines(Paths.get("target/aapt/gen/at/galretix/apps/mpm2/R.java"))) {
			Matcher m = declaration.matcher(line);
			if (!m.find()) {
				continue;
			}
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(),
						R.class.getClassLoader().loadClass(R.class.getName() + "$" + type).getField(m.group(2)).getInt(null));
				resources++;
			}
		}
		// Catches a file in which no field line matched, which would otherwise pass without
		// checking anything.
		assertTrue(resources > 0);
	}
}
