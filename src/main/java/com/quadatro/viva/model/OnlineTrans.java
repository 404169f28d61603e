/*
 * Holds one online transaction record as plain public fields: service, store, payment method,
 * status, total, date, direction and points, with no behaviour of its own.
 */
package com.quadatro.viva.model;

public class OnlineTrans {

   public int SERVICE_ID;
   public String TRANS_STATUS;
   public String  SERVICE_NAME;
   public int STORE_ID;
   public String  STORE_NAME;
   public String TRANS_DESC;
   public String CLIENT_TRANS_number;
   public double CLIENT_TRANS_TOTAL;
   public long CLIENT_TRANS_ID;
   public String CLIENT_TRANS_DATETIME;
   public String STORE_SALES_STATUS_NAME;
   public int PAYMENT_METHOD;
   public String PAYMENT_METHOD_NAME;
   public int TRANS_DIRECTION;
   public int POINTS_AMOUNT;


}
