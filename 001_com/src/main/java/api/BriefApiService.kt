package api

import com.garsatia.teltavel.network.bean.LlmResponse
import model.BriefRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The brief server's API: one request asks the model for a brief of the messages. */
interface BriefApiService {
    @POST("brief/full")
    suspend fun fetchBrief(@Header("recordId") recordId: String, @Body request: BriefRequest): LlmResponse
}
