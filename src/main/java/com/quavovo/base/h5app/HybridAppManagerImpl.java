package com.quavovo.base.h5app;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.result.ResultList;
import com.quavovo.bean.version.FooterBar;
import com.quavovo.bean.version.FooterBarItem;
import com.quavovo.bean.version.FooterIcon;
import com.quavovo.bean.version.WebAppInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.LinkCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.Unzip;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.filter.HiddenFilter;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Response;

/**
 * Implements Runnable so that runAsync can post this instance itself as the refresh job; all
 * passes share h5AppMap and joplist.
 */
class HybridAppManagerImpl extends HybridAppManager implements Runnable {

    //没网状态下读取的缓存
    private boolean mLoadCache = true;
    /**
     * Set by runAsync before posting and cleared at the end of run, so true means a refresh pass
     * is queued or running; hasH5App skips queuing its own per-app download while it is true.
     */
    private boolean mAsync = false;

    /**
     * Time in milliseconds of the last list fetch, stamped at the start of runAsyncImpl; 0 means
     * no fetch has happened yet, which makes runAsyncTime always refresh.
     */
    private long updateTime = 0L;

    //60分钟更新一次
    private final long H5_TIME = 1000 * 60 * 60;
    /**
     * Name of the completion marker handed to the second unzip pass; other methods use the literal
     * "end.task", so the two must stay equal.
     */
    private final String END_TASK_FILE = "end.task";

    /**
     * Maps app id to the time installImpl began the pass; every id is added before any download
     * starts and the map is cleared afterwards, so errorReDownload refuses ids of a running pass.
     */
    private ArrayMap<String, Long> joplist = new ArrayMap<>(10);

    //H5 路径
    @Override
    public String h5Path() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_H5APP);
    }

    /**
     * Drops only the registry entry; the app's files stay on disk until a caller deletes them, as
     * errorReDownloadImpl does right after calling this.
     */
    void removeApp(String h5appid) {
        if (!TextUtils.isEmpty(h5appid)) {
            if (h5AppMap != null) {
                h5AppMap.remove(h5appid);
            }
        }
    }

    //临时文件
    @Override
    public String downloadPath() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
    }

    //使用异步方式加载
    @Override
    public void runAsync() {
        // With SWITCH_OFF set, no refresh is started and the registry keeps whatever it holds.
        if (SWITCH_OFF) {
            return;
        }

        // Only one refresh is queued at a time; calls made before run resets mAsync are ignored.
        if (!mAsync) {
            mAsync = Boolean.TRUE;

            Lite.task.post(this);
        }
    }

    /**
     * Each phase is wrapped in its own try, so a failure in cleanup or cache loading still lets
     * the network refresh run, and mAsync is always reset at the end.
     */
    @Override
    public void run() {
        L.i("H5APP", "runAsync----->start...");

        try {
            // Deletes the paths that the previous pass's cleanH5AppAuto saved, before any new
            // versions are unzipped.
            loadCleanCache();
        } catch (Exception e) {
        }

        // The cached list is read only while mLoadCache is false; loadCacheImpl sets it to true
        // itself, so the read happens once per reset of that flag.
        if (!mLoadCache) {
            try {
                loadCacheImpl();
            } catch (Exception e) {
            }
        }

        try {
            runAsyncImpl();
        } catch (Exception e) {

        }
        // Reached even when a phase threw, because every phase above catches its own exceptions.
        mAsync = Boolean.FALSE;

        L.i("H5APP", "runAsync----->exit...");
    }

    @Override
    public void runAsyncTime() {
        L.i("H5APP", "runAsyncTime 1");

        // Throttles refreshes to one per H5_TIME: after a fetch at time t, a call at t+30 min logs
        // "no update", while a call at t+61 min exceeds 3,600,000 ms and calls runAsync, which may
        // still ignore it if a pass is running.
        if (updateTime == 0L) {
            runAsync();

            L.i("H5APP", "runAsyncTime update");
        } else if ((System.currentTimeMillis() - updateTime) > H5_TIME) {
            runAsync();

            L.i("H5APP", "runAsyncTime update");
        } else {
            L.i("H5APP", "runAsyncTime no update");
        }
    }

    private void runAsyncImpl() {
        List<WebAppInfo> h5list = null;

        L.i("H5APP", "runAsyncImpl+");

        // Stamped before the request, so a failing request still holds off the next timed refresh
        // for the full hour.
        updateTime = System.currentTimeMillis();

        try {
            // Blocking call; it runs on whatever thread executes run.
            final Response<ResultList<WebAppInfo>> response = Lite.api.h5AppList();
            if (response.isSuccessful()) {
                final ResultList<WebAppInfo> result = response.body();
                if (null != result) {
                    h5list = result.getData();
                }
            }

            L.i("H5APP", "runAsyncImpl--->api data");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so installApps is always reached; on an exception, an unsuccessful
            // response or a null body h5list stays null, and installApps then empties the registry
            // and queues every app directory except data.json for deletion.
            installApps(h5list, Boolean.FALSE);
        }

        L.i("H5APP", "runAsyncImpl-");
    }

    /**
     * Builds a query string from the keys present in the app's h5_app_ext JSON; only key presence
     * matters, the values are ignored. Keys are emitted in the fixed order uid, osType,
     * deviceName, vname, deviceid, vcode, joined by "&", with flags tracking whether a separator
     * is due. Example: ext {"vcode":0,"uid":0} gives "uid=<account uid>&vcode=<AppConf.vCode>".
     * Returns "" for a null info or ext.
     */
    private String buildUsersPath(WebAppInfo webAppInfo) {
        final StringBuffer stringBuffer = new StringBuffer();
        if (null != webAppInfo) {
            final JSONObject json = webAppInfo.getH5_app_ext();

            if (null != json) {
                boolean flags = false;

                if (json.containsKey("uid")) {
                    stringBuffer.append("uid=").append(AccountCompat.getAccountUid());

                    flags = true;
                }
                if (json.containsKey("osType")) {
                    if (flags) {
                        stringBuffer.append("&");
                    }
                    stringBuffer.append("osType=Android");

                    flags = true;
                }
                if (json.containsKey("deviceName")) {
                    if (flags) {
                        stringBuffer.append("&");
                    }
                    // Only the device name is passed through StringCompat.encode; the other values
                    // are appended as they are.
                    stringBuffer.append("deviceName=").append(StringCompat.encode(SystemUtil.getDeviceName()));

                    flags = true;
                }
                if (json.containsKey("vname")) {
                    if (flags) {
                        stringBuffer.append("&");
                    }
                    stringBuffer.append("vname=").append(AppConf.vName);

                    flags = true;
                }
                // deviceid is added only when Push.checkInit() is true, so a requested key can be
                // missing from the result.
                if (json.containsKey("deviceid") && Push.checkInit()) {
                    if (flags) {
                        stringBuffer.append("&");
                    }
                    stringBuffer.append("deviceid=").append(Push.getInstance().getDeviceId());

                    flags = true;
                }
                // Last key in the order, so flags needs no update after it.
                if (json.containsKey("vcode")) {
                    if (flags) {
                        stringBuffer.append("&");
                    }
                    stringBuffer.append("vcode=").append(AppConf.vCode);
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Lookup used by findH5AppUrl that returns null both when the map is null and when the id is
     * unknown.
     */
    private WebAppInfo finalWebAppInfo(String h5appid) {
        if (h5AppMap != null) {
            return h5AppMap.get(h5appid);
        }

        return null;
    }

    //检查下载的H5应用
    @Override
    public String findWebAppPath(String h5appid) {
        // Returns the app's directory rather than a page file, or null when the id isn't
        // registered; existence of the directory isn't checked here.
        final WebAppInfo webAppInfo = h5AppMap.get(h5appid);

        if (null != webAppInfo) {
            final String filedir = buildFileDir(webAppInfo);
            final StringBuffer sb = new StringBuffer();
            final File fileObj = new File(h5Path(), filedir);

            // For type 0 the archive may unpack into a single wrapper folder: if index.html isn't
            // at the top level and the directory lists exactly one entry through HiddenFilter,
            // that entry being a directory holding index.html, that subdirectory is returned.
            // Example: files at "abcV3/dist/index.html" give ".../abcV3/dist"; every other case,
            // and every other type, returns the top directory.
            switch (webAppInfo.getH5_app_type()) {
                case 0:
                    final File fileIndexHtml = new File(fileObj, "index.html");
                    if (!fileIndexHtml.exists()) {
                        final File file = new File(fileObj.toString());
                        if (file.isDirectory()) {
                            final File[] files = file.listFiles(new HiddenFilter());
                            if (files != null && files.length == 1 && files[0].isDirectory()) {
                                final String finalPath = StringCompat.string(files[0],
                                        File.separator,
                                        fileIndexHtml.getName());

                                final File tempFile = new File(finalPath);
                                if (tempFile.exists()) {
                                    sb.append(files[0].toString());
                                } else {
                                    sb.append(fileObj.toString());
                                }
                            } else {
                                sb.append(fileObj.toString());
                            }
                        } else {
                            sb.append(fileObj.toString());
                        }
                    } else {
                        sb.append(fileObj.toString());
                    }
                    break;
                default:
                    sb.append(fileObj.toString());
                    break;
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * Builds the absolute path of the page file to load, or "" when end.task is missing or the
     * type is neither 0 nor 1. The path may name a file that doesn't exist; findH5AppUrl checks
     * that before using it.
     */
    private String finalLocalH5AppPath(WebAppInfo webAppInfo, String h5func, String h5page) {
        String finalPath = "";

        if (null != webAppInfo) {
            final String filedir = buildFileDir(webAppInfo);
            final File file = new File(h5Path(), filedir);
            final File endFileTask = new File(file, "end.task");

            // end.task appears only after extraction finishes, so without it the app is treated as
            // not installed and no half-extracted page is loaded.
            if (!endFileTask.exists()) {
                return finalPath;
            }

            switch (webAppInfo.getH5_app_type()) {
                case 0://更新目录

                    String filePath = "";
                    String fileIndex = "/index.html";
                    // h5func wins over h5page: with func "pay" the page is always index.html under
                    // "/pay"; without a func, page "list.html" replaces "/index.html" at the top
                    // level, giving ".../abcV3/list.html".
                    if (TextUtils.isEmpty(h5func)) {
                        if (!TextUtils.isEmpty(h5page)) {
                            fileIndex = StringCompat.string("/", h5page);
                        }
                    } else {
                        filePath = StringCompat.string("/", h5func);
                    }

                    final File fileIndexHtml = new File(StringCompat.string(file.toString(),
                            filePath, fileIndex));
                    final File fileObj = new File(file.toString());
                    try {
                        if (fileObj.isDirectory()) {
                            final String[] files = fileObj.list();
                            if (files != null && files.length > 0) {
                                // The listing here goes through HiddenFilter built with
                                // END_TASK_FILE; when it yields exactly one directory, that
                                // directory is treated as a wrapper folder.
                                final File[] files1 = fileObj.listFiles(new HiddenFilter(END_TASK_FILE));
                                if (files1 != null && files1.length == 1 && files1[0].isDirectory()) {
                                    // Only the file name of fileIndexHtml is reused, so in the
                                    // wrapper case the func subfolder is not part of the path:
                                    // func "pay" with wrapper "dist" gives ".../dist/index.html",
                                    // and if that file is missing the unwrapped
                                    // ".../pay/index.html" is used.
                                    final String finalPath2 = StringCompat.string(files1[0],
                                            File.separator,
                                            fileIndexHtml.getName());

                                    final File indexHtml = new File(finalPath2);
                                    if (indexHtml.exists()) {
                                        finalPath = finalPath2;
                                    } else {
                                        finalPath = fileIndexHtml.toString();
                                    }
                                } else {
                                    finalPath = fileIndexHtml.toString();
                                }
                            } else {
                                //没有文件
                                finalPath = fileIndexHtml.toString();
                            }
                        } else {
                            //没有文件
                            finalPath = fileIndexHtml.toString();
                        }
                    } catch (final OutOfMemoryError error) {
                        StringCompat.exceptionString(error);
                        finalPath = fileIndexHtml.toString();
                    } catch (final Exception e) {
                        StringCompat.exceptionString(e);
                        finalPath = fileIndexHtml.toString();
                    } catch (final Error error) {
                        StringCompat.exceptionString(error);
                        finalPath = fileIndexHtml.toString();
                    }

                    break;
                case 1:
                    // Type 1 does no directory probing: a func forces "/<func>/index.html", a page
                    // "a.html" becomes "/a.html", a page "/a.html" is kept as is, and with neither
                    // the result ends in "/index.html".
                    String func = "";
                    String page = "/index.html";
                    if (TextUtils.isEmpty(h5func)) {
                        if (!TextUtils.isEmpty(h5page)) {
                            if (!h5page.startsWith("/")) {
                                page = StringCompat.string("/", h5page);
                            } else {
                                page = h5page;
                            }
                        } else {
                            page = "/index.html";
                        }
                    } else {
                        func = StringCompat.string("/", h5func);
                        page = "/index.html";
                    }

                    finalPath = StringCompat.string(file.toString(), func, page);
                    break;
                default:
                    break;
            }
        }

        return finalPath;
    }

    /**
     * @param ghId    公众号ID
     * @param h5func  二级目录[包含相关的parameter]
     * @param h5page  #后面的[不包含相关的parameter]
     * @param h5parm  H5页面参数
     * @param h5urlin h5path[如果无法找到合适的url加载，这个会作为默认路径使用]
     */
    @Override
    public String findH5AppUrl(String ghId, String h5func, String h5page,
                               String h5parm, String h5urlin) {
        if (TextUtils.isEmpty(ghId)) {
            L.i("H5APP", StringCompat.string("findH5AppUrl-->False"));
            return h5urlin;
        }

        String finalUrl;
        // hasH5App may queue a background download when the versioned directory is missing; this
        // lookup doesn't wait for it.
        if (hasH5App(ghId)) {
            L.i("H5APP", StringCompat.string("findH5AppUrl-->True"));

            final WebAppInfo info = finalWebAppInfo(ghId);
            if (info != null) {
                final String localH5Path = finalLocalH5AppPath(info, h5func, h5page);
                // An empty path from finalLocalH5AppPath fails this existence check, so unfinished
                // installs fall through to the asset lookup.
                if (new File(localH5Path).exists()) {
                    final String exts = buildUsersPath(info);
                    if (!TextUtils.isEmpty(localH5Path)) {
                        final String params = buildParameter(h5parm, exts);
                        finalUrl = StringCompat.string(
                                "file://",
                                localH5Path,
                                (!TextUtils.isEmpty(localH5Path)
                                        && !TextUtils.isEmpty(params)
                                        && localH5Path.endsWith("index.html")
                                        && params.startsWith("index.html") ?
                                        params.replaceAll("index.html", "")
                                        : params));
                    } else {
                        finalUrl = h5urlin;
                    }

                    L.i("H5APP", StringCompat.string("findH5AppUrl-EXTS->", exts));
                } else {
                    // Registered but no finished local page: fall back to the bundled asset copy,
                    // or to h5urlin.
                    finalUrl = findAssetH5AppUri(ghId, h5page, h5func, h5parm, h5urlin);
                }
            } else {
                finalUrl = findAssetH5AppUri(ghId, h5page, h5func, h5parm, h5urlin);
            }

            L.i("H5APP", StringCompat.string("findH5AppUrl-->True"));
        } else if (LinkCompat.hasAssetH5Uri(ghId)) {
            finalUrl = findAssetH5AppUri(ghId, h5page, h5func, h5parm, h5urlin);

            L.i("H5APP", StringCompat.string("hasAssetH5Uri->", finalUrl));
        } else {
            finalUrl = h5urlin;
            L.i("H5APP", StringCompat.string("findH5AppUrl-->False"));
        }

        return finalUrl;
    }

    /**
     * Argument order differs from findH5AppUrl (page before func); callers pass it in this order.
     * Three shapes reach LinkCompat.getAssetH5Uri with h5urlin: func and page give
     * "func/page"+parm, page and parm without func give page+parm, and parm alone gives
     * "index.html"+parm. Example: func "pay", page "a.html", parm "?x=1" yields "pay/a.html?x=1".
     * Any other combination returns h5urlin without consulting LinkCompat.
     */
    private String findAssetH5AppUri(String ghId, String h5page, String h5func, String h5parm, String h5urlin) {
        String finalUrl;
        if (!TextUtils.isEmpty(h5func) && !TextUtils.isEmpty(h5page)) {

            L.i("H5APP", StringCompat.string("hasAssetH5Uri=1"));
            finalUrl = LinkCompat.getAssetH5Uri(ghId,
                    h5urlin,
                    StringCompat.string(
                            h5func, "/", h5page, h5parm
                    ));
        } else if (!TextUtils.isEmpty(h5page) && !TextUtils.isEmpty(h5parm) && TextUtils.isEmpty(h5func)) {
            L.i("H5APP", StringCompat.string("hasAssetH5Uri=2"));
            finalUrl = LinkCompat.getAssetH5Uri(ghId,
                    h5urlin,
                    StringCompat.string(
                            h5page, h5parm
                    ));
        } else if (TextUtils.isEmpty(h5func) && TextUtils.isEmpty(h5page) && !TextUtils.isEmpty(h5parm)) {
            L.i("H5APP", StringCompat.string("hasAssetH5Uri=3"));
            finalUrl = LinkCompat.getAssetH5Uri(ghId,
                    h5urlin,
                    StringCompat.string(
                            "index.html", h5parm
                    ));
        } else {
            finalUrl = h5urlin;
        }

        return finalUrl;
    }

    /**
     * @param open 是不是点击打开 (后续统计使用)
     */
    @Override
    public WebAppInfo findWebApp(String ghId, boolean open) {
        // Returns the registry entry without checking files on disk; an empty id gives null.
        if (TextUtils.isEmpty(ghId)) {
            return null;
        }

        return h5AppMap.get(ghId);
    }

    /**
     * With no caller parameters, the ext string starts a new query with "?"; otherwise the
     * caller's parameters are kept verbatim, whatever their prefix, and the ext string follows
     * after "&". Examples: ("", "uid=7") gives "?uid=7"; ("#/?t=1", "uid=7") gives "#/?t=1&uid=7";
     * both empty give "".
     */
    private static String buildParameter(String inputH5ParamsOriginal, String extsUserPath) {
        final StringBuffer sb = new StringBuffer();

        if (TextUtils.isEmpty(inputH5ParamsOriginal)) {
            if (!TextUtils.isEmpty(extsUserPath)) {
                sb.append("?").append(extsUserPath);
            }
        } else if (inputH5ParamsOriginal.startsWith("#?")
                || inputH5ParamsOriginal.startsWith("#/")
                || inputH5ParamsOriginal.startsWith("#/?")
                || inputH5ParamsOriginal.startsWith("?")) {
            sb.append(inputH5ParamsOriginal);

            if (!TextUtils.isEmpty(extsUserPath)) {
                sb.append("&").append(extsUserPath);
            }
        } else {
            sb.append(inputH5ParamsOriginal);

            if (!TextUtils.isEmpty(extsUserPath)) {
                sb.append("&").append(extsUserPath);
            }
        }

        return sb.toString();
    }

    //判断是不是已经下载了H5App
    @Override
    public boolean hasH5App(String ghId) {
        // True when the versioned directory exists, even without end.task, or when LinkCompat has
        // an asset URI for the id. For a registered app whose directory is missing, a background
        // checkWebAppVersion is queued unless a refresh pass is running; its outcome doesn't
        // change this return value.
        final WebAppInfo info = h5AppMap.get(ghId);

        if (null != info) {
            final String filedir = buildFileDir(info);
            final File file = new File(h5Path(), filedir);
            boolean status = file.exists();

            if (!status) {
                //检查Asset中的更新
                status = LinkCompat.hasAssetH5Uri(ghId);

                if (!mAsync) {
                    //检查是不是有新版本，如果有就启动下载更新
                    Lite.task.queueTask(new Runnable() {
                        @Override
                        public void run() {
                            checkWebAppVersion(info);
                        }
                    });
                }
            }

            return status;
        }

        // Unregistered ids are answered from the asset table alone.
        return LinkCompat.hasAssetH5Uri(ghId);
    }

    //安装APP列表
    @Override
    void installApps(final List<WebAppInfo> h5list, boolean async) {
        // A null list, as after a failed fetch, clears the registry and queues every app directory
        // except data.json for deletion, with no footer work.
        if (h5list == null) {
            if (h5AppMap != null) {
                h5AppMap.clear();
            }

            cleanH5AppAuto();
            return;
        }

        L.i("H5APP", StringCompat.string("installApps-switch:", SWITCH_OFF));

        if (h5list != null) {
            for (WebAppInfo webAppInfo : h5list) {
                // Footer icons are prefetched on the calling thread before installing, even in the
                // async case.
                updateFooterBar(webAppInfo);
            }
        }

        // In the async case the install runs only if Lite.task exists; otherwise this call
        // installs nothing.
        if (async) {
            if (Lite.task != null) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        installImpl(h5list);
                    }
                });
            }
        } else {
            installImpl(h5list);
        }
    }

    //更新FooterBar图标
    @Override
    void updateFooterBar(WebAppInfo info) {
        L.i("H5APP", StringCompat.string("updateFooterBar:+"));

        // info must be non-null; a null footer bar or item list is skipped. Every normal and
        // active icon of each item, and of each extend_ico entry, whose URL passes
        // StringCompat.isHttp is passed to GlideCompat.download with a null third argument.
        final FooterBar bar = info.getFooterBar();
        if (bar != null) {
            final List<FooterBarItem> list = bar.getFootBarList();
            if (list != null) {
                for (FooterBarItem footerBarItem : list) {
                    if (StringCompat.isHttp(footerBarItem.getIcon())) {
                        GlideCompat.download(Lite.getContext(), footerBarItem.getIcon(), null);
                    }
                    if (StringCompat.isHttp(footerBarItem.getIcon_active())) {
                        GlideCompat.download(Lite.getContext(), footerBarItem.getIcon_active(), null);
                    }

                    final List<FooterIcon> icons = footerBarItem.getExtend_ico();
                    if (icons != null) {
                        for (FooterIcon icon : icons) {
                            if (StringCompat.isHttp(icon.getIcon())) {
                                GlideCompat.download(Lite.getContext(), icon.getIcon(), null);
                            }
                            if (StringCompat.isHttp(icon.getIcon_active())) {
                                GlideCompat.download(Lite.getContext(), icon.getIcon_active(), null);
                            }
                        }
                    }
                }
            }
        }

        L.i("H5APP", StringCompat.string("updateFooterBar:-"));
    }

    //下载并安装列表中的H5应用
    private void installImpl(final List<WebAppInfo> h5list) {
        L.i("H5APP", StringCompat.string("installImpl-->START"));

        if (h5AppMap != null) {
            // Cleared first so that only apps confirmed by end.task during this pass are
            // registered; lookups running meanwhile see fewer apps.
            h5AppMap.clear();
        }

        if (h5list != null) {
            if (joplist == null) {
                joplist = new ArrayMap<>();
            } else {
                joplist.clear();
            }

            for (WebAppInfo webAppInfo : h5list) {
                // Every id goes in before any download, so errorReDownload treats the whole list
                // as busy until the pass ends.
                joplist.put(webAppInfo.getH5_appid(), System.currentTimeMillis());
            }

            final String confValue = ApolloCompat.readConf("app_h5_ext", "none");
            L.i("H5APP", "White List->", confValue);

            // An empty whiteList means no restriction: checkWhite is then true and every app is
            // checked; otherwise only listed ids are downloaded.
            final List<String> whiteList = ApolloCompat.confList(confValue, ",");
            final boolean checkWhite = whiteList.isEmpty();

            for (WebAppInfo webAppInfo : h5list) {
                final String webFileURL = webAppInfo.getFilename();

                try {
                    // Only entries whose filename starts with "http" are downloaded; the rest stay
                    // unregistered.
                    if (!TextUtils.isEmpty(webFileURL) && webFileURL.startsWith("http")) {
                        if (checkWhite) {
                            checkWebAppVersion(webAppInfo);
                        } else if (whiteList.contains(webAppInfo.getH5_appid())) {
                            checkWebAppVersion(webAppInfo);
                        } else {
                            L.i("H5APP", "Unauthorized white list->", webAppInfo.getH5_appid());
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Caches the full list, including entries skipped by the whitelist; loadCacheImpl applies
        // the filter again when reading.
        saveCacheImpl(h5list);

        if (joplist != null) {
            joplist.clear();
        }

        L.i("H5APP", StringCompat.string("installImpl-->END"));

        // Runs after the registry is rebuilt, so directories of apps that didn't reach end.task in
        // this pass are queued for deletion as well.
        cleanH5AppAuto();
    }

    private void saveCacheImpl(List<WebAppInfo> h5list) {
        L.i("H5APP", StringCompat.string("--->saveCacheImpl"));

        // An empty list writes nothing, leaving the previously cached list in place.
        if (h5list != null && h5list.size() > 0) {
            if (Lite.kvCache != null) {
                Lite.kvCache.save(KEY_CACHE_LIST, JSON.toJSONString(h5list));
            }
        }
    }

    private void loadCacheImpl() {
        L.i("H5APP", StringCompat.string("--->loadCacheImpl-start"));

        // Restores the registry from the cached list with the same whitelist rule as installImpl,
        // without checking disk; finalLocalH5AppPath's end.task check still keeps unfinished apps
        // from loading. Entries with an existing id replace the old value.
        if (Lite.kvCache != null && !TextUtils.isEmpty(KEY_CACHE_LIST)) {
            final String json = Lite.kvCache.read(KEY_CACHE_LIST);

            if (!TextUtils.isEmpty(json)) {
                final List<WebAppInfo> list = JSON.parseArray(json, WebAppInfo.class);
                if (list != null) {
                    final String confValue = ApolloCompat.readConf("app_h5_ext", "none");
                    final List<String> whiteList = ApolloCompat.confList(confValue, ",");
                    final boolean checkWhite = whiteList.isEmpty();

                    for (WebAppInfo webAppInfo : list) {
                        if (checkWhite) {
                            h5AppMap.put(webAppInfo.getH5_appid(), webAppInfo);
                            L.i("H5APP", StringCompat.string("-->loadCacheImpl-->h5appid:",
                                    webAppInfo.getH5_appid()));
                        } else if (whiteList.contains(webAppInfo.getH5_appid())) {
                            h5AppMap.put(webAppInfo.getH5_appid(), webAppInfo);
                            L.i("H5APP", StringCompat.string("-->loadCacheImpl-->h5appid:",
                                    webAppInfo.getH5_appid()));
                        }
                    }
                }
            }
        }
        mLoadCache = Boolean.TRUE;
        L.i("H5APP", StringCompat.string("--->loadCacheImpl-end"));
    }

    String buildFileDir(WebAppInfo webAppInfo) {
        // Example: id "abc" with version 3 gives "abcV3"; a new version unpacks into a fresh
        // directory and the old one stays until cleanH5AppAuto queues it.
        return StringCompat.string(webAppInfo.getH5_appid(), "V", webAppInfo.getVersion());
    }

    @Override
    public void errorReDownload(String h5appid) {
        if (SWITCH_OFF) {
            return;
        }

        // Refuses empty ids, unregistered ids and ids of a running install pass (present in
        // joplist); otherwise the reinstall is queued on Lite.task.
        L.i("H5APP", "errorReDownload");

        if (TextUtils.isEmpty(h5appid)) {
            L.i("H5APP", "h5appid=NULL");
            return;
        }

        final WebAppInfo appInfo = findWebApp(h5appid, false);
        if (appInfo == null) {
            L.i("H5APP", "appInfo=NULL");
            return;
        }

        if (joplist != null && joplist.containsKey(h5appid)) {
            L.i("H5APP", "run download zip and unzip...");
            return;
        }

        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                errorReDownloadImpl(appInfo);
            }
        });

    }

    private void errorReDownloadImpl(WebAppInfo webAppInfo) {
        // The install directory is deleted and unregistered before anything is checked, so a
        // reinstall always extracts again.
        final String downloadFolder = downloadPath();
        final String installFolder = h5Path();
        final String folder = buildFileDir(webAppInfo);
        final String fileName = StringCompat.string(folder, ".zip");
        final File zipFile = new File(downloadPath(), fileName);
        final String folder2 = StringCompat.string(h5Path(), folder);
        final File installSrc = new File(folder2);
        final File syncFile = new File(folder2, "end.task");

        //先清空H5缓存然后再重新解压缩
        removeApp(webAppInfo.getH5_appid());
        FileUtil.forceDelete(folder2);

        boolean installFlags = installSrc.exists();
        boolean installEndFlags = syncFile.exists();

        L.i("H5APP", StringCompat.string("--->", webAppInfo.getH5_appName(),
                "--->", "Install:", installFlags));

        //目录不存在且解析未结束
        if (!installFlags && !installEndFlags) {
            if (!zipFile.exists()) {
                L.i("H5APP", "checkWebAppVersion-->no File,start downloadFile..");

                StorageUtil.checkValid();
                FileUtil.downloadFile(webAppInfo.getFilename(), downloadFolder, fileName);
                // The second Unzip call is the one given END_TASK_FILE; until end.task exists the
                // directory is not treated as installed.
                Unzip.upZipFile(zipFile, installFolder, folder, Boolean.FALSE, null, false);
                Unzip.upZipFile(zipFile, installFolder, folder, Boolean.TRUE, END_TASK_FILE, true);
            } else {
                // With a zip already present it downloads again only when hasH5App is false; since
                // removeApp has just dropped the entry, that reduces to whether LinkCompat has an
                // asset URI for the id.
                if (!hasH5App(webAppInfo.getH5_appid())) {
                    FileUtil.downloadFile(webAppInfo.getFilename(), downloadFolder, fileName);

                    L.i("H5APP", "checkWebAppVersion-->start unzip file task..");
                    Unzip.upZipFile(zipFile, installFolder, folder, Boolean.FALSE, null, false);
                    Unzip.upZipFile(zipFile, installFolder, folder, Boolean.TRUE, END_TASK_FILE, true);
                } else {
                    L.i("H5APP", StringCompat.string("checkWebAppVersion-->exists true h5app->",
                            webAppInfo.getH5_appid()));
                }
            }
        }

        //check footer
        updateFooterBar(webAppInfo);

        //判断是不是存在end.task文件, 写入缓存列表
        final boolean checkEndTaskFile = checkEndTaskFile(installSrc);
        {
            L.i("H5APP", StringCompat.string("endTaskFile=", checkEndTaskFile));
            if (checkEndTaskFile) {
                h5AppMap.put(webAppInfo.getH5_appid(), webAppInfo);
            }
        }
    }

    //检查, 下载并安装
    void checkWebAppVersion(WebAppInfo webAppInfo) {
        if (SWITCH_OFF) {
            return;
        }

        // Download and install only when neither the install directory nor its end.task exists; an
        // existing directory is never re-extracted here, so a partial one stays unregistered until
        // errorReDownload removes it.
        final String downloadFolder = downloadPath();
        final String installFolder = h5Path();
        final String folder = buildFileDir(webAppInfo);
        final String fileName = StringCompat.string(folder, ".zip");
        final File zipFile = new File(downloadPath(), fileName);
        final String folder2 = StringCompat.string(h5Path(), folder);
        final File installSrc = new File(folder2);
        final File syncFile = new File(folder2, "end.task");

        boolean installFlags = installSrc.exists();
        boolean installEndFlags = syncFile.exists();

        if (installFlags || installEndFlags) {
        } else {
            if (installFlags && !installEndFlags) {
                //安装目录新版本 end.task文件没写入 删除原有目录处理(异常退出进行中的更新文件)
                removeApp(webAppInfo.getH5_appid());
                FileUtil.forceDelete(folder2);
            }

            // Without a zip the archive is downloaded and then extracted; with a zip already
            // present the download is still called again before extraction.
            if (!zipFile.exists()) {
                L.i("H5APP", "checkWebAppVersion-->no File,start downloadFile..");

                StorageUtil.checkValid();
                FileUtil.downloadFile(webAppInfo.getFilename(), downloadFolder, fileName);
                Unzip.upZipFile(zipFile, installFolder, folder, Boolean.FALSE, null, false);
                Unzip.upZipFile(zipFile, installFolder, folder, Boolean.TRUE, END_TASK_FILE, true);
            } else {
                if (!installSrc.exists()) {
                    FileUtil.downloadFile(webAppInfo.getFilename(), downloadFolder, fileName);

                    L.i("H5APP", "checkWebAppVersion-->start unzip file task..");
                    Unzip.upZipFile(zipFile, installFolder, folder, Boolean.FALSE, null, false);
                    Unzip.upZipFile(zipFile, installFolder, folder, Boolean.TRUE, END_TASK_FILE, true);
                } else {
                    L.i("H5APP", StringCompat.string("checkWebAppVersion-->exists true h5app->",
                            webAppInfo.getH5_appid()));
                }
            }
        }

        //判断是不是存在end.task文件, 写入缓存列表
        final boolean checkEndTaskFile = checkEndTaskFile(installSrc);
        {
            L.i("H5APP", "id=", webAppInfo.getH5_appid(), ",v=", webAppInfo.getVersion(),
                    ",hy=", webAppInfo.getHyVersion(), ",Install=", installFlags, ",end=",
                    checkEndTaskFile, ",name=", webAppInfo.getH5_appName());

            if (checkEndTaskFile) {
                h5AppMap.put(webAppInfo.getH5_appid(), webAppInfo);
            }
        }
    }

    /**
     * 判断是否存在end.task文件
     *
     * @param f 安装目录
     */
    private boolean checkEndTaskFile(final File f) {
        // Only the marker counts as a finished install; the directory existing alone doesn't.
        final File file = new File(f, "end.task");
        return file.exists() ? Boolean.TRUE : Boolean.FALSE;
    }

    //不在列表中的APP进行自动清空
    private void cleanH5AppAuto() {
        L.i("H5APP", "cleanH5AppAuto+++");

        // Every top-level entry of h5Path() is compared with the expected directory of each
        // registered app; entries matching none, except data.json, are saved for deletion on the
        // next run instead of being deleted now. Example: registry holds abc version 3 and the
        // folder holds abcV2, abcV3 and data.json, so only abcV2 is queued.
        final File storageFolder = new File(h5Path());
        final File[] storageFiles = storageFolder.listFiles();
        final List<String> cleanFiles = new ArrayList<>();
        final List<String> useFiles = new ArrayList<>();

        //h5列表存在就直接遍历
        if (h5AppMap.size() > 0) {
            final Collection<WebAppInfo> webAppInfoList = h5AppMap.values();
            if (storageFiles != null && webAppInfoList != null) {
                for (File storageFile : storageFiles) {
                    boolean flags = Boolean.TRUE;
                    for (WebAppInfo webAppInfo : webAppInfoList) {
                        if (webAppInfo != null && storageFile.equals(new File(h5Path(), buildFileDir(webAppInfo)))) {
                            flags = Boolean.FALSE;
                            useFiles.add(storageFile.getName());
                        }
                    }
                    if (flags && !TextUtils.equals(storageFile.getName(), "data.json")) {
                        cleanFiles.add(storageFile.toString());
                    }
                }
            }
        } else {
            //h5列表不存在就遍历整个目录除去data.json
            if (null != storageFiles) {
                for (File storageFile : storageFiles) {
                    if (!TextUtils.equals(storageFile.getName(), "data.json")) {
                        cleanFiles.add(storageFile.toString());
                    }
                }
            }
        }

        //保存待清理的文件列表
        saveCleanCache(cleanFiles);

        if (!useFiles.isEmpty()) {
            for (String fileName : useFiles) {
                L.i("H5APP", StringCompat.string("storageFile-->", fileName));
            }
        }

        L.i("H5APP", "cleanH5AppAuto----");
    }

    //保存待清理列表信息
    private void saveCleanCache(List<String> cleanFiles) {
        L.i("H5APP", "saveCleanCache");

        // An empty list writes nothing, so an earlier list that hasn't been processed yet stays
        // saved.
        if (cleanFiles != null && !cleanFiles.isEmpty()) {
            if (Lite.kvCache != null) {
                Lite.kvCache.save("_H5_AUTO_CLEAN", JSON.toJSONString(cleanFiles));
            }
        }
    }

    private void loadCleanCache() throws Exception {
        L.i("H5APP", "loadCleanCache");

        // Deletes every saved path, one failure not stopping the others, then removes the key so
        // each list is processed once; nothing is deleted when no list is saved.
        if (Lite.kvCache != null) {
            final String cacheData = Lite.kvCache.read("_H5_AUTO_CLEAN", null);
            if (!TextUtils.isEmpty(cacheData)) {
                final List<String> fileList = JSON.parseArray(cacheData, String.class);
                if (fileList != null && !fileList.isEmpty()) {
                    for (String fileName : fileList) {
                        L.i("H5APP", StringCompat.string("cleanFile-->", fileName));

                        try {
                            FileUtil.forceDelete(fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Removed even if some deletions failed; those paths are queued again only if a
                // later cleanH5AppAuto finds them.
                Lite.kvCache.del("_H5_AUTO_CLEAN");
            }
        }
    }

    @Override
    public void dispose() {
        // Clears only the registry; installed files and both kvCache entries stay in place.
        if (h5AppMap != null) {
            h5AppMap.clear();
        }
    }
}
