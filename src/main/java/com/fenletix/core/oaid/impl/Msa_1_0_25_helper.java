/*
 * Obtains the OAID through the MSA mdid SDK 1.0.25, which is reached only by reflection, so
 * nothing here depends on it at compile time. The constructor decides availability: it keeps the
 * helper class only when that class loads and Msa_2_5_1_helper does not report its library in the
 * app. getOaid() invokes the static InitSdk with a dynamic proxy for IIdentifierListener. When the
 * SDK calls OnSupport on that proxy, the handler reads getOAID from the supplier and reports it
 * through onCompleted.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * mdid sdk version is 1_0_25
 */
public class Msa_1_0_25_helper extends OaidImpl {

    /**
     * The field is non-null exactly when support() reports true; it is set only in the
     * constructor.
     */
    private Class<?> msa1025Class;

    public Msa_1_0_25_helper() {
        // Throwable is caught, so a missing class or a linkage error just leaves the field null.
        try {
            msa1025Class = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // The 2.5.1 helper takes precedence: if it reports its library in the app, this older
            // path is disabled.
            if (Msa_2_5_1_helper.getInstance().isSoInMyApp()) {
                msa1025Class = null;
            }
            OAIDLog.print("SupremeApplication MdidSdk_1.0.25: " + msa1025Class);
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
    }

    private static final class InstanceHolder {
        private static final Msa_1_0_25_helper instance = new Msa_1_0_25_helper();
    }

    public static Msa_1_0_25_helper getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        return (msa1025Class != null);
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        initSdkWithReflection(context);
        return false;
    }


    public void initSdkWithReflection(Context context) {
        // InitSdk is looked up by its exact signature (Context, boolean, IIdentifierListener) and
        // invoked statically with a null receiver. The classes are resolved again here, not taken
        // from msa1025Class.
        try {
            // 注册监听函数
            Method initSdk = Class.forName("com.bun.miitmdid.core.MdidSdkHelper").getMethod(
                    "InitSdk", Context.class, boolean.class, Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener"));

            Class idListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

            ClassLoader classLoader = this.getClass().getClassLoader();
            //一个动态代理对象
            Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{idListener},
                    new IIdentifierListenerInvocationHandler(this));

            // true is passed as the boolean argument. Any reflection failure, including an
            // exception from inside InitSdk wrapped as InvocationTargetException, completes with
            // an empty ID.
            initSdk.invoke(null, context, true, proxy);
        } catch (Exception e) {
            onCompleted("");
        }
    }


    /**
     * Answers calls made on the listener proxy by method name, and holds the helper so that
     * results reach its onCompleted.
     */
    private static class IIdentifierListenerInvocationHandler implements InvocationHandler {
        private final Msa_1_0_25_helper outer;

        public IIdentifierListenerInvocationHandler(Msa_1_0_25_helper outer) {
            this.outer = outer;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("OnSupport".equals(method.getName())) {
                ((Boolean) args[0]).booleanValue();

                // args[1] is the supplier; isInstance is false for null, and that case completes
                // with an empty ID.
                Object idSupplier = args[1];
                Class cs = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");


                if (cs.isInstance(idSupplier)) {
                    // 获取OAID
                    Method methodOAID = cs.getMethod("getOAID");

                    // An exception from getOAID propagates out of invoke to the SDK's call and
                    // does not complete here.
                    String oaid = (String) methodOAID.invoke(idSupplier);
                    // 回调使用者
                    outer.onCompleted(oaid);
                } else {
                    outer.onCompleted("");
                }

                return null;
            }

            // Object methods are answered for the proxy itself and do not complete.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    // Only toString reaches this branch, since proxies dispatch just equals,
                    // hashCode and toString from Object; an identity hash of 255 gives
                    // IIdentifierListener@ff.
                    default:
                        return "IIdentifierListener@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            // Any other listener method completes, with an empty ID.
            outer.onCompleted("");
            return null;
        }
    }

    @Override
    public String getName() {
        return "MdidSdk_1.0.25";
    }
}
