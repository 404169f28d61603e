package app.wallet.model;

/**
 * One pending donation of a WelvoVex wallet, shown by PendingItemAdapter.
 */
public class PendingItem {
}
