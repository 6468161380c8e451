/*
 * Checks that MemoryOutputStream keeps written text until clearBuffer empties it and that
 * printOutputTo copies it, and that DummyOutputStream takes writes without throwing.
 */
package mirevel.console;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OutputStreamsTest {

	@Test
	public void memoryKeepsWhatIsWrittenUntilClearedAndDummyTakesWrites() throws Exception {
		MemoryOutputStream memory = new MemoryOutputStream();
		// Autoflush is on, so the text reaches the memory stream before it is copied.
		new PrintStream(memory, true).print("kept");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		memory.printOutputTo(new PrintStream(copy, true));
		assertEquals("kept", copy.toString());
		memory.clearBuffer();
		assertEquals("", memory.getOutput());
		new PrintStream(new DummyOutputStream(), true).print("gone");
	}
}
