/*
 * Exposes cloud clipboard add, delete and list requests as one-item flows of their HttpResult.
 */
package net.evnotec.inputmethod.network.repository

import net.evnotec.inputmethod.network.EvnotecImeApi

class CloudClipRepository(val api: EvnotecImeApi) : NetworkRepository() {
    /**
     * The request runs when this is called, before any collection.
     */
    suspend fun addToCloud(text: String) = asFlow(safeRequest {
        api.addToCloudClip(text)
    })

    suspend fun deleteFromCloud(id: Int) = asFlow(safeRequest {
        api.deleteCloudClip(id)
    })

    suspend fun cloudClips() = asFlow(safeRequest {
        api.cloudClips()
    })
}
