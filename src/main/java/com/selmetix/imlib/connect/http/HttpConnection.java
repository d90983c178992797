/*
 * HTTP variant of the connection, which builds one shared Retrofit with token and host
 * interceptors plus an HttpLooper for message sync. connect reuses the base ping loop but reports
 * success at once. authConnection saves the login token before waking the looper, and
 * disConnection stops both the looper and the ping.
 */
package com.selmetix.imlib.connect.http;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.callback.ConnectAuthCallback;
import com.selmetix.imlib.connect.callback.ConnectStatusCallBack;
import com.selmetix.imlib.connect.comm.IWindConnection;
import com.selmetix.imlib.connect.http.interceptor.HostInterceptor;
import com.selmetix.imlib.connect.http.interceptor.KitLogInterceptor;
import com.selmetix.imlib.connect.http.interceptor.TokenHeaderInterceptor;
import com.selmetix.imlib.db.dao.impl.MessageDaoRxImpl;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @descrption: http链接
 * @fileName: HttpConnection
 */
public class HttpConnection extends IWindConnection {

    /**
     * Built once in the constructor and handed out by getAsyncRetrofit to API clients that create
     * their services on it.
     */
    private Retrofit retrofit;

    public HttpConnection(WindClient windClient) {
        super(windClient);
        // Assigned first, so the base class's looper field is set before any other step of
        // construction runs.
        looper = new HttpLooper(this);
        KitLogInterceptor interceptor = new KitLogInterceptor();
        interceptor.setLevel(KitLogInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenHeaderInterceptor());
        builder.addInterceptor(new HostInterceptor());
        builder.connectTimeout(5, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // Raises OkHttp's dispatcher limits from its defaults of 64 in total and 5 per host, so
        // parallel calls to the one server are not queued at 5.
        client.dispatcher().setMaxRequests(256);
        client.dispatcher().setMaxRequestsPerHost(64);
        // getUrl is read only here, so a later change of host, port or SSL on the client does not
        // reach this Retrofit.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(getUrl())
                .build();
    }

    @Override
    public void connect(ConnectStatusCallBack callback) {
        super.connect(callback);
        // Marked connected and reported as success right away, without waiting for the first ping
        // result, which arrives later through the same callback.
        connectStatus = ConnectStatus.CONNECT;
        callback.onConnectSuccess(WindClient.ConnectMethod.HTTP);
        // Runs the message status initialization in the background. Its completion and errors go
        // to empty handlers and do not affect the callback.
        MessageDaoRxImpl.initMessageStatusRx().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 授权连接
     */
    @Override
    public void authConnection(ApiLoginResponse response, ConnectAuthCallback connectAuthCallback) {
        // The token must be stored before onAuthSuccess, because HttpLooper.awakeLoop returns
        // without starting a sync when TokenManager has no token.
        TokenManager.setToken(response.getToken(), response.getUserId());
        TokenManager.setAccount(response.getAccount());
        connectAuthCallback.onAuthSuccess();
        onAuthSuccess();
    }

    /**
     * 断开连接
     */
    @Override
    public void disConnection() {
        // Stops polling and pinging. authStatus stays as it was.
        looper.release();
        stopPing();
        connectStatus = ConnectStatus.DISCONNECT;
    }

    /**
     * 授权成功
     */
    @Override
    public void onAuthSuccess() {
        awakeLoop();
    }

    /**
     * 获取连接地址
     */
    @Override
    public String getUrl() {
        if(mClient.isSSL()){
            return "https://" + mClient.getHostWithPort();
        }else{
            return "http://" + mClient.getHostWithPort();
        }
    }

    @Override
    public void awakeLoop() {
        // Set before asking the looper, and kept even when HttpLooper ignores the call, for
        // example when a sync finished less than 15 s ago.
        authStatus = ConnectAuthStatus.AUTH;
        looper.awakeLoop();
    }



    public Retrofit getAsyncRetrofit(){
        return retrofit;
    }

}
