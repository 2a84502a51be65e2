package com.fenletix.core.oaid.common;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.utils.BaseDeviceUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for the OAID sources. A value is cached per implementation under the key getName() +
 * "_oaid", so for example a name of X is stored as X_oaid.
 */
public abstract class OaidImpl implements OaidApi {

    private List<IOaidObserver> observers = new CopyOnWriteArrayList<>();
    private volatile long startNanos = 0;
    private volatile long endNanos = 0;

    /**
     * add observer
     *
     * It will automatically remove the old listener with the same implementation class
     *
     * @param observer observer
     */
    public void addObserver(IOaidObserver observer) {
        if (observer == null) {
            return;
        }
        // Log message content does not contain privacy data, you can print the class name
        OAIDLog.print("add oaid observer: " + observer.getClass().getName());
        // Observers of the same class are matched by class name. A new instance therefore replaces
        // an older one even when the two are different objects.
        boolean removed = observers.removeIf((v -> v != null && v.getClass().getName().equals(observer.getClass().getName())));
        if (removed) {
            // Log message content does not contain privacy data, you can print the class name
            OAIDLog.print("duplicate oaid observer removed");
        }
        observers.add(observer);
    }

    @Override
    public void getOaid(Context context, IOaidObserver observer) {
        addObserver(observer);
        getOaid(context);
    }

    /**
     * get oaid implement
     *
     * @param context context
     * @return whether a locally stored oaid was found
     */
    public boolean getOaid(Context context) {
        startNanos = System.nanoTime();
        String oaid = getLocalOaid(context,getName());
        if (!TextUtils.isEmpty(oaid)){
            // Get from local
            onCompleted(oaid);
            return true;
        } else return false;
    }

    /**
     * get success
     *
     * @param oaid oaid
     */
    public void onCompleted(String oaid) {
        endNanos = System.nanoTime();
        setLocalOaid(GSUtils.getInstance().getApplication(),getName(),oaid);
        // The observers are copied and the list is cleared before notifying. Each observer is
        // therefore called at most once per registration.
        List<IOaidObserver> templist = new ArrayList<>(observers);
        observers.clear();
        for (IOaidObserver observer : templist) {
            // costMs is in milliseconds: 25,000,000 ns divided by 1,000,000 gives 25.
            OAIDLog.print("OaidImpl "+getName()+" oaid: " + OAIDLog.maskId(oaid)+", costMs="+(endNanos-startNanos)/1000000);
            observer.onOaidLoaded(new IOaidObserver.Oaid(getName(), oaid));
        }
    }

    private void setLocalOaid(Context context, String name,String oaid){
        if (context == null){
            return;
        }
        // Values rejected by isIllegalDeviceId are never cached, so the next call fetches again.
        if (BaseDeviceUtils.isIllegalDeviceId(oaid)){
            return;
        }
        SpUtils.getInstance().saveStringWithCommit(context,"airisdk_shared",name+"_oaid",oaid);
    }

    private String getLocalOaid(Context context, String name){
        if (context == null){
            // An empty string is returned so that a missing context counts as a cache miss.
            return "";
        }
        return SpUtils.getInstance().getString(context,"airisdk_shared",name+"_oaid","");
    }

    @Override
    public long getGetTime() {
        return (endNanos - startNanos);
    }
}
