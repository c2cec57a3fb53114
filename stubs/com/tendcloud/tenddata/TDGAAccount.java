// Replacement for TalkingData's account, which no registry here serves: keeps the player's
// account and level.
package com.tendcloud.tenddata;

public class TDGAAccount {
    private static TDGAAccount current;
    private final String accountId;
    private int level;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        if (current == null || !current.accountId.equals(accountId)) {
            current = new TDGAAccount(accountId);
        }
        TalkingDataGA.report("account " + accountId);
        return current;
    }

    static TDGAAccount current() {
        return current;
    }

    String getAccountId() {
        return accountId;
    }

    public void setLevel(int level) {
        this.level = level;
        TalkingDataGA.report("level " + level);
    }
}
