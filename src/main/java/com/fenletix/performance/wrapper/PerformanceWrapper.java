/*
 * Exposes the singleton PerformanceManager's operations as void methods whose results go to the
 * FENLETIX singleton instead of being returned. Each call forwards its parameters, gets an int
 * result code, and hands that code and a payload to respond. A code of 0 reports success under a
 * callback name derived from the wrapper method's name; any other code reports failure with a
 * looked-up message, and the payload is dropped. apmUpload and netDiagnosis are the exceptions:
 * neither goes through respond.
 */
package com.fenletix.performance.wrapper;

import com.gs.sdk.FENLETIX;
import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.performance.PerformanceCodes;
import com.fenletix.performance.PerformanceManager;
import com.fenletix.performance.PerformanceProcessors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PerformanceWrapper {

    /**
     * Fetched once when the wrapper is constructed, so every method of one wrapper talks to the
     * same manager instance.
     */
    private final PerformanceManager manager = PerformanceManager.getInstance();

    /**
     * Replaces a null map with an immutable empty map and returns a non-null map unchanged, so the
     * manager sees the caller's own map. The no-argument overloads pass a fresh mutable HashMap
     * instead.
     */
    private static Map<String, String> safeParams(Map<String, String> paramMap) {
        return paramMap == null ? Collections.<String, String>emptyMap() : paramMap;
    }

    public boolean apmIsSupported() {
        return manager.isSupported();
    }

    public boolean apmIsDegraded() {
        return manager.isDegraded();
    }

    public void apmInit(Map<String, String> paramMap) {
        // Java evaluates arguments left to right, so init runs before getLatestSnapshot. The
        // snapshot sent on success therefore reflects the state after initialisation.
        respond("apmInit", manager.init(safeParams(paramMap)), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmInit() {
        respond("apmInit", manager.init(new HashMap<String, String>()), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmStart(Map<String, String> paramMap) {
        respond("apmStart", manager.start(safeParams(paramMap)), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmStart() {
        respond("apmStart", manager.start(new HashMap<String, String>()), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmStop(Map<String, String> paramMap) {
        respond("apmStop", manager.stop(safeParams(paramMap)), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmStop() {
        respond("apmStop", manager.stop(new HashMap<String, String>()), manager.getLatestSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmBeginScene(Map<String, String> paramMap) {
        // The acknowledgement payload is fixed and does not depend on the manager. It is delivered
        // only when beginScene returns 0.
        respond("apmBeginScene", manager.beginScene(safeParams(paramMap)), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmBeginScene() {
        respond("apmBeginScene", manager.beginScene(new HashMap<String, String>()), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmEndScene(Map<String, String> paramMap) {
        respond("apmEndScene", manager.endScene(safeParams(paramMap)), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmEndScene() {
        respond("apmEndScene", manager.endScene(new HashMap<String, String>()), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmMarkEvent(Map<String, String> paramMap) {
        respond("apmMarkEvent", manager.markEvent(safeParams(paramMap)), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmMarkEvent() {
        respond("apmMarkEvent", manager.markEvent(new HashMap<String, String>()), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmUpdateConfig(Map<String, String> paramMap) {
        respond("apmUpdateConfig", manager.updateConfig(safeParams(paramMap)), java.util.Collections.<String, Object>singletonMap("acknowledged", true));
    }

    public void apmDegrade(Map<String, String> paramMap) {
        // Degrade and recover report the self-monitor status read after the manager call, not a
        // snapshot.
        respond("apmDegrade", manager.degrade(safeParams(paramMap)), manager.getSelfMonitorStatus());
    }

    public void apmDegrade() {
        respond("apmDegrade", manager.degrade(new HashMap<String, String>()), manager.getSelfMonitorStatus());
    }

    public void apmRecover() {
        respond("apmRecover", manager.recover(), manager.getSelfMonitorStatus());
    }

    public void apmGetSnapshot() {
        // The code is hard-wired to 0, so this always takes the success path. It uses getSnapshot
        // rather than the getLatestSnapshot used by init, start and stop.
        respond("apmGetSnapshot", 0, manager.getSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmRegisterRealtimeCallback(Map<String, String> paramMap) {
        // On success, the caller receives the current snapshot straight away.
        respond("apmRegisterRealtimeCallback", manager.registerRealtimeCallback(safeParams(paramMap)), manager.getSnapshot().toMap(java.util.Collections.<String>emptySet()));
    }

    public void apmUnregisterRealtimeCallback() {
        // The payload only echoes the intended disabled state. On a nonzero code it is discarded
        // and the failure message is sent instead.
        respond("apmUnregisterRealtimeCallback", manager.unregisterRealtimeCallback(), java.util.Collections.<String, Object>singletonMap("enabled", false));
    }

    public void apmRegisterAlertCallback(Map<String, String> paramMap) {
        respond("apmRegisterAlertCallback", manager.registerAlertCallback(safeParams(paramMap)), java.util.Collections.<String, Object>singletonMap("enabled", true));
    }

    public void apmUnregisterAlertCallback() {
        respond("apmUnregisterAlertCallback", manager.unregisterAlertCallback(), java.util.Collections.<String, Object>singletonMap("enabled", false));
    }

    public void apmUpload(Map<String, String> paramMap) {
        // The upload's outcome is not reported through respond, so no callback fires from this
        // wrapper.
        manager.upload(safeParams(paramMap));
    }

    public void apmGetSelfMonitorStatus() {
        respond("apmGetSelfMonitorStatus", 0, manager.getSelfMonitorStatus());
    }

    /**
     * For example, if manager.stop returns 3, this calls onFaile(3,
     * PerformanceProcessors.callbackMethod("apmStop"), PerformanceCodes.messageFor(3)) and the
     * snapshot payload is ignored.
     */
    private void respond(String wrapperMethod, int code, Object data) {
        String callback = PerformanceProcessors.callbackMethod(wrapperMethod);
        if (code == 0) {
            FENLETIX.getInstance().onSuccess(code, callback, data);
        } else {
            FENLETIX.getInstance().onFaile(code, callback, PerformanceCodes.messageFor(code));
        }
    }
    /**
     * 网络诊断
     */

    public void netDiagnosis(Map<String, Object> paramMap) {
        // Passes the map through as is, with no null substitution and no result callback.
        NetworkDiagnosisSDK.getInstance().showNetworkDiagnosticsDialog(paramMap);
    }
}
