/*
 * Exposes word-bank network operations to the screen by forwarding each call unchanged to the
 * repository passed in, and holds two LiveData lists that observers can watch.
 */
package net.evnotec.inputmethod.ui.dict

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.Flow

import net.evnotec.inputmethod.network.repository.WordBankRepository
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.WordBank

import okhttp3.ResponseBody

import retrofit2.Response

class WordBankViewModel(val repository: WordBankRepository) : ViewModel() {

    /**
     * Each call is suspend, so it must be made from a coroutine.
     */
    suspend fun downloadWordBank(url: String): Flow<Response<ResponseBody>> = repository.downloadWordBank(url)

    suspend fun getCellDict(): Flow<HttpResult<List<WordBank>>> = repository.getCellDict()

    suspend fun addDownCount(id: Int): Flow<HttpResult<String>> = repository.addDownCount(id)

    fun init() {
    }

    companion object

    val downloadWordBanks = MutableLiveData<List<String>>()

    val onlineWordBanks = MutableLiveData<List<WordBank>>()
}
