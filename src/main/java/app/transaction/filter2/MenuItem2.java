/*
 * Builds the lists of menu entries for several screens, each entry pairing a numeric id with a
 * drawable resource id and a label resolved through the Context. Every static builder creates
 * fresh objects on each call and returns a raw ArrayList of them in insertion order. Only
 * buildMainMenu varies its contents, choosing entries from the salesman flag of the session's
 * terminal info. Ids are plain numbers, and buildReportMenu and buildPaymentMenu both use 104.
 */
package app.transaction.filter2;

import app.cache.DrawableRes;
import app.cache.MerchantStrings;

import android.content.Context;

import app.merchant.SessionPrefs;

import com.telsano.merchant.models.Service;

import java.util.ArrayList;

public class MenuItem2 {
    /**
     * Numeric identifier of the entry. Builders assign literals from 0 to 11 for the main menu and
     * 100 and up for submenus, except the voucher entry, whose id comes from the service model.
     */
    public int id;
    /**
     * Drawable resource id taken from DrawableRes.
     */
    public int icon;
    /**
     * Text already resolved from a MerchantStrings resource, so it reflects the Context's
     * resources at the time the builder ran.
     */
    public String label;

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The terminal's salesman flag, read through SessionPrefs, selects between two sets of entries
     * that share no ids.
     */
    public static ArrayList buildMainMenu( Context context) {
        ArrayList menuItems = new ArrayList<>();

        // Salesman terminals get two entries: payments history (id 8), then scan payment code (id
        // 7).
        if( SessionPrefs.getInstance( context ).getTerminalInfo().getIsSalesman() )
        {
            // A new MenuItem2 is created for each entry because the list holds references; reusing
            // one object would leave every slot showing the last values set.
            MenuItem2 menuItem = new MenuItem2();
            menuItem.setId( 8 );
            menuItem.setIcon( DrawableRes.ic_payments );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payments_history ) );
            menuItems.add( menuItem );

            menuItem = new MenuItem2();
            menuItem.setId( 7 );
            menuItem.setIcon( DrawableRes.ic_scan_payment_code );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_scan_payment_code ) );
            menuItems.add( menuItem );
        }
        else
        {
            // built but not added to the menu
            MenuItem2 menuItem = new MenuItem2();
            menuItem.setId( 10 );
            menuItem.setIcon( DrawableRes.ic_ticket_restaurant );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_ticket_restaurant ) );

            // Non-salesman terminals get five entries, in the order card (0), e-recharge (1),
            // payments (6), reports (5) and money transfer (9).
            menuItem = new MenuItem2();
            menuItem.setId( 0 );
            menuItem.setIcon( DrawableRes.ic_activate_card );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_card ) );
            menuItems.add( menuItem );

            menuItem = new MenuItem2();
            menuItem.setId( 1 );
            menuItem.setIcon( DrawableRes.ic_e_recharge );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_e_recharge ) );
            menuItems.add( menuItem );


            menuItem = new MenuItem2();
            menuItem.setId( 6 );
            menuItem.setIcon( DrawableRes.ic_payments );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payments ) );
            menuItems.add( menuItem );

            menuItem = new MenuItem2();
            menuItem.setId( 5 );
            menuItem.setIcon( DrawableRes.ic_reports );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_reports ) );
            menuItems.add( menuItem );

            menuItem = new MenuItem2();
            menuItem.setId( 9 );
            menuItem.setIcon( DrawableRes.ic_money_transfer );
            menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_money_transfer ) );
            menuItems.add( menuItem );
        }

        return menuItems;
    }

    /**
     * Builds five report entries. Id 110 (last ticket) is added before 109 (last 10 transactions),
     * so list order does not follow id order.
     */
    public static ArrayList buildReportMenu( Context context) {
        ArrayList menuItems = new ArrayList<>();

        MenuItem2 menuItem = new MenuItem2();
        menuItem.setId( 104 );
        menuItem.setIcon( DrawableRes.ic_payments );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payments ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 106 );
        menuItem.setIcon( DrawableRes.ic_mini_statement );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_statements_report ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 107 );
        menuItem.setIcon( DrawableRes.ic_stock_out );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_sales ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 110 );
        menuItem.setIcon( DrawableRes.ic_last_ticket );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_last_ticket ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 109 );
        menuItem.setIcon( DrawableRes.ic_last_transaction );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_last_10_transactions ) );
        menuItems.add( menuItem );

        return menuItems;
    }

    /**
     * Builds three payment entries. Id 104 is the same id the report menu uses for payments, here
     * with the payments-history label, and 111 shares the payments icon.
     */
    public static ArrayList buildPaymentMenu( Context context) {
        ArrayList menuItems = new ArrayList<>();

        MenuItem2 menuItem = new MenuItem2();
        menuItem.setId( 104 );
        menuItem.setIcon( DrawableRes.ic_payments );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payments_history ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 108 );
        menuItem.setIcon( DrawableRes.ic_payments_request );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_request_payment ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 111 );
        menuItem.setIcon( DrawableRes.ic_payments );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payments_Pending ) );
        menuItems.add( menuItem );

        return menuItems;
    }

    /**
     * Card operations use ids 100 to 103 in ascending order: payment, activate, balance and
     * cancel.
     */
    public static ArrayList buildCardMenu( Context context) {
        ArrayList menuItems = new ArrayList<>();

        MenuItem2 menuItem = new MenuItem2();
        menuItem.setId( 100 );
        menuItem.setIcon( DrawableRes.ic_payment );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_payment ) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 101 );
        menuItem.setIcon( DrawableRes.ic_activate_card );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_activate_card) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 102 );
        menuItem.setIcon( DrawableRes.ic_check_balance );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_balance) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 103 );
        menuItem.setIcon( DrawableRes.ic_cancel_transaction );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_cancel) );
        menuItems.add( menuItem );

        return menuItems;
    }

    /**
     * Builds a single-entry list whose id is Service.E_VOUCHER's id rather than a literal, so it
     * follows that model's value.
     */
    public static ArrayList buildVoucherMenu( Context context)
    {
        ArrayList menuItems = new ArrayList<>();

        MenuItem2 menuItem = new MenuItem2();
        menuItem.setId( Service.E_VOUCHER.getId() );
        menuItem.setIcon( DrawableRes.ic_e_voucher );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_e_voucher) );
        menuItems.add( menuItem );

        return menuItems;
    }

    /**
     * Builds two entries, 120 for payment and 121 for the report.
     */
    public static ArrayList buildVrtMenu( Context context)
    {
        ArrayList menuItems = new ArrayList<>();

        MenuItem2 menuItem = new MenuItem2();
        menuItem.setId( 120 );
        menuItem.setIcon( DrawableRes.ic_vrt_payment );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_vrt_payment) );
        menuItems.add( menuItem );

        menuItem = new MenuItem2();
        menuItem.setId( 121 );
        menuItem.setIcon( DrawableRes.ic_vrt_balance );
        menuItem.setLabel( context.getString( MerchantStrings.tlpmerchant_vrt_report) );
        menuItems.add( menuItem );

        return menuItems;
    }
}
