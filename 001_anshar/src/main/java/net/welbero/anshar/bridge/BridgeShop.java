package net.welbero.anshar.bridge;

/**
 * Common-typed accessor over a player's shop component (store balance).
 */
public interface BridgeShop {

    /**
     * The store balance is a whole number of currency units.
     */
    int balance();

    void setBalance(int balance);

    void addToBalance(int delta);

    void sync();
}
