/*
 * Wrapper that Gson fills from an object whose list key holds the activities.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import java.util.List;

public class UserActivityList {

    private List<UserActivity> list;

    public List<UserActivity> getList() {
        return list;
    }
}
