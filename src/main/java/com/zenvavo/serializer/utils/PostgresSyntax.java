package com.zenvavo.serializer.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utility class for PostgreSQL syntax parsing
 *
 */
public class PostgresSyntax {

	public static final char[] NULL = "NULL".toCharArray();

	/**
	 * Splits a PostgreSQL array string, usually as ResultSet return type, into an {@code ArrayList<char[]>} having
	 * each element of the array as one element of the {@code ArrayList<char[]>}.
	 * Requires the array to be constructed with only one dimension, other characters are correctly escaped (just resultsets)
	 * 
	 * @param arrayPGString Array string as returned from ResultSet
	 * @return Array as {@code ArrayList<char[]>}
	 * @throws NullPointerException Parameter null
	 * @throws IllegalArgumentException String is no pg-array string
	 */
	public static ArrayList<char[]> splitSingleDimensionArray(char[] arrayPGString) throws NullPointerException, IllegalArgumentException {
		return splitSingleDimensionArray(arrayPGString, false);
	}

	/**
	 * As {@link #splitSingleDimensionArray(char[])}; with bKeepNull an unquoted NULL is kept as a null entry at its place
	 */
	public static ArrayList<char[]> splitSingleDimensionArray(char[] arrayPGString, boolean bKeepNull) throws NullPointerException, IllegalArgumentException {

		// A null input returns null rather than throwing.
		if (arrayPGString == null) {
			return null;
		}

		ArrayList<char[]> listArray = new ArrayList<>();
		int nStart = 0;
		// A is before an element, B inside quotes, C inside an unquoted element, D just after a
		// closing quote.
		final char BEFORE_ELEMENT = 'A',
				IN_STRING = 'B',
				IN_OTHER = 'C',
				IN_FINISH = 'D';
		char chState = BEFORE_ELEMENT;

		// Index 0 is taken to be the opening brace and is not checked.
		for (int nIndex = 1; nIndex < arrayPGString.length; nIndex++) {
			switch (arrayPGString[nIndex]) {
				case '"':
					switch (chState) {
						case BEFORE_ELEMENT:
							chState = IN_STRING;
							nStart = nIndex + 1;
							break;
						case IN_STRING:
							chState = IN_FINISH;
							// Quoted content is copied raw, so backslash escapes stay in the
							// result and a quoted NULL is kept.
							listArray.add(Arrays.copyOfRange(arrayPGString, nStart, nIndex));
							break;
					}
					break;

				case ',':
					switch (chState) {
						// Falls through on purpose: after storing an unquoted element, the state
						// resets just as after a quoted one.
						case IN_OTHER:
							char[] arrayTemp = Arrays.copyOfRange(arrayPGString, nStart, nIndex);
							// The unquoted literal NULL is skipped unless bKeepNull, so the list
							// can be shorter than the array.
							if (bKeepNull || !Arrays.equals(arrayTemp, NULL)) {
								listArray.add(Arrays.equals(arrayTemp, NULL) ? null : arrayTemp);
							}
						case IN_FINISH:
							chState = BEFORE_ELEMENT;
							break;
					}
					break;

				case '}':
					// A brace inside quotes matches no case and is ignored; {} returns an empty
					// list.
					switch (chState) {
						case BEFORE_ELEMENT:
						case IN_FINISH:
							return listArray;
						case IN_OTHER:
							char[] arrayTemp = Arrays.copyOfRange(arrayPGString, nStart, nIndex);
							if (bKeepNull || !Arrays.equals(arrayTemp, NULL)) {
								listArray.add(Arrays.equals(arrayTemp, NULL) ? null : arrayTemp);
							}
							return listArray;
					}
					break;

				// The skipped character is never examined, so an escaped quote cannot end a quoted
				// element.
				case '\\': // skip next char
					nIndex++;
					break;

				default:
					if (chState == BEFORE_ELEMENT) {
						chState = IN_OTHER;
						nStart = nIndex;
					}
			}
		}

		// Reached when no closing brace ends an element, e.g. for "{1,2" or an empty input.
		throw new IllegalArgumentException(String.valueOf(arrayPGString));
	}

	/**
	 * Splits a PostgreSQL array string, usually as ResultSet return type for multi-dimensional array strings, into an {@code ArrayList<char[]>} having
	 * multiple dimensions as elements within each element of the {@code ArrayList<char[]>}.
	 * Does NOT parse type of element
	 * 
	 * @param arrayPGString Array string as generated inside the database
	 * @return Array as {@code ArrayList<char[]>}
	 * @throws NullPointerException Parameter null
	 * @throws IllegalArgumentException String is no pg-array string
	 */
	public static ArrayList<char[]> splitMultiDimensionArray(char[] arrayPGString) throws NullPointerException, IllegalArgumentException {

		// A null input returns null rather than throwing.
		if (arrayPGString == null) {
			return null;
		}

		ArrayList<char[]> listArray = new ArrayList<char[]>();
		// nLevel counts open braces seen outside quotes; only commas at depth 1 split elements.
		int nStart = 0, nLevel = 0;
		boolean bInString = false;

		for (int nIndex = 0; nIndex < arrayPGString.length; nIndex++) {
			switch (arrayPGString[nIndex]) {
				case '\"':
					// if not in String: set inString to true, otherwise set to false
					if (!bInString) {
						bInString = true;
					}
					else {
						bInString = false;
					}
					break;

				case ',':
					// if nLevel == 1 (equivalent to inside first array level)
					if (nLevel == 1) {
						listArray.add(Arrays.copyOfRange(arrayPGString, nStart, nIndex));
						nStart = nIndex + 1;
					}
					break;

				case '{':
					// if not inString: nLevel increment
					if (!bInString) {
						nLevel++;
					}
					// if nLevel == 1: the first element starts after the outer brace
					if (nLevel == 1) {
						nStart = nIndex + 1;
					}
					break;

				case '}':
					// if nLevel == 1: add last element and return
					if (nLevel == 1) {
						listArray.add(Arrays.copyOfRange(arrayPGString, nStart, nIndex));
						return listArray;
					}
					// else if not inString: nLevel decrement
					if (!bInString) {
						nLevel--;
					}
					break;

				case '\\': // skip next char
					nIndex++;
					break;
			}
		}

		throw new IllegalArgumentException(String.valueOf(arrayPGString));
	}

	/**
	 * Wraps the string in escaped quotes {@code \"...\"}; each backslash becomes four backslashes
	 * and each quote becomes an escaped quote pair {@code \"\"}
	 * 
	 * @param strData String
	 * @return PG-quoted string
	 * @throws NullPointerException Parameter null
	 */
	public static String quoteString(String strData) throws NullPointerException, IllegalArgumentException {
		// Backslashes are replaced first so the backslashes added for quotes are not quadrupled;
		// e.g. a"b\c becomes \"a\"\"b\\\\c\". A null argument throws NullPointerException.
		return "\\\"" + strData.replace("\\", "\\\\\\\\").replace("\"", "\\\"\\\"") + "\\\"";
	}
}
