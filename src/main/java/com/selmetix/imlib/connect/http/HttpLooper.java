package com.selmetix.imlib.connect.http;

import android.text.TextUtils;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.KitIMApiClient;
import com.selmetix.imlib.api.response.ApiAckResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.comm.ILooper;
import com.selmetix.imlib.connect.comm.IWindConnection;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * @descrption: http轮询同步消息
 * @fileName: HttpLooper
 */
public class HttpLooper extends ILooper {

    private volatile int loopTimeInterval = 0;
    private volatile int loopTimeOffset = 0;
    private long SyncMaxMsgCount = 10000;

    private Disposable disposable;
    private long lastSyncTime = 0;

    public HttpLooper(IWindConnection windConnection) {
        super(windConnection);
    }

    @Override
    public void awakeLoop() {
        // Without a token no polling starts.
        if(TextUtils.isEmpty(TokenManager.getToken())){
            return;
        }

        // While a loop is alive, getLoopInterval refreshes lastSyncTime after each sync, so a call
        // made then is ignored. After stopLoop or a loop's end it is 0, and a restart is allowed at
        // once.
        if(System.currentTimeMillis() - lastSyncTime < 15000){
            Timber.i("还在Sync");
            return;
        }

        // Only one poll loop may run, so any earlier one is disposed first.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        loopTimeOffset = 0;
        loopTimeInterval = 0;
        // repeatWhen sits below the sync flatMap, so the next sync starts 1 s after the last one
        // has finished. retryWhen sits below observeOn, so a failed sync is reported on the main
        // thread and retried. Only an invalid token ends the loop through onError.
        Observable.just("")
                .flatMap(o -> KitIMApiClient.syncMessage())
                .repeatWhen(new LoopRepeatFunction())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new LoopErrorFunction())
                .subscribe(new Observer<ApiResponse<ApiAckResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<ApiAckResponse> apiAckResponseApiResponse) {
                        Timber.i("本次Syn-->ack 成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        lastSyncTime = 0;
                        if(e instanceof ApiException){
                            Timber.i("本次异常%s",((ApiException)e).getDisplayMessage());
                        }
                        // An invalid token goes to the client's token handler. Any other error
                        // flags the network down and is passed on.
                        if(e instanceof TokenInvalidException){
                            connection.getClient().throwTokenInvalid((TokenInvalidException) e);
                        }else{
                            WindClient.getInstance().postNetwork(false);
                            connection.getClient().throwException(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public int getLoopInterval() {
        // Besides returning the 1 s gap between syncs, this records when the next sync was
        // scheduled, which the 15 s guard in awakeLoop reads.
        lastSyncTime = System.currentTimeMillis();
        return 1;
    }

    @Override
    public void release() {
        stopLoop();
    }

    @Override
    public void stopLoop() {
        // lastSyncTime is reset only when an active loop was actually disposed.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            loopTimeOffset = 0;
            lastSyncTime = 0;
        }
    }

    /**
     * Flags the network down, passes the error on to the client and retries after 1 s, with no
     * limit on retries. An invalid token is not retried.
     */
    public class LoopErrorFunction implements Function<Observable<? extends Throwable>,Observable<?>> {
        @Override
        public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
            return observable
                    .flatMap(throwable -> {
                        if(throwable instanceof TokenInvalidException){
                            return Observable.error(throwable);
                        }
                        Timber.i("Sync error 马上下一次");
                        WindClient.getInstance().postNetwork(false);
                        connection.getClient().throwException(throwable);
                        return Observable.timer(1000,TimeUnit.MILLISECONDS);
                    });
        }
    }

    public class LoopRepeatFunction implements Function<Observable<Object>,ObservableSource<?>>{
        @Override
        public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
            return objectObservable.flatMap(new Function<Object, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Object o) throws Exception {
                    return Observable.timer(getLoopInterval(), TimeUnit.SECONDS);
                }
            });
        }
    }
}
