/*
 * Queues log events and uploads them in batches. report stamps each log with an ID and a time, and
 * adds device and channel fields to track events; it then queues the log and arms a delayed task.
 * When that task fires, reportToServer takes the whole queue under the object lock, builds one
 * JSON body with device, account and game fields, and posts it. On success, on failure, or when
 * the queue is empty, restartMonitor re-arms the task, so once started the reporter keeps checking
 * every checkInterval. The status flag allows only one armed task or in-flight upload at a time,
 * so reports arriving in between just join the queue.
 */
package com.lanbero.htlog;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.request.PostRequest;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.htlog.request.PostLogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HTLogReporter {
    private static final String TAG                   = "HTLogReporter";
    private              String        userAccountId  = null;
    private              boolean       isForceSetAccountId = false;
    /**
     * Running means a task is pending or an upload is in flight, so startMonitor posts nothing
     * new. Idle means the next startMonitor call posts a task.
     */
    private volatile     ReportStatus  status         = ReportStatus.Idle;
    /**
     * Guarded by this. report appends to it, and reportToServer copies and clears it in one locked
     * step.
     */
    private final        List<HTLog>   logQueue       = new ArrayList<>();
    //上报线程和handler
    private final HandlerThread reportThread;
    private final Handler         reportHandler;
    //上报检查执行间隔
    private       int             checkInterval;
    // 定义任务
    private final Runnable        reportTask = new Runnable() {
        @Override
        public void run() {
            reportHandler.removeCallbacks(reportTask);
            reportToServer();
        }
    };

    public HTLogReporter(int interval) {
        // Delay in milliseconds that postDelayed waits between arming the task and flushing.
        checkInterval = interval;
        reportThread = new HandlerThread("htlog-reporter");
        reportThread.start();
        // Tasks posted here run on the main thread's looper.
        reportHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adds channel, client, device, OAID and language fields to a track event, overwriting any
     * existing keys with the same names. It uses AppSDK's current activity for the package lookup
     * and the network type.
     */
    private void addDefaultParams(HTLog log) {
        Activity context = AppSDK.getInstance().getActContext();
        if (log.extra == null) {
            log.extra = new HashMap<>(32);
        }
        //开放平台渠道
        log.extra.put("sdk_current_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));
        //游戏渠道等于开放平台渠道
        log.extra.put("game_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));
        log.extra.put("sdk_client", "app");
        // Looks the version up once and caches it in the shared config. Any exception is
        // swallowed, which leaves the field as it was.
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().ClientVersion)) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo    info    = manager.getPackageInfo(context.getPackageName(), 0);
                AppSDK.getInstance().getAppSDKConfig().ClientVersion = info.versionName;
            } catch (Exception e) {
            }
        }
        log.extra.put("sdk_client_version", AppSDK.getInstance().getAppSDKConfig().ClientVersion);
        log.extra.put("sdk_trackplatform", "sdk_c");
        // This value is in seconds, unlike log.timestamp, which report fills in milliseconds.
        log.extra.put("sdk_time", System.currentTimeMillis() / 1000L);
        log.extra.put("device_model", Build.MODEL);
        //源渠道
        if (null != AppSDK.getInstance().getAppSDKConfig().GameOriginChannel) {
            log.extra.put("sdk_first_channel",AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
            log.extra.put("game_origin_channel",AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
        } else {
            log.extra.put("sdk_first_channel", "unknow");
            log.extra.put("game_origin_channel", "unknow");
        }
        //oaid相关
        log.extra.put("sdk_oaid", String.valueOf(AppSDK.getInstance().getAppSDKConfig().OAID));
        log.extra.put("sdk_third_oaid", String.valueOf(AppSDK.getInstance().getAppSDKConfig().OAID_MIIT));
        log.extra.put("#manufacturer", Build.MANUFACTURER); // 手机厂商
        log.extra.put("#os", "Android");
        log.extra.put("#lib", "app");
        log.extra.put("#lib_version", String.valueOf(AppSDK.getInstance().getAppSDKConfig().SdkVersion));
        log.extra.put("#os_version", Build.VERSION.RELEASE);
        log.extra.put("#device_id", String.valueOf(AppSDK.getInstance().getAppSDKConfig().AndroidID));
        log.extra.put("#network_type", Utils.getNetWorkType(context));
        // 获取系统语言
        log.extra.put("#system_language", Utils.getSysLanguage());
        log.extra.put("sdk_file_message", AppSDK.getInstance().getAppSDKConfig().fileMessage);
    }

    private void reportToServer(){
        List<HTLog> logList ;
        // Copying and clearing under the lock means logs reported during the upload go into the
        // next batch. None are lost and none are sent twice.
        synchronized (this) {
            if (logQueue.size() == 0) {
                restartMonitor();
                return;
            }
            logList = new ArrayList<>(logQueue);
            logQueue.clear();
        }
        if (logList.size() == 0) {
            restartMonitor();
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("platformId", Utils.getPlateFormId());
        data.put("distinctId", String.valueOf(Utils.getDeviceID()));
        data.put("logSource", "app-sdk");
        data.put("clientInfo", Utils.getDeviceInfo());
        String accountId = this.userAccountId;
        // accountId and isForce are sent only once setUserAccountId has given a non-null ID. The
        // field is read once into a local, so the null check and the value sent agree.
        if (null != accountId) {
            data.put("accountId", accountId);
            data.put("isForce", this.isForceSetAccountId);
        }
        data.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        data.put("gameVersion", AppSDK.getInstance().getAppSDKConfig().GameVersion);
        data.put("logs", logList);
        data.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
        String json = Utils.mapToJson(data);
        Log.d(TAG, "json = " + json);
        // The request is bound to the SDK's activity lifecycle. Both outcomes re-arm the monitor.
        // A failed batch is not put back in the queue, so only newly reported logs go into the
        // next upload.
        PostRequest request = EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new PostLogApi()).json(json);
        request.request(new HttpCallback<LinkedTreeMap>(new OnHttpListener<LinkedTreeMap>() {
            @Override
            public void onSucceed(LinkedTreeMap result) {
                //上报成功,重启拉起日志上报线程
                restartMonitor();
            }

            @Override
            public void onFail(Exception e) {
                //上报失败，重启上报线程，重新拉起上报
                restartMonitor();
            }
        }));
    }

    /**
     * Removes any pending task and forces Idle, so startMonitor posts a fresh task even though
     * status stayed Running throughout the flush.
     */
    private void restartMonitor(){
        synchronized (this) {
            reportHandler.removeCallbacks(reportTask);
            status = ReportStatus.Idle;
            startMonitor();
        }
    }

    /**
     * Arms reportTask after checkInterval unless a task is already armed or a flush is running.
     * For example, with an interval of 5000, ten reports within one second post a single task,
     * which flushes all ten about 5000 ms after the first.
     */
    private void startMonitor(){
        synchronized (this) {
            if (status == ReportStatus.Running) {
                Log.d(TAG,"日志上报状态 运行中");
                return;
            }
            status = ReportStatus.Running;
            reportHandler.postDelayed(reportTask,checkInterval);
        }
    }

    /**
     * Fills a missing logId with a random UUID and a non-positive timestamp with the current time
     * in milliseconds, so a caller-set timestamp of 0 is also replaced.
     */
    public void report(HTLog log){
        Log.d(TAG,"开始上报日志");
        if (TextUtils.isEmpty(log.logId)) {
            log.logId = UUID.randomUUID().toString();
        }
        if (log.timestamp <= 0) {
            log.timestamp = System.currentTimeMillis();
        }
        if (log.extra == null) {
            log.extra = new HashMap<>();
        }
        //埋点事件单独处理
        if ("track".equals(log.eventType)) {
            addDefaultParams(log);
        }
        //放入待上报队列
        Log.d(TAG,"日志内容填充队列");
        // Queueing and arming share one lock, so a concurrent flush sees either both steps or
        // neither.
        synchronized (this) {
            Log.d(TAG,"日志加入队列");
            logQueue.add(log);
            startMonitor();
        }
    }
    /**
     * Sent as isForce alongside accountId. It has no effect while no account ID is set.
     */
    public void setForceAccountId(boolean isForce){
        this.isForceSetAccountId = isForce;
    }
    /**
     * Read at each flush, so a change applies to the next upload, including logs queued before the
     * change.
     */
    public void setUserAccountId(String accountId){
        this.userAccountId = accountId;
    }

    /**
     * Stamps each entry the same way as the single-log version, then queues the whole list under
     * one lock with one arm call. An empty list still arms the monitor.
     */
    public void report(List<HTLog> logs){
        for (HTLog log : logs) {
            if (TextUtils.isEmpty(log.logId)) {
                log.logId = UUID.randomUUID().toString();
            }
            if (log.timestamp <= 0) {
                log.timestamp = System.currentTimeMillis();
            }
            if (log.extra == null) {
                log.extra = new HashMap<>();
            }
            //埋点事件单独处理
            if ("track".equals(log.eventType)) {
                addDefaultParams(log);
            }
        }
        synchronized (this) {
            logQueue.addAll(logs);
            startMonitor();
        }
    }

    /**
     * Tracks whether a delayed flush is pending or in progress.
     */
    public enum ReportStatus{
        Idle,
        Running,
    }
}
