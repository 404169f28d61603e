/*
 * Holds a number as its decimal string, starting at "0"; getNumber parses it, returning 0 and
 * printing the stack trace when parsing fails.
 */
package com.quadatro.viva.globaltools;

public class NumericStringValue extends ValueHolder
{
    public NumericStringValue()
    {
        value = "0";
    }

    public long getNumber() {

        long lNumber = 0;
        try
        {
            lNumber = Long.parseLong(value.toString());
        }
        catch (Exception lEx)
        {
            lEx.printStackTrace();
        }
        return lNumber;
    }

    public void setNumber(long pNum)
    {
        super.setValue(pNum+"");
    }

}
