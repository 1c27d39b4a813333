/*
 * Holds the signed-in user's id and name in one process-wide instance; they stay 0 and null until
 * set, and are read and written without synchronization.
 */
package com.syledor.tapatalkpro.bean;

/**
 * The signed-in user. Sign-in is an outside service, not rebuilt here: it fills this through the setters.
 */
public final class AccountInfo {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AccountInfo instance = new AccountInfo();
    private int userId;
    private String username;

    public static AccountInfo getInstance() {
        return instance;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
