package app.database.dao;

import java.util.List;

import app.data.SyncRecord;

public interface UserDao {

    /**
     * Raw List, so element types are not checked at compile time.
     */
    void insertAll(List follows);
    h1.e_2.c_2 getUserLiveData(Long userId);

    void insertUser(SyncRecord sr);

    int getFollowState(long userId);

    void setFollowing(long userId);
    void deleteUser(long userId);

    void deleteStaleUsers(long cutoff);
}
