/*
 * Declares one Retrofit GET for version data; its absolute URL overrides any configured base URL.
 */
package com.altelio.povertyalleviation.api;

import com.altelio.povertyalleviation.bean.UpdateDTO;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface AppService {
    @GET("https://service.example/apkupdate_zzj/version.json")
    Observable<UpdateDTO> getAppVersion();
}
