package app.wallet.data;

import java.util.List;

/**
 * Contract for coupon storage; getById returns a list, not one item.
 */
public interface CouponStore{
    List getAll();
    void insertAll(List coupons);
    void deleteAll();
    List getById(long id);
}
