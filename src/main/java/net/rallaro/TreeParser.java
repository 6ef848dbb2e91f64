package net.rallaro;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Creates nodes from serial data.
 *
 * @see Node
 */
public final class TreeParser {
	private static final String en3 = decode("");
	private static final String en1 = decode("");
	private static final String en2 = decode("");

	/**
	 * Create nodes from a string.
	 *
	 * @param data The source string.
	 * @return A node reference.
	 */
	public Node parseString(String data) {
		Reader r = new StringReader(data);
		return parseReader(r);
	}

	/**
	 * Constructs nodes from the specified reader. Unless the root node is a
	 * null node, the whole input must be consumed.
	 *
	 * @param src The source reader.
	 * @return A pointer to the root node.
	 */
	public Node parseReader(Reader src) {
		try {
			TokenReader p = new TokenReader(src);
			Node node = parseTokens(p);
			if(!node.isNull() && p.peek() != TokenType.END_DOCUMENT)
				throw new SyntaxException(en2);
			return node;
		}
		catch(LexicalException e) {
			throw new SyntaxException(e);
		}
		catch(IOException e) {
			throw new ConversionException(e);
		}
		catch(NumberFormatException e) {
			throw new SyntaxException(e);
		}
	}

	/**
	 * Constructs a node from the token reader. The reader is switched to
	 * lenient mode while reading and restored afterwards.
	 *
	 * @param p The reader in the middle of the parsing process.
	 * @return A pointer to the current node.
	 */
	public Node parseTokens(TokenReader p) {
		boolean lenient = p.isLenient();
		p.setLenient(true);
		try {
			return NodeReader.read(p);
		}
		catch(StackOverflowError e) {
			throw new DepthExceededException(en1 + p + en3, e);
		}
		catch(OutOfMemoryError e) {
			throw new DepthExceededException(en1 + p + en3, e);
		}
		finally {
			p.setLenient(lenient);
		}
	}

	/**
	 * Undoes the XOR scrambling of a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 16;
				break;
			default:
				key = 20;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
