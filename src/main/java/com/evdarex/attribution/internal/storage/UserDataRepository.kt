/*
 * Delegates reading, saving and clearing the cached match payload to UserDataCache, using one
 * injected StorageProvider.
 */
package com.evdarex.attribution.internal.storage

import com.evdarex.attribution.internal.model.UserData

internal class UserDataRepository(
    private val storage: StorageProvider,
) {
    /**
     * UserDataMatcher fetches only when this returns null.
     */
    fun getStoredUserData(): UserData? = UserDataCache.load(storage)

    fun saveUserData(data: UserData) {
        UserDataCache.save(storage, data)
    }

    fun clearUserData() {
        UserDataCache.clear(storage)
    }
}
