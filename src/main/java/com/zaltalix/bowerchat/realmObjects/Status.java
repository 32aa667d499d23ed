package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A status text the user has used, keyed by a local id.
 */
public class Status extends RealmObject {

    @PrimaryKey
    private int Id;
    private String status_text;

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }
}
