/*
 * Holds the fields of an electronic-voucher sale as public mutable fields with no accessors. Only
 * payments_xml starts as an empty list, while product_features and transaction_params stay null
 * until assigned, so adding to them first throws.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;
import java.util.List;

public class EVTransaction {
    public Long productId;
    public Integer auth_type;
    public String environmentKey;
    public Integer languageId;
    public Double paymentTotal;
    public Short paymentMethod;
    public Short paymentProviderId;
    public Long accountId;
    public String auth_value1;
    public String auth_value2;
    public List<ProductFeatures> product_features;
    public List<TransactionParams> transaction_params;
    public Integer quantity;
    public List<PaymentsXml> payments_xml = new ArrayList<>();
}
