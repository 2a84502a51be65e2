/*
 * Obtains the OAID, VAID and AAID device identifiers through the MSA SDK's MdidSdkHelper and
 * passes them to an OaidCallback, using one shared instance. getDeviceIds stores the context and
 * callback, loads and registers a certificate until InitCert succeeds, then starts the SDK with
 * this object as listener and branches on the returned code. Most failure codes call onSupport
 * directly with a new IdSupplierImpl. The async and sync-ok codes leave delivery to the SDK's
 * listener call, and unknown codes call onFailed. onSupport stores the supported, limited and
 * permission flags and forwards the three ids. Static start and end timestamps are shared by all
 * calls and time the latest request.
 */
package com.fenletix.core.oaid;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.fenletix.core.util.env.oaid.LoadCertUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Oaid_251_Helper implements IIdentifierListener {
    public static final String TAG = "FENLETIX-" + "Oaid_251_Helper";
    /**
     * Set from InitCert's result. Once it is true, later getDeviceIds calls skip certificate
     * loading; while it is false, every call tries again.
     */
    private boolean isCertInit = false;

    private boolean isSupported = false;
    private boolean isLimited = false;

    public boolean getIsSupported() {
        return isSupported;
    }

    public boolean setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
        return this.isSupported;
    }

    public boolean getIsLimited() {
        return isLimited;
    }

    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return this.isLimited;
    }

    private boolean isSupportRequestOAIDPermission = false;

    public boolean getIsSupportRequestOAIDPermission() {
        return isSupportRequestOAIDPermission;
    }

    public void setSupportRequestOAIDPermission(boolean supportRequestOAIDPermission) {
        isSupportRequestOAIDPermission = supportRequestOAIDPermission;
    }

    /**
     * These are static and shared by every request: startNanos is reset at each getDeviceIds call
     * and endNanos at each accepted onSupport, so overlapping requests overwrite each other's
     * timing.
     */
    public  static long startNanos = 0, endNanos = 0;
    /**
     * Passed to InitSdk as its log switch on every call, so a change takes effect at the next
     * getDeviceIds.
     */
    public boolean isSDKLogOn = true;

    private Context context;
    /**
     * Only the two-argument getDeviceIds sets this, and onSupport drops results while it is null.
     */
    private OaidCallback appIdsUpdater;

    private Oaid_251_Helper() {
        // Prevent creating instance outside.
    }

    public static Oaid_251_Helper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void loadApplication(Application application) {
        // Load the native library of the MSA SDK.
       System.loadLibrary("msaoaidsec");
    }


    public void getDeviceIds(Context cxt, OaidCallback appIdsUpdater) {
        this.context = cxt;
        this.appIdsUpdater = appIdsUpdater;
        getDeviceIds(cxt, true, true, true);
    }

    /**
     * Callers of this overload must already have set appIdsUpdater through the two-argument form,
     * because the unknown-code branch calls onFailed on it.
     */
    public void getDeviceIds(Context cxt, boolean oaid, boolean vaid, boolean aaid) {
        Oaid_251_Helper.startNanos = System.nanoTime();

        if (!isCertInit) {
            // Only Error is caught, so a RuntimeException from the certificate loaders or InitCert
            // leaves getDeviceIds before the SDK is started.
            try {
                Oaid_251_Helper.startNanos = System.nanoTime();

                // 通过文件格式配置证书
                String CERT_PEM = LoadCertUtils.loadPemFromAssetFile(cxt, cxt.getPackageName() + ".cert.pem");
                if (CERT_PEM.isEmpty()) CERT_PEM = LoadCertUtils.readFirstCertPemFromAssets(cxt);
                if (CERT_PEM.isEmpty()) CERT_PEM = LoadCertUtils.readOaidCertFromAssetsWithFallback(cxt);

                // LoadCertUtils tries <package>.cert.pem (or its .data sibling, in the asset root or
                // sdk/), then the first sdk/*.cert.data|pem, then oaidCert.txt; if none can be read,
                // an empty string is passed on.
                isCertInit = MdidSdkHelper.InitCert(cxt, CERT_PEM);
            } catch (Error ex) {
                Log.e(TAG, "getDeviceIds: cert init error: " + ex.getMessage());
            }
            if (!isCertInit) {
                Log.d(TAG, "getDeviceIds: cert init failed");
            }
        }

        MdidSdkHelper.setGlobalTimeout(2000L);

        int errCode = 0;

        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, oaid, vaid, aaid, this);
        } catch (Error ex) {
            Log.e(TAG, "MdidSdkHelper.InitSdk error: " + ex.getMessage());
        } finally {
            Log.d(TAG, "Time Consume:" + (System.nanoTime() - Oaid_251_Helper.startNanos));
        }

        // The failure branches pass this fresh supplier to onSupport, so the callback gets
        // onSuccess with whatever the supplier reports rather than onFailed.
        IdSupplierImpl supplier = new IdSupplierImpl();

        if (errCode == 1008616) {//证书未初始化或者证书无效
            Log.d(TAG, "cert not init or check not pass");
            onSupport(supplier);
        }

        else if (errCode == 1008612) {//不支持的设备
            Log.d(TAG, "device not supported");
            onSupport(supplier);
        }
        else if (errCode == 1008613) {//加载配置文件出错
            Log.d(TAG, "failed to load config file");
            onSupport(supplier);
        }

        else if (errCode == 1008611) {//不支持的设备厂商
            Log.d(TAG, "manufacturer not supported");
            onSupport(supplier);
        }

        else if (errCode == 1008614) {//获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            // Nothing is delivered here; onSupport runs later through the listener passed to
            // InitSdk.
            Log.i(TAG, "result delay (async)");
        }

        else if (errCode == 1008615) {
            Log.d(TAG, "sdk call error");
            onSupport(supplier);
        }

        else if (errCode == 1008610) {
            // This branch also makes no direct onSupport call and leaves delivery to the listener
            // passed to InitSdk.
            Log.i(TAG, "result ok (sync)");
        }

        else {
            // Reached for any code not listed above, including the initial 0 left in errCode when
            // InitSdk threw an Error.
            this.appIdsUpdater.onFailed();
            Log.d(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    //结果回调
    @Override
    public void onSupport(IdSupplier idSupplier) {
        // Both guards return silently, so a null supplier or a missing callback produces neither
        // onSuccess nor onFailed.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        if (this.appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        // Set only after the guards pass, so dropped results leave the previous end time in place.
        Oaid_251_Helper.endNanos = System.nanoTime();

        boolean isSupported = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();

        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        // Dividing nanoseconds by 1,000,000 as a float gives milliseconds; for example, a
        // 1,500,000 ns gap prints 1.5ms.
        String msg = "OAID: " + oaid + "  VAID: " + vaid + "  AAID: " + aaid + "  Time Consume: " + (endNanos - startNanos) / 1000000f + "ms";
        Log.d(TAG, "OAID获取成功:" + msg);

        // The flags are stored on the shared instance before onSuccess, so the callback can
        // already read them through the getters.
        setIsSupported(isSupported);
        setIsLimited(isLimited);
        setSupportRequestOAIDPermission(idSupplier.isSupportRequestOAIDPermission());

        this.appIdsUpdater.onSuccess(oaid, vaid, aaid);

    }


    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance first touches the holder class; JVM class initialization runs
         * this only once.
         */
        private static final Oaid_251_Helper INSTANCE = new Oaid_251_Helper();
    }

    /**
     * Reads an asset line by line with the default charset and appends '\n' after every line, so a
     * two-line asset without a final newline comes back with one. An IOException gives an empty
     * string, and the stream is closed in finally.
     */
    public static String loadPemFromAssetFile(Context context, String certAssetFile) {
        InputStream is = null;
        try {
            is = context.getAssets().open(certAssetFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder CERT_PEM = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                CERT_PEM.append(line);
                CERT_PEM.append('\n');
            }
            return CERT_PEM.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Reads <package>.cert.pem from the app's external files directory the same way as
     * loadPemFromAssetFile. It returns an empty string when the file is absent or reading fails.
     */
    public static String loadPrivateDirPemFile(Context context) {
        File pem = new File(context.getExternalFilesDir(null), context.getPackageName() + ".cert.pem");

        if (pem.exists()) {
            try {
                InputStream is = new FileInputStream(pem);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder CERT_PEM = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    CERT_PEM.append(line);
                    CERT_PEM.append('\n');
                }

                is.close();
                return CERT_PEM.toString();
            } catch (IOException e) {
                Log.e(TAG, "loadPemFile exception: " + e.getMessage());
            }
        }

        return "";
    }

    /**
     * The result is in nanoseconds, not milliseconds. It uses the shared static timestamps of the
     * latest start and the latest accepted onSupport.
     */
    public long getTimeConsume() {
        return Oaid_251_Helper.endNanos - Oaid_251_Helper.startNanos;
    }

    /**
     * Delegates straight to the SDK; the outcome arrives through listener, not through
     * appIdsUpdater.
     */
    public void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        MdidSdkHelper.requestOAIDPermission(context, listener);
    }
}
