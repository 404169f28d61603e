package com.telsano.merchant.models;

public enum Service {

    /**
     * Ids are sparse, so look services up by id, not by ordinal.
     */
    E_VOUCHER(1),
    DOLLAR_TRANSFER(3),
    PARTNER_BILL(12),
    TOP_UP_TRANSFER(18),
    ONLINE_VOUCHERS(42);

    /**
     * @param id
     * @return The service, or NULL if no such service exists.
     */
    public static Service get(int id) {
        // Scans every constant on each call; an unknown id, such as 0, returns null.
        for (Service service : Service.values()) {
            if (service.getId() == id) {
                return service;
            }
        }
        return null;
    }

    private int id;

    private Service(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }


}
