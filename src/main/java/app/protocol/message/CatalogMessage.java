package app.protocol.message;

import app.net2.FrameCodec;

import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.Shipment;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;

public class CatalogMessage extends BaseMessage
{
    public long customerId;
    public long storeId;
    /**
     * products is a raw list. appendContent casts every element to TimeWindow, so an element of
     * any other type fails with ClassCastException while encoding.
     */
    public ArrayList products;

    public double subtotal;
    public double tax;
    public double total;
    public ArrayList lines;
    public String note;

    public CatalogMessage(String owner, String recipient, String reference, int serial, long customerId, long storeId, ArrayList products, String note)
    {
        super(owner, recipient, reference, serial);
        this.customerId = customerId;
        this.storeId = storeId;
        this.products = products;
        this.note = note;
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(customerId);
        stringBuffer.append('\u001f');
        stringBuffer.append(storeId);
        stringBuffer.append('\u001f');
        // With two windows this writes "2", then start, progress and end for each window, six more
        // fields. An empty list writes just "0" and goes straight on to the note.
        stringBuffer.append(products.size());
        stringBuffer.append('\u001f');
        for(Object o : products)
        {
            TimeWindow product = (TimeWindow)o;
            stringBuffer.append(product.getStartTime());
            stringBuffer.append('\u001f');
            stringBuffer.append(product.getProgress());
            stringBuffer.append('\u001f');
            stringBuffer.append(product.getEndTime());
            stringBuffer.append('\u001f');
        }
        stringBuffer.append(note);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        super.parseFields(messageContent, position);
        subtotal = FrameCodec.readDouble(messageContent, position);
        tax = FrameCodec.readDouble(messageContent, position);
        total = FrameCodec.readDouble(messageContent, position);
        int count = FrameCodec.readInteger(messageContent, position);
        // A new list is made on each parse, so parsing again replaces the lines instead of adding
        // to them.
        lines = new ArrayList();
        for(int i = 0; i < count; ++i)
        {
            Shipment line = new Shipment();
            // These thirteen reads must match the sender's field order exactly. One read out of
            // place shifts every later field, including the fields of all following lines.
            line.shipmentId = FrameCodec.readLongField(messageContent, position);
            line.weight = FrameCodec.readDouble(messageContent, position);
            line.pickupTime = FrameCodec.readLongField(messageContent, position);
            line.deliveryTime = FrameCodec.readLongField(messageContent, position);
            line.originLat = FrameCodec.readDouble(messageContent, position);
            line.originLng = FrameCodec.readDouble(messageContent, position);
            line.destLat = FrameCodec.readDouble(messageContent, position);
            line.destLng = FrameCodec.readDouble(messageContent, position);
            line.distance = FrameCodec.readDouble(messageContent, position);
            line.cost = FrameCodec.readDouble(messageContent, position);
            line.status = FrameCodec.readInteger(messageContent, position);
            line.reference = FrameCodec.readUntilSeparator(messageContent, position);
            line.updatedAt = FrameCodec.readLongField(messageContent, position);
            lines.add(line);
        }
        return true;
    }

    public double getTotal()
    {
        return total;
    }

    public double getTax()
    {
        return tax;
    }

    public ArrayList getLines()
    {
        return lines;
    }

    public double getSubtotal()
    {
        return subtotal;
    }

    @Override
    public String getKey()
    {
        return "490";
    }
}
