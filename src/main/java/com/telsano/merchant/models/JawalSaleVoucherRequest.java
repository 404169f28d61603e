/*
 * Builds the SOAP envelope for a VIVA_OnlineElectronicVoucherSale call out of nested Simple XML
 * classes. A JawalTransaction goes into VoucherSale as trans and VoucherSale goes into
 * RequestBody. A JawalCustomHeader goes into RequestHeader, and both header and body go into
 * RequestEnvelope, which is the object that gets serialized. Each level has only a plain getter
 * and setter, and every element is declared optional, so any level may be left null.
 */
package com.telsano.merchant.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

public class JawalSaleVoucherRequest {
    /**
     * The soap: prefix is written into the element names themselves, and the NamespaceList
     * declares the xsi, xsd and soap prefixes on this root so that the prefix resolves in the
     * output.
     */
    @Root(name = "soap:Envelope")
    @NamespaceList(value = {@Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"), @Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"), @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")})
    public static class RequestEnvelope {
        @Element(name = "soap:Header", required = false)
        private RequestHeader e1_Header;
        @Element(name = "soap:Body", required = false)
        private RequestBody e2_Body;

        public RequestBody getBody() {
            return e2_Body;
        }

        public RequestHeader getHeader() {
            return e1_Header;
        }

        public void setBody(RequestBody e2_Body) {
            this.e2_Body = e2_Body;
        }

        public void setHeader(RequestHeader e1_Header) {
            this.e1_Header = e1_Header;
        }
    }

    @Root(name = "soap:Body", strict = false)
    public static class RequestBody {
        @Element(name = "VIVA_OnlineElectronicVoucherSale", required = false)
        private VoucherSale voucherSale;

        public VoucherSale getVoucherSale() {
            return voucherSale;
        }

        public void setVoucherSale(VoucherSale saleVoucher) {
            this.voucherSale = saleVoucher;
        }
    }

    @Root(name = "soap:Header", strict = false)
    public static class RequestHeader {
        @Element(name = "CustomHeader", required = false)
        private JawalCustomHeader customHeader;

        public JawalCustomHeader getCustomHeader() {
            return customHeader;
        }

        public void setCustomHeader(JawalCustomHeader customHeader) {
            this.customHeader = customHeader;
        }
    }

    /**
     * The namespace declared here applies to the operation element and matches the namespace on
     * JawalCustomHeader.
     */
    @Root(name = "VIVA_OnlineElectronicVoucherSale", strict = false)
    @Namespace(reference = "http://tempuri.org/")
    public static class VoucherSale {
        @Element(name = "trans", required = false)
        private JawalTransaction trans;

        public JawalTransaction getTrans() {
            return trans;
        }

        public void setTrans(JawalTransaction trans) {
            this.trans = trans;
        }
    }
}
