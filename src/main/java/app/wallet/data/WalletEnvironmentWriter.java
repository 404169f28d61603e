/*
 * Contract for writing a batch of CardItem rows in one call.
 */
package app.wallet.data;

import java.util.List;

import app.wallet.model.CardItem;

public interface WalletEnvironmentWriter {

    /**
     * 插入多筆 CardItem 到資料庫。
     */
    void insertAll(List<CardItem> cards);
}
