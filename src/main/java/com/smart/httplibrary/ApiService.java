package com.smart.httplibrary;

import com.smart.httplibrary.model.BaseRequestBean;
import com.smart.httplibrary.model.BaseResponseBean;
import com.smart.httplibrary.model.response.GetDomainListBetaResBean;

import io.reactivex.Observable;

import retrofit2.http.POST;

/**
 * Retrofit service. Each call returns an Observable that runs through the shared client.
 */
public interface ApiService {

    /**
     * Path prefixes relative to the base URL. The trailing slash lets endpoint names be appended
     * directly.
     */
    String CUSER_PATH = "app/cuser/";
    String CUSER_PROFILE_MESSAGE_PATH = "app/cuserProfile/message/";
    String FUNCTION_PATH = "app/function/";
    /**
     * 获取域名列表
     */
    @POST(value = "server.php")
    Observable<BaseResponseBean<GetDomainListBetaResBean>> getDomainList(@retrofit2.http.Body BaseRequestBean baseRequestBean);



}
