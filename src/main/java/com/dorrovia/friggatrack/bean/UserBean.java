/*
 * Keeps the signed-in user's token and id in one shared instance, loading both from Storage when
 * it is first created. Setters always update memory but write through to Storage only while
 * rememberMe is true, so setRememberMe(1) must come before setToken and setUserId for those values
 * to persist. logout clears both fields in memory and in Storage regardless of rememberMe.
 */
package com.dorrovia.friggatrack.bean;

import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.utils.Storage;

public final class UserBean {
    private final Storage storage;
    private String token;
    private int userId;
    private boolean rememberMe;

    /**
     * rememberMe is not loaded here, so it starts false on every new instance.
     */
    private UserBean() {
        this.storage = Storage.getInstance();
        this.token = storage.getString(KEY.SP_USER_TOKEN, "");
        this.userId = storage.getInt(KEY.SP_USER_ID, 0);
    }

    private static UserBean instance = null;

    /**
     * Creates the instance on the first call, checking again under the class lock so two threads
     * arriving together create only one.
     */
    public static UserBean getInstance() {
        if (instance == null) {
            synchronized (UserBean.class) {
                if (instance == null) {
                    instance = new UserBean();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        if (rememberMe) {
            storage.putString(KEY.SP_USER_TOKEN, token);
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        if (rememberMe) {
            storage.putInt(KEY.SP_USER_ID, userId);
        }
    }

    public boolean getRememberMe() {
        return rememberMe;
    }

    /**
     * Any value other than 1, such as 0 or 2, turns it off.
     */
    public void setRememberMe(int rememberMe) {
        this.rememberMe = rememberMe == 1;
    }

    public void logout() {
        this.token = "";
        this.userId = 0;

        storage.putString(KEY.SP_USER_TOKEN, "");
        storage.putInt(KEY.SP_USER_ID, 0);
    }

    @Override
    public String toString() {
        return "token: " + token + ", userId: " + userId + ", rememberMe: " + rememberMe;
    }
}
