/*
 * Tests JsonSerializer and its type-specific serializers by round trips: values are serialized to
 * JSON text and read back with a target class, which chooses the conversion. Nested values come
 * back in org.json-level form until they are deserialized again with the wanted type, as the map
 * test shows. Beans go through getter and setter pairs, and classes marked with
 * SerializerAnnotation go through their annotated members only. A type with no serializer is
 * rejected.
 */
package com.zenvavo.serializer.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvavo.serializer.SerializerAnnotation;
import com.zenvavo.serializer.exception.SerializerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class JsonSerializerTest {

	private JsonSerializer mJson;

	@Before
	public void setUp() {
		// Each test starts from a new serializer with the default serializers registered.
		mJson = new JsonSerializer();
		mJson.setDefaultSerializer();
	}

	@Test
	public void mapWithNestedValuesGoesToJsonAndBack() throws Exception {
		Map<String, Object> inner = new LinkedHashMap<String, Object>();
		inner.put("city", "Kuala \"KL\" Lumpur");
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", "deal");
		map.put("count", 3);
		map.put("price", 2.5);
		map.put("ids", new int[] { 1, 2 });
		map.put("tags", new String[] { "a", "b" });
		map.put("inner", inner);

		String json = mJson.serialize(map);
		JSONObject parsed = new JSONObject(json);
		// Quotes inside the nested value are escaped, so org.json parses them back.
		assertEquals("Kuala \"KL\" Lumpur", parsed.getJSONObject("inner").getString("city"));

		Map<?, ?> back = (Map<?, ?>) mJson.deserialize(Map.class, json);
		// Keys come back in the order they were written.
		assertEquals(Arrays.asList("name", "count", "price", "ids", "tags", "inner"), new ArrayList<Object>(back.keySet()));
		assertEquals("deal", back.get("name"));
		assertEquals(3, back.get("count"));
		assertEquals(2.5, back.get("price"));
		// ids and tags come back untyped, so each needs a second deserialize with its array class.
		assertArrayEquals(new int[] { 1, 2 }, (int[]) mJson.deserialize(int[].class, back.get("ids")));
		assertArrayEquals(new String[] { "a", "b" }, (String[]) mJson.deserialize(String[].class, back.get("tags")));
		assertEquals(inner, mJson.deserialize(Map.class, back.get("inner")));
		// JSON null becomes Java null.
		assertNull(mJson.deserialize(String.class, JSONObject.NULL));
	}

	@Test
	public void textTypesAreQuotedAndRestored() throws Exception {
		// The quote is escaped with a backslash inside the string.
		assertEquals("\"a\\\"b\"", mJson.serialize("a\"b"));
		assertEquals("\"sf\"", mJson.serialize(new StringBuffer("sf")));
		assertEquals("\"ch\"", mJson.serialize(new char[] { 'c', 'h' }));
		assertEquals("sf", mJson.deserialize(StringBuffer.class, "sf").toString());
		assertArrayEquals(new char[] { 'c', 'h' }, (char[]) mJson.deserialize(char[].class, "ch"));
		// A single-character string gives a char.
		assertEquals('x', mJson.deserialize(char.class, "x"));
	}

	@Test
	public void primitivesAndLongsAsStrings() throws Exception {
		assertEquals("7", mJson.serialize(7));
		// Longs are written as quoted strings and read back from one without loss.
		assertEquals("\"9007199254740993\"", mJson.serialize(9007199254740993L));
		assertEquals(9007199254740993L, mJson.deserialize(long.class, "9007199254740993"));
		// Numbers convert between boxed types, and 4.7 read as an int truncates to 4.
		assertEquals(5L, mJson.deserialize(Long.class, 5));
		assertEquals(4, mJson.deserialize(int.class, 4.7));

		// Each element of a long array is quoted as well.
		assertEquals("[\"1\",\"-2\"]", mJson.serialize(new long[] { 1, -2 }));
		// org.json yields Integer for small numbers and Long for big ones
		long[] longs = (long[]) mJson.deserialize(long[].class, new JSONArray("[\"1\",2,9007199254740993]"));
		assertArrayEquals(new long[] { 1, 2, 9007199254740993L }, longs);
		// Input may also be JSON text, here parsed into a double array.
		assertArrayEquals(new double[] { 1.5, 2 }, (double[]) mJson.deserialize(double[].class, "[1.5,2]"), 0);
	}

	@Test
	public void arraysCollectionsAndSets() throws Exception {
		// Mixed arrays keep each element's own form, nested arrays included.
		assertEquals("[\"a\",7,[\"b\"]]", mJson.serialize(new Object[] { "a", 7, new String[] { "b" } }));
		Integer[] numbers = (Integer[]) mJson.deserialize(Integer[].class, "[1,null,3]");
		assertArrayEquals(new Integer[] { 1, null, 3 }, numbers);
		assertEquals("[\"a\",null]", mJson.serialize(new String[] { "a", null }));
		// Null elements are kept in arrays.
		assertArrayEquals(new String[] { "a", null }, (String[]) mJson.deserialize(String[].class, "[\"a\",null]"));

		List<Object> list = new ArrayList<Object>(Arrays.asList("x", 2));
		assertEquals("[\"x\",2]", mJson.serialize(list));
		// A null element is left out when reading a List, so the result equals the two-element
		// list.
		assertEquals(list, mJson.deserialize(List.class, "[\"x\",null,2]"));

		Set<String> set = new LinkedHashSet<String>(Arrays.asList("b", "a"));
		assertEquals("[\"b\",\"a\"]", mJson.serialize(set));
		JsonSerializerSet setSerializer = new JsonSerializerSet(mJson);
		setSerializer.setValueClass(Long.class);
		// The value class turns the string 1 and the number 2 into Longs. The repeated 1
		// collapses, keeping first-seen order.
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(1L, 2L)), setSerializer.deserialize(Set.class, "[\"1\",2,1]"));
	}

	@Test
	public void mapEntrySafeUsesPerKeyClassesAndSerializers() throws Exception {
		JsonSerializerMapEntrySafe map = new JsonSerializerMapEntrySafe(mJson);
		map.putValueClass("when", Long.class);
		map.putValueSerializer("raw", new JsonSerializerString());
		map.setValueClass(String[].class);

		// when uses its own class, raw uses its own serializer, and other falls to the default
		// String[] value class.
		Map<?, ?> result = (Map<?, ?>) map.deserialize(Map.class, "{\"when\":\"12\",\"raw\":\"r\",\"other\":[\"o\"],\"none\":null}");
		assertEquals(12L, result.get("when"));
		assertEquals("r", result.get("raw"));
		assertArrayEquals(new String[] { "o" }, (String[]) result.get("other"));
		// A null value is kept as a key mapped to null.
		assertTrue(result.containsKey("none"));
		assertNull(result.get("none"));
	}

	public static class Bean {
		private String mName;
		private int mCount;
		private boolean mActive;

		public String getName() { return mName; }
		public void setName(String name) { mName = name; }
		public int getCount() { return mCount; }
		public void setCount(int count) { mCount = count; }
		public boolean isActive() { return mActive; }
		public void setActive(boolean active) { mActive = active; }
	}

	@Test
	public void beanGoesThroughGettersAndSetters() throws Exception {
		Bean bean = new Bean();
		bean.setName("n");
		bean.setCount(4);
		bean.setActive(true);
		JSONObject json = new JSONObject(mJson.serialize(bean));
		// One key per getter, named from the getter without its get or is prefix and with a
		// capital first letter.
		assertEquals(3, json.length());
		assertEquals("n", json.getString("Name"));
		assertEquals(4, json.getInt("Count"));
		assertTrue(json.getBoolean("Active"));

		// Reading back goes through the setters of the same names.
		Bean back = (Bean) mJson.deserialize(Bean.class, json);
		assertEquals("n", back.getName());
		assertEquals(4, back.getCount());
		assertTrue(back.isActive());
	}

	public static class Id {
		private long mId;

		public long getId() { return mId; }
		public void setId(long id) { mId = id; }
	}

	@Test
	public void beanWithPrimitiveLongReadsItsOwnJsonBack() throws Exception {
		Id id = new Id();
		id.setId(9007199254740993L);
		// A long bean property is written as a string, and the bean's own output reads back to the
		// same value.
		assertEquals(9007199254740993L, ((Id) mJson.deserialize(Id.class, mJson.serialize(id))).getId());
	}

	/**
	 * With the class marked, only annotated fields and annotated getters are serialized, so
	 * skipped stays out.
	 */
	@SerializerAnnotation
	public static class Annotated {
		@SerializerAnnotation
		protected String title;
		@SerializerAnnotation
		protected List<Long> ids;
		@SerializerAnnotation
		protected Set<String> tags;
		protected String skipped = "s";
		private int mRank;
		private Set<Long> mCodes;

		@SerializerAnnotation
		public int getRank() { return mRank; }
		public void setRank(int rank) { mRank = rank; }

		@SerializerAnnotation
		public Set<Long> getCodes() { return mCodes; }
		public void setCodes(Set<Long> codes) { mCodes = codes; }
	}

	@Test
	public void annotatedClassUsesAnnotatedFieldsAndGetters() throws Exception {
		Annotated data = new Annotated();
		data.title = "t";
		data.ids = Arrays.asList(1L, 2L);
		data.mRank = 5;
		JSONObject json = new JSONObject(mJson.serialize(data));
		// Five keys: the three annotated fields and the two annotated getters, with the null tags
		// and codes included.
		assertEquals(5, json.length());
		assertEquals("t", json.getString("title"));
		// The element type Long, taken from the field's generic type, makes each id a quoted
		// string.
		assertEquals("[\"1\",\"2\"]", json.getJSONArray("ids").toString());
		// Getter-derived names here start in lower case, unlike the Bean's.
		assertEquals(5, json.getInt("rank"));

		Annotated back = (Annotated) mJson.deserialize(Annotated.class, "{\"title\":\"u\",\"ids\":[3,\"4\"],\"rank\":6,\"tags\":[\"b\",\"a\",\"b\"],\"codes\":[\"7\"]}");
		assertEquals("u", back.title);
		// Numbers and numeric strings both become Long elements.
		assertEquals(Arrays.asList(3L, 4L), back.ids);
		assertEquals(6, back.getRank());
		// Duplicates collapse, and first-seen order is kept.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("b", "a")), back.tags);
		// codes is read through its setter even though only the getter is annotated.
		assertEquals(Set.of(7L), back.getCodes());
	}

	@Test
	public void binaryKeepsEveryByteValue() throws Exception {
		JsonSerializerBinary binary = new JsonSerializerBinary();
		byte[] bytes = { 0, 15, 16, 127, -128, -1 };
		String json = binary.serialize(bytes);
		// Each byte becomes two lowercase hex digits, so -128 is written as 80 and -1 as ff.
		assertEquals("\"000f107f80ff\"", json);
		// Parsing inside an array gives the bare string value the deserializer expects.
		Object parsed = new JSONArray("[" + json + "]").get(0);
		assertArrayEquals(bytes, (byte[]) binary.deserialize(byte[].class, parsed));
		try {
			// g is not a hex digit, so this must throw; reaching the next line fails the test.
			binary.deserialize(byte[].class, "0g");
			assertTrue(false);
		} catch (SerializerException expected) {
		}
	}

	@Test(expected = SerializerException.class)
	public void typeWithoutSerializerIsRejected() {
		// An anonymous Object subclass matches no registered serializer.
		mJson.serialize(new Object() { });
	}
}
