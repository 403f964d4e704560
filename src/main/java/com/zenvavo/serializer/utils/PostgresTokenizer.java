package com.zenvavo.serializer.utils;

import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Utility class for tokenizing PostgreSQL syntax strings
 *
 */
public class PostgresTokenizer {

	public char[] mData;
	/**
	 * Points at the character before the next token; each reader starts at mIndex + 1 and leaves
	 * mIndex on the following separator.
	 */
	public int mIndex;

	/**
	 * Constructor
	 *
	 * @param charArray char[] to tokenize
	 */
	public PostgresTokenizer(char[] charArray) {
		mData = charArray;
		mIndex = 0;
	}

	/**
	 * Get current character at current position
	 *
	 * @return character at current position
	 */
	public char getCurrentChar() {
		return mData[mIndex];
	}

	/**
	 * Check if the next character is a separator, without moving the position
	 * @return last composite element reached? or next element is empty?
	 */
	public boolean isNextEmpty() throws IndexOutOfBoundsException {
		// Throws when the position is already on the last character.
		char ch = mData[mIndex + 1];
		return ch == ',' || ch == ')';
	}

	/**
	 * Get the next unquoted token, reading from the position after the current one
	 * up to the next {@code ','} or the last character
	 *
	 * @return char array of next token
	 */
	public char[] getCharArrayUnescapes() {

		// The final character is excluded, taken to be the closing bracket; e.g. "(12,ab)" from 0
		// yields "12" at 3, then "ab" at 6.
		final int ARRAY_SIZE = mData.length - 1;
		int nStart = mIndex + 1;

		for (mIndex = nStart; mIndex < ARRAY_SIZE; mIndex++) {
			if (mData[mIndex] == ',') {
				break;
			}
		}

		return Arrays.copyOfRange(mData, nStart, mIndex);
	}

	/**
	 * Get the string value for token which can be inclosed in <code>&quot;</code> and has escaped charecters <code>"</code> and <code>\</code>
	 * <br>ESCAPEDSTRING: as produced by {@link PostgresSyntax#quoteString(String)}, whereby string can also be omitted
	 * 
	 * @return String-Data of next token after omitting quotes
	 */
	public String getStringEscaped() {

		final int ARRAY_SIZE = mData.length - 1;

		// Anything not starting with a backslash is read as a plain unquoted token.
		if (mData[mIndex + 1] != '\\') {
			return String.valueOf(getCharArrayUnescapes());
		}

		StringBuilder result = new StringBuilder();

		boolean isInString = true;
		char ch;
		// Skips the separator and the opening \" so reading starts inside the string.
		for (mIndex = mIndex + 3; mIndex < ARRAY_SIZE; mIndex++) {
			ch = mData[mIndex];
			if (!isInString) { // outside
				if (ch == ',') {
					break;
				}
				if (ch == '\\') { // escape char?
					ch = mData[++mIndex];
					if (ch == '"') { // handle string
						if (!isInString) {
							isInString = true;
						}
						else {
							isInString = false;
						}
					}
				}
				result.append(ch);
			}
			else { // inside
				// Four backslashes collapse to one: the second is kept and the last two skipped.
				if (ch == '\\') { // handle escape
					ch = mData[++mIndex];
					if (ch == '\\') {
						mIndex += 2;
						result.append(ch);
					}
					else if (ch == '"') {
						if (!isInString) {
							isInString = true;
						}
						else {
							isInString = false;
						}
					}
					else {
						result.append(ch);
					}
				}
				else { // char in string
					result.append(ch);
				}
			}
		}

		return result.toString();
	}

	public boolean getBoolean() {
		// Only 't' counts as true; the position then moves onto the following separator.
		boolean result = (mData[++mIndex] == 't');
		mIndex++;
		return result;
	}

	/**
	 * Expects the next word a base:radix constructed number without separator
	 *
	 * @param radix Radix of object used, Default: 10
	 * @return Value
	 */
	public int getInteger(int radix) {
		// The cast keeps the low 32 bits, so values outside int range wrap.
		return (int) getLong(radix);
	}

	/**
	 * Expects the next word a base:radix constructed number without separator
	 *
	 * @param radix Radix of object used, Default: 10
	 * @return Value
	 */
	public long getLong(int radix) {
		long result = 0;
		boolean isNegative = false;
		// The pre-increment steps over the previous separator, letting consecutive calls read
		// 1-2-3 field by field.
		if (mData[++mIndex] == '-') {
			mIndex++;
			isNegative = true;
		}
		final int LENGTH = mData.length;
		int nDigit;
		while (mIndex < LENGTH && ((nDigit = Character.digit(mData[mIndex], radix)) >= 0)) {
			result *= radix; // left shift
			result += nDigit;
			mIndex++;
		}
		if (isNegative) {
			result = -result;
		}
		return result;
	}

	public double getDouble() {
		char[] charArray = getCharArrayUnescapes();
		// An empty field yields NaN instead of a parse error.
		return (charArray.length > 0) ? Double.parseDouble(new String(charArray)) : Double.NaN;
	}

	public long getTimestamp() {
		// Skips two characters before the year is read.
		mIndex += 2;
		int year = getInteger(10);
		int month = getInteger(10);
		int day = getInteger(10);
		int hour = getInteger(10);
		int minutes = getInteger(10);
		int seconds = getInteger(10);
		int milliSeconds = 0;
		if (mData[mIndex] == '.') {
			int nFractionStart = mIndex + 1;
			milliSeconds = getInteger(10);
			// scale the fraction digits to exactly three (milliseconds)
			int nDigits = mIndex - nFractionStart;
			// Scales the fraction to three digits: ".5" gives 500, ".123456" gives 123.
			while (nDigits < 3) {
				milliSeconds *= 10;
				nDigits++;
			}
			while (nDigits > 3) {
				milliSeconds /= 10;
				nDigits--;
			}
		}
		mIndex += 2;
		// Joda builds this in the default time zone, so the millis depend on that zone.
		return new DateTime(year, month, day, hour, minutes, seconds, milliSeconds).getMillis();
	}

	public int getTime() {
		int hour = getInteger(10);
		int minutes = getInteger(10);
		int seconds = getInteger(10);
		// Milliseconds of the day, e.g. 01:02:03 gives 3723000.
		return ((hour * 3600 + minutes * 60 + seconds) * 1000);
	}

}
