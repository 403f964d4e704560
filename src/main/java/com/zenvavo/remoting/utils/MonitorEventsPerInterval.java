/*
 * Rate limiter that keeps the timestamps of the last accepted events in a ring buffer. pushEvent
 * accepts an event only when the slot it would overwrite, the oldest one, is at least one interval
 * old. getSize counts the stored events inside the current interval.
 */
package com.zenvavo.remoting.utils;

import java.util.Arrays;

public class MonitorEventsPerInterval
{
    protected long[] mBuffer = null;
    protected int mBufferPosition = 0;
    protected long mInterval = 0;

    /**
     * Erzeugt ein neues Objekt.
     */
    public MonitorEventsPerInterval(int events, long interval)
    {
        this.setEvents(events);
        this.setInterval(interval);
    }

    public synchronized void setEvents(int events) throws IllegalArgumentException
    {
        if (events < 1)
            throw (new IllegalArgumentException());
        // Changing the event count drops all history and restarts at slot 0.
        mBufferPosition = 0;
        mBuffer = new long[events];
        Arrays.fill(mBuffer, 0);
    }

    public synchronized int getEvents()
    {
        return mBuffer.length;
    }

    public synchronized void setInterval(long interval)
    {
        mInterval = interval;
    }

    public synchronized long getInterval()
    {
        return mInterval;
    }

    public synchronized int getSize()
    {
        long lTime = System.currentTimeMillis();
        int nPos = mBufferPosition;
        // Walks from the newest slot back to the oldest one; the first timestamp out of the
        // interval ends the count of the events newer than it.
        do
        {
            if (--nPos < 0)
                nPos = mBuffer.length - 1;
            // Example: slots [5000,5100,5200], position 0, now 6050, interval 1000. The walk
            // reaches slot 0, where 5000 is at most 5050, and returns 3 - 0 - 1 = 2.
            if (mBuffer[nPos] <= (lTime - mInterval))
            {
                if (nPos < mBufferPosition)
                    return (mBufferPosition - nPos - 1);
                else
                    return (mBuffer.length - (nPos - mBufferPosition) - 1);
            }
        }
        while (nPos != mBufferPosition);
        return mBuffer.length;
    }

    public synchronized boolean pushEvent(long time)
    {
        boolean bResult = false;

        // With 3 events per 1000 ms and pushes at 5000, 5100 and 5200, a push at 5500 fails
        // because slot 0 still holds 5000, while one at 6000 succeeds. A slot holding 0 counts as
        // free once time reaches the interval.
        if (mBuffer[mBufferPosition] <= (time - mInterval))
        {
            mBuffer[mBufferPosition++] = time;
            if (mBufferPosition >= mBuffer.length)
                mBufferPosition = 0;
            bResult = true;
        }

        return bResult;
    }

    public synchronized boolean pushEvent()
    {
        return pushEvent(System.currentTimeMillis());
    }

    public synchronized void resetEvents()
    {
        // Clears the timestamps but keeps the write position.
        Arrays.fill(mBuffer, 0);
    }

}
