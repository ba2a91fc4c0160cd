/*
 * Fetches the device's OAID advertising identifier through a manufacturer-specific provider and
 * caches it in SharedPreferences. getDeviceIds is the entry point. On Android 9 and above it first
 * reports any cached id to the listener. It then starts a thread that picks a provider from
 * Build.MANUFACTURER and reads the id. The thread writes and reports the id only when it is
 * non-empty and differs from the stored one. The singleton keeps the first Context it receives,
 * and that thread reads and writes the listener and the last id through shared fields.
 */
package com.lanrato.gamessdk.modules.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.oaid.impl.AsusOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.DefaultOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.HuaweiOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.LenovoOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.MeizuOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.NubiaOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.OAIDProvider;
import com.lanrato.gamessdk.modules.oaid.impl.OppoOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.SamsungOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.VivoOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.XiaomiOAIDImpl;
import com.lanrato.gamessdk.modules.oaid.impl.ZteOAIDImpl;
import com.lanrato.gamessdk.modules.SdkLogger;

import java.util.Locale;

public class OAIDManager {
    /**
     * 已知支持的手机品牌列表:
     * 华为, 小米, 魅族, 一加, oppo, 联想, 努比亚, vivo, 三星,
     * 中兴, 华硕, 黑鲨
     */
    private static final String TAG = "OAIDManager";

    private static OAIDManager instance;

    /**
     * Replaced on each getDeviceIds call; a worker thread reports to whichever listener is current
     * when it finishes.
     */
    private AppIdsUpdater mListener;

    private Context mContext;

    /**
     * Set from the cache by getDeviceIds, then overwritten by the worker thread with the fresh id
     * or "".
     */
    private String mCachedOAID = "";

    /* * SharedPreferences info */
    private static final String NAME_SP_OAID = "SP_PHONE_DEVICE_INFO";
    private static final String KEY_SP_OAID = "KEY_DEVICE_OAID";
    private static final String NAME_FILE_OAID = "FILE_PHONE_DEVICE_INFO";

    /**
     * Replaced on every fetch by the provider chosen for the current manufacturer.
     */
    private OAIDProvider mOAIDImpl = null;

    private OAIDManager(Context context) {
        mContext = context;
    }

    /**
     * A missing key gives "", and a stored "null" in any letter case is also turned into "".
     */
    private String getCachedOAID() {
        String cachedOAID = getString(mContext, KEY_SP_OAID, "");
        if (!cachedOAID.toLowerCase().equals("null")) {
            return cachedOAID;
        }
        return "";
    }

    /**
     * Double-checked lazy creation. Only the first call's context is kept, and the instance holds
     * it for the life of the process.
     */
    public static OAIDManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OAIDManager.class) {
                if (instance == null) {
                    instance = new OAIDManager(context);
                }
            }
        }

        return instance;
    }

    private String getOAIDByPhoneBrand(Context context) {
        // Upper-cased with Locale.ROOT so matching does not depend on the device language; Turkish
        // rules, for example, would turn "i" into a dotted capital.
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);

        SdkLogger.info("current phone manufacturer：" + manufacturer);

        String oaid = "";

        long getTs = System.currentTimeMillis();
        // Several manufacturer strings map to one provider. Any string not listed falls to
        // DefaultOAIDImpl, so mOAIDImpl is always set before init below.
        switch (manufacturer) {
            case "HUAWEI": {
                mOAIDImpl = new HuaweiOAIDImpl();
            }
            break;
            case "XIAOMI": {
                mOAIDImpl = new XiaomiOAIDImpl();
            }
            break;
            case "BLACKSHARK": {
                mOAIDImpl = new XiaomiOAIDImpl();
            }
            break;
            case "MEIZU": {
                mOAIDImpl = new MeizuOAIDImpl();
            }
            break;
            case "ZTE":
            case "FREEMEOS":
            case "SSUI": {
                mOAIDImpl = new ZteOAIDImpl();
            }
            break;
            case "ASUS": {
                mOAIDImpl = new AsusOAIDImpl();
            }
            break;
            case "LENOVO":
            case "MOTOROLA": {
                mOAIDImpl = new LenovoOAIDImpl();
            }
            break;
            case "NUBIA": {
                mOAIDImpl = new NubiaOAIDImpl();
            }
            break;
            case "SAMSUNG": {
                mOAIDImpl = new SamsungOAIDImpl();
            }
            break;
            case "OPPO":
            case "ONEPLUS": {
                mOAIDImpl = new OppoOAIDImpl();
            }
            break;
            case "VIVO": {
                mOAIDImpl = new VivoOAIDImpl();
            }
            break;
            default: {
                SdkLogger.warn("phone " + manufacturer + " not support get OAID! use default!");
                mOAIDImpl = new DefaultOAIDImpl();
            }
            break;
        }

        // Runs synchronously on the calling thread. The cost logged below covers both init and
        // getOAID.
        mOAIDImpl.init(context);
        oaid = mOAIDImpl.getOAID();

        getTs = System.currentTimeMillis() - getTs;
        SdkLogger.info("[OAID-libs]: get oaid:" + oaid + ",cost: " + getTs + " ms");

        return oaid;
    }

    /**
     * 获取OAID回调监听接口
     */
    public interface AppIdsUpdater {
        /**
         * 异步方式返回的OAID
         *
         * @param oaid
         */
        void onReturnOAID(String oaid);

        void onError(String error);
    }

    /**
     * 获取OAID，结果通过回调返回
     */
    public void getDeviceIds(AppIdsUpdater listener) {
        // Assigned before the version check, so even an early return replaces the previous
        // listener.
        mListener = listener;
        
        /* Android版本小于9.0，不获取OAID */
        if (!isAndroidVersionSupport()) {
            // Below API 28 the listener gets neither an id nor an error.
            return;
        }

        /* 取缓存的OAID，优先回调给调用方 */
        mCachedOAID = getCachedOAID();
        // A cached id is delivered at once, so the listener may be called twice: now with the
        // cached value, and later from the worker if the fresh id differs.
        if (!TextUtils.isEmpty(mCachedOAID)) {
            if (mListener != null) {
                mListener.onReturnOAID(mCachedOAID);
            }
        }

        // Any cached id has already been delivered by this point, so a listener can receive
        // onReturnOAID and then onError.
        if (mContext == null) {
            if (mListener != null) {
                mListener.onError("context is NULL!");
            }
            return;
        }
        
        /* 在子线程中通过厂商获取OAID */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread for each call, so callbacks from here arrive on that thread
                // rather than the caller's.
                mCachedOAID = getOAIDByPhoneBrand(mContext);
                SdkLogger.debug("getOAIDByPhoneBrand() oaid：" + mCachedOAID);
                // Normalises an empty result or any casing of "null" to ""; for example, "NULL"
                // becomes "".
                if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())) {
                    mCachedOAID = "";
                } 

                /* 拿到的OAID和缓存OAID不一样时才更新缓存并回调给调用方 */

                if (mListener != null) {
                    // The cache is written and reported only when a listener is set and the value
                    // is not empty and differs from the stored one. A fresh "" keeps a stored id.
                    if (!TextUtils.isEmpty(mCachedOAID) && !getCachedOAID().equals(mCachedOAID)) {
                        Log.w(TAG, "发现OAID有更新，缓存的OAID：" + getCachedOAID() + ",新的OAID：" + mCachedOAID);
                        
                        // apply updates the in-memory preferences at once and writes to disk
                        // later. The comparison on the next call already sees the new value.
                        setString(mContext, KEY_SP_OAID, mCachedOAID);
                        mListener.onReturnOAID(mCachedOAID);
                    }
                }

                Log.i(TAG, "[OAID-libs] get oaid ：" + mCachedOAID);
            }
        }).start();

    }

    public void init(Context context) {
        Log.i(TAG, "init() do nothing!");
    }

    //============================== Utils ===========================================

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /**
     * Android版本兼容
     */
    private boolean isAndroidVersionSupport() {
        // VERSION_CODES.P is API 28, the Android 9 cut-off.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            Log.w(TAG, "当前机型 < 9.0 ，暂不获取OAID");
            return false;
        }
        return true;
    }

    private static void setString(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putString(key, value);
        editor.apply();
    }
}
