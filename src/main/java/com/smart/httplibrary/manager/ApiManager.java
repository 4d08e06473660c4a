/*
 * Lazily created singleton whose request method hands an observable and observer to
 * RxJavaHelper.subscribe.
 */
package com.smart.httplibrary.manager;

import io.reactivex.Observable;

import com.smart.httplibrary.ApiService;
import com.smart.httplibrary.base.BaseObserver;

public class ApiManager {

    private static final String TAG = "ApiManager";

    public static ApiService apiService;

    private static ApiManager instance;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * 发送请求
     *
     * @param observable Observable<T>
     * @param observer   BaseObserver
     */
    public void request(Observable observable, BaseObserver observer, boolean isAddToRxJavaHandler) {
        // When the flag is true the observer is kept in RxJavaHelper's shared set, so
        // RxJavaHelper.dispose cancels it.
        RxJavaHelper.subscribe(observable, observer, isAddToRxJavaHandler);
    }

}
