package com.smart.httplibrary.manager;

import io.reactivex.c.g;
import io.reactivex.z;

public class RxJavaHelper {
    private static final String TAG = "RxJavaManager";

    private static io.reactivex.disposables.a_2 compositeDisposable;

    public RxJavaHelper() {

    }

    /**
     * 订阅请求，在子线程执行并在主线程回调
     *
     * @param observable z
     * @param observer   Disposable
     */
    public static synchronized void subscribe(z observable, io.reactivex.observers.d observer, final boolean isAddDisposable) {

        observable.c(io.reactivex.f.b_2.b())
                .h(new g<io.reactivex.disposables.b_2>() {
                    // Subscribe and terminate hooks; both are empty.
                    @Override
                    public void a(io.reactivex.disposables.b_2 disposable) throws Exception {
                    }
                })
                .b(new io.reactivex.c.a_2() {
                    @Override
                    public void a() throws Exception {
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .d(observer);

        // Only observers added here are reached by dispose().
        if (isAddDisposable) {
            addDisposable(observer);
        }
    }


    /**
     * 清除请求
     */
    public static void dispose() {
        // Does nothing until addDisposable has run at least once.
        if (compositeDisposable != null) {
            compositeDisposable.c();
        }
    }

    public static void addDisposable(io.reactivex.disposables.b_2 disposable) {
        // The container is created on the first add.
        if (compositeDisposable == null) {
            compositeDisposable = new io.reactivex.disposables.a_2();
        }
        compositeDisposable.a(disposable);
    }

}
