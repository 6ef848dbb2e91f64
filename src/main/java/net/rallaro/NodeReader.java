/*
 * Recursive-descent reader that turns the token stream into nested nodes: read handles an empty
 * document and converts failures, value picks a branch from the peeked token and calls itself for
 * each element or member, and accept and expect consume punctuation. Tokens after the one value
 * are left in the reader for a later call.
 */
package net.rallaro;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one value with its children from a token reader.
 *
 * @see TreeParser
 */
final class NodeReader {
	/**
	 * Reads the next value; an empty document gives the null node.
	 *
	 * @param p The token reader.
	 * @return The value's node.
	 */
	static Node read(TokenReader p) {
		try {
			return p.peek() == TokenType.END_DOCUMENT ? Node.NULL : value(p);
		}
		catch(LexicalException e) {
			// LexicalException has to be caught before IOException, its superclass; bad tokens
			// become SyntaxException and any other read failure ConversionException.
			throw new SyntaxException(e);
		}
		catch(IOException e) {
			throw new ConversionException(e);
		}
	}

	/**
	 * Each level of nesting adds a stack frame here.
	 */
	private static Node value(TokenReader p) throws IOException {
		switch(p.peek()) {
		case BEGIN_ARRAY:
			p.next();
			List<Node> list = new ArrayList<Node>();
			if(!accept(p, TokenType.END_ARRAY)) {
				// For "[1,]" the comma is accepted, so the next value call sees END_ARRAY and
				// throws from the default branch; "[1 2]" fails in expect instead.
				do
					list.add(value(p));
				while(accept(p, TokenType.COMMA));
				expect(p, TokenType.END_ARRAY);
			}
			return new Node(list);
		case BEGIN_OBJECT:
			p.next();
			Map<String, Node> map = new LinkedHashMap<String, Node>();
			if(!accept(p, TokenType.END_OBJECT)) {
				do {
					String name = expect(p, TokenType.STRING);
					expect(p, TokenType.COLON);
					// A repeated name replaces the earlier value but keeps its first position, as
					// LinkedHashMap does.
					map.put(name, value(p));
				} while(accept(p, TokenType.COMMA));
				expect(p, TokenType.END_OBJECT);
			}
			return new Node(map);
		case STRING:
			return new Node(p.next());
		case NUMBER:
			// Text such as "1.2.3" makes BigDecimal throw NumberFormatException, which the
			// handlers in read don't catch.
			return new Node(new BigDecimal(p.next()));
		case BOOLEAN:
			return new Node(Boolean.valueOf(p.next()));
		case NULL:
			p.next();
			return Node.NULL;
		default:
			throw new SyntaxException("Unexpected " + p.peek() + " at " + p);
		}
	}

	private static boolean accept(TokenReader p, TokenType type) throws IOException {
		if(p.peek() != type)
			return false;
		p.next();
		return true;
	}

	private static String expect(TokenReader p, TokenType type) throws IOException {
		if(p.peek() != type)
			throw new SyntaxException("Expected " + type + " at " + p);
		return p.next();
	}
}
