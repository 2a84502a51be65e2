/*
 * Picks an OAID provider for the running device and can start a lookup with it. createImpl tests
 * OAIDRom predicates in a fixed order and returns the singleton for the first matching vendor,
 * falling back to MsaImpl when the context is null or nothing matches. The other create methods
 * return fixed singletons for the generic MSA and GMS cores. InitSDK ranks the MSA 2.5.1 helper,
 * then the vendor choice, then the MSA 1.0.25 helper, and calls getOaid on the first whose
 * support(context) is true.
 */
package com.fenletix.core.oaid.common;

import android.app.Application;
import android.content.Context;

import com.fenletix.core.oaid.impl.AsusImpl;
import com.fenletix.core.oaid.impl.CoolpadImpl;
import com.fenletix.core.oaid.impl.CooseaImpl;
import com.fenletix.core.oaid.impl.FreemeImpl;
import com.fenletix.core.oaid.impl.GmsImpl;
import com.fenletix.core.oaid.impl.HonorImpl;
import com.fenletix.core.oaid.impl.HuaweiImpl;
import com.fenletix.core.oaid.impl.LenovoImpl;
import com.fenletix.core.oaid.impl.MeizuImpl;
import com.fenletix.core.oaid.impl.MsaImpl;
import com.fenletix.core.oaid.impl.Msa_1_0_25_helper;
import com.fenletix.core.oaid.impl.Msa_2_5_1_helper;
import com.fenletix.core.oaid.impl.NubiaImpl;
import com.fenletix.core.oaid.impl.OppoExtImpl;
import com.fenletix.core.oaid.impl.OppoImpl;
import com.fenletix.core.oaid.impl.PicoImpl;
import com.fenletix.core.oaid.impl.QikuImpl;
import com.fenletix.core.oaid.impl.SamsungImpl;
import com.fenletix.core.oaid.impl.VivoImpl;
import com.fenletix.core.oaid.impl.XiaomiImpl;
import com.fenletix.core.oaid.impl.XtcImpl;
import com.fenletix.core.oaid.impl.ZteImpl;

public class OaidFactory {

    /**
     * MSA Core
     */
    public static OaidApi createMsaImpl() {
        return MsaImpl.getInstance();
    }

    /**
     * Google GMS Core
     */
    public static OaidApi createGmsImpl() {
        return GmsImpl.getInstance();
    }

    /**
     * MSA Core 1.0.25
     */
    public static OaidApi createMdidSdk_1_0_25Impl() {
        return Msa_1_0_25_helper.getInstance();
    }

    /**
     * MSA Core 2.5.1
     */
    public static OaidApi createMdidSdk_2_5_1Impl() {
        return Msa_2_5_1_helper.getInstance();
    }

    /**
     * Create OAID acquisition implementation based on device manufacturer
     *
     * @param context context
     * @return OAID acquisition implementation
     */
    public static OaidApi createImpl(Context context) {
        if (context == null){
            return MsaImpl.getInstance();
        }
        // Any non-Application context is swapped for its application context, so the later support
        // checks, isCoolpad and CooseaImpl.getInstance receive only that context.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        /**
         * Lenovo / Motorola OAID
         */
        if (OAIDRom.isLenovo() || OAIDRom.isMotorola()) {
            return LenovoImpl.getInstance();
        }
        /**
         * Meizu OAID
         */
        else if (OAIDRom.isMeizu()) {
            return MeizuImpl.getInstance();
        }
        else if (OAIDRom.isNubia()) {
            return NubiaImpl.getInstance();
        }
        /**
         * Xiaomi OAID
         */
        else if (OAIDRom.isXiaomi() || OAIDRom.isMiui() || OAIDRom.isBlackShark()) {
            return XiaomiImpl.getInstance();
        }
        /**
         * Samsung OAID
         */
        else if (OAIDRom.isSamsung()) {
            return SamsungImpl.getInstance();
        }
        /**
         * vivo OAID
         */
        else if (OAIDRom.isVivo()) {
            return VivoImpl.getInstance();
        }
        /**
         * ASUS OAID
         */
        else if (OAIDRom.isASUS()) {
            return AsusImpl.getInstance();
        }
        /**
         * Honor OAID
         */
        else if (OAIDRom.isHonor() && !OAIDRom.isEmui()) {
            return HonorImpl.getInstance();
        }
        /**
         * Huawei OAID
         */
        else if (OAIDRom.isHuawei() || OAIDRom.isEmui()) {
            return HuaweiImpl.getInstance();
        }
        else if (OAIDRom.isOppo() || OAIDRom.isOnePlus()) {
            // OppoImpl is used only if it reports support for this context; otherwise OppoExtImpl
            // is returned without any support check of its own.
            if (OppoImpl.getInstance().support(context)) {
                return OppoImpl.getInstance();
            } else {
                // Fall back to the extended OPPO implementation
                return OppoExtImpl.getInstance();
            }
        }
        /**
         * Coolpad OAID
         */
        else if (OAIDRom.isCoolpad(context)) {
            return CoolpadImpl.getInstance();
        }
        /**
         * Coosea OAID
         */
        else if (OAIDRom.isCoosea()) {
            return CooseaImpl.getInstance(context);
        }
        /**
         * Freeme OAID
         */
        else if (OAIDRom.isFreeme()) {
            return FreemeImpl.getInstance();
        }
        /**
         * Qiku(360qk) OAID
         */
        else if (OAIDRom.is360OS()) {
            return QikuImpl.getInstance();
        }
        /**
         * ZTE OAID
         */
        else if (OAIDRom.isZTE()) {
            return ZteImpl.getInstance();
        }
        /**
         * XTC OAID
         */
        else if (OAIDRom.isXtc()) {
            return XtcImpl.getInstance();
        }
        /**
         * PicO OAID
         */
        else if (OAIDRom.isPico()) {
            return PicoImpl.getInstance();
        }
        /**
         * default MSA Core
         */
        else {
            return MsaImpl.getInstance();
        }
    }

    public static void InitSDK(Context context){
        // A null context makes this a no-op, unlike createImpl, which returns MsaImpl for null.
        if (context == null){
            return;
        }
        // All three candidates are built before any support check, so createImpl's vendor
        // detection runs even when the 2.5.1 helper ends up being used.
        OaidApi mdid2_5_1Impl = createMdidSdk_2_5_1Impl();
        OaidApi impl = createImpl(context);
        OaidApi mdidSdk_1_0_25Impl = createMdidSdk_1_0_25Impl();
        // The callback ignores the result, so this method only triggers a lookup and returns
        // nothing to its caller.
        IOaidObserver observer = new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {

            }
        };
        // At most one implementation is queried, in priority 2.5.1 helper, vendor choice, 1.0.25
        // helper; if none reports support, no lookup starts.
        if (mdid2_5_1Impl.support(context)) {
            mdid2_5_1Impl.getOaid(context, observer);
        }
        else if (impl.support(context)) {
            impl.getOaid(context, observer);
        }
        else if (mdidSdk_1_0_25Impl.support(context)) {
            mdidSdk_1_0_25Impl.getOaid(context, observer);
        }
    }

}
