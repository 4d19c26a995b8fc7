/*
 * Declares the Retrofit service for the input method's backend: login and tokens, settings and
 * user-dictionary backup, cell dictionaries, cloud clipboard, speech-recognition tokens,
 * translation and update checks. Methods taking an @Url parameter get their address from the
 * caller, while the rest resolve fixed relative paths against the base URL set in create. Every
 * interface method is a suspend function, so it must be called from a coroutine. All but one
 * return an HttpResult decoded by Gson; the download method returns the raw Response so the body
 * can be streamed.
 */
package net.evnotec.inputmethod.network

import java.util.concurrent.TimeUnit
import net.evnotec.inputmethod.db.ClipData
import retrofit2.converter.gson.GsonConverterFactory
import net.evnotec.inputmethod.vo.AppVer
import net.evnotec.inputmethod.vo.AsrEngineInfo
import net.evnotec.inputmethod.vo.Backup
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.ImeUser
import net.evnotec.inputmethod.vo.TencentAsrToken
import net.evnotec.inputmethod.vo.WordBank
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface EvnotecImeApi {

    @GET
    suspend fun pasteCrossDevice(@Url url: String): HttpResult<String>

    @GET
    suspend fun getLatestAppVer(@Url url: String): HttpResult<AppVer>

    @GET
    suspend fun getAsrEngines(@Url url: String): HttpResult<List<AsrEngineInfo>>

    @GET
    @Streaming
    suspend fun downloadFileWithDynamicUrlSync(
        @Url fileUrl: String
    ): Response<ResponseBody>

    /**
     * The target URL comes from the caller, but the type is still sent as a form-encoded field in
     * the POST body.
     */
    @FormUrlEncoded
    @POST
    suspend fun getAsrInfoSauc(
        @Url fileUrl: String, @Field("type") type: Int
    ): HttpResult<TencentAsrToken>

    @POST
    suspend fun getQwenToken(@Url fileUrl: String): HttpResult<TencentAsrToken>

    @FormUrlEncoded
    @POST("v2/ime/user/login")
    suspend fun login(
        @Field("phone") phone: String, @Field("password") pwd: String
    ): HttpResult<ImeUser>

    @GET("v2/ime/user/logout")
    suspend fun logout(): HttpResult<String>

    @FormUrlEncoded
    @POST("v2/ime/user/loginByCode")
    suspend fun loginBy(
        @Field("code") code: String
    ): HttpResult<ImeUser>

    @GET("v2/ime/user/info")
    suspend fun getImeUser(): HttpResult<ImeUser>

    //获取用户备份的设置
    @GET("v2/ime/setting/get")
    suspend fun getBackupSettings(): HttpResult<Backup>

    @FormUrlEncoded
    @POST("v2/ime/setting/save")
    suspend fun backup(
        @Field("content") content: String
    ): HttpResult<String>

    /**
     * The caller builds the parts list, so field names and file content are fixed outside this
     * interface.
     */
    @Multipart
    @POST("v2/ime/setting/saveUserDict")
    suspend fun saveUserDict(@Part parts: List<MultipartBody.Part>): HttpResult<String>

    @GET("v2/ime/cellDict/list")
    suspend fun getCellDict(): HttpResult<List<WordBank>>

    @FormUrlEncoded
    @POST("v2/ime/cellDict/addDownCount")
    suspend fun addCellDictDownCount(
        @Field("id") id: Int
    ): HttpResult<String>

    @POST("v2/ime/user/refresh")
    suspend fun refreshToken(): HttpResult<String>


    @FormUrlEncoded
    @POST("v2/ime/asr/getAsrToken")
    suspend fun getAsrToken(
            @Field("type") type: Int
    ): HttpResult<TencentAsrToken>

    @GET("v2/clip/list")
    suspend fun cloudClips(): HttpResult<List<ClipData>>

    /**
     * When a Kotlin caller omits isAppend it is sent as false, and the Boolean goes into the form
     * as the text true or false.
     */
    @FormUrlEncoded
    @POST("v2/clip/add")
    suspend fun addToCloudClip(
            @Field("text") text: String,
            @Field("isAppend") isAppend: Boolean = false
    ): HttpResult<Boolean>

    @FormUrlEncoded
    @POST("v2/clip/delete")
    suspend fun deleteCloudClip(
            @Field("id") id: Int
    ): HttpResult<Boolean>

    @FormUrlEncoded
    @POST("v2/ime/misc/vahl")
    suspend fun vah(@Field("requestId") requestId: String,
                    @Field("stream") stream: String): HttpResult<Map<String, String>>

    /**
     * 生成邀测码
     */
    @FormUrlEncoded
    @POST("v2/ime/alpha/code")
    suspend fun innerTestCode(
            @Field("imeis") imeis: String
    ): HttpResult<String>


    /**
     * 验证邀测码
     */
    @FormUrlEncoded
    @POST("v2/ime/alpha/verifyQ")
    suspend fun verifyTestCode(
            @Field("imeis") imeis: String,
            @Field("info") info: String
    ): HttpResult<Boolean>

    @FormUrlEncoded
    @POST("v2/trans/vivo")
    suspend fun translate(
            @Field("query") query: String,
            @Field("from") from: Int,
            @Field("to") to: Int
    ): HttpResult<String>

    companion object {

        // Each call builds a new OkHttpClient and service. Application interceptors run in the
        // order added, so the BASIC logger records the request line and response status before the
        // header and server-override interceptors change the request. A callTimeout of zero
        // removes the limit on the whole call, while connecting still fails after 30 seconds.
        fun create(): EvnotecImeApi {
            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .addInterceptor(HeaderParamsAddInterceptor())
                    .addInterceptor(ServerOverrideInterceptor())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(0, TimeUnit.MILLISECONDS)
                    .build()
            // The base URL ends with a slash, which Retrofit requires; paths such as
            // v2/ime/user/info are then appended to it.
            return Retrofit.Builder()
                    .baseUrl("https://ime-api.example/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(EvnotecImeApi::class.java)
        }
    }

}
