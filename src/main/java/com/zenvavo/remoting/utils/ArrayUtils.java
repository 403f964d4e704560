/*
 * Static array helpers: converting lists and wrapper arrays, and making resized or extended copies
 * through java.lang.reflect.Array so that object and primitive arrays take the same path.
 */
package com.zenvavo.remoting.utils;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class ArrayUtils
{
    public static Map<String, Object>[] getArrayFromList(List<Map<String, Object>> list)
    {
        int nCount = 0;

        if (list != null)
            nCount = list.size();

        // Null and empty lists both give null, not an empty array.
        if (nCount > 0)
            return list.toArray(new Map[nCount]);
        else
            return null;
    }

    public static int[] getPrimitiveArrayFromWrapperArray(Integer[] wrapperArray)
    {
        int[] primitiveArray;

        if (wrapperArray == null)
            primitiveArray = null;
        else
        {
            primitiveArray = new int[wrapperArray.length];
            for (int i = 0; i < wrapperArray.length; i++)
                primitiveArray[i] = wrapperArray[i];
        }
        return primitiveArray;
    }
    
    public static <TYPE> TYPE clone(TYPE srcArray, int dstSize) throws NullPointerException, IllegalArgumentException, NegativeArraySizeException 
    {
        int srcSize = Array.getLength(srcArray);
        Object dstArray = Array.newInstance(srcArray.getClass().getComponentType(), dstSize);        
        // Only the overlap is copied: a length-3 source cloned to size 5 keeps its three values
        // plus two default slots, and cloned to size 2 it drops its last value.
        System.arraycopy(srcArray, 0, dstArray, 0, Math.min(srcSize, dstSize));
        
        return (TYPE) dstArray;
    }
 
    
    public static <TYPE> TYPE concat(TYPE srcArray, Object... elements) throws NullPointerException, IllegalArgumentException, NegativeArraySizeException 
    {
        int srcSize, dstSize;

        srcSize = Array.getLength(srcArray);
        dstSize = srcSize + elements.length;
        Object dstArray = Array.newInstance(srcArray.getClass().getComponentType(), dstSize);
        System.arraycopy(srcArray, 0, dstArray, 0, srcSize);
        for (Object element : elements)
            Array.set(dstArray, srcSize++, element);
        
        return (TYPE) dstArray;
    }
 
}
