package com.quadatro.viva.globaltools;

/**
 * An IntCounter under the name the protocol and list code use.
 */
public class PositionCounter extends IntCounter
{
    public PositionCounter()
    {
        super();
    }

    public PositionCounter(int i)
    {
        super(i);
    }

    public int getCount()
    {
        return getValueAsInt();
    }

    public int getProfileType()
    {
        return getValueAsInt();
    }

    public Integer getBoxedValue()
    {
        return Integer.valueOf(getValueAsInt());
    }
}
