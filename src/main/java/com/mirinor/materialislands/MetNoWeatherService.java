/*
 * Retrofit declaration of one GET call that returns a Forecast for a latitude and longitude, sent
 * with a fixed User-Agent header.
 */
package com.mirinor.materialislands;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MetNoWeatherService {

    @Headers("User-Agent: MaterialIslands/weather.dev@mail.example/islands.dev@mail.example")
    @GET("/weatherapi/locationforecast/2.0/classic")
    Observable<Forecast> getWeather(@Query("lat") double lat, @Query("lon") double lon);

}
