package com.jalbeno.aigene.db;

import org.litepal.crud.LitePalSupport;

/**
 * Locally stored login: type 1 is a client user, type 2 a merchant; jf holds the client's points
 * as text.
 */
public class User extends LitePalSupport {

    private int userId;

    /**
     * Sent as log_id, together with userId as user_id, on requests made for a logged-in user.
     */
    private int logId;

    private int type;

    /**
     * Held as text, so callers must parse it before doing arithmetic on the points.
     */
    private String jf;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJf() {
        return jf;
    }

    public void setJf(String jf) {
        this.jf = jf;
    }
}
