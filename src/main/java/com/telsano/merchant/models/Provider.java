/*
 * Holds a provider's id, name, logo id and URL, logo modification time, status, ticket logo id and
 * a HasScratch string, behind getters and setters that only read or assign the matching field.
 */
package com.telsano.merchant.models;

public class Provider {

	private long ProviderId;

	private String ProviderName;

	/**
	 * LogoId and TicketLogoId are int here, while Product keeps its TicketLogoId as a long, so
	 * copying a value from Product into this class needs a narrowing cast.
	 */
	private int LogoId;

	private String LogoUrl;

	/**
	 * Raw string with no boolean helper, unlike Product's hasDTU, so callers compare the text
	 * themselves.
	 */
	private String HasScratch;

	private String Status;

	/**
	 * Kept as a string and never parsed, so any comparison of modification times depends on the
	 * text format the data arrives in.
	 */
	private String LogoLastModified;

	private int TicketLogoId;

	/*
	 *   GETTER
	 *   
	 */
	
	public String getHasScratch() {
		return HasScratch;
	}

	public int getLogoId() {
		return LogoId;
	}

	public String getLogoLastModified() {
		return LogoLastModified;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public long getProviderId() {
		return ProviderId;
	}

	public String getProviderName() {
		return ProviderName;
	}

	public String getStatus() {
		return Status;
	}

	public int getTicketLogoId() {
		return TicketLogoId;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setHasScratch(String hasScratch) {
		HasScratch = hasScratch;
	}

	public void setLogoId(int logoId) {
		LogoId = logoId;
	}

	public void setLogoLastModified(String logoLastModified) {
		LogoLastModified = logoLastModified;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}

	public void setProviderId(long providerId) {
		ProviderId = providerId;
	}

	public void setProviderName(String providerName) {
		ProviderName = providerName;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setTicketLogoId(int ticketLogoId) {
		TicketLogoId = ticketLogoId;
	}

}
