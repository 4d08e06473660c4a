/*
 * Bridges an RxJava DisposableObserver to command-level callbacks. Subscribing triggers onBegin,
 * completing triggers onFinish, and errors go to onErrorMessage. Each onNext value is cast to the
 * response type and tested against every command name given to the constructor. A LOGIN entry uses
 * the login result to pick onCommandSuccess or onCommandResult.
 */
package com.smart.httplibrary.base;

import com.smart.httplibrary.model.BaseCommandBean;
import com.smart.httplibrary.model.BaseResponseBean;
import com.smart.httplibrary.model.LoginResBean;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketTimeoutException;

/**
 *  指令级别的 数据消息转发 对Observer的扩展
 *  创建消息回调基类BaseObserver，继承Observer，按照不同的指令，回调不同的接口。
 *   回调的时机 是在 onNext中
 */
public abstract class BaseObserver<T extends BaseResponseBean> extends DisposableObserver<Object > {

    private final String TAG = BaseObserver.class.getSimpleName();
    /**
     * Command names to dispatch on. A constructor call with no arguments gives an empty array, so
     * dispatchResult then calls nothing.
     */
    private String[] commands;

    public BaseObserver(String... commands){
        this.commands = commands;
    }


    @Override
    protected void onStart() {
        super.onStart();
        onBegin();
    }

    @Override
    public void onNext(Object t) {
        // After erasure the cast checks only against BaseResponseBean, so any other object fails
        // here with ClassCastException.
        dispatchResult((T)t);
    }

    @Override
    public void onError( Throwable e) {
        // onFinish is not reached on this path. Concatenating with the empty string turns a null
        // message into the text "null".
        if(e instanceof SocketTimeoutException) {

            onErrorMessage(e,""+e.getMessage());
        } else {

            onErrorMessage(e,""+e.getMessage());
        }

    }

    @Override
    public void onComplete() {
        onFinish();
    }

    //开始
    public abstract void onBegin();
    //完成
    public abstract void onFinish();
    //错误
    public abstract void onErrorMessage( Throwable throwable, String strMessage);

    //接收到未成功的结果（指令解析后）
    public abstract void onCommandResult(String command, T response);
    //接收到成功的结果（某一个指令成功）
    public abstract void onCommandSuccess(String command, T response);
    public  String[] getCommands() {
        return commands;
    }

    public  void setCommands(String[] commands) {
        this.commands = commands;
    }

    /**
     * 接收数据并分发
     * @param baseResponse
     */
    public void dispatchResult(T baseResponse) {
        BaseCommandBean commandBean = baseResponse.getCommand();
        baseResponse.getUnixTime();
        baseResponse.getCommand().getClass();

        // Every configured command is tested against the same response. Only LOGIN calls
        // notifyResult, and every other name passes without a callback.
        for (String command : getCommands()) {
            switch(command) {
                case "LOGIN":
                    // LOGIN assumes the command object is a LoginResBean; any other type throws
                    // ClassCastException.
                    LoginResBean loginResponse = (LoginResBean)commandBean;
                    notifyResult(loginResponse.getLogin().getResult(),command, baseResponse);
                    break;
                case "GETCONFIG":
                    break;
                case "CHECKFRIENDEXIST":
                    break;
                case "GETMODCONFIG":

                    break;
            }
        }
    }


    public  void notifyResult(int stateSuccess ,String command, T t) {
        // Only a result of exactly 1 counts as success. A 0, -1 or any other value goes to
        // onCommandResult.
        if (stateSuccess == 1){
            onCommandSuccess(command,t);
        } else {
            onCommandResult(command,t);
        }
    }



}
