package com.zenvavo.serializer.pg;

import com.zenvavo.serializer.AbstractBaseSerializer;

/**
 * Serializer base for PostgreSQL text representations, holding the structural characters
 * used by the PostgreSQL array and composite serializers
 *
 */
public class PGSerializer extends AbstractBaseSerializer {

	/**
	 * Array open {@code '{'}
	 */
	public static final char STRUCTURAL_ARRAY_OPEN = '{';
	/**
	 * Array close {@code '}'}
	 */
	public static final char STRUCTURAL_ARRAY_CLOSE = '}';
	/**
	 * Separates values for arrays or composites
	 */
	public static final char STRUCTURAL_VALUE_SEPARATOR = ',';
	/**
	 * Composite open {@code '('}
	 */
	public static final char STRUCTURAL_COMPOSITE_OPEN = '(';
	/**
	 * Composite close {@code ')'}
	 */
	public static final char STRUCTURAL_COMPOSITE_CLOSE = ')';
	/**
	 * <pre>
	 * '"'
	 * </pre>
	 * <code>'"'</code>
	 */
	public static final char STRUCTURAL_QUOTE = '"';
	/**
	 * <pre>
	 * "{}"
	 * </pre>
	 * <code>&quot;{}&quot;</code>
	 */
	public static final String STRUCTURAL_EMPTY_ARRAY = STRUCTURAL_ARRAY_OPEN + String.valueOf(STRUCTURAL_ARRAY_CLOSE);
	/**
	 * Quoted composite open {@code '"('}
	 */
	public static final String STRUCTURAL_QUOTED_COMPOSITE_OPEN = String.valueOf(STRUCTURAL_QUOTE) + STRUCTURAL_COMPOSITE_OPEN;
	/**
	 * Quoted composite close {@code ')"'}
	 */
	public static final String STRUCTURAL_QUOTED_COMPOSITE_CLOSE = String.valueOf(STRUCTURAL_COMPOSITE_CLOSE) + STRUCTURAL_QUOTE;
	/**
	 * Representation for null-String, {@code null}
	 */
	public static final String NULL = null;

	/**
	 * Constructor <br>
	 * Sets null-Object and null-Literal to {@code null}
	 */
	{
		// Both null representations become Java null, so serializers of this family emit no
		// literal for null.
		mNullLiteral = NULL;
		mNullObject = NULL;
	}
}
