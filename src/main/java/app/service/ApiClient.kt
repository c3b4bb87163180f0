package app.service

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    // Hosts ("name" or "name:port") that ServiceDetailFetcher asks; the app sets them.
    var primaryHosts: List<String> = emptyList()
    var fallbackHosts: List<String> = emptyList()

    fun retrofit(baseUrl: String): Retrofit {

        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
