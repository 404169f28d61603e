package com.quadatro.viva.globaltools;

/**
 * A NumericStringValue under the name the message and contact code use; the number is the message
 * id, or the invitation id for an invitation.
 */
public class MessageOptions extends NumericStringValue
{
    public long getMessageId()
    {
        return getNumber();
    }

    public void setMessageId(long messageId)
    {
        setNumber(messageId);
    }

    public long getInvitationId()
    {
        return getNumber();
    }
}
