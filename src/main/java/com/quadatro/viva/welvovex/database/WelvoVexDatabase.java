package com.quadatro.viva.welvovex.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.wallet.data.BillDao;
import app.wallet.data.CouponDao;
import app.wallet.data.CouponStore;
import app.wallet.data.WalletEnvironmentWriter;

/**
 * The WelvoVex Room database: wallets, bills, coupons and wallet environments.
 */
public abstract class WelvoVexDatabase extends RoomDatabase {

    /**
     * Set once by getInstance and read without the lock on every later call.
     */
    public static volatile WelvoVexDatabase instance;
    public static final Object lock = new Object();

    public static WelvoVexDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            WelvoVexDatabase.class,
                            "welvovex_database"
                    )
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract CouponStore getWalletDao();
    public abstract BillDao getBillDao();
    public abstract CouponDao getCouponDao();
    public abstract WalletEnvironmentWriter getWalletEnvironmentDao();
}
