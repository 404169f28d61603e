/*
 * Keeps an integer counter as a decimal string in the inherited value field, parsing it on each
 * read and writing it back through the parent's string setter.
 */
package com.quadatro.viva.globaltools;

public class IntCounter extends ValueHolder
{

    public IntCounter()
    {
        value = "0";
    }

    public void increment()
    {
        setValue(getValueAsInt() + 1);
    }

    public int getAndIncrement()
    {
        int i = getValueAsInt();
        setValue(i + 1);
        return i;
    }

    public int getValueAsInt()
    {
        int i;
        try
        {
            i = Integer.parseInt(value.toString());
        }
        catch(Exception e)
        {
            // Any value that cannot be parsed prints a stack trace and reads as 0, so an increment
            // after that stores 1.
            e.printStackTrace();
            return 0;
        }
        return i;
    }

    public void setValue(int i)
    {
        super.setValue((new StringBuilder()).append(i).append("").toString());
    }

    public IntCounter(int i)
    {
        value = String.valueOf(i);
    }
}
