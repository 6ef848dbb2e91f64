/*
 * Token kinds; the first six must stay in the order of "[]{}:," because TokenReader.peek picks
 * them by index.
 */
package net.rallaro;

/**
 * The kinds of token that a TokenReader reads.
 *
 * @see TokenReader
 */
public enum TokenType {
	BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, COLON, COMMA, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
