/*
 * Holds the newest update data for the UI. loadAppUpdate fetches it from the repository on an io
 * thread and sets it on the main thread, where MutableLiveData.setValue must be called, so
 * observers get the latest result. A failure is only logged, and the LiveData keeps its previous
 * value, which is null before any success.
 */
package com.altelio.povertyalleviation.viewmode;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.altelio.povertyalleviation.bean.UpdateDTO;
import com.altelio.povertyalleviation.model.ServiceRepertory.AppReperyory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the update data off the main thread and hands it to the observers on the main thread.
 */
public class AppViewModel extends ViewModel {
    private final MutableLiveData<UpdateDTO> mutableLiveData = new MutableLiveData<>();

    public MutableLiveData<UpdateDTO> getMutableLiveData() {
        return mutableLiveData;
    }

    public void loadAppUpdate() {
        // Each call starts a new fetch; nothing here prevents overlapping calls.
        AppReperyory.getInstance().LoadAppUpdateData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateDTO>() {
                    @Override
                    public void accept(UpdateDTO updateDTO) {
                        mutableLiveData.setValue(updateDTO);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The page and observers receive nothing on failure, so an error cannot be
                        // told apart from a fetch still running.
                        Log.w("AppViewModel", "no update data: " + throwable);
                    }
                });
    }
}
