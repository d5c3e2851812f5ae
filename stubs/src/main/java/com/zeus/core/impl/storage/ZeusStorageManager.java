/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.core.impl.storage;

import com.zeus.core.impl.ZeusSDK;

/**
 * The host's key-value storage, kept in one SharedPreferences file.
 */
public class ZeusStorageManager {
    public static final String PREFERENCES_NAME = "zeus_storage";
    private static final ZeusStorageManager INSTANCE = new ZeusStorageManager();

    public static ZeusStorageManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return ZeusSDK.getInstance().getContext().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(key, false);
    }
}
