/*
 * Round-trips Java arrays through PostgreSQL array text with a PGSerializer whose element
 * serializers are wired by hand. It then checks the lower-level pieces directly: PostgresSyntax
 * splitting and quoting, and PostgresTokenizer reading composite fields in order. Each test builds
 * its own container, so no serializer state is carried between tests.
 */
package com.zenvavo.serializer.pg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvavo.serializer.SerializerAware;
import com.zenvavo.serializer.utils.PostgresSyntax;
import com.zenvavo.serializer.utils.PostgresTokenizer;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class PGSerializerTest {

	/** Element type that writes and reads its own PostgreSQL text. */
	public static class Code implements SerializerAware {
		String mValue;

		public Code() { }
		Code(String value) { mValue = value; }

		@Override
		public String serializeTo() { return mValue; }

		/**
		 * The element text arrives as a char[], as the array tests pass it; any other type fails
		 * this cast with ClassCastException.
		 */
		@Override
		public void deserializeFrom(Object o) { mValue = new String((char[]) o); }
	}

	/**
	 * Wires a cycle: the object-array serializer points back at the container, and the container
	 * lists it among its serializers. That lets SerializerAware elements such as Code go through
	 * the same container.
	 */
	private static PGSerializer container() {
		PGSerializer pg = new PGSerializer();
		PGSerializerArrayObject arrayObject = new PGSerializerArrayObject();
		arrayObject.setRecursiveSerializer(pg);
		pg.setSerializers(new com.zenvavo.serializer.SerializerInterface[] { arrayObject, new PGSerializerArrayPrimitive(), new PGSerializerArrayString() });
		return pg;
	}

	@Test
	public void arraysKeepTheirOrderBothWays() {
		PGSerializer pg = container();

		assertEquals("{1,2,3}", pg.serialize(new int[] { 1, 2, 3 }));
		assertEquals("{}", pg.serialize(new long[0]));
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) pg.deserialize(int[].class, "{1,2,3}".toCharArray()));
		// NULL entries are dropped from primitive arrays, so three tokens give only two longs.
		assertArrayEquals(new long[] { -4, 5 }, (long[]) pg.deserialize(long[].class, "{-4,NULL,5}".toCharArray()));
		// A delta of 0 demands exact equality of the parsed doubles.
		assertArrayEquals(new double[] { 1.5, 2 }, (double[]) pg.deserialize(double[].class, "{1.5,2.0}".toCharArray()), 0);

		assertEquals("{a,b}", pg.serialize(new String[] { "a", "b" }));
		// The quotes only group a value that holds a space; they are not kept in the result.
		assertArrayEquals(new String[] { "a", "b c", "d" }, (String[]) pg.deserialize(String[].class, "{a,\"b c\",d}".toCharArray()));

		Code[] codes = { new Code("x"), new Code("y") };
		assertEquals("{x,y}", pg.serialize(codes));
		// For object arrays NULL keeps its slot as a null element, unlike the primitive case
		// above, so back has three entries.
		Code[] back = (Code[]) pg.deserialize(Code[].class, "{x,NULL,y}".toCharArray());
		assertEquals("x", back[0].mValue);
		assertNull(back[1]);
		assertEquals("y", back[2].mValue);
	}

	@Test
	public void stringArraysAreQuotedEscapedAndKeepNulls() {
		PGSerializer pg = container();
		String[] strings = { "a,b", "say \"hi\"", "{x}", "two words", "back\\slash", null, "NULL" };
		String text = pg.serialize(strings);
		// Unlike the plain "a" and "b" earlier, every non-null value here is quoted, because each
		// holds a comma, quote, brace, space or backslash. The string "NULL" is quoted too, which
		// tells it apart from the bare NULL written for the Java null.
		assertEquals("{\"a,b\",\"say \\\"hi\\\"\",\"{x}\",\"two words\",\"back\\\\slash\",NULL,\"NULL\"}", text);
		assertArrayEquals(strings, (String[]) pg.deserialize(String[].class, text.toCharArray()));
		assertArrayEquals(new String[] { "a", null, "b" }, (String[]) pg.deserialize(String[].class, "{a,NULL,b}".toCharArray()));
	}

	private static List<String> strings(ArrayList<char[]> list) {
		List<String> result = new ArrayList<String>();
		for (char[] entry : list) {
			result.add(new String(entry));
		}
		return result;
	}

	@Test
	public void syntaxSplitsArraysAndQuotesStrings() {
		// The NULL entry is dropped and the outer quotes are stripped, but the backslash escape
		// inside x\"y stays in place.
		assertEquals(List.of("1", "a,b", "x\\\"y", "3"), strings(PostgresSyntax.splitSingleDimensionArray("{1,NULL,\"a,b\",\"x\\\"y\",3}".toCharArray())));
		// The brace inside quotes does not close the inner array, so the split gives two
		// sub-arrays as raw text.
		assertEquals(List.of("{1,2}", "{\"}\",4}"), strings(PostgresSyntax.splitMultiDimensionArray("{{1,2},{\"}\",4}}".toCharArray())));
		// Worked example: a"b\c is wrapped in escaped quotes, its inner quote doubled and escaped,
		// and its backslash turned into four.
		assertEquals("\\\"a\\\"\\\"b\\\\\\\\c\\\"", PostgresSyntax.quoteString("a\"b\\c"));
		// An unclosed array must throw IllegalArgumentException; assertTrue(false) fails the test
		// if the call returns instead.
		try {
			PostgresSyntax.splitSingleDimensionArray("{1,2".toCharArray());
			assertTrue(false);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void tokenizerReadsCompositeFields() {
		// Fields in order: quoted string, plain string, boolean t, decimal int, hex ff, double,
		// timestamp in escaped quotes, time. The getters below are called in this same order.
		String composite = "(" + PostgresSyntax.quoteString("a\"b\\c") + ",plain,t,-42,ff,2.5,\\\"2012-03-04 05:06:07.5\\\",01:02:03)";
		PostgresTokenizer tokenizer = new PostgresTokenizer(composite.toCharArray());

		assertEquals("a\"b\\c", tokenizer.getStringEscaped());
		assertEquals("plain", tokenizer.getStringEscaped());
		assertTrue(tokenizer.getBoolean());
		assertEquals(-42, tokenizer.getInteger(10));
		// ff read with radix 16 gives 255.
		assertEquals(255L, tokenizer.getLong(16));
		assertEquals(2.5, tokenizer.getDouble(), 0);
		// new DateTime uses the JVM's default zone, so the expected millis follow that zone.
		assertEquals(new DateTime(2012, 3, 4, 5, 6, 7, 500).getMillis(), tokenizer.getTimestamp());
		// 01:02:03 is 3723 seconds, returned as milliseconds: 3723000.
		assertEquals(3723000, tokenizer.getTime());

		PostgresTokenizer empty = new PostgresTokenizer("(,f)".toCharArray());
		assertTrue(empty.isNextEmpty());
		// An empty field reads as NaN through getDouble, and f reads as false.
		assertTrue(Double.isNaN(empty.getDouble()));
		assertFalse(empty.getBoolean());
	}
}
