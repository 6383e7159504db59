/*
 * Lazy singleton that decides at init which package type the app is, and wires a channel to a
 * matching sender and receiver pair. init picks a channel: the client channel built by setSendData
 * if there is one, otherwise one whose library class is present. On a cloud service build it
 * creates CloudSender and CloudReceive, and otherwise ClientSender and ClientReceiver. It then
 * records the package type in AppConfig. The IsMicroGame flag and the MicroGameConfig JSON in
 * SPHelper preferences carry channel settings from a micro package run to a later full package run
 * on the same device.
 */
package com.welnevia.cloud;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.welnevia.Sdk;
import com.welnevia.cloud.channel.CloudGameChannel;
import com.welnevia.cloud.channel.DataReceiverListener;
import com.welnevia.cloud.channel.QiankaCloudChannel;
import com.welnevia.cloud.channel.TencentCloudChannel;
import com.welnevia.cloud.client.ClientReceiver;
import com.welnevia.cloud.client.ClientSender;
import com.welnevia.cloud.cloud.CloudReceive;
import com.welnevia.cloud.cloud.CloudSender;
import com.selteto.common.WelneViaListener;
import com.selteto.common.OnInitCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.RoleInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 云游戏上下文管理
 */
public class CloudGameManager {
    private static CloudGameManager mInstance;
    public Application mAppContext;
    public boolean isMicroPackage;
    public OnInitCallback initListener;
    public WelneViaListener<Void> agreementListener;
    private CloudGameChannel cloudGameChannel;
    /**
     * Static, unlike the receiver, so the static getCloudSender can read it; exit sets it back to
     * null.
     */
    private static Sender mSender;
    private Receiver mReceiver;
    public RoleInfo mRoleInfo;
    public OrderInfo mOrderInfo;
    /**
     * Guards init against repeat calls, and only exit resets it.
     */
    private boolean mIsInit;
    public BambooMicro.PayListener payListener;

    public interface Sender {
        void init();

        void acceptAgreement(boolean showAgreement);

        void login(int type);

        void logout(boolean isPop);

        void pay(OrderInfo orderInfo, RoleInfo roleInfo);

        void exit();

        void userCenter();

        void customServer();

        void appStoreComment();

        void openAppStore();

        void openPage(int tp, String url);

        void setRoleInfo(RoleInfo roleInfo, int tp);

        void getExtend(String modName);

        void getDeviceNotch();

        String getAppId();

        int getDeviceLevel();

        void showNotification(int notifyId, int delayed, String largeIconPath, String title, String message);

        void cancelNotification(List<Integer> notify_id);

        void taEvent(String eventName, JSONObject properties);

        void taUserSet(JSONObject properties);

        void taUserUnSet(String[] propertiesArr);

        void taUserSetOnce(JSONObject properties);

        void taUserAdd(JSONObject properties);

        void taUserDelete();

        void taLogin(String AccountId);

        void taLogout();

        int getProcessMemory();

        String getProperties();

        void setBBSuperProperties(JSONObject properties);
    }

    public interface Receiver {
        void receive(String rawData);
    }

    private CloudGameManager() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static CloudGameManager get() {
        if (mInstance == null) {
            synchronized (CloudGameManager.class) {
                if (mInstance == null) {
                    mInstance = new CloudGameManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Activity activity, OnInitCallback listener) {
        // A second init before exit returns at once, so the activity and listener passed then are
        // ignored.
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        mAppContext = activity.getApplication();
        initListener = listener;
        // A micro package is any run where a channel is found, whether a client channel from
        // setSendData or a detected library class.
        isMicroPackage = getChannel() != null;
        if (isMicroPackage) {
            // Persisting this flag lets a later non-micro run report itself as a cloud full
            // package through isCloudFullPackage.
            SPHelper.saveParams(mAppContext, "IsMicroGame", true);
        }

        if (mSender == null || mReceiver == null) {
            // getChannel runs again here, so a detected library channel is a fresh instance, not
            // the one built for the check above.
            cloudGameChannel = getChannel();
            if (cloudGameChannel != null) {
                if (isCloudServicePackage()) {//云服务端
                    cloudGameChannel.onInit(activity);
                    mSender = new CloudSender(cloudGameChannel);
                    mReceiver = new CloudReceive(cloudGameChannel, activity);
                } else {//客户端
                    // Both branches init the channel before the sender and receiver are built
                    // around it.
                    cloudGameChannel.onInit(activity);
                    mSender = new ClientSender(cloudGameChannel);
                    mReceiver = new ClientReceiver(cloudGameChannel);
                }
            }
        }

        // Order sets precedence: micro beats cloud service, and cloud full is checked only when
        // neither applies. For example, a non-micro run with IsMicroGame saved as true and no
        // cloud service flag becomes CloudFullPackage.
        if (isMicroPackage) {
            AppConfig.getInstance().setPackageType("MicroPackage");
        } else if (isCloudServicePackage()) {
            AppConfig.getInstance().setPackageType("CloudServicePackage");
        } else if (isCloudFullPackage()) {
            AppConfig.getInstance().setPackageType("CloudFullPackage");
        } else {
            AppConfig.getInstance().setPackageType("GeneralPackage");
        }
    }

    public void acceptAgreement(Activity activity, boolean isShowAgreement, WelneViaListener<Void> agreementListener) {
        this.agreementListener = agreementListener;
        // initConfig runs before the Sdk agreement call, so that in a full package the saved
        // channel values are already in AppConfig.
        initConfig();
        Sdk.getInstance().acceptAgreement(activity, isShowAgreement);
    }

    public void exit() {
        // The channel is unregistered before the sender and receiver are dropped.
        Sdk.getInstance().exit(null);
        if (cloudGameChannel != null) {
            cloudGameChannel.unregister();
        }
        mIsInit = false;
        mSender = null;
        mReceiver = null;
    }

    public void initConfig() {
        // A micro run snapshots the four AppConfig channel values as JSON. A full run reads them
        // back and applies each one only when it is non-empty, so empty entries leave the current
        // values in place.
        if (isMicroPackage()) {
            String sourceChannel = AppConfig.getInstance().getSourceChannel();
            String advertChannel = AppConfig.getInstance().getAdvertChannel();
            String advertChannelId = AppConfig.getInstance().getAdvertChannelId();
            String advertApiChannel = AppConfig.getInstance().getAdvertApiChannel();
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("sourceChannel", sourceChannel);
            jsonHelper.put("advertChannel", advertChannel);
            jsonHelper.put("advertChannelId", advertChannelId);
            jsonHelper.put("advertApiChannel", advertApiChannel);
            SPHelper.saveParams(mAppContext, "MicroGameConfig", jsonHelper.toString());
        } else if (isCloudFullPackage()) {
            String params = SPHelper.getParams(mAppContext, "MicroGameConfig", "");
            // The empty default fails this check, so nothing is applied when no micro run has
            // saved a config.
            if (params.length() > 1) {
                JSONHelper jsonHelper = new JSONHelper(params);
                String sourceChannel = jsonHelper.getString("sourceChannel");
                String advertChannel = jsonHelper.getString("advertChannel");
                String advertChannelId = jsonHelper.getString("advertChannelId");
                String advertApiChannel = jsonHelper.getString("advertApiChannel");
                if (!TextUtils.isEmpty(sourceChannel)) {
                    AppConfig.getInstance().setSourceChannel(sourceChannel);
                }
                if (!TextUtils.isEmpty(advertChannel)) {
                    AppConfig.getInstance().setAdvertChannel(advertChannel);
                }
                if (!TextUtils.isEmpty(advertChannelId)) {
                    AppConfig.getInstance().setAdvertChannelId(advertChannelId);
                }
                if (!TextUtils.isEmpty(advertApiChannel)) {
                    AppConfig.getInstance().setAdvertApiChannel(advertApiChannel);
                }
            }
        }
    }

    private DataReceiverListener mDataReceiverListener;
    public CloudGameChannel mClientCloudGameChannel;

    public void setSendData(BambooMicro.SendData sendData) {
        // The anonymous channel forwards sends to the host's SendData and keeps the listener given
        // to onReceive in mDataReceiverListener, which setClientReceiveData then calls; its onInit
        // and unregister do nothing.
        mClientCloudGameChannel = new CloudGameChannel() {
            @Override
            public void onInit(Activity activity) {

            }

            @Override
            public boolean onSend(String data) {
                return sendData.onSend(data);
            }

            @Override
            public void onReceive(DataReceiverListener dataReceiverListener) {
                mDataReceiverListener = dataReceiverListener;
            }

            @Override
            public boolean isCloudFullPackage() {
                return false;
            }

            @Override
            public void unregister() {

            }
        };
    }

    public void setClientReceiveData(Activity activity, String data) {
        // Host-received data goes to whatever listener was handed to the client channel's
        // onReceive.
        mDataReceiverListener.onReceive(data);
    }

    public void setPayListener(BambooMicro.PayListener payListener) {
        this.payListener = payListener;
    }

    public Sender getSender() {
        return mSender;
    }

    public static CloudSender getCloudSender() {
        // The cast holds only on a cloud service build, where init creates a CloudSender.
        return (CloudSender) mSender;
    }

    public Receiver getReceiver() {
        return mReceiver;
    }

    /**
     * 是否是云服务包
     *
     * @return
     */
    public static boolean isCloudServicePackage() {
        return AppConfig.getInstance().isCloudServicePackage();
    }

    /**
     * 是否是云完整包
     *
     * @return
     */
    public boolean isCloudFullPackage() {
        // A full package is a non-micro run on a device where an earlier micro run saved
        // IsMicroGame as true.
        if (!isMicroPackage) {
            return SPHelper.getParams(mAppContext, "IsMicroGame", false);
        }

        return false;
    }

    /**
     * 是否是微小包
     *
     * @return
     */
    public boolean isMicroPackage() {
        return isMicroPackage;
    }

    /**
     * 是否是通用包
     *
     * @return
     */
    public boolean isGeneralPackage() {
        // General means there is no channel now and no IsMicroGame flag saved from an earlier
        // micro run.
        if (!isMicroPackage && getChannel() == null) {
            return !SPHelper.getParams(mAppContext, "IsMicroGame", false);
        }
        return false;
    }

    private CloudGameChannel getChannel() {
        // The client channel from setSendData takes priority over detection, and WDDataChannel is
        // checked before MsgManager, so if both classes exist the first one wins.
        if (mClientCloudGameChannel != null) {//客户端
            return mClientCloudGameChannel;
        } else {
            if (isTencentChannel()) {
                return new TencentCloudChannel();
            } else if (isQiankaChannel()) {
                return new QiankaCloudChannel();
            }
            return null;
        }

    }

    private boolean isTencentChannel() {
        Class c = null;
        try {
            // Probing by class name keeps the channel library optional at runtime: if the class is
            // absent, the check only returns false.
            c = Class.forName("com.tencent.wdminisdk.WDDataChannel");
        } catch (ClassNotFoundException ignored) {
        }
        return c != null;
    }

    private boolean isQiankaChannel() {
        Class c = null;
        try {
            c = Class.forName("com.kapai.cmclib.MsgManager");
        } catch (ClassNotFoundException ignored) {
        }
        return c != null;
    }

}
