package app.cache;

import com.quadatro.viva.R;

/**
 * Layout resource ids of the merchant screens, under the names of their layouts.
 */
public abstract class LayoutRes {

    public static final int activity_activate_card = R.layout.activity_activate_card;
    public static final int activity_balance = R.layout.activity_balance;
    public static final int activity_cancel_trans = R.layout.activity_cancel_trans;
    public static final int activity_catalog_products = R.layout.activity_catalog_products;
    public static final int activity_catalog_providers = R.layout.activity_catalog_providers;
    public static final int activity_local_user_authentication = R.layout.activity_local_user_authentication;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_partner_transaction_report = R.layout.activity_partner_transaction_report;
    public static final int activity_payment = R.layout.activity_payment;
    public static final int activity_payment_report = R.layout.activity_payment_report;
    public static final int activity_products = R.layout.activity_products;
    public static final int activity_report_last_transaction = R.layout.activity_report_last_transaction;
    public static final int activity_report_payment = R.layout.activity_report_payment;
    public static final int activity_request_payment = R.layout.activity_request_payment;
    public static final int activity_request_payment_step2 = R.layout.activity_request_payment_step2;
    public static final int activity_scan_payment_code = R.layout.activity_scan_payment_code;
    public static final int activity_scan_qr_payment_code = R.layout.activity_scan_qr_payment_code;
    public static final int activity_services = R.layout.activity_services;
    public static final int activity_statements_report = R.layout.activity_statements_report;
    public static final int activity_stock_out_report = R.layout.activity_stock_out_report;
    public static final int activity_ticket = R.layout.activity_ticket;
    public static final int activity_trans_history = R.layout.activity_trans_history;
    public static final int activity_vrt_payment = R.layout.activity_vrt_payment;
    public static final int activity_vrt_qr = R.layout.activity_vrt_qr;
    public static final int activity_vrt_sale = R.layout.activity_vrt_sale;
    public static final int custom_date = R.layout.custom_date;
    public static final int device_list = R.layout.device_list;
    public static final int device_name = R.layout.device_name;
    public static final int grd_main = R.layout.grd_main;
    public static final int grd_products = R.layout.grd_products;
    public static final int grd_providers = R.layout.grd_providers;
    public static final int grd_services = R.layout.grd_services;
    public static final int layout_card_pin = R.layout.layout_card_pin;
    public static final int layout_partner_trans_row = R.layout.layout_partner_trans_row;
    public static final int layout_payment_row = R.layout.layout_payment_row;
    public static final int layout_report_last_transaction_row = R.layout.layout_report_last_transaction_row;
    public static final int layout_report_payment_row = R.layout.layout_report_payment_row;
    public static final int layout_statement_row = R.layout.layout_statement_row;
    public static final int layout_stock_out_row = R.layout.layout_stock_out_row;
    public static final int list_trans_history = R.layout.list_trans_history;
    public static final int simple_spinner_dropdown_item = android.R.layout.simple_spinner_dropdown_item;
    public static final int view_filter = R.layout.view_filter;
    public static final int view_preview_pay_trans = R.layout.view_preview_pay_trans;
    public static final int view_preview_payment_confirm = R.layout.view_preview_payment_confirm;
    public static final int view_preview_void_trans = R.layout.view_preview_void_trans;
    public static final int view_ticket_item = R.layout.view_ticket_item;
    public static final int view_trans_filter = R.layout.view_trans_filter;
}
