/*
 * Pairs a numeric status code with a message whose string form is that message, or an empty string
 * when it is null.
 */
package app.transaction.filter2;

public class StatusMessage
{
    public int code;
    public String message;

    public StatusMessage(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return message == null ? "" : message;
    }
}
