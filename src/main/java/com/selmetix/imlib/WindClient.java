/*
 * WindClient is a process-wide singleton that sets up and drives an instant-messaging library. Its
 * constructor builds one OkHttp client with token headers and shares it with OkGo. It stores the
 * server host, port and SSL settings, and builds API, upload and file URLs from them on every
 * call. It keeps a pool of connections keyed by connection method and fans connect, auth, wake-up
 * and disconnect calls out to each one. It turns sync responses into messages and events for one
 * registered status callback, opens the Room database on first use, and routes outgoing messages
 * to the single-chat or group dispatcher. The expected order is init, then the fluent setters,
 * then connect and then auth.
 */
package com.selmetix.imlib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.room.Room;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.api.response.ApiSyncResponse;
import com.selmetix.imlib.bean.WindIMEvent;
import com.selmetix.imlib.bean.WindIMMessage;
import com.selmetix.imlib.bean.event.MessageStateEvent;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.callback.ConnectAuthCallback;
import com.selmetix.imlib.connect.callback.ConnectStatusCallBack;
import com.selmetix.imlib.connect.comm.IWindConnection;
import com.selmetix.imlib.connect.http.HttpConnection;
import com.selmetix.imlib.connect.http.callback.ApiFileUploadCallback;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;
import com.selmetix.imlib.connect.http.interceptor.TokenHeaderInterceptor;
import com.selmetix.imlib.connect.ws.WSConnection;
import com.selmetix.imlib.db.WindDatabase;
import com.selmetix.imlib.db.dao.impl.MessageDaoImpl;
import com.selmetix.imlib.db.entity.MessageEntity;
import com.selmetix.imlib.db.entity.MessageExtra;
import com.selmetix.imlib.dispatcher.KitGMessageSendDispatcher;
import com.selmetix.imlib.dispatcher.KitMessageSendDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class WindClient {

    /**
     * api服务器地址
     */
    private String appServerHost;
    /**
     * 文件服务器地址
     */
    private String fileServerHost;
    /**
     * appServerHost与fileServerHost使用的端口
     */
    private int port;
    /**
     * 连接方式
     */
    private ConnectMethod connectMethod = ConnectMethod.WS;
    /**
     * 是否架设了安全证书
     */
    private boolean isSSL = false;
    /**
     * 未读消息总数
     */
    private volatile int badgeCount = 0;

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Starts as true, so postNetwork posts nothing until the first failed sync reports false.
     */
    private boolean lastSyncSuccess = true;
    private OkHttpClient client;

    public OkHttpClient getClient() {
        return client;
    }

    private WindClient() {
        // Forwards every Timber log to android Log with its priority and tag. Because getInstance
        // builds the singleton once, only one such tree is planted.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                Log.println(priority, tag, message);
            }
        });
        // Observers get bus events even when their lifecycle owner is not active, bus logging is
        // off, and auto-clear is on.
        LiveEventBus.config()
                .lifecycleObserverAlwaysActive(true)
                .enableLogger(false)
                .autoClear(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect timeout is 6 s and read and write timeouts are 12 s. TokenHeaderInterceptor runs
        // on every request made through this client.
        builder.connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(12000, TimeUnit.MILLISECONDS)
                .writeTimeout(12000, TimeUnit.MILLISECONDS)
                .addInterceptor(new TokenHeaderInterceptor());
        client = builder.build();
        // OkGo reuses the same client, so it gets the same timeouts and token header, with no
        // caching and 3 retries. getApp() needs an Application here, either from init or found by
        // reflection, or construction throws NullPointerException.
        OkGo.getInstance().init(getApp()).setOkHttpClient(client)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1L)
                .setRetryCount(3);
    }

    // volatile禁止指令重排序
    private static volatile WindClient instance;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static WindClient getInstance() {
        if (instance == null) {
            synchronized (WindClient.class) {
                if (instance == null) {
                    instance = new WindClient();
                }
            }
        }
        return instance;
    }

    /**
     * 获取文件上传地址
     */
    public String getUploadWithoutTokenURI() {
        return getFileServerURL() + "/api/exclude/file/upload/";
    }

    public String getUploadURI() {
        return getFileServerURL() + "/api/file/upload/";
    }

    public String getUploadBatchURI() {
        return getFileServerURL() + "/api/file/uploadBatch";
    }

    public String getAppServerURL() {
        return getScheme() + appServerHost + ":" + port;
    }

    public String getFileServerURL() {
        // A null or empty file host makes file URLs use the API server instead.
        if (TextUtils.isEmpty(fileServerHost)) {
            return getAppServerURL();
        } else {
            return getScheme() + fileServerHost + ":" + port;
        }
    }

    public String getScheme() {
        return isSSL ? "https://" : "http://";
    }

    public String getFileUrl() {
        return getFileServerURL() + "/plate/";
    }

    public String getFileProvider() {
        // The authority is the package name plus ".provider", for example package "a.b" gives
        // "a.b.provider".
        return getApp().getPackageName() + ".provider";
    }

    /**
     * Holds at most one connection per ConnectMethod, so at most two entries.
     */
    private Map<ConnectMethod, IWindConnection> connectionPool = new HashMap<>(2);


    /**
     * 连接服务器
     *
     * @param callback 状态回调接口
     */
    public void connect(ConnectStatusCallBack callback) {
        // The pool is filled before the loop. The callback is stored before any connection starts,
        // so errors and events raised while connecting, including the null-entry error below,
        // reach it.
        checkConnection();
        mConnectStatusCallBack = callback;
        for (ConnectMethod key : connectionPool.keySet()) {
            IWindConnection connection = connectionPool.get(key);
            // A null entry is dropped and reported as an error, and the remaining connections are
            // not started.
            if (connection == null) {
                connectionPool.remove(key);
                throwException(new Throwable("连接创建失败"));
                return;
            }
            connection.connect(callback);
        }
    }

    private void checkConnection() {
        // HTTP is always created. WS is added only when the method is not HTTP. Existing entries
        // are never removed here, so switching to HTTP after WS was created keeps WS in the pool.
        if (!connectionPool.containsKey(ConnectMethod.HTTP)) {
            connectionPool.put(ConnectMethod.HTTP, new HttpConnection(this));
        }
        if (connectMethod == ConnectMethod.HTTP) {
            return;
        }
        if (!connectionPool.containsKey(ConnectMethod.WS)) {
            connectionPool.put(ConnectMethod.WS, new WSConnection(this));
        }
    }


    /**
     * Sends the login response to every pooled connection. Each connection that succeeds calls
     * onStatusAuthSuccess, so the status callback can get onAuthSuccess once per connection.
     * onError does nothing, so auth failures are not passed to the status callback.
     */
    public void auth(ApiLoginResponse response) {
        ConnectAuthCallback callback = new ConnectAuthCallback() {
            @Override
            public void onAuthSuccess() {
                onStatusAuthSuccess();
            }

            @Override
            public void onError(Throwable throwable) {

            }

        };
        for (ConnectMethod key : connectionPool.keySet()) {
            IWindConnection connection = connectionPool.get(key);
            // A null entry is dropped and auth stops for the rest of the pool, with no error
            // reported.
            if (connection == null) {
                connectionPool.remove(key);
                return;
            }
            connection.authConnection(response, callback);
        }
    }

    /**
     * 连接认证成功回调
     */
    public void onStatusAuthSuccess() {
        if (mConnectStatusCallBack != null) {
            mConnectStatusCallBack.onAuthSuccess();
        }
    }

    public HttpConnection getHttpConnection() {
        // Returns null if the HTTP connection was never created or was cleared by
        // disConnectionAll.
        return ((HttpConnection) connectionPool.get(ConnectMethod.HTTP));
    }


    /**
     * 注销连接
     */
    public void disConnectionAll() {
        // Disconnects each connection and then empties the pool, so the next connect builds fresh
        // connections in checkConnection. A null entry returns early, before the pool is cleared.
        for (ConnectMethod key : connectionPool.keySet()) {
            IWindConnection connection = connectionPool.get(key);
            if (connection == null) {
                connectionPool.remove(key);
                return;
            }
            connection.disConnection();
        }
        connectionPool.clear();
    }

    /**
     * 注销连接
     */
    public void disConnection(ConnectMethod name) {
        // Unlike disConnectionAll, this keeps the entry in the pool, so a later connect reuses the
        // same connection object.
        if (!connectionPool.containsKey(name)) {
            return;
        }
        IWindConnection connection = connectionPool.get(name);
        if (connection == null) {
            return;
        }
        connection.disConnection();
    }


    /**
     * 退出登录
     */
    public void quit() {
        // Clears the stored user first and then disconnects only the HTTP connection. Any WS
        // connection stays in the pool.
        TokenManager.clearUser();
        disConnection(ConnectMethod.HTTP);
    }

    /**
     * 发送网络状态，用于向界面层通知
     *
     * @param isNormal 同步是否成功
     */
    public void postNetwork(boolean isNormal) {
        // Posts to "conn_time_out" only when the state changes. From true, a false posts false,
        // another false posts nothing, and a later true posts true.
        if (this.lastSyncSuccess != isNormal) {
            LiveEventBus.get("conn_time_out", Boolean.class).post(isNormal);
            this.lastSyncSuccess = isNormal;
        }
    }

    /**
     * 接受到消息
     */
    public void onReceived(ApiSyncResponse response) {
        // Personal items are split three ways. Type 50 is parsed as a group item and handled by
        // the group loop. Types above 100 become events. Everything else becomes a single-chat
        // message.
        List<WindIMMessage> messageList = new ArrayList<>();
        List<WindIMEvent> eventList = new ArrayList<>();
        for (ApiSyncResponse.PersonalBean item : response.getPersonal()) {
            if (item.getMessageType() == 50) {
                //单聊通道接受到群组创建事件
                ApiSyncResponse.GroupBean message = new Gson().fromJson(item.getBody(), ApiSyncResponse.GroupBean.class);
                // This adds to the response's own group list, so the converted item is read by the
                // loop that follows.
                response.getGroup().add(message);
            } else if (item.getMessageType() > 100) {
                //私聊通道传过来的系统事件，与群聊概念不关联的
                WindIMEvent event = new WindIMEvent(item.getMessageId(), item.getMessageType(), item.getBody());
                eventList.add(event);
            } else {
                WindIMMessage wind = WindIMMessage.WindIMMessageBuilder.aWindIMMessage()
                        .withMessageId(item.getMessageId())
                        .withBody(item.getBody())
                        .withCreateTime(item.getCreateTime())
                        .withIsGroup(false)
                        .withMessageType(item.getMessageType())
                        .withFromUserId(item.getFromUserId())
                        .withRoomId(TokenManager.getUserId() == item.getFromUserId() ? item.getToUserId() : item.getFromUserId())
                        .withReplyMessageId(item.getReplyMessageId())
                        .build();
                messageList.add(wind);
            }
        }
        for (ApiSyncResponse.GroupBean item : response.getGroup()) {
            // Type 100 and below becomes a group message whose room is the group id. Type 101 and
            // above becomes an event.
            if (item.getMessageType() > 100) {
                //群聊通道传过来的系统事件，与群聊概念不关联的
                WindIMEvent event = new WindIMEvent(item.getMessageId(), item.getMessageType(), item.getBody());
                eventList.add(event);
            } else {
                WindIMMessage wind = WindIMMessage.WindIMMessageBuilder.aWindIMMessage()
                        .withMessageId(item.getMessageId())
                        .withBody(item.getBody())
                        .withCreateTime(item.getCreateTime())
                        .withIsGroup(true)
                        .withMessageType(item.getMessageType())
                        .withFromUserId(item.getFromUserId())
                        .withRoomId(item.getGroupId())
                        .withReplyMessageId(item.getReplyMessageId())
                        .build();
                messageList.add(wind);
            }
        }

        // With no callback registered, the built lists are dropped. Otherwise messages are
        // delivered before events, and each list is delivered only when it is non-empty.
        if (mConnectStatusCallBack == null) {
            return;
        }
        if (!messageList.isEmpty()) {
            mConnectStatusCallBack.onReceiveMessage(messageList);
        }
        if (!eventList.isEmpty()) {
            mConnectStatusCallBack.onReceiveEvent(eventList);
        }

    }

    /**
     * 将异常通知给状态回调
     */
    public void throwException(Throwable throwable) {
        // Passes the error to the callback registered by connect.
        mConnectStatusCallBack.onError(throwable);
    }

    /**
     * token失效
     */
    public void throwTokenInvalid(TokenInvalidException exception) {
        mConnectStatusCallBack.onTokenInvalid(exception);

    }


    public String getAppServerHost() {
        return appServerHost;
    }

    public String getHostWithPort() {
        // Host and port without a scheme, for example "h:8080".
        return appServerHost + ":" + port;
    }


    public boolean isSSL() {
        return isSSL;
    }

    /**
     * Setters return this so calls can be chained. URLs are rebuilt on every call, so later
     * changes apply to later requests.
     */
    public WindClient setSSL(boolean SSL) {
        isSSL = SSL;
        return this;
    }

    public WindClient setAppServerHost(String appServerHost) {
        this.appServerHost = appServerHost;
        return this;
    }

    public WindClient setFileServerHost(String fileServerHost) {
        this.fileServerHost = fileServerHost;
        return this;
    }

    public int getPort() {
        return port;
    }

    public WindClient setPort(int port) {
        this.port = port;
        return this;
    }

    public ConnectMethod getConnectMethod() {
        return connectMethod;
    }

    public WindClient setConnectMethod(ConnectMethod connectMethod) {
        this.connectMethod = connectMethod;
        return this;
    }

    /**
     * 唤醒轮询
     */
    public void awakeLoop() {
        // Without a stored token, no connection is woken.
        if (TextUtils.isEmpty(TokenManager.getToken())) {
            return;
        }
        for (ConnectMethod key : connectionPool.keySet()) {
            IWindConnection connection = connectionPool.get(key);
            if (connection == null) {
                connectionPool.remove(key);
                return;
            }
            connection.awakeLoop();
        }
    }

    /*--------------------------application相关-----------------------------*/
    /**
     * 全局应用程序Application
     */
    private static Application sApplication;
    private WindDatabase database;
    public ConnectStatusCallBack mConnectStatusCallBack;

    public static void init(Context context) {
        if (context == null) {
            // A null context falls back to the reflected Application. Otherwise the application
            // context is cast to Application.
            init(getApplicationByReflect());
        } else {
            init((Application) context.getApplicationContext());
        }
    }

    public static void init(final Application app) {
        // The first call stores the given app, or the reflected one if app is null. Later calls
        // replace it only with an app of a different class, so a second instance of the same class
        // is ignored.
        if (sApplication == null) {
            if (app == null) {
                WindClient.sApplication = getApplicationByReflect();
            } else {
                sApplication = app;
            }
        } else {
            if (app != null && app.getClass() != sApplication.getClass()) {
                sApplication = app;
            }
        }
    }

    private static Application getApplicationByReflect() {
        try {
            // Reads the running app from ActivityThread.currentActivityThread().getApplication().
            // A null result or any reflection failure ends in NullPointerException, and the
            // reflection error is printed first.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException |
                 IllegalAccessException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }


    public static Application getApp() {
        // The reflected app is stored through init, so reflection runs only until an Application
        // is cached.
        if (sApplication != null) return sApplication;
        Application app = getApplicationByReflect();
        init(app);
        return app;
    }

    public enum ConnectMethod {
        HTTP, WS
    }

    /**
     * When the system creates this provider, onCreate stores the application from the provider's
     * context, so getApp no longer needs reflection.
     */
    public static final class FileProvider4IMClient extends FileProvider {
        @Override
        public boolean onCreate() {
            init(getContext());
            return true;
        }
    }

    public WindDatabase getDatabaseClient() {
        // The database is built once and then reused. It is named "wind-database", allows queries
        // on the main thread, and chains migrations 1→2 through 7→8 so an older schema is upgraded
        // one step at a time.
        if (database == null) {
            //数据库初始化
            database = Room.databaseBuilder(getApp(), WindDatabase.class, "wind-database")
                    .allowMainThreadQueries()
                    .addMigrations(WindDatabase.MIGRATION_1_2)
                    .addMigrations(WindDatabase.MIGRATION_2_3)
                    .addMigrations(WindDatabase.MIGRATION_3_4)
                    .addMigrations(WindDatabase.MIGRATION_4_5)
                    .addMigrations(WindDatabase.MIGRATION_5_6)
                    .addMigrations(WindDatabase.MIGRATION_6_7)
                    .addMigrations(WindDatabase.MIGRATION_7_8)
                    .build();
        }
        return database;
    }

    public void sendMessage(MessageEntity message, ApiFileUploadCallback fileUploadCallback) {
        // Group messages go to the group dispatcher and all others to the single-chat dispatcher.
        // Both get the same upload callback.
        if (message.isGroup()) {
            KitGMessageSendDispatcher.sendGMessage(message, fileUploadCallback);
        } else {
            KitMessageSendDispatcher.sendMessage(message, fileUploadCallback);
        }
    }

    public void retrySendMessage(MessageExtra item, ApiFileUploadCallback fileUploadCallback) {
        // The stored entity is looked up by message id, room and group flag. Its SENDING state is
        // saved before the "message_success" event is posted with that single id, so listeners
        // that read the database see the new state. The message is then sent through the normal
        // dispatch path.
        Timber.d("重试发送消息%s", item.getContent());
        MessageEntity record = MessageDaoImpl.getMessageEntity(item.getMessageId(), item.getRoomId(), item.isGroup());
        record.setState(MessageEntity.STATE_SENDING);
        MessageDaoImpl.updateMessage(record);
        //通知界面发送

        MessageStateEvent event = new MessageStateEvent();
        event.setMessageIds(Collections.singletonList(record.getMessageId()));
        LiveEventBus.get("message_success", MessageStateEvent.class).post(event);

        sendMessage(record, fileUploadCallback);
    }
}
