package com.selmetix.imlib.api;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.response.ApiAckResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.ApiSyncResponse;
import com.selmetix.imlib.connect.http.service.MessageService;
import com.selmetix.imlib.connect.http.transformer.ApiResponseTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息同步
 */
public class KitIMApiClient {

    /**
     * Fetches the new items, hands them to WindClient.onReceived on the main thread, then
     * acknowledges them. A good ack reports a successful sync through postNetwork(true).
     */
    public static Observable<ApiResponse<ApiAckResponse>> syncMessage() {
        MessageService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class);
        return service.syncMessage()
                .compose(ApiResponseTransformer.<ApiSyncResponse>handleResult())
                .flatMap(response -> {
                    // The ids are taken before onReceived, which adds the group items carried by
                    // personal type 50 to the group list.
                    List<Long> messageIds = new ArrayList<>();
                    for (ApiSyncResponse.PersonalBean i : response.getPersonal()) {
                        messageIds.add(i.getMessageId());
                    }
                    for (ApiSyncResponse.GroupBean i : response.getGroup()) {
                        messageIds.add(i.getMessageId());
                    }
                    return Observable.just(response)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(r -> WindClient.getInstance().onReceived(r))
                            .observeOn(Schedulers.io())
                            .flatMap(r -> service.ackMessage(messageIds));
                })
                .doOnNext(ack -> {
                    if (ack.getCode() == 200) {
                        WindClient.getInstance().postNetwork(true);
                    }
                });
    }
}
