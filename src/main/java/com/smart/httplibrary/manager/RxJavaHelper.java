/*
 * Subscribes observables on the IO scheduler with results delivered on the Android main thread,
 * optionally recording each observer in one static CompositeDisposable that dispose clears for all
 * callers at once.
 */
package com.smart.httplibrary.manager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class RxJavaHelper {
    private static final String TAG = "RxJavaManager";

    private static io.reactivex.disposables.CompositeDisposable compositeDisposable;

    public RxJavaHelper() {

    }

    /**
     * 订阅请求，在子线程执行并在主线程回调
     *
     * @param observable Observable
     * @param observer   Disposable
     */
    public static synchronized void subscribe(Observable observable, io.reactivex.observers.DisposableObserver observer, final boolean isAddDisposable) {

        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                    }
                })
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        // The observer is itself a Disposable, so tracking it lets dispose cancel the request; it
        // is added after subscribing.
        if (isAddDisposable) {
            addDisposable(observer);
        }
    }


    /**
     * 清除请求
     */
    public static void dispose() {
        if (compositeDisposable != null) {
            // clear disposes every tracked observer but keeps the container usable, so later
            // requests can still be added.
            compositeDisposable.clear();
        }
    }

    public static void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // The shared container is created on first use.
        if (compositeDisposable == null) {
            compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

}
