package app.wallet.data;

import java.util.List;

import app.wallet.model.Coupon2;

/**
 * Contract for coupon storage, implemented against the coupons table.
 */
public interface CouponDao {
    List<Coupon2> getAll();
}
