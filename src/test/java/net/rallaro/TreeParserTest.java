/*
 * Tests the parser end to end: every value kind and escape, each class of bad input with the
 * exception it must raise, and reading several values one after another from one token reader.
 */
package net.rallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeParserTest {
	private final TreeParser parser = new TreeParser();

	@Test
	public void parsesEveryKindOfValue() {
		Node root = parser.parseString("{\"s\": \"caf\\u00e9\\n\", \"n\": -1.5e2, \"t\": true, \"z\": null, \"a\": [1, {}, []]}");
		// BigDecimal prints -1.5e2 as -1.5E+2, and members keep their input order.
		assertEquals("{s=café\n, n=-1.5E+2, t=true, z=null, a=[1, {}, []]}", root.toString());
		Map<?, ?> map = (Map<?, ?>)root.getValue();
		assertEquals(new BigDecimal("-1.5e2"), ((Node)map.get("n")).getValue());
		assertEquals(Boolean.TRUE, ((Node)map.get("t")).getValue());
		assertTrue(((Node)map.get("z")).isNull());
		assertTrue(((Node)map.get("a")).getValue() instanceof List);
	}

	@Test
	public void reportsBadInput() {
		// Trailing value, missing comma, trailing comma, unterminated string and malformed number
		// must all end in SyntaxException.
		for(String text : Arrays.asList("[1] 2", "[1 2]", "[1,]", "[\"abc", "1.2.3"))
			assertThrows(text, SyntaxException.class, () -> parser.parseString(text));
		// A Reader that fails on every read shows I/O errors surfacing as ConversionException.
		Reader broken = new Reader() {
			@Override
			public int read(char[] buffer, int offset, int length) throws IOException {
				throw new IOException("broken");
			}

			@Override
			public void close() {
			}
		};
		assertThrows(ConversionException.class, () -> parser.parseReader(broken));
		assertTrue(parser.parseString(" ").isNull());
		char[] deep = new char[100000];
		Arrays.fill(deep, '[');
		assertThrows(DepthExceededException.class, () -> parser.parseString(new String(deep)));
	}

	@Test
	public void readsValuesOneAfterAnotherLeniently() {
		// The single-quoted name and the bare word read only in lenient mode, yet the reader must
		// be strict again afterwards, so the trailing word fails with LexicalException.
		TokenReader p = new TokenReader(new StringReader("{'name': word} [2] word"));
		assertEquals("{name=word}", parser.parseTokens(p).toString());
		assertEquals("[2]", parser.parseTokens(p).toString());
		assertFalse(p.isLenient());
		assertThrows(LexicalException.class, p::peek);
	}
}
