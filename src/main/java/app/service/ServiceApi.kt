/*
 * Retrofit interface whose suspend calls read service details from service/{id} and merchant info
 * from merchant/{merchantId}?region=, with the JSON decoded into the model classes.
 */
package app.service

import com.k70369.dkgq.data.model.MerchantInfo
import com.k70369.dkgq.data.model.ServiceInfo
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ServiceApi {

    @GET("service/{id}")
    suspend fun getServiceInfo(@Path("id") id: String): ServiceInfo

    @GET("merchant/{merchantId}")
    suspend fun getMerchantInfo(
            @Path("merchantId") merchantId: String,
            @Query("region") region: String
    ): MerchantInfo
}
