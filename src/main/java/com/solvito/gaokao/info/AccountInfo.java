/*
 * Public fields only, with no accessors or logic, so callers read and write them directly.
 */
package com.solvito.gaokao.info;

/**
 * The signed-in account as the login and register replies give it and as the account table
 * stores it.
 */
public class AccountInfo {
    public int userId;
    public String userName;
    public String password;
    public int groupID;
    public long lastTime;
    public long isAutoLogin;
}
