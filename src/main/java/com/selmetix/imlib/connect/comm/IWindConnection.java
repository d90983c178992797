/*
 * Base for a client connection that holds the connect and authorization state, the looper a
 * subclass installs, and a repeating ping of the app server. The ping's delay or failure is
 * reported through a ConnectStatusCallBack. connect starts the ping loop, while subclasses supply
 * authorization, disconnect and the server URL, and use awakeLoop to hand control to the looper
 * once authorized. A fresh instance starts disconnected and unauthorized.
 */
package com.selmetix.imlib.connect.comm;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.connect.callback.ConnectAuthCallback;
import com.selmetix.imlib.connect.callback.ConnectStatusCallBack;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.connect.utils.SuService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * @descrption: 链接实现
 * @fileName: IWindConnection
 */

public abstract class IWindConnection {

    /**
     * Left null here; a subclass must assign it in its constructor, as HttpConnection does with an
     * HttpLooper.
     */
    protected ILooper looper;
    protected WindClient mClient;
    protected ConnectStatus connectStatus;
    protected ConnectAuthStatus authStatus;
    /**
     * Subscription of the current ping loop, kept so stopPing can cancel it. It is not cleared
     * after dispose, and disposing an already disposed subscription has no further effect.
     */
    private Disposable pingDisposable;

    public IWindConnection(WindClient windClient) {
        connectStatus = ConnectStatus.DISCONNECT;
        authStatus = ConnectAuthStatus.ORIGIN;
        mClient = windClient;
    }

    /**
     * 连接服务器
     */
    public void connect(ConnectStatusCallBack connectCallBack) {
        // Pings the app server in an endless loop. After each result it waits 5 s and pings again,
        // and after an error it waits 1 s and resubscribes. A new connect replaces the earlier
        // loop, and disConnection stops it.
        stopPing();
        // The source emits one ping result and completes, so repeatWhen is what keeps the loop
        // going. The 5 s wait counts from completion: a ping taking 2 s means the next one starts
        // about 7 s after the previous one began.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                e.onNext(checkRemoteAddress(mClient.getAppServerHost()));
                e.onComplete();
            }
        })
                .repeatWhen(new LoopRepeatFunction())
                .retryWhen(new LoopErrorFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        pingDisposable = d;
                    }
                    @Override
                    public void onNext(Integer delay) {
                        // A negative delay means the server is unreachable. It is reported as
                        // ApiException 1004 and the network is flagged down, but because this
                        // happens in onNext the loop keeps pinging.
                        if (delay < 0){
                            connectCallBack.onError(new ApiException(1004,"服务器连接超时"));
                            WindClient.getInstance().postNetwork(false);
                        }else{
                            connectCallBack.onPingDelay(delay);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        connectCallBack.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected void stopPing() {
        if (pingDisposable != null) {
            pingDisposable.dispose();
        }
    }

    public WindClient getClient(){
        return mClient;
    }


    /**
     * ping服务器，返回延迟，小于0表示不通
     */
    private int checkRemoteAddress(String host) {
        // Called on an io thread because of subscribeOn in connect, so a slow ping does not stall
        // the main thread.
        return SuService.ping(host, 3);
    }

    /**
     * 授权连接
     */
    public abstract void authConnection(ApiLoginResponse response, ConnectAuthCallback connectAuthCallback);

    /**
     * 断开连接
     */
    public abstract void disConnection();

    /**
     * 授权成功
     */
    public abstract void onAuthSuccess();

    /**
     * 获取连接地址
     */
    public abstract String getUrl();

    /**
     * 唤醒Loop
     */
    public abstract void awakeLoop();

    public enum ConnectStatus{
        CONNECT,
        DISCONNECT
        ;
    }


    /**
     * ORIGIN until a subclass records a successful authorization; HttpConnection switches it to
     * AUTH in awakeLoop.
     */
    public enum ConnectAuthStatus{
        ORIGIN,
        AUTH
        ;
    }

    /**
     * Each error becomes a timer whose tick resubscribes the whole ping source, with no retry
     * limit. The error itself is therefore never passed to the observer's onError by this path.
     */
    public class LoopErrorFunction implements Function<Observable<? extends Throwable>,Observable<?>> {
        @Override
        public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
            return observable
                    .flatMap(throwable -> {
                        Timber.i("Sync error 马上下一次");
                        return Observable.timer(1000, TimeUnit.MILLISECONDS);
                    });
        }
    }

    /**
     * Each completion maps to a timer, and the timer's tick makes repeatWhen subscribe to the ping
     * source again.
     */
    public class LoopRepeatFunction implements Function<Observable<Object>,ObservableSource<?>>{
        @Override
        public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
            return objectObservable.flatMap(new Function<Object, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Object o) throws Exception {
                    return Observable.timer(5, TimeUnit.SECONDS);
                }
            });
        }
    }
}
