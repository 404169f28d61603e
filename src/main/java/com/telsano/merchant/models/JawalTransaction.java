/*
 * Describes the transaction inside a voucher sale. It is annotated for both Gson and Simple XML
 * with the same names, so one object can be sent as JSON or as the trans element of
 * JawalSaleVoucherRequest. The boxed fields (accountId, authType, paymentProviderId) can be null,
 * while amount, languageId, paymentMethod, productId and quantity are primitives that default to
 * 0. Gson leaves null fields out of its output by default, so only the boxed fields can be missing
 * from a request, and the primitives are always written, even as 0.
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "trans", strict = false)
public class JawalTransaction {
    @SerializedName("accountId")
    @Element(name = "accountId", required = false)
    private Long accountId;
    /**
     * A primitive double, so leaving it unset sends 0.0 rather than omitting the value.
     */
    @SerializedName("amount")
    @Element(name = "amount", required = false)
    private double amount;
    /**
     * The element and key names keep the snake_case auth_type while the Java field is camel case,
     * so both annotations must change together.
     */
    @SerializedName("auth_type")
    @Element(name = "auth_type", required = false)
    private Integer authType;
    @SerializedName("auth_value1")
    @Element(name = "auth_value1", required = false)
    private String authValue1;
    @SerializedName("auth_value2")
    @Element(name = "auth_value2", required = false)
    private String authValue2;
    /**
     * languageId and paymentMethod are int here, whereas EVTransaction uses Integer and Short for
     * them. Copying from EVTransaction therefore needs unboxing, and a null there throws.
     */
    @SerializedName("languageId")
    @Element(name = "languageId", required = false)
    private int languageId;
    @SerializedName("paymentMethod")
    @Element(name = "paymentMethod", required = false)
    private int paymentMethod;
    @SerializedName("paymentProviderId")
    @Element(name = "paymentProviderId", required = false)
    private Integer paymentProviderId;
    /**
     * Each entry is written as a ProductFeatures element, the root name of JawalProductFeatures,
     * inside a product_features wrapper element.
     */
    @ElementList(name = "product_features", required = false)
    @SerializedName("product_features")
    private List<JawalProductFeatures> productFeatures;
    @SerializedName("productId")
    @Element(name = "productId", required = false)
    private long productId;
    @SerializedName("quantity")
    @Element(name = "quantity", required = false)
    private int quantity;
    /**
     * Unlike EVTransaction's transaction_params list, the parameters here are one pre-built
     * string, and the caller must produce whatever format it needs.
     */
    @SerializedName("transactionParameters")
    @Element(name = "transactionParameters", required = false)
    private String transactionParameters;

    public Long getAccountId() {
        return accountId;
    }

    public double getAmount() {
        return amount;
    }

    public Integer getAuthType() {
        return authType;
    }

    public String getAuthValue1() {
        return authValue1;
    }

    public String getAuthValue2() {
        return authValue2;
    }

    public int getLanguageId() {
        return languageId;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public Integer getPaymentProviderId() {
        return paymentProviderId;
    }

    public List<JawalProductFeatures> getProductFeatures() {
        return productFeatures;
    }

    public long getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTransactionParameters() {
        return transactionParameters;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public void setAuthValue1(String authValue1) {
        this.authValue1 = authValue1;
    }

    public void setAuthValue2(String authValue2) {
        this.authValue2 = authValue2;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentProviderId(Integer paymentProviderId) {
        this.paymentProviderId = paymentProviderId;
    }

    public void setProductFeatures(List<JawalProductFeatures> productFeatures) {
        this.productFeatures = productFeatures;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTransactionParameters(String transactionParameters) {
        this.transactionParameters = transactionParameters;
    }
}
