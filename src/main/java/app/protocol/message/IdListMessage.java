/*
 * Sends key "309" with a source id, a target id, the label and flags, then each id from entryIds
 * followed by its own separator. There is no parseFields override, so a reply is read only as the
 * BaseMessage header.
 */
package app.protocol.message;

import java.util.ArrayList;
import java.util.Iterator;

public class IdListMessage extends BaseMessage {

    public long sourceId, targetId;
    public String label;
    public int flags;
    public ArrayList entryIds;

    public IdListMessage(String owner, String recipient, String reference, long sourceId, long targetId, String label, int flags, ArrayList entryIds) {
        super(owner, recipient, reference);

        this.sourceId = sourceId;
        this.targetId = targetId;
        this.label = label;
        this.flags = flags;
        this.entryIds = entryIds;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);


        sb.append(sourceId);
        sb.append('\u001f');
        sb.append(targetId);
        sb.append('\u001f');
        sb.append(label);
        sb.append(flags);
        sb.append('\u001f');

        // Every element must be a Long because of the cast; an empty list writes nothing after the
        // flags field.
        for (Iterator iterator = entryIds.iterator(); iterator.hasNext(); ) {
            Long id = (Long) iterator.next();
            sb.append(id);
            sb.append('\u001f');
        }


        return true;
    }

    @Override
    public String getKey() {
        return "309";
    }

}
