/*
 * Builds an outgoing contact or address record with message key "489". The constructor stores the
 * fields, and appendContent writes them after whatever super.appendContent produces, each followed
 * by the 0x1F unit separator. The wire order differs from both the field and argument order:
 * userId, action with addressId, ownerId, countryId, two fixed "0" slots, phone, email, address,
 * recipientName, caption, then ten trailing slots. No reply parsing is defined here.
 */
package app.protocol.message;

public class ContactRecord extends BaseMessage {
    public long userId;
    public String action;
    public long addressId;
    public long ownerId;
    public String recipientName;
    public String email;
    public String phone;
    public String countryId;
    public String address;
    public String caption;

    /**
     * The arguments take caption before recipientName, but the wire sends recipientName first.
     */
    public ContactRecord(String owner, String recipient, String reference,
                         int version, long userId, String action,
                         long addressId, long ownerId, String caption,
                         String recipientName, String email, String phone, String countryId,
                         String address) {
        // This constructor passes a version to the base class, unlike the three-argument base call
        // used by most other records in this package.
        super(owner, recipient, reference, version);
        this.userId = userId;
        this.action = action;
        this.addressId = addressId;
        this.ownerId = ownerId;
        this.recipientName = recipientName;
        this.email = email;
        this.phone = phone;
        this.countryId = countryId;
        this.address = address;
        this.caption = caption;
    }

    @Override
    public String getKey() {
        return "489";
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        // The base content comes first, so these fields follow it directly.
        super.appendContent(sb);

        sb.append(userId);
        sb.append('\u001f');

        sb.append(action);
        sb.append(addressId);
        sb.append('\u001f');

        sb.append(ownerId);
        sb.append('\u001f');

        sb.append(countryId);
        sb.append('\u001f');

        // Two fixed "0" slots sit between countryId and phone.
        sb.append("0");
        sb.append('\u001f');

        sb.append("0");
        sb.append('\u001f');

        // StringBuffer.append(String) writes a null reference as the text "null", so a missing
        // phone, email, address, recipientName or caption becomes "null" on the wire rather than
        // an empty slot.
        sb.append(phone);
        sb.append('\u001f');

        sb.append(email);
        sb.append('\u001f');

        sb.append(address);
        sb.append('\u001f');

        sb.append(recipientName);
        sb.append('\u001f');

        sb.append(caption);
        sb.append('\u001f');

        // A fixed "0" is followed by nine empty slots, so the record always ends with ten
        // separators after caption.
        sb.append("0");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        sb.append("");
        sb.append('\u001f');

        // The method always returns true; nothing here can report a failure.
        return true;
    }
}
