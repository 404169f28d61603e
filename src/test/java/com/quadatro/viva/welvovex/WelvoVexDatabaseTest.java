package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.wallet.data.CouponStore;
import app.wallet.model.TopUpState;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The WelvoVex screen keeps the user's wallets in its Room database, off the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelvoVexDatabaseTest {

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private CouponStore wallets;

    @Before
    public void setUp() {
        WelvoVexDatabase.instance = null;
        wallets = WelvoVexDatabase.getInstance(RuntimeEnvironment.getApplication()).getWalletDao();
    }

    @After
    public void tearDown() {
        WelvoVexDatabase.instance.close();
        io.shutdown();
    }

    private <T> T onIo(Callable<T> work) throws Exception {
        try {
            return io.submit(work).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private static TopUpState wallet(long id, String name) {
        TopUpState wallet = new TopUpState();
        wallet.id = id;
        wallet.name = name;
        return wallet;
    }

    @Test
    public void replacesTheStoredWalletsAndListsTheOthers() throws Exception {
        onIo(() -> { wallets.insertAll(Arrays.asList(wallet(1, "Main"), wallet(2, "Savings"))); return null; });
        List<TopUpState> all = onIo(wallets::getAll);
        assertEquals(2, all.size());

        List<TopUpState> others = onIo(() -> wallets.getOtherWallets(1));
        assertEquals(1, others.size());
        assertEquals("Savings", others.get(0).name);

        onIo(() -> { wallets.deleteAll(); wallets.insertAll(Arrays.asList(wallet(3, "New"))); return null; });
        all = onIo(wallets::getAll);
        assertEquals(1, all.size());
        assertEquals(3, all.get(0).id);
    }

    @Test
    public void aClashingWalletRollsBackTheWholeList() throws Exception {
        onIo(() -> { wallets.insertAll(Arrays.asList(wallet(1, "Main"))); return null; });
        assertThrows(Exception.class, () -> onIo(() -> {
            wallets.insertAll(Arrays.asList(wallet(5, "Fresh"), wallet(1, "Clash")));
            return null;
        }));
        List<TopUpState> all = onIo(wallets::getAll);
        assertEquals(1, all.size());
        assertEquals("Main", all.get(0).name);
    }

    @Test
    public void storageIsRefusedOnTheMainThread() {
        assertThrows(IllegalStateException.class, wallets::getAll);
    }
}
