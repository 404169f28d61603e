/*
 * Groups the request and response bodies of a QR-code fuel and oil sale as two static nested
 * classes with getters and setters. The request exposes its fields both publicly and through
 * accessors, while the response keeps its two string fields private behind accessors.
 */
package com.quadatro.viva.model;

public class QRFuelOilSale {
	
	public static class QRFuelOilSaleRequest{
		public long WalletID;
		/**
		 * logType is a boxed Integer, so unlike the other numbers it can stay null and getLogType
		 * may return null; unboxing that into an int throws NullPointerException.
		 */
		public Integer logType;
		/**
		 * The field shares its name with its type Identification; Java tells them apart by
		 * context, so the accessors below still compile.
		 */
		public Identification Identification;
		public String paymentCode;
		public int paymentMethod;
		
		public Identification getIdentification() {
			return Identification;
		}

		public Integer getLogType() {
			return logType;
		}

		public String getPaymentCode() {
			return paymentCode;
		}

		public int getPaymentMethod() {
			return paymentMethod;
		}

		public long getWalletID() {
			return WalletID;
		}

		public void setIdentification(Identification Identification) {
			this.Identification = Identification;
		}

		public void setLogType(Integer logType) {
			this.logType = logType;
		}

		public void setPaymentCode(String paymentCode) {
			this.paymentCode = paymentCode;
		}

		public void setPaymentMethod(int paymentMethod) {
			this.paymentMethod = paymentMethod;
		}

		/**
		 * The parameter is walletID and the field WalletID, so the names differ by case and no
		 * this. qualifier is needed.
		 */
		public void setWalletID(long walletID) {
			WalletID = walletID;
		}
	}
	
	public static class QRFuelOilSaleResponse{
		private String StoreTransactionNumber;
		private String ServerDateTime;
		
		public String getServerDateTime() {
			return ServerDateTime;
		}

		public String getStoreTransactionNumber() {
			return StoreTransactionNumber;
		}

		public void setServerDateTime(String serverDateTime) {
			ServerDateTime = serverDateTime;
		}

		public void setStoreTransactionNumber(String storeTransactionNumber) {
			StoreTransactionNumber = storeTransactionNumber;
		}
	}
}
