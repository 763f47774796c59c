/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.commonlib.common;

import com.namibox.commonlib.model.BaseNetResult;
import com.namibox.commonlib.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class ApiHandler {

    interface Service {
        @GET("api/get_cap_uk")
        Observable<BaseNetResult> get_cap_uk();

        @FormUrlEncoded
        @POST("api/sendcaptcha")
        Observable<LoginResult> sendcaptcha(@Field("type") String type, @FieldMap Map<String, String> params,
                                            @Field("bind_action") String bindAction,
                                            @Field("bind_value") String bindValue);
    }

    public static class BaseApi {
        private final Service service;

        BaseApi(Service service) {
            this.service = service;
        }

        public Observable<BaseNetResult> get_cap_uk() {
            return service.get_cap_uk();
        }

        /**
         * Parameters whose value is null are left out.
         */
        public Observable<LoginResult> sendcaptcha(String type, Map<String, String> params, String bindAction,
                                                   String bindValue) {
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    fields.put(entry.getKey(), entry.getValue());
                }
            }
            // Retrofit rejects a @FieldMap that holds a null value with an
            // IllegalArgumentException, so null entries are dropped before the call is built.
            return service.sendcaptcha(type, fields, bindAction, bindValue);
        }
    }

    /**
     * The server base, from the system property api.host.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.host", "http://localhost:8080/");
    }

    public static BaseApi getBaseApi() {
        return new BaseApi(new Retrofit.Builder().baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Service.class));
    }
}
