/*
 * Builds three XML strings, each with an XMLDATA root and one child element per selected list
 * entry, by streaming Android XmlSerializer output into a StringWriter. Elements use an empty
 * namespace, and values become text by string concatenation. Every list element is cast to
 * OrderItem or Place2. Any failure inside the try, including a bad cast or a null list, is
 * rethrown wrapped in a RuntimeException.
 */
package com.quadatro.viva.globaltools;

import android.util.Xml;

import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public abstract class OrderXmlWriter {

    /**
     * Writes one order_details element per item whose id is not -1 and that is enabled; an empty
     * list, or one where every item is skipped, yields only the XMLDATA root.
     */
    public static String toOrderDetailsXml(ArrayList items) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startTag("", "XMLDATA");
            for (int i = 0; i < items.size(); i++) {
                if (((OrderItem) items.get(i)).getId() != -1) {
                    if (((OrderItem) items.get(i)).isEnabled()) {
                        serializer.startTag("", "order_details");

                        serializer.startTag("", "ORDER_ID");
                        // Element names differ from the getters: ORDER_ID takes the timestamp,
                        // QUANTITY the rating, PRICE the rate and SHIPPING_TYPE_ID the creation
                        // value.
                        serializer.text("" + ((OrderItem) items.get(i)).getTimestamp());
                        serializer.endTag("", "ORDER_ID");

                        serializer.startTag("", "PRODUCT_ID");
                        serializer.text("" + ((OrderItem) items.get(i)).getId());
                        serializer.endTag("", "PRODUCT_ID");

                        serializer.startTag("", "QUANTITY");
                        serializer.text("" + ((OrderItem) items.get(i)).getRating());
                        serializer.endTag("", "QUANTITY");

                        serializer.startTag("", "PRICE");
                        serializer.text("" + ((OrderItem) items.get(i)).getRate());
                        serializer.endTag("", "PRICE");

                        serializer.startTag("", "SHIPPING_TYPE_ID");
                        serializer.text("" + ((OrderItem) items.get(i)).getCreatedAt());
                        serializer.endTag("", "SHIPPING_TYPE_ID");

                        // Stock id and additional price appear only when the item has specs;
                        // otherwise the entry ends after SHIPPING_TYPE_ID.
                        if (((OrderItem) items.get(i)).getSpecs() != null) {
                            serializer.startTag("", "PRODUCT_STOCK_ID");
                            serializer.text("" + ((OrderItem) items.get(i)).getSpecs().PRODUCT_STOCK_ID);
                            serializer.endTag("", "PRODUCT_STOCK_ID");

                            serializer.startTag("", "ADDITIONAL_PRICE");
                            serializer.text("" + ((OrderItem) items.get(i)).getSpecs().ADDITIONAL_PRICE);
                            serializer.endTag("", "ADDITIONAL_PRICE");
                        }

                        serializer.endTag("", "order_details");
                    }
                }
            }

            serializer.endTag("", "XMLDATA");
            // endDocument closes any open tags and flushes, so the writer holds the full text
            // before toString.
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one ORDER_DETAILS_SPECS element per flagged item, without the id and enabled checks
     * used for order details.
     */
    public static String toOrderSpecsXml(ArrayList items) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startTag("", "XMLDATA");
            for (int i = 0; i < items.size(); i++) {
                if (((OrderItem) items.get(i)).isFlagged()) {
                    serializer.startTag("", "ORDER_DETAILS_SPECS");

                    serializer.startTag("", "ORDER_ID");
                    serializer.text("" + ((OrderItem) items.get(i)).getTimestamp());
                    serializer.endTag("", "ORDER_ID");

                    serializer.startTag("", "DETAIL_ID");
                    // Every spec entry carries the fixed DETAIL_ID 2.
                    serializer.text("2");
                    serializer.endTag("", "DETAIL_ID");

                    serializer.startTag("", "PRODUCT_ID");
                    serializer.text("" + ((OrderItem) items.get(i)).getId());
                    serializer.endTag("", "PRODUCT_ID");

                    serializer.startTag("", "QUANTITY");
                    serializer.text("" + ((OrderItem) items.get(i)).getRating());
                    serializer.endTag("", "QUANTITY");

                    serializer.startTag("", "SPEC_VALUE_ID");
                    // SPEC_VALUE_ID comes from the duration and ADDITIONAL_PRICE from the fee.
                    serializer.text("" + ((OrderItem) items.get(i)).getDuration());
                    serializer.endTag("", "SPEC_VALUE_ID");

                    serializer.startTag("", "ADDITIONAL_PRICE");
                    serializer.text("" + ((OrderItem) items.get(i)).getFee());
                    serializer.endTag("", "ADDITIONAL_PRICE");

                    serializer.endTag("", "ORDER_DETAILS_SPECS");
                }
            }

            serializer.endTag("", "XMLDATA");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one PAYMENT element per entry with no filtering; includeOrderId adds ORDER_ID taken
     * from the start time.
     */
    public static String toPaymentsXml(ArrayList payments, boolean includeOrderId) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startTag("", "XMLDATA");
            for (int i = 0; i < payments.size(); i++) {
                serializer.startTag("", "PAYMENT");

                if (includeOrderId) {
                    serializer.startTag("", "ORDER_ID");
                    serializer.text("" + ((Place2) payments.get(i)).getStartTime());
                    serializer.endTag("", "ORDER_ID");
                }

                // The accuracy value selects the id element: 1 or 6 add ACCOUNT_ID from the end
                // time, 2 adds PAYMENT_PROVIDER_ID from the priority, and any other value adds
                // neither. For example, accuracy 6 with end time 42 yields ACCOUNT_ID 42 and
                // PAYMENT_METHOD 6.
                switch (((Place2) payments.get(i)).getAccuracy()) {
                    case 6:
                    case 1:
                        serializer.startTag("", "ACCOUNT_ID");
                        serializer.text("" + ((Place2) payments.get(i)).getEndTime());
                        serializer.endTag("", "ACCOUNT_ID");
                        break;
                    case 2:
                        serializer.startTag("", "PAYMENT_PROVIDER_ID");
                        serializer.text("" + ((Place2) payments.get(i)).getPriority());
                        serializer.endTag("", "PAYMENT_PROVIDER_ID");
                        break;
                }

                // The accuracy value is written as PAYMENT_METHOD for every entry, followed by
                // latitude as the amount and longitude as the total.
                serializer.startTag("", "PAYMENT_METHOD");
                serializer.text("" + ((Place2) payments.get(i)).getAccuracy());
                serializer.endTag("", "PAYMENT_METHOD");

                serializer.startTag("", "PAYMENT_AMOUNT");
                serializer.text("" + ((Place2) payments.get(i)).getLatitude());
                serializer.endTag("", "PAYMENT_AMOUNT");

                serializer.startTag("", "PAYMENT_TOTAL");
                serializer.text("" + ((Place2) payments.get(i)).getLongitude());
                serializer.endTag("", "PAYMENT_TOTAL");

                serializer.endTag("", "PAYMENT");
            }
            serializer.endTag("", "XMLDATA");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
