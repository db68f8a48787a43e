/*
 * Drives the GRobot page for one session: it downloads the NB package, shows it either as a
 * fragment in a FragmentActivity or as an NBBaseContainer laid over an activity's decor view, and
 * tears it down again. The session's isNewActivity() picks the branch in show, jump,
 * onBackPressed, closeSession and onPause/onResume. In embedded mode, the container's userData
 * points back to this business so closeSession can unregister it from LifeCycle. A single static
 * keyboard listener forwards IME changes to NativeManager until cleanSession removes it. A host
 * list refreshed at most once a day backs checkSecurityValid.
 */
package com.tencent.grobot.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.grobot.CoreActivity;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.grobot.system.Files;
import com.tencent.grobot.system.Fonts;
import com.tencent.grobot.system.HTTPS;
import com.tencent.grobot.system.LifeCycle;
import com.tencent.grobot.system.Threads;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.up.nb.core.NBCoreListener;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * GRobot 会话业务基类。
 *
 * @see com.tencent.grobot.biz.xy.XYBusiness
 * @see com.tencent.grobot.biz.other.OtherBusiness
 */
public abstract class SessionBusiness<T extends Session> implements LifeCycle.Listener, View.OnClickListener, NBCoreListener
{
    private static final String TAG = "SessionBusiness";
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, the minimum gap between two downloads
     * of the host list.
     */
    private static final long CHECK_TIME_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * The download lands in this temp file and is renamed over security.txt only after a
     * successful result, so the list is replaced only by a finished download.
     */
    private static final String FILE_SECURITY_TEMP = "security.temp";
    private static final String FILE_SECURITY = "security.txt";
    private static final String DIR_INNER = "settings";

    /**
     * Static, so one keyboard listener exists across all business instances. monitorKeyboard
     * replaces it and cleanSession removes it, and the view and listener fields are set and
     * cleared together.
     */
    private static View keyboardView;
    private static ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    protected final T session;
    /**
     * Serialises the replacement of security.txt inside the download callback.
     */
    protected final Object lock = new Object();
    /**
     * Kept free of duplicates by addListener.
     */
    private final List<BusinessListener<T>> listeners = new ArrayList<>();

    public SessionBusiness(T session)
    {
        this.session = session;
    }

    /**
     * 清理会话数据。
     *
     * @param session 当前会话。
     */
    public static void cleanSession(Session session)
    {
        // Teardown order: report the close, run the extra native close for XYBaseSession types,
        // stop voice, hide the keyboard, drop both keyboard listeners, then destroy the manager
        // last.
        JNIManager.reportClose();
        if (session instanceof XYBaseSession)
        {
            JNIManager.onGRobotClose();
        }
        VoiceService.onDestroy();
        FuncUtils.hideSoftkeyboard();
        NativeManager.getInstance().releaseKeyBoardListener();
        removeKeyboardListener();
        GRobotManager.onDestroy();
    }

    private static void removeKeyboardListener()
    {
        // Removes the observer from the same view it was registered on, then clears both fields
        // even if only one was set, so a later monitorKeyboard starts clean.
        if (keyboardView != null && keyboardListener != null)
        {
            keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardView = null;
        keyboardListener = null;
    }

    /**
     * 关闭会话。
     */
    protected static boolean closeSession(final Session session, String action, final String tag)
    {
        final boolean success;
        // A null session falls to the broadcast branch, the same as a new-activity session.
        if (session != null && !session.isNewActivity())
        {
            Context ctx = AppContexts.hostActivity();
            if (ctx instanceof Activity)
            {
                final Activity act = (Activity) ctx;
                // View removal runs on the main thread, so it is posted. The success value below
                // only means the post was made, not that a container with the tag was found.
                Threads.mainThread().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Window window = act.getWindow();
                        ViewGroup decorView = (ViewGroup) window.getDecorView();
                        if (decorView != null)
                        {
                            View child = decorView.findViewWithTag(tag);
                            // When no container carries the tag, nothing happens, including
                            // cleanSession.
                            if (child instanceof NBBaseContainer)
                            {
                                decorView.removeView(child);

                                NBBaseContainer container = (NBBaseContainer) child;
                                final Object userData = container.userData;
                                // userData was set to the business in showInternal; this undoes
                                // the LifeCycle.put made there and drops the container's reference
                                // to the business.
                                if (userData instanceof SessionBusiness)
                                {
                                    LifeCycle.remove((SessionBusiness) userData);
                                    container.userData = null;
                                }
                                SessionBusiness.cleanSession(session);
                            }
                        }
                    }
                });
                success = true;
            }
            else
            {
                TLog.d(TAG, "close no act");
                success = false;
            }
        }
        else
        {
            Context context = AppContexts.host();
            if (context == null)
            {
                TLog.d(TAG, "close no context");
                success = false;
            }
            else
            {
                // In new-activity mode, closing is requested by sending the intent from
                // CoreActivity.getCloseIntent, built with the caller's action.
                context.sendBroadcast(CoreActivity.getCloseIntent(context, action));
                success = true;
            }
        }
        return success;
    }

    @SuppressWarnings("all")
    protected static void initNBCore(Context ctx, Session session, String partitionId, boolean isLandscape, final String requestId)
    {
        // Stores the application context, not the passed activity, under slot 1 of AppContexts.
        AppContexts.put(1, ctx.getApplicationContext());
        ArrayList<HippyAPIProvider> packages = new ArrayList<>();
        // XYExtendPackages is the only API provider given to the SDK; onPause and onResume later
        // find it again through GlobalUtil.
        packages.add(new XYExtendPackages());
        Files.setPatitionId(partitionId);
        Fonts.LoadExtraFonts(ctx);
        // The boolean maps to Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT. The
        // module id plus a dash, e.g. "abc-", is passed as a prefix.
        NBCoreInit.initSDK(ctx, Files.getNBPath(), session.moduleId(), session.debugNB(),
                isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT,
                requestId, packages, session.moduleId() + "-", new LogImpl());
    }

    /**
     * 监听键盘的弹出与收起，并通知 NativeManager。
     *
     * @param activity 当前Activity
     */
    private void monitorKeyboard(final Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null)
        {
            return;
        }
        int softInputMode = window.getAttributes().softInputMode;
        // Only windows whose soft input mode has the adjust-resize bits set are monitored;
        // otherwise no listener is installed.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        {
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null)
        {
            return;
        }
        // Drops any listener from an earlier show before storing the new one, so only one is
        // registered at a time.
        removeKeyboardListener();
        keyboardView = decorView;
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // hasChangeBottom records that a show with a bottom value was reported. keyboardToggle
            // records that the keyboard is currently considered shown, so each show is reported
            // once until a hide.
            boolean hasChangeBottom = false;
            boolean keyboardToggle = false; // 缓存键盘是否弹出以及bottom
            final Rect r = new Rect();

            @Override
            public void onGlobalLayout()
            {
                // 获取当前窗口可见区域
                decorView.getWindowVisibleDisplayFrame(r);

                // screenHeight is the root view height in pixels, and r.bottom is the lowest
                // visible pixel of the window.
                int screenHeight = decorView.getRootView().getHeight();
                boolean isKeyboardShow;
                // Example for the pre-30 branch: with screenHeight 2400 and r.bottom 1500, the gap
                // is 900 > 100, so the keyboard counts as shown. With r.bottom 2350, the gap is 50
                // and it counts as hidden.
                if (Build.VERSION.SDK_INT >= 30)
                {
                    // From API 30, the visibility of the IME insets is used directly.
                    isKeyboardShow = decorView.getRootWindowInsets().isVisible(WindowInsets.Type.ime());
                }
                else
                {
                    // 屏幕高度与可见区域高度之差，大于100像素则认为键盘已弹出
                    isKeyboardShow = screenHeight - r.bottom > 100;
                }

                if (isKeyboardShow)
                {
                    int keyboardBottom;
                    boolean bottomChanged;
                    if (Build.VERSION.SDK_INT >= 30)
                    {
                        Insets insets = decorView.getRootWindowInsets().getInsets(WindowInsets.Type.ime());

                        keyboardBottom = insets.bottom;
                        // bottomChanged holds only when the visible bottom plus the IME height
                        // equals the root height, e.g. 1500 + 900 = 2400. The value reported is
                        // that IME height converted to dp.
                        bottomChanged = screenHeight == r.bottom + keyboardBottom;
                        keyboardBottom = ViewUtils.px2dip(activity, keyboardBottom);
                    }
                    else
                    {
                        // Below API 30, no IME height is read: the status bar height in dp is
                        // sent, and the bottom always counts as changed.
                        keyboardBottom = ViewUtils.px2dip(activity, ViewUtils.getStatusBarHeight(activity));
                        bottomChanged = true;
                    }

                    if (bottomChanged)
                    {
                        // On the first aligned show since the last hide, report "shown" with mode
                        // 0 and the bottom in dp.
                        if (!keyboardToggle)
                        {
                            NativeManager.getInstance().onKeyBoardShow(true, 0, keyboardBottom);
                            hasChangeBottom = true;
                            keyboardToggle = true;
                        }
                    }
                    else if (hasChangeBottom)
                    {
                        // The keyboard is still visible, but the frame no longer lines up with the
                        // IME inset after a reported show. Report a hide with mode 1 and reset
                        // both flags, so the next aligned layout reports a show again.
                        NativeManager.getInstance().onKeyBoardShow(false, 1, 0);
                        hasChangeBottom = false;
                        keyboardToggle = false;
                    }
                }
                else if (keyboardToggle)
                {
                    // The keyboard is gone after a reported show, so report a hide with mode 0.
                    // hasChangeBottom is left as it is and is set again on the next show.
                    NativeManager.getInstance().onKeyBoardShow(false, 0, 0);
                    keyboardToggle = false;
                }
            }
        };
        // Registered on the decor view's observer; removeKeyboardListener removes it using the
        // same stored view and listener.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * 添加事件监听器。
     *
     * @param listener 事件监听器。
     */
    public void addListener(BusinessListener<T> listener)
    {
        // contains uses equals, so adding the same listener twice keeps a single entry.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * 检测合法域名文件是否过期，过期则从远端下载最新的合法域名信息到本地文件。
     */
    protected void checkSecurityAgreementFromRemote()
    {
        final Context context = AppContexts.host();
        if (context == null)
        {
            TLog.d(TAG, "checkSecurityAgreementFromRemote, context is null.");
            return;
        }

        // The last check time lives in the "settings_grobot" preferences. A missing value reads as
        // 0, so the first call always downloads.
        final SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
        final long timeCheck = sp.getLong("check_security", 0L);

        // Example: a last check at 1,000,000 ms gives nextCheck 87,400,000, and any call before
        // that time returns without downloading.
        final long nextCheck = timeCheck + CHECK_TIME_INTERVAL;
        final long timeNow = System.currentTimeMillis();

        if (nextCheck > timeNow)
        {
            // 时间未到。
            TLog.d(TAG, "checkSecurityAgreementFromRemote, no expire.");
            return;
        }
        // 时间到了，下载最新的合法域名文件。
        String innerFilesDir = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);
        final String dir = innerFilesDir;
        // Writes to security.temp in the grobot/settings inner directory; the listener receives a
        // result code and the file path.
        HTTPS.download("https://tool.service.example/v3/xiaoyue/sdk/setting/whitelist_v2", new File(dir, FILE_SECURITY_TEMP).getAbsolutePath(), new HTTPS.Listener()
        {
            @Override
            public void onHttpResponse(int i, String filePath)
            {
                TLog.d(TAG, "checkSecurityAgreementFromRemote, code=" + i);
                // Only code 0 with an existing regular file is processed. On any other result the
                // time is not recorded, so the next call downloads again.
                if (i == 0)
                {
                    // 下载成功。
                    File file = new File(filePath);
                    if (file.exists() && file.isFile())
                    {
                        synchronized (lock)
                        {
                            boolean done;
                            File security = new File(dir, FILE_SECURITY);
                            // A directory occupying the security.txt name is deleted first so the
                            // rename can take its place.
                            if (security.exists() && !security.isFile())
                            {
                                Files.deleteRecursive(security);
                            }
                            // The check time is stored even when renameTo returns false, which
                            // delays the next attempt by a day.
                            done = file.renameTo(security.getAbsoluteFile());
                            sp.edit().putLong("check_security", System.currentTimeMillis()).apply(); // 记录本次检查时间
                            TLog.d(TAG, "checkSecurityAgreementFromRemote, done=" + done);
                        }
                    }
                }
            }
        });
    }

    /**
     * 检测地址的域名是否在本地合法域名列表中。
     *
     * @param urlStr 待加载的地址。
     * @return 是否合法。
     */
    protected boolean checkSecurityValid(String urlStr)
    {
        URL url;
        boolean result = true;
        try
        {
            // An address that cannot be parsed is logged and reported as valid.
            url = new URL(urlStr);
        }
        catch (MalformedURLException ex)
        {
            TLog.d(TAG, "checkSecurityValid failed, urlStr=" + urlStr + ", ex=" + ex);
            return result;
        }

        String innerFilesDir = Files.getInnerFilesDir("grobot" + File.separator + DIR_INNER);
        File file = new File(innerFilesDir, FILE_SECURITY);
        // Without a downloaded list, every address passes.
        if (!(file.exists() && file.isFile()))
        {
            TLog.d(TAG, "checkSecurityValid failed, file error");
            return result;
        }

        // Only the host, without scheme, port or path, is suffixed with "_nbValidHost" and hashed.
        // Each line of the file is compared to this digest by exact string equality.
        String hashKey = Encrpyt.md5(url.getHost() + "_nbValidHost");

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(file));
            String lineContent = reader.readLine();
            // Reads line by line and returns at the first match.
            while (lineContent != null)
            {
                if (hashKey.equals(lineContent))
                {
                    //校验成功
                    result = true;
                    return result;
                }
                lineContent = reader.readLine();
            }
            //没有找到域名
            result = false;
        }
        catch (FileNotFoundException ignore)
        {
            // 文件不存在时视为合法
        }
        catch (IOException ex)
        {
            // An IOException leaves result at true, so false comes only from reading the whole
            // list without a match.
            TLog.d(TAG, "checkSecurityValid read failed, ex=" + ex);
        }
        finally
        {
            // The reader is closed on every path, including the early return on a match.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ex)
                {
                    TLog.d(TAG, "checkSecurityValid failed, ex=" + ex);
                }
            }
        }
        return result;
    }

    /**
     * 下载文件。
     *
     * @return true 无需再下载，false 仍需下载。
     */
    public boolean download()
    {
        TLog.d(TAG, "downloadNBPackage");

        // Passes the session's url, md5 and module id; the fourth argument is the negation of
        // isForce().
        ConfigBean bean = ResManager.getInstance().checkAndDownloadRes(
                session.url(), session.md5(), session.moduleId(), !this.session.isForce(), true);
        TLog.d(TAG, "downloadNBPackage " + bean);

        // A null bean counts as still needing a download, so the method returns false.
        return bean != null && !bean.requireDownload;
    }

    /**
     * 加载完成后的结果处理。
     *
     * @param result 加载是否成功。
     * @param errMsg 附加信息。
     */
    @Override
    public void afterLoaded(boolean result, Object errMsg)
    {
    }

    /**
     * 加载已经存在的包。
     */
    protected void loadExistPack()
    {
    }

    /**
     * 获取当前会话。
     */
    public T session()
    {
        return session;
    }

    /**
     * 获取当前会话标签。
     *
     * @return 会话标签。
     */
    public abstract String tag();

    /**
     * 请求执行。
     */
    public abstract void request();

    /**
     * 显示GRobot 页面。
     *
     * @param context 宿主对象。
     * @return 是否显示成功。
     */
    public boolean show(Context context)
    {
        // Uses the package url and md5 stored in the session.
        return showInternal(context, session.url(), session.md5());
    }

    /**
     * 跳转 GRobot 页面。
     *
     * @return 是否跳转成功。
     */
    public boolean jump()
    {
        // The host activity is needed both to start CoreActivity and to attach the embedded view.
        final Context ctx = AppContexts.hostActivity();
        if (ctx == null)
        {
            TLog.d(TAG, "jump no context");
            return false;
        }

        TLog.d(TAG, "jump, context=" + ctx);
        if (session.isNewActivity())
        {
            // New-activity mode starts CoreActivity with the open intent built for this session.
            ctx.startActivity(CoreActivity.getOpenIntent(ctx, session));
        }
        else
        {
            // Embedded mode posts show to the main thread, so jump returns true before the view is
            // added and whatever show later returns.
            Threads.mainThread().post(new Runnable()
            {
                @Override
                public void run()
                {
                    show(ctx);
                }
            });
        }

        return true;
    }

    /**
     * 监听到物理按键返回键退出页面的实现
     *
     * @param fa 当前的FragmentActivity，是NBFragment实现页面退出操作的主要模型。
     */
    public boolean onBackPressed(FragmentActivity fa)
    {
        TLog.d(TAG, "onBackPressed=" + session);

        boolean result = false;
        // Only new-activity mode has a fragment to ask; embedded mode always falls through to
        // cleanup.
        if (session.isNewActivity())
        {
            FragmentManager fm = fa.getSupportFragmentManager();
            Fragment frag = fm.findFragmentByTag(tag());
            if (frag instanceof NBBaseFragment)
            {
                result = ((NBBaseFragment) frag).onBackPressed();
            }
        }
        // When the fragment did not consume the back press, the session is torn down and false is
        // returned.
        if (!result)
        {
            cleanSession(session);
        }
        return result;
    }

    @Override
    public void onPause(boolean isNewActivity)
    {
        // Returns early when the flag equals the session's mode; only a differing flag forwards
        // the pause to XYExtendPackages.
        if (isNewActivity == session.isNewActivity())
        {
            return;
        }
        List<HippyAPIProvider> packages = GlobalUtil.getInstance().getHippyPackages();
        for (HippyAPIProvider api : packages)
        {
            if (api instanceof XYExtendPackages)
            {
                ((XYExtendPackages) api).onPause();
            }
        }
    }

    @Override
    public void onResume(boolean isNewActivity)
    {
        // Same mode check as onPause, forwarding the resume to XYExtendPackages.
        if (isNewActivity == session.isNewActivity())
        {
            return;
        }
        List<HippyAPIProvider> packages = GlobalUtil.getInstance().getHippyPackages();
        for (HippyAPIProvider api : packages)
        {
            if (api instanceof XYExtendPackages)
            {
                ((XYExtendPackages) api).onResume();
            }
        }
    }

    /**
     * 显示 GRobot 页面。
     *
     * @param context 宿主对象。
     * @param url     NB 包地址。
     * @param md5     NB 包校验码。
     * @return 是否显示成功。
     */
    public boolean showInternal(Context context, String url, String md5)
    {
        TLog.d(TAG, "showInternal session=" + session);

        if (session.isNewActivity())
        {
            if (context instanceof FragmentActivity)
            {
                FragmentActivity frag = (FragmentActivity) context;
                FragmentManager fm = frag.getSupportFragmentManager();

                // The tag from tag() prevents adding a second fragment, and an existing one still
                // counts as success.
                if (fm.findFragmentByTag(tag()) == null)
                {
                    NBBaseFragment hr = NBBaseFragment.newInstance(
                            url, md5, "", session.debugNB() ? "1" : "0",
                            session.moduleId(), session.params());
                    // This business receives the NB core callbacks, such as afterLoaded.
                    hr.coreListener = this;

                    FragmentTransaction transaction = fm.beginTransaction();
                    // Added into android.R.id.content, the activity's content area, under the same
                    // tag that onBackPressed looks up.
                    transaction.add(android.R.id.content, hr, tag());
                    transaction.commit();
                    monitorKeyboard(frag);
                }
                else
                {
                    TLog.d(TAG, "showInternal already add.");
                }
            }
            else
            {
                TLog.d(TAG, "showInternal no ctx");
                return false;
            }
        }
        else
        {
            if (context instanceof Activity)
            {
                Activity act = (Activity) context;
                ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
                if (decorView == null)
                {
                    TLog.d(TAG, "showInternal no decor view.");
                    return false;
                }
                // The tag is also the lookup key that closeSession uses to find and remove this
                // container.
                View v = decorView.findViewWithTag(tag());
                if (!(v instanceof NBBaseContainer))
                {
                    NBBaseContainer hr = NBBaseContainer.newInstance(act,
                            url, md5, "", session.debugNB() ? "1" : "0",
                            session.moduleId(), session.params());
                    hr.setMonitorListener(new NBBaseContainer.HippyMonitorListener()
                    {
                        @Override
                        public void onMonitor(int moduleCallBackCode, String params)
                        {
                            // Monitor events are filtered by handleMonitorEvent before they reach
                            // native code.
                            handleMonitorEvent(moduleCallBackCode, params);
                        }
                    });
                    hr.setBackgroundDrawable(null);
                    hr.setTag(tag());
                    // userData lets closeSession reach this business from the view alone, so it
                    // can undo LifeCycle.put.
                    hr.userData = this;
                    // Setting a click listener makes the container clickable, and onClick does
                    // nothing, so taps on the container are absorbed here.
                    hr.setOnClickListener(this);
                    hr.coreListener = this;

                    // -1, -1 is MATCH_PARENT in both directions, so the container covers the whole
                    // decor view.
                    decorView.addView(hr, new ViewGroup.MarginLayoutParams(-1, -1));

                    // The native show notification and LifeCycle registration happen only when a
                    // new container is added, not on the already-added path.
                    JNIManager.onGRobotShow();
                    LifeCycle.put(this);
                    monitorKeyboard(act);
                }
                else
                {
                    TLog.d(TAG, "showInternal already add.");
                }
            }
            else
            {
                TLog.d(TAG, "showInternal no ctx");
                return false;
            }
        }
        return true;
    }

    /**
     * 接受到 hippy 的消息回调
     *
     * @param moduleCallBackCode 业务代码
     * @param params             hippy参数
     */
    private void handleMonitorEvent(int moduleCallBackCode, String params)
    {
        // 仅转发 [1000, 2000) 范围内的业务代码
        if (moduleCallBackCode < 2000 && moduleCallBackCode >= 1000)
        {
            // Example: code 1500 is forwarded, while 999 and 2000 are dropped; a null params is
            // sent as an empty string.
            JNIManager.globalCallback(moduleCallBackCode, params == null ? "" : params);
        }
    }

    @Override
    public void onClick(View v)
    {
        // 不响应事件
    }

    /**
     * 移除事件监听器。
     *
     * @param listener 事件监听器。
     */
    public void removeListener(BusinessListener<T> listener)
    {
        // Removing a listener that is not in the list has no effect.
        listeners.remove(listener);
    }
}
