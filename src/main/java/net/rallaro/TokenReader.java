/*
 * Turns characters into tokens with one token and one character of lookahead: peek reads and
 * caches the next token's type and text, next returns the cached text and clears the cache, and
 * read supplies characters, handing back a pushed-back one first. A bare word is read up to its
 * delimiter, which is pushed back so the following peek sees it. pos counts consumed characters
 * for error messages.
 */
package net.rallaro;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits JSON text into tokens. In lenient mode it also reads single-quoted
 * strings and unquoted words as strings.
 *
 * @see TokenType
 */
public class TokenReader {
	private final Reader in;
	private boolean lenient;
	/**
	 * -2 means nothing is pushed back; -1 can't serve, because end of input may itself be the
	 * pushed-back value.
	 */
	private int ahead = -2;
	private int pos;
	/**
	 * The cached token; null means none has been peeked since the last next.
	 */
	private TokenType type;
	private String text;

	/**
	 * Constructs a strict reader.
	 *
	 * @param in The source of the text.
	 */
	public TokenReader(Reader in) {
		this.in = in;
	}

	/**
	 * @return Whether single-quoted strings and unquoted words are read.
	 */
	public boolean isLenient() {
		return lenient;
	}

	/**
	 * @param lenient Whether to read single-quoted strings and unquoted words.
	 */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	/**
	 * Reads the next token without consuming it.
	 *
	 * @return The token's type, END_DOCUMENT at the end of the input.
	 * @throws IOException If the input fails or holds no valid token.
	 */
	public TokenType peek() throws IOException {
		if(type != null)
			return type;
		int c = read();
		while(Character.isWhitespace(c))
			c = read();
		// Set before the branches so that a punctuation token returns its own character as text.
		text = String.valueOf((char)c);
		if(c < 0) {
			text = null;
			return type = TokenType.END_DOCUMENT;
		}
		else if("[]{}:,".indexOf(c) >= 0)
			// the first six token types stand in this order
			return type = TokenType.values()["[]{}:,".indexOf(c)];
		else if(c == '\'' && !lenient)
			throw new LexicalException("Single quote at " + this);
		else if(c == '"' || c == '\'') {
			text = string(c);
			return type = TokenType.STRING;
		}
		StringBuilder b = new StringBuilder();
		// Text can't end up empty: c here is not whitespace, end of input, punctuation or a quote,
		// so it is appended at least once.
		for(; c >= 0 && !Character.isWhitespace(c) && "[]{}:,\"'".indexOf(c) < 0; c = read())
			b.append((char)c);
		ahead = c;
		// The stopping character was counted by read and will be counted again when read hands it
		// back.
		pos--;
		text = b.toString();
		if(text.equals("true") || text.equals("false"))
			return type = TokenType.BOOLEAN;
		else if(text.equals("null"))
			return type = TokenType.NULL;
		else if("-0123456789".indexOf(text.charAt(0)) >= 0)
			return type = TokenType.NUMBER;
		else if(!lenient)
			throw new LexicalException("Unquoted word at " + this);
		return type = TokenType.STRING;
	}

	/**
	 * Consumes the next token.
	 *
	 * @return The token's text: a string's content with its escapes undone, or
	 *         the characters of any other token.
	 * @throws IOException If the input fails or holds no valid token.
	 */
	public String next() throws IOException {
		peek();
		type = null;
		return text;
	}

	private String string(int quote) throws IOException {
		StringBuilder b = new StringBuilder();
		for(int c = read(); c != quote; c = read()) {
			if(c < 0)
				throw new LexicalException("Unterminated string at " + this);
			if(c == '\\') {
				c = read();
				if("bfnrt".indexOf(c) >= 0)
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				else if(c == 'u')
					c = Integer.parseInt("" + (char)read() + (char)read() + (char)read() + (char)read(), 16);
			}
			b.append((char)c);
		}
		return b.toString();
	}

	private int read() throws IOException {
		pos++;
		if(ahead == -2)
			return in.read();
		int c = ahead;
		ahead = -2;
		return c;
	}

	/**
	 * @return Where in the input the reader is.
	 */
	@Override
	public String toString() {
		return "character " + pos;
	}
}
