/*
 * Holds the settings for one GRobot launch (module name and id, package url and md5, params and
 * display flags) and carries them between Android components as a Parcelable. Each setting has a
 * setter and a getter with the same method name, told apart only by the argument. writeToParcel
 * and the Parcel constructor handle all nine fields in one shared positional order. The class is
 * abstract, so only subclasses are created, and SessionBusiness reads these values to choose
 * between an embedded view and a new activity.
 */
package com.tencent.grobot.biz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GRobot 会话定义。
 *
 * @see com.tencent.grobot.biz.gcloud.GCloudSession
 * @see com.tencent.grobot.biz.xy.XYSession
 */
public abstract class Session implements Parcelable
{
    /**
     * Strings start empty rather than null, so a session built without setters parcels and prints
     * empty values. A setter passed null stores null, which Parcel writes and reads back as null.
     */
    private String moduleName = "";
    private String moduleId = "";
    private boolean debugNB = false;
    private String url = "";
    private String md5 = "";
    private String params = "";
    /**
     * Display defaults: landscape and a new activity are on, and forced reload is off, matching
     * the setter comments.
     */
    private boolean isLandscape = true;
    private boolean newActivity = true;
    private boolean isForce = false;

    protected Session()
    {
    }

    /**
     * 开启 NB 调试模式。
     *
     * @param debug true 打开，false （默认）关闭。
     */
    public void debugNB(boolean debug)
    {
        this.debugNB = debug;
    }

    /**
     * 判定是否强制重新加载最新包。默认 false。
     */
    public boolean isForce()
    {
        return this.isForce;
    }

    /**
     * 设置是否横屏模式。默认 true。
     */
    public void isLandscape(boolean landscape)
    {
        this.isLandscape = landscape;
    }

    /**
     * 设置是否新建页面显示。默认 true。
     */
    public void isNewActivity(boolean isNew)
    {
        this.newActivity = isNew;
    }

    /**
     * 设置 NB 更新链接的 MD5 值。
     */
    public void md5(String md5)
    {
        this.md5 = md5;
    }

    /**
     * 设置 GRobot 的 Id。
     */
    public void moduleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    /**
     * 设置 GRobot 的name。
     */
    public void moduleName(String name)
    {
        this.moduleName = name;
    }

    /**
     * 设置 GRobot 参数。
     */
    public void params(String params)
    {
        this.params = params;
    }

    /**
     * 设置 NB 包链接。
     */
    public void url(String url)
    {
        this.url = url;
    }

    /**
     * Booleans are written as int 1 or 0 because the reader converts them with == 1. Keep this
     * field order identical to the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.moduleName);
        dest.writeString(this.moduleId);
        dest.writeInt(this.debugNB ? 1 : 0);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.params);
        dest.writeInt(this.isLandscape ? 1 : 0);
        dest.writeInt(this.newActivity ? 1 : 0);
        dest.writeInt(this.isForce ? 1 : 0);
    }

    /**
     * 判断是否打开NB调试模式
     *
     * @return 是否打开NB调试模式
     */
    public boolean debugNB()
    {
        return this.debugNB;
    }

    /**
     * @param force 是否强制更新Robot功能
     */
    public void isForce(boolean force)
    {
        this.isForce = force;
    }

    /**
     * @return 是否横屏
     */
    public boolean isLandscape()
    {
        return this.isLandscape;
    }

    /**
     * @return 是否为新页面
     */
    public boolean isNewActivity()
    {
        return this.newActivity;
    }

    /**
     * @return 获取 NB 更新链接的 MD5 值
     */
    public String md5()
    {
        return this.md5;
    }

    /**
     * @return 获取Module的Id
     */
    public String moduleId()
    {
        return this.moduleId;
    }

    /**
     * @return 获取Module的名字
     */
    public String moduleName()
    {
        return this.moduleName;
    }

    /**
     * @return 获取params
     */
    public String params()
    {
        return this.params;
    }

    /**
     * @return 获取URL
     */
    public String url()
    {
        return this.url;
    }

    /**
     * @param dest 获取Session参数
     */
    protected Session(Parcel dest)
    {
        // Reads in exactly the write order. A mismatch would shift every later field; for example,
        // swapping the url and md5 reads would load the checksum as the link. Any int other than 1
        // becomes false.
        this.moduleName = dest.readString();
        this.moduleId = dest.readString();
        this.debugNB = dest.readInt() == 1;
        this.url = dest.readString();
        this.md5 = dest.readString();
        this.params = dest.readString();
        this.isLandscape = dest.readInt() == 1;
        this.newActivity = dest.readInt() == 1;
        this.isForce = dest.readInt() == 1;
    }

    /**
     * @return 检查是否传值
     */
    public boolean checkValuePassed()
    {
        // The base answer is always true; because the method is public and non-final, a subclass
        // may override it with its own check.
        return true;
    }

    @Override
    public int describeContents()
    {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString()
    {
        // Includes url, md5 and params in full; SessionBusiness logs this string in showInternal
        // and onBackPressed.
        return "Session{" +
                "moduleName='" + moduleName + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", debugNB=" + debugNB +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", params='" + params + '\'' +
                ", isLandscape=" + isLandscape +
                ", newActivity=" + newActivity +
                ", isForce=" + isForce +
                '}';
    }
}
