/*
 * Checks Decoder on one map: which lines become variables with which codes, how codes read as
 * bounds or booleans, how saveState marks changed domains, and how undo and backjump trim trail
 * and decisions.
 */
package fenlaria.decoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecoderTest {
	@TempDir
	Path dir;

	private Decoder decoder;

	@BeforeEach
	void load() throws Exception {
		Path map = dir.resolve("f.map");
		// Here b, with values 1..3 and 5..6, takes codes 12 to 15; c, with one value, leaves code
		// 16 for d.
		Files.writeString(map, "objective minimize a\nint a 10 1..3\nint b 12 1..3 5..6\n"
				+ "int c 16 4\nbool d 16\nint $t 17 0..1\n");
		decoder = new Decoder(map.toString());
	}

	@Test
	void loadsEveryKindOfLine() {
		EncodingMap map = decoder.getEncodingMap();
		// The objective line adds no variable.
		assertEquals(5, map.size());
		assertEquals("int a 1..3", map.findVariable("a").toString());
		assertEquals("int b 1..3,5..6", map.findVariable("b").toString());
		assertEquals(15, map.findVariable("b").getCodeMax());
		assertEquals("int c 4", map.findVariable("c").toString());
		assertEquals(map.findVariable("d"), map.findVariable(16));
		assertEquals(map.findVariable("b"), map.findVariable(-14));
	}

	@Test
	void decodesCodes() throws Exception {
		// Code 10 is a<=1 and 11 a<=2, so -10 reads a>1; 14 and 15 are b<=3 and b<=5.
		assertArrayEquals(new String[] {"a<=2", "a>1", "b<=3", "b>5", "d", "-d"},
				decoder.decode(new int[] {11, -10, 14, -15, 16, -16}));
		// No variable holds these codes: below the first code, and past every variable.
		assertNull(decoder.getEncodingMap().findVariable(5));
		// Codes no variable holds come back as plain numbers.
		assertEquals(List.of("-5", "20"), decoder.decode(List.of(-5, 20)));
	}

	@Test
	void assignmentShowsWhatChangedSinceSaveState() throws Exception {
		decoder.saveState();
		assertEquals(decoder.getEncodingMap().findVariable("a"), decoder.propagate(10));
		// a<=2 changes nothing once a<=1 holds.
		assertNull(decoder.propagate(11));
		List<String[]> rows = decoder.getAssignmentDecoded(false);
		assertEquals(4, rows.size());
		// A changed row adds the domain saved by saveState; unchanged b shows one domain.
		assertArrayEquals(new String[] {"int", "a", "1", "1..3"}, rows.get(0));
		assertArrayEquals(new String[] {"int", "b", "1..3,5..6"}, rows.get(1));
		assertEquals(5, decoder.getAssignmentDecoded(true).size());
	}

	@Test
	void undoAndBackjumpTrimTrailAndDecisions() throws Exception {
		decoder.decide(10);
		decoder.propagate(10);
		decoder.decide(-16);
		decoder.propagate(-16);
		decoder.propagate(12);
		// Undoing -16 also drops 12, pushed after it.
		decoder.undo(-16);
		assertEquals(List.of("a<=1"), decoder.getTrailDecoded());
		assertEquals("1", decoder.getEncodingMap().findVariable("a").domainString(decoder.getAssignment()));
		decoder.backjump(1);
		assertEquals(List.of("a<=1"), decoder.getDecisionsDecoded());
		decoder.undo(99);
		assertEquals(List.of(), decoder.getTrail());
	}
}
