/*
 * Runs an in-app update: it shows a confirmation dialog built from the UpdateInfoDate in the
 * action's extras, then either opens an external link or downloads the APK with OkHttp into the
 * app cache and starts the system installer. A download writes to a ".tmp" file and resumes with a
 * Range header when a sibling ".version" file holds the same version id; on completion the MD5 is
 * checked when one is given, and the file is renamed and installed. The atomic flags, byte
 * counters and the static HUD (guarded by hudLock) are shared between the main thread and OkHttp's
 * callback thread. Failures go to actionError, which reports back to the caller for optional
 * updates and schedules up to three delayed retries otherwise. showUpdateDialog creates the HUD
 * and downloadFile sets the path fields, so both must run before startDownload.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.UpdateInfoDate;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.annotation.HttpHeader;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManger {

    /**
     * The write loop posts progress to the main thread at most once per this many milliseconds,
     * not once per chunk.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;

    private static final int SPEED_UPDATE_INTERVAL = 2000;

    /**
     * Used for the buffered input stream, the buffered output stream and the read array alike, so
     * each read moves up to 256 KiB.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 256 * 1024;

    /**
     * Compared with getUpgradeMethod(): this value makes the dialog cancellable and makes failures
     * report back instead of retrying.
     */
    private final int SELECT_UPDATE = 1;
    private final int MUST_UPDATE = 2;
    /**
     * Upper bound on how many times an already complete package is offered for install before it
     * is deleted and downloaded again.
     */
    private final int INSTALL_COUNT = 3;
    private UpdateInfoDate updateInfoDate;
    /**
     * Fixed in the constructor; written into the ".version" file and compared with it to decide
     * whether a partial ".tmp" file may be resumed.
     */
    private String currentVersion;
    private Action mAct;
    private static final Object hudLock = new Object();
    /**
     * Static, so all instances share one HUD; every read and write of it happens inside
     * synchronized (hudLock).
     */
    private static volatile KProgressHUD hud;
    /**
     * Trace: with a complete package on disk, calls 1 to 3 install it and bump this to 2, 3 and 4;
     * the fourth call sees 4 > INSTALL_COUNT, clears the cache and resets it to 1.
     */
    private int installCount = 1;
    // 记录当前下载的参数
    private String currentDownloadUrl;
    /**
     * Set by downloadFile; startDownload builds paths as currentDownloadDir + currentSaveFile plus
     * ".tmp" or ".version", which works because the directory ends in "/".
     */
    private String currentSaveFile;
    private String currentMd5;
    private String currentDownloadDir;
    // 线程安全的标志位
    private final AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * Read by the write loop after every chunk; once true, the loop stops and keeps the partial
     * file for a later resume.
     */
    private final AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * Holds 0 to 100 and is written only on the main thread by onProgress.
     */
    private final AtomicInteger currentProgress = new AtomicInteger(0);
    // 断点续传相关
    private final AtomicLong downloadedBytes = new AtomicLong(0); // 已下载的字节数
    private final AtomicLong totalBytes = new AtomicLong(0); // 总字节数
    private final AtomicInteger retryCount = new AtomicInteger(0); // 重试次数
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数
    private static final int RETRY_DELAY_MS = 5000; // 重试延迟时间（5秒）
    /**
     * Bound to the main looper, so delayed retries run on the main thread; retryRunnable keeps the
     * pending task so it can be removed.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());
    private Runnable retryRunnable;
    // 当前的下载请求；它的写入循环从打开到关闭临时文件都持有 tempFileLock
    private Call downloadCall;
    /**
     * Makes resumeDownload wait until a cancelled write loop has closed the temp file before a new
     * request measures its length.
     */
    private final ReentrantLock tempFileLock = new ReentrantLock();

    /**
     * act.extra must hold an UpdateInfoDate under "updateInfoDate"; the field is assigned before
     * generateVersionId runs, so the id is based on it.
     */
    public UpdateManger(Action act) {
        this.mAct = act;
        this.updateInfoDate = (UpdateInfoDate) act.extra.get("updateInfoDate");
        // 初始化版本信息
        this.currentVersion = generateVersionId();
    }

    // 处理应用进入后台时的操作
    public synchronized void onPause() {
        Log.i("zhangyb", "onPause: ");
        // 只有在下载中才暂停
        if (isDownloading.get() && !isPaused.get()) {
            Log.i("zhangyb", "应用进入后台，下载已暂停");
            pauseDownload();
        }
    }

    public synchronized void onResume() {
        Log.i("zhangyb", "UpdateManger onResume 被调用，当前状态: isPaused=" + isPaused.get() + ", isDownloading=" + isDownloading.get());
        if (isPaused.get() && isDownloading.get()) {
            Log.i("zhangyb", "应用回到前台，下载已恢复");
            resumeDownload();
        }
    }

    // 暂停下载
    public synchronized void pauseDownload() {
        if (isDownloading.get() && !isPaused.get()) {
            isPaused.set(true);
            Log.i("zhangyb", "pauseDownload: 暂停下载");

            File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
            Log.i("zhangyb", "下载已暂停，已下载: " + tempFile.length() + "/" + totalBytes.get() +
                    " (进度: " + currentProgress.get() + "%)");
        }
    }

    // 恢复下载
    public synchronized void resumeDownload() {
        if (isPaused.get() && isDownloading.get()) {
            isPaused.set(false);
            Log.i("zhangyb", "恢复下载，从字节: " + new File(currentDownloadDir + currentSaveFile + ".tmp").length() +
                    " 开始，当前进度: " + currentProgress.get() + "%");
            // 旧的读取可能仍阻塞在网络上：取消它，等它关闭临时文件后再按文件长度续传
            if (downloadCall != null) {
                downloadCall.cancel();
            }
            // Taking and at once releasing the lock blocks until the old callback's finally block
            // has run; if no write loop holds it, this returns immediately.
            tempFileLock.lock();
            tempFileLock.unlock();
            startDownload();
        }
    }


    /**
     * Replaces any earlier HUD with a new, not yet shown one that startDownload shows and the
     * progress callback fills, then opens the confirmation dialog.
     */
    public void showUpdateDialog() {
        synchronized (hudLock) {
            if (hud != null) {
                hud.dismiss();
                hud = null;
            }

            hud = KProgressHUD.create()
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("更新中…")
                    .setMaxProgress(100);
        }
        Action action = new Action(mAct.action, mAct.tag);
        String msg = updateInfoDate.getContent();
        String title = updateInfoDate.getTitle();
        if (TextUtils.isEmpty(msg)) msg = "游戏有新版本，请更新？";
        if (TextUtils.isEmpty(title)) title = "更新提示";
        Map<String, Object> map = new HashMap<>();
        map.put("message", msg);
        map.put("title", title);
        map.put("action", true);
        map.put("actionText", "确认更新");
        // Only SELECT_UPDATE allows cancelling; a forced update gets closeState 3 instead of 0.
        boolean canCancel = updateInfoDate.getUpgradeMethod() == SELECT_UPDATE;
        map.put("cancel", canCancel);
        map.put("closeState", canCancel ? 0 : 3);
        action.extra = map;
        CustomDialog customDialog = new CustomDialog(AppSDK.getInstance().getActContext(), action, new ActionCallback() {
            @Override
            public void onActionCallback(Action action) {
                // Any result other than "action" is treated as a decline and goes to actionError
                // with an empty message.
                String type = SafeMap.transformTo(action.extra, "action", "action");
                if ("action".equals(type)) {
                    // Update type 1 downloads and installs the package; type 2 opens the jump
                    // link; anything else only shows a toast.
                    if (updateInfoDate.getUpdateType() == 1) {
                        // 应用安装方式更新
                        installProcess(action);
                    } else if (updateInfoDate.getUpdateType() == 2 && !TextUtils.isEmpty(updateInfoDate.getJumpLink())) {
                        // 使用系统浏览器打开链接地址进行下载
                        skipWeb(action);
                    } else {
                        // 用户模式但是没有给jumpLink
                        Toast.makeText(AppSDK.getInstance().getActContext(), "更新出现问题,请联系客服", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    actionError("");
                }
            }
        });
        customDialog.show();
    }

    /**
     * For SELECT_UPDATE the caller is told first through actionError, then the link is opened. A
     * link containing the marker checked below, together with a configured app id, opens a
     * custom-scheme deep link with a session id. A missing id or any failure falls back to opening
     * the plain jump link. If the fallback itself throws, the outer catch shows a toast.
     */
    private void skipWeb(Action action) {
        try {
            if (updateInfoDate.getUpgradeMethod() == SELECT_UPDATE) {
                actionError("");
            }
            if (updateInfoDate.getJumpLink().contains("taptap")) {
                try {
                    // TapTap 应用商店URL Scheme
                    String appId = "";
                    if (!TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().TapTapAPPID)) {
                        appId = AppSDK.getInstance().getAppSDKConfig().TapTapAPPID;
                    } else {
                        skipWebUseUri();
                        return;
                    }
                    String sessId = generateSessionId();
                    String uriString = String.format("taptap://taptap.com/app?app_id=%s&opener=TapSDK&open_feat=toUpdate&open_mch=coop&sess_id=%s", appId, sessId);

                    // 创建Intent并设置数据URI
                    Uri uri = Uri.parse(uriString);
                    Intent tapTapIntent = new Intent(Intent.ACTION_VIEW, uri);

                    // 添加必要的标志位
                    tapTapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // 启动TapTap应用
                    AppSDK.getInstance().actContext.startActivity(tapTapIntent);
                } catch (Exception e) {
                    skipWebUseUri();
                }
            } else {
                skipWebUseUri();
            }
        } catch (Exception e) {
            Toast.makeText(AppSDK.getInstance().getActContext(), "更新逻辑出现问题,请联系客服", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the jump link with ACTION_VIEW; a missing handler throws, and the callers catch that.
     */
    private void skipWebUseUri() {
        Uri uri = Uri.parse(updateInfoDate.getJumpLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        AppSDK.getInstance().actContext.startActivity(intent);
    }

    /**
     * The result is 18 characters: six date digits in yyMMdd form for GMT+8 followed by 12 random
     * characters.
     */
    private String generateSessionId() {
        // 生成会话ID：日期 + 随机字符串
        String dataStr = new SimpleDateFormat("yyMMdd") {{
            setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }}.format(new Date());
        return dataStr + generateRandomString();
    }

    /**
     * Math.random() is in [0, 1), so floor(random * 62) gives an index from 0 to 61 and never runs
     * past the 62-character alphabet.
     */
    private String generateRandomString() {
        String baseStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] baseChars = baseStr.toCharArray();
        // 取12个随机字母数字
        StringBuilder randomChar = new StringBuilder();
        int length = baseChars.length;
        for (int i = 0; i < 12; i++) {
            randomChar.append(baseChars[(int) Math.floor(Math.random() * length)]);
        }
        return randomChar.toString();
    }

    private void installProcess(Action action) {
        downloadFile();
    }

    /**
     * Sends mAct back through ActionCenter with errCode 400, the step code under "update_step",
     * and the info bean removed from the extras.
     */
    private void updateStepFaile(int errCode) {
        mAct.extra.put("update_step", errCode);
        mAct.extra.remove("updateInfoDate");
        mAct.meta = new Action.ActionMeta();
        mAct.meta.errCode = 400;
        mAct.meta.errMsg = "更新失败";
        ActionCenter.getInstance().responseActionToCaller(mAct);
    }

    /**
     * Same reply as updateStepFaile but with errCode 0; actionError sends step 8 this way for
     * optional updates.
     */
    private void updateStepSuccess(int errCode) {
        mAct.extra.put("update_step", errCode);
        mAct.extra.remove("updateInfoDate");
        mAct.meta = new Action.ActionMeta();
        mAct.meta.errCode = 0;
        ActionCenter.getInstance().responseActionToCaller(mAct);
    }




    public static class DownloadApi implements IRequestApi {
        @HttpHeader
        private String Range;
        public DownloadApi(String range) {
            this.Range = range;
        }

        @Override
        public String getApi() {
            return "";
        }
    }

    // 自定义拦截器实现
    public static class RangeInterceptor implements IRequestInterceptor {
        private final long startByte;

        public RangeInterceptor(long startByte) {
            this.startByte = startByte;
        }

        @Override
        public void intercept(String url, String method, HttpParams params, HttpHeaders headers) {
            if (startByte > 0) {
                headers.put("Range", "bytes=" + startByte + "-");
                Log.i("zhangyb", "拦截器添加Range头部: bytes=" + startByte + "-");
            }
        }
    }
    /**
     * The compareAndSet makes a second tap a no-op while a download, a pending retry or an install
     * is under way. The save name defaults to the version hash plus ".apk", and a null MD5 turns
     * verification off.
     */
    public synchronized void downloadFile() {
        // 防止重复点击
        if (!isDownloading.compareAndSet(false, true)) {
            Log.i("zhangyb", "下载已在进行中，忽略重复请求");
            return;
        }

        // 重置重试次数
        retryCount.set(0);

        Map<String, Object> extra = mAct.extra;
        currentDownloadUrl = updateInfoDate.getLink();
        currentSaveFile = SafeMap.transformTo(extra, "saveFile", generateVersionId() + ".apk");
        currentMd5 = SafeMap.transformTo(extra, "md5", null);
        currentDownloadDir = AppSDK.getInstance().getActContext().getCacheDir().getAbsolutePath() + "/apkDownload/";

        // 开始下载
        startDownload();
    }

    /**
     * 重试下载
     */
    private synchronized void retryDownload() {
        // 如果正在下载中，取消本次重试
        if (!isDownloading.compareAndSet(false, true)) {
            Log.i("zhangyb", "下载已在进行中，忽略重复请求");
            return;
        }
        
        Log.i("zhangyb", "开始重试下载，当前重试次数: " + retryCount.get());
        startDownload();
    }
    
    // 校验文件 MD5（未提供 MD5 时不校验）
    private boolean matchesMd5(File file) {
        if (TextUtils.isEmpty(currentMd5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equalsIgnoreCase(currentMd5.trim());
        } catch (Exception e) {
            Log.e("zhangyb", "计算MD5失败: " + e.getMessage());
            return false;
        }
    }

    // 生成版本标识
    private String generateVersionId() {
        if (updateInfoDate != null) {
            // 使用版本信息生成标识
            String versionInfo = updateInfoDate.getVersionName() + "_" + 
                               updateInfoDate.getVersionCode() + "_" + 
                               updateInfoDate.getLink();
            return String.valueOf(versionInfo.hashCode());
        }
        return String.valueOf(System.currentTimeMillis());
    }
    
    // 读取文件内容
    private synchronized String readFileContent(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            
            StringBuilder content = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            return content.toString();
        } catch (Exception e) {
            Log.e("zhangyb", "读取文件失败: " + e.getMessage());
            return null;
        }
    }
    
    // 写入文件内容
    private synchronized void writeFileContent(String filePath, String content) {
        try {
            File file = new File(filePath);
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            FileWriter writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            Log.e("zhangyb", "写入文件失败: " + e.getMessage());
        }
    }
    
    // 清理旧缓存文件
    private synchronized void clearOldCacheFiles() {
        try {
            File cacheDir = new File(currentDownloadDir);
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // 只清理与下载相关的文件
                        if (file.getName().endsWith(".tmp") || 
                        file.getName().endsWith(".version") || 
                        file.getName().equals(currentSaveFile)) {
                            boolean success = file.delete();
                            Log.i("zhangyb", "删除旧缓存文件: " + file.getName() + " -> " + success);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("zhangyb", "清理旧缓存文件失败: " + e.getMessage());
        }
    }
    
    /**
     * Steps run in a fixed order: check an existing package, reuse it or clear it, choose the
     * resume offset, show the HUD, record the version, then send the request. The ".version" file
     * is written before the request so that a pause or process death can resume later.
     */
    private synchronized void startDownload() {
        File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
        File versionFile = new File(currentDownloadDir + currentSaveFile + ".version");
        
        // 检查目标文件是否存在
        File targetFile = new File(currentDownloadDir + currentSaveFile);
        // A complete package with a wrong MD5 is deleted so the check below falls through to a
        // fresh download.
        if (targetFile.exists() && targetFile.length() > 0 && !matchesMd5(targetFile)) {
            Log.e("zhangyb", "已存在的安装包MD5不匹配，重新下载");
            targetFile.delete();
        }
        if (targetFile.exists() && targetFile.length() > 0) {
            // 安装包已存在时直接安装，超过 INSTALL_COUNT 次后删除并从头下载
            if (installCount <= INSTALL_COUNT) {
                Toast.makeText(AppSDK.getInstance().getActContext(), "安装包已下载完成,即将跳转安装新版本", Toast.LENGTH_SHORT).show();
                // Installing 500 ms later on the main thread gives the toast time to show;
                // isDownloading stays true until installApk clears it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    installCount++;
                    installApk(targetFile);
                }, 500);
                return;
            }else{
                clearOldCacheFiles();
                installCount = 1;
            }
        }
        // 检查是否可以断点续传
        if (tempFile.exists() && versionFile.exists()) {
            try {
                // 读取并验证版本信息
                String savedVersion = readFileContent(versionFile.getAbsolutePath());
                // A null savedVersion (missing or unreadable file) also lands here and discards
                // the partial data.
                if (!currentVersion.equals(savedVersion)) {
                    // 版本变更，清理旧缓存
                    Log.i("zhangyb", "版本不匹配，清理旧缓存文件");
                    Log.i("zhangyb", "旧版本: " + savedVersion + ", 新版本: " + currentVersion);
                    clearOldCacheFiles();
                    downloadedBytes.set(0);
                } else {
                    // 版本一致，继续断点续传
                    downloadedBytes.set(tempFile.length());
                    Log.i("zhangyb", "版本匹配，继续下载，已下载字节数: " + downloadedBytes.get());
                }
            } catch (Exception e) {
                // 读取版本信息失败，清理缓存重来
                Log.e("zhangyb", "读取版本文件失败，清理缓存: " + e.getMessage());
                clearOldCacheFiles();
                downloadedBytes.set(0);
            }
        } else {
            // 首次下载
            downloadedBytes.set(0);
            // 确保存储目录存在
            File dir = new File(currentDownloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        
        // Cleared here so that a resumed or retried write loop does not stop on its first chunk.
        isPaused.set(false);
        
        synchronized (hudLock) {
            if (hud != null) {
                hud.show();
            }
        }
        
        // 保存版本信息
        try {
            writeFileContent(versionFile.getAbsolutePath(), currentVersion);
            Log.i("zhangyb", "版本信息已保存: " + currentVersion);
        } catch (Exception e) {
            Log.e("zhangyb", "保存版本信息失败: " + e.getMessage());
        }
        
        // 开始下载
        startOkHttpDownload(tempFile);
    }

    /**
     * newBuilder keeps the shared client's pool and interceptors and only overrides timeouts; the
     * call runs asynchronously and all UI work is posted to the main looper.
     */
    private void startOkHttpDownload(File tempFile) {
        // 基于共享客户端
        OkHttpClient httpClient = EasyConfig.getInstance().getClient();

        // 创建自定义配置的客户端
        OkHttpClient client = httpClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)      // 连接超时30秒
                .readTimeout(60, TimeUnit.SECONDS)         // 读取超时60秒
                .writeTimeout(60, TimeUnit.SECONDS)        // 写入超时60秒
                .retryOnConnectionFailure(true)            // 连接失败时重试
                .build();

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder()
                .url(currentDownloadUrl)
                .addHeader("Accept-Encoding", "identity")         // 按原样保存安装包，续传偏移也按原文件计
                .addHeader("Connection", "keep-alive");         // 保持连接

        // 已有下载内容时使用断点续传
        long startByte = downloadedBytes.get();
        // E.g. 5000000 bytes already in ".tmp" gives "bytes=5000000-"; the server's reply code
        // decides below whether the data is appended.
        if (startByte > 0) {
            requestBuilder.addHeader("Range", "bytes=" + startByte + "-");
            Log.i("zhangyb", "添加Range头部: bytes=" + startByte + "-");
        }

        Request request = requestBuilder.build();
        com.lanbero.gamesdk.common.logs.Log.i("zhangyb", "startOkHttpDownload: 开始下载，URL: " + currentDownloadUrl);

        // 使用 OkHttp 直接下载
        downloadCall = client.newCall(request);
        downloadCall.enqueue(new Callback() {
            // 在主线程更新下载进度
            private void onProgress(int progress, long downloaded, long deltaBytes, long currentFileLength) {
                currentProgress.set(progress);
                synchronized (hudLock) {
                    if (hud != null) {
                        hud.setProgress(currentProgress.get());
                    }
                }
                Log.i("zhangyb", "下载进度: " + currentProgress.get() + "%, 已下载: " +
                        downloaded + "/" + totalBytes.get() + " (本次: " + deltaBytes + ", 文件大小: " + currentFileLength + ")");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("zhangyb", "OkHttp下载失败: " + e.getMessage());
                if (!isPaused.get() && !call.isCanceled()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        actionError("下载失败: " + e.getMessage());
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // 对于断点续传，需要累加总大小
                            long bodyContentLength = body.contentLength();
                            // contentLength 为 -1（未知长度）时按 0 处理
                            if (bodyContentLength < 0) {
                                bodyContentLength = 0;
                            }
                            // 只有 206 是续传的剩余部分；忽略 Range 的服务器回 200 整个文件，从头写入
                            long downloadStartByte = response.code() == 206 ? downloadedBytes.get() : 0;
                            if (downloadStartByte > 0) {
                                totalBytes.set(downloadStartByte + bodyContentLength);
                                Log.i("zhangyb", "断点续传，调整总大小: " + totalBytes.get() +
                                        " (已下载: " + downloadStartByte + " + 剩余: " + bodyContentLength + ")");
                            } else {
                                totalBytes.set(bodyContentLength);
                            }
                            // 被续传取消的旧请求不再写入
                            tempFileLock.lock();
                            if (call.isCanceled()) {
                                return;
                            }
                            // 把下载的内容写入本地文件，续传时追加写入
                            FileOutputStream fos = new FileOutputStream(tempFile, downloadStartByte > 0);
                            BufferedOutputStream output = new BufferedOutputStream(fos, DOWNLOAD_BUFFER_SIZE);
                            // 从HTTP响应中获取输入流
                            InputStream inputStream = body.byteStream();
                            BufferedInputStream input = new BufferedInputStream(inputStream, DOWNLOAD_BUFFER_SIZE);
                            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                            // 当前已经下载的总进度
                            long downloadedBytesTotal = downloadStartByte;
                            // lastUpdateTime 是上次更新进度的时间
                            long lastUpdateTime = System.currentTimeMillis();

                            Log.i("zhangyb", "开始下载，文件大小: " + tempFile.length() + ", 目标大小: " + totalBytes.get() + ", 缓冲区: " + DOWNLOAD_BUFFER_SIZE + " bytes (256KB)");

                            while (true) {
                                // 读数据
                                int bytesRead = input.read(buffer);
                                // The checks follow the read, so a chunk read just before a pause
                                // is dropped; resume measures the file length, so those bytes are
                                // requested again.
                                if (bytesRead == -1|| isPaused.get() || call.isCanceled()) {
                                    break;
                                }
                                // 写数据
                                output.write(buffer, 0, bytesRead);
                                // 本次写入的字节数
                                long deltaDownloadedBytes = bytesRead;
                                // 累加下载进度
                                downloadedBytesTotal = downloadedBytesTotal + deltaDownloadedBytes;

                                // 每隔 PROGRESS_UPDATE_INTERVAL 毫秒更新一次进度
                                long currentTime = System.currentTimeMillis();
                                if (totalBytes.get() > 0 && currentTime - lastUpdateTime > PROGRESS_UPDATE_INTERVAL) {
                                    // 计算进度
                                    int progress = (int) ((downloadedBytesTotal * 100) / totalBytes.get());
                                    // Can trail downloadedBytesTotal, because up to one buffer of
                                    // data may still sit in BufferedOutputStream.
                                    long currentFileLength = tempFile.length();
                                    long finalDownloadedBytes = downloadedBytesTotal;
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        onProgress(progress, finalDownloadedBytes, deltaDownloadedBytes, currentFileLength);
                                    });
                                    // 重置更新时间
                                    lastUpdateTime = currentTime;
                                }
                            }

                            input.close();
                            output.close();
                            fos.close();

                            // On pause or cancel isDownloading stays true and the files stay on
                            // disk, which is what resumeDownload needs.
                            if (isPaused.get() || call.isCanceled()) {
                                Log.i("zhangyb", "下载被暂停");
                            } else {
                                Log.i("zhangyb", "下载完成，最终文件大小: " + tempFile.length());
                                // Deleting ".tmp" while ".version" remains means the next attempt
                                // takes the no-resume branch and starts from 0.
                                if (!matchesMd5(tempFile)) {
                                    Log.e("zhangyb", "文件MD5校验失败");
                                    tempFile.delete();
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        actionError("文件校验失败");
                                    });
                                    return;
                                }
                                // 下载完成，重命名文件并安装
                                isDownloading.set(false);
                                isPaused.set(false);
                                // 下载成功，重置重试次数
                                retryCount.set(0);

                                // The rename and install run on the main thread; deleting
                                // ".version" afterwards means a later download with the same name
                                // starts fresh.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    File finalFile = new File(currentDownloadDir + currentSaveFile);
                                    if (tempFile.renameTo(finalFile)) {
                                        Log.i("zhangyb", "文件已重命名: " + finalFile.getPath());
                                        // 清理版本文件
                                        File versionFile = new File(currentDownloadDir + currentSaveFile + ".version");
                                        if (versionFile.exists()) {
                                            versionFile.delete();
                                        }
                                        installApk(finalFile);
                                    } else {
                                        Log.e("zhangyb", "文件重命名失败");
                                        actionError("文件保存失败");
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                actionError("下载失败: 响应体为空");
                            });
                        }
                    } else {
                        // Any non-2xx code, e.g. 416 for an offset past the end, is reported with
                        // the code in the message.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            actionError("下载失败: 服务器响应错误: " + response.code());
                        });
                    }
                } catch (Exception e) {
                    Log.e("zhangyb", "下载处理异常: " + e.getMessage());
                    // Exceptions raised because the stream was torn down by a pause or cancel are
                    // not treated as failures.
                    if (!isPaused.get() && !call.isCanceled()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            actionError("下载失败: " + e.getMessage());
                        });
                    }
                } finally {
                    response.close();
                    // The lock is taken only on the path with a body, so this check avoids an
                    // IllegalMonitorStateException on the other paths.
                    if (tempFileLock.isHeldByCurrentThread()) {
                        tempFileLock.unlock();
                    }
                }
            }
        });

        if (downloadedBytes.get() > 0) {
            Log.i("zhangyb", "检测到断点续传，已下载: " + downloadedBytes.get() + " 字节");
        }
    }

    /**
     * Clears the download flags, then launches the package installer. From Android N on, a content
     * URI from FileProvider is needed; the authority packageName + ".fileProvider" must match the
     * manifest declaration. Read permission is granted to the installer for that URI. Only
     * IllegalArgumentException, which getUriForFile throws for a file outside its configured
     * paths, is turned into actionError.
     */
    public void installApk(File file) {
        try {
            isDownloading.set(false);
            isPaused.set(false);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 兼容 Android 7.0 及以上
                String packageName = AppSDK.getInstance().getActContext().getApplication().getPackageName();
                Uri apkUri = FileProvider.getUriForFile(AppSDK.getInstance().getActContext(), packageName + ".fileProvider", file);
                // 针对目标 app 对 uri 临时授权
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // 兼容 Android 7.0 以下
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            AppSDK.getInstance().getActContext().startActivity(i);
            // 更新UI
            synchronized (hudLock) {
                if (hud != null) {
                    hud.dismiss();
                }
            }
        } catch (IllegalArgumentException e) {
            actionError("安装异常");
        }
    }
    // 确保资源清理
    public void onDestroy() {
        // 清理重试任务
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        retryCount.set(0);
        
        synchronized (hudLock) {
            if (hud != null) {
                hud.dismiss();
            }
        }
    }

    /**
     * Handled like any other failure, so forced updates schedule a retry.
     */
    public void haveNoPermission() {
        actionError("没有安装权限");
    }

    /**
     * Does nothing when there is no UpdateInfoDate. Optional updates report step 8 with errCode 0
     * and hide the HUD; forced updates go to handleRetry. msg is only logged and passed along.
     */
    private void actionError(String msg) {
        Log.i("zhangyb", "actionError: " + msg);
        if (updateInfoDate != null) {
            if (updateInfoDate.getUpgradeMethod() == SELECT_UPDATE) {
                updateStepSuccess(8);

                // 更新UI
                synchronized (hudLock) {
                    if (hud != null) {
                        hud.dismiss();
                    }
                }
            } else {
                handleRetry(msg);
            }
        }
    }


    
    /**
     * 处理重试逻辑
     * @param errorMsg 错误信息
     */
    private void handleRetry(String errorMsg) {
        int currentRetry = retryCount.incrementAndGet();
        Log.i("zhangyb", "下载失败，当前重试次数: " + currentRetry + "/" + MAX_RETRY_COUNT + ", 错误信息: " + errorMsg);
        
        if (currentRetry <= MAX_RETRY_COUNT) {
            // 还有重试机会
            Log.i("zhangyb", "将在 " + (RETRY_DELAY_MS / 1000) + " 秒后进行第 " + currentRetry + " 次重试");
            
            // 取消之前的重试任务
            if (retryRunnable != null) {
                retryHandler.removeCallbacks(retryRunnable);
            }
            
            // 创建新的重试任务
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("zhangyb", "开始第 " + currentRetry + " 次重试下载");
                    // 重置状态
                    isDownloading.set(false);
                    isPaused.set(false);
                    retryDownload();
                }
            };
            
            // 延迟执行重试
            retryHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
            
            // 显示重试提示
            Toast.makeText(AppSDK.getInstance().getActContext(), 
                "下载失败，将在 " + (RETRY_DELAY_MS / 1000) + " 秒后重试 (" + currentRetry + "/" + MAX_RETRY_COUNT + ")", 
                Toast.LENGTH_LONG).show();
        } else {
            // 重试次数用完，报错退出
            Log.e("zhangyb", "重试次数已用完，下载最终失败");
            
            // 清理重试任务
            if (retryRunnable != null) {
                retryHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            // The count starts over from 0 for the next series of failures.
            retryCount.set(0);
            
            // 显示最终错误
            Toast.makeText(AppSDK.getInstance().getActContext(), 
                "下载失败，请检查网络连接后重试", 
                Toast.LENGTH_LONG).show();
            
            // 重置状态
            isDownloading.set(false);
            isPaused.set(false);
            
            // 更新UI
            synchronized (hudLock) {
                if (hud != null) {
                    hud.dismiss();
                }
            }
        }
    }
    
    /**
     * 取消重试
     */
    public void cancelRetry() {
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        retryCount.set(0);
        Log.i("zhangyb", "重试已取消");
    }
}
