/*
 * Gives each thread its own map of named values, created empty on that thread's first getData
 * call; setData replaces only the calling thread's map, and after setData(null) getData returns
 * null.
 */
package com.zenvavo.remoting.utils;

import java.util.HashMap;

public class ThreadLocalDataFactory
{
    // Jeder Thread erhält eine eigene Map
    protected ThreadLocal<HashMap<String, Object>> mThreadVariable = new ThreadLocal<HashMap<String, Object>>()
    {
        @Override
        protected synchronized HashMap<String, Object> initialValue()
        {
            return new HashMap<String, Object>();
        }
    };

    public HashMap<String, Object> getData()
    {
        return mThreadVariable.get();
    }

    public void setData(HashMap<String, Object> mapRequestData)
    {
        mThreadVariable.set(mapRequestData);
    }

}
