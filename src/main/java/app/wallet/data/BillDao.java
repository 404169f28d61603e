/*
 * Contract for listing every stored bill and saving one bill.
 */
package app.wallet.data;

import java.util.List;

import app.wallet.model.Bill;

public interface BillDao {
    List<Bill> getAll();  // 返回帳單列表

    void insert(Bill bill);  // 插入帳單資料
}
