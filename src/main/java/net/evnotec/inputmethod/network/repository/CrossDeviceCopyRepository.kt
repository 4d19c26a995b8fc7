/*
 * Fetches cross-device clipboard content from a fixed endpoint as a one-item flow of its
 * HttpResult.
 */
package net.evnotec.inputmethod.network.repository

import net.evnotec.inputmethod.network.EvnotecImeApi

class CrossDeviceCopyRepository(val api: EvnotecImeApi) : NetworkRepository() {
    suspend fun pasteCrossDevice() =
        asFlow(safeRequest { api.pasteCrossDevice("https://clip.inputmethod.example/clip/clip/get") })
}
