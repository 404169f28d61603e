package app.protocol.message;

public class ContactRecord extends BaseMessage {
    public long sequence;
    public String title;
    public long firstSeen;
    public long lastSeen;
    public String phoneNumber;
    public String department;
    public String website;
    public String company;
    public String displayName;
    public String emailAddress;

    /**
     * The arguments take emailAddress before phoneNumber, but the wire sends phoneNumber first.
     */
    public ContactRecord(String senderId, String receiverId, String senderCode,
                         int additional, long sequence, String title,
                         long firstSeen, long lastSeen, String emailAddress,
                         String phoneNumber, String department, String website, String company,
                         String displayName) {
        super(senderId, receiverId, senderCode, additional);
        this.sequence = sequence;
        this.title = title;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.phoneNumber = phoneNumber;
        this.department = department;
        this.website = website;
        this.company = company;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
    }

    @Override
    public String getKey() {
        return "489";
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        sb.append(sequence);
        sb.append('\u001f');

        sb.append(title);
        sb.append(firstSeen);
        sb.append('\u001f');

        sb.append(lastSeen);
        sb.append('\u001f');

        sb.append(company);
        sb.append('\u001f');

        // Two fixed "0" slots sit between company and website.
        sb.append("0");
        sb.append('\u001f');

        sb.append("0");
        sb.append('\u001f');

        sb.append(website);
        sb.append('\u001f');

        sb.append(department);
        sb.append('\u001f');

        sb.append(displayName);
        sb.append('\u001f');

        sb.append(phoneNumber);
        sb.append('\u001f');

        sb.append(emailAddress);
        sb.append('\u001f');

        // A fixed "0" is followed by nine empty slots, so the record always ends with ten
        // separators after emailAddress.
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

        return true;
    }
}
