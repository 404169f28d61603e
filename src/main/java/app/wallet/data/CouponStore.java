package app.wallet.data;

import java.util.List;

import app.wallet.model.TopUpState;

/**
 * Contract for wallet storage in the wallets table; getOtherWallets returns a list, not one item.
 */
public interface CouponStore{
    List<TopUpState> getAll();
    void insertAll(List<TopUpState> wallets);
    void deleteAll();
    List<TopUpState> getOtherWallets(long id);
}
