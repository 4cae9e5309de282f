/*
 * Holds a shared repository that builds one Retrofit client with Gson conversion and RxJava 2 call
 * adaptation and returns the version-check request as an Observable.
 */
package com.altelio.povertyalleviation.model.ServiceRepertory;

import com.google.gson.Gson;
import com.altelio.povertyalleviation.BuildConfig;
import com.altelio.povertyalleviation.api.AppService;
import com.altelio.povertyalleviation.bean.UpdateDTO;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppReperyory {
    //单例
    private static AppReperyory instance;

    public static AppReperyory getInstance() {
        // Created on first call, then reused.
        if (instance == null) {
            instance = new AppReperyory();
        }
        return instance;
    }


    private final Retrofit retrofit;


    public AppReperyory(){
        Gson gson=new Gson();
        // The Rx adapter lets service methods return Observable; Gson maps response JSON to
        // UpdateDTO.
        retrofit=new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))//添加Gson解析的框架，此处应该是用默认的即可
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BuildConfig.BASEURL)
                .build();

    }
    public Observable<UpdateDTO> LoadAppUpdateData(){
        // The request starts only when the returned Observable is subscribed.
        AppService service=retrofit.create(AppService.class);

        return service.getAppVersion();
    }



}
