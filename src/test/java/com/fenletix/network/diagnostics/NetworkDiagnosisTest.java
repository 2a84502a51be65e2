/*
 * Drives the aegis netDiagnosis call from the game's side. A first call with values that are not
 * URLs is answered with code 10072. A second call, aimed at the local GameServer, starts
 * NetworkDiagnosticsActivity, which the test builds from the intent Robolectric recorded. The
 * player taps start, the test waits for the run to end, then taps close. The report then reaches
 * the listener that PlayerSession adds, with code 0.
 */
package com.fenletix.network.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import gameserver.GameServer;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import testutil.TestSupport;

/** The game opens the network diagnosis; the player runs it and closes it; the game gets the report. */
public class NetworkDiagnosisTest extends PlayerSession {

    @Test
    public void aDiagnosisRunsOnTheGivenDomainAndItsReportReachesTheGameOnClose() throws Exception {
        Map<String, Object> bad = new HashMap<>();
        bad.put("domain", "not a url");
        bad.put("domainParked", "not a url");
        FENLETIX.getInstance().call("aegis", "netDiagnosis", bad);
        assertEquals(10072, awaitResult("aegis/netDiagnosis").getIntValue("code"));
        // awaitResult returns the first matching entry, so the refusal must be cleared or the next
        // await would return it again.
        results.clear();
        // The player tries again a moment later.
        Thread.sleep(1100);

        // Both domain keys get the same address so the report's targetDomain can be compared with
        // this exact string.
        String domain = "http://127.0.0.1:" + GameServer.PORT + "/android/diagnosis";
        Map<String, Object> params = new HashMap<>();
        params.put("domain", domain);
        params.put("domainParked", domain);
        FENLETIX.getInstance().call("aegis", "netDiagnosis", params);
        // Robolectric only records the start, so the activity is built from that intent to get the
        // extras the call put in it.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetworkDiagnosticsActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<NetworkDiagnosticsActivity> controller = Robolectric.buildActivity(NetworkDiagnosticsActivity.class, screen).setup();
        NetworkDiagnosticsActivity activity = controller.get();

        activity.findViewById(R.id.tv_network_diagnostics_start).performClick();
        TextView dns = activity.findViewById(R.id.tv_net_diagnoisi_dns_status);
        TextView http = activity.findViewById(R.id.tv_net_diagnoisi_http_status);
        CheckBox backup = activity.findViewById(R.id.swtich_backup_network_diagnostics);
        // The backup-network checkbox becoming enabled is taken as the sign the run is over, with
        // up to 60 seconds allowed.
        TestSupport.await("the run", 60000, backup::isEnabled);
        activity.findViewById(R.id.iv_net_diagnoisi_close).performClick();

        JSONObject result = awaitResult("aegis/netDiagnosis");
        assertEquals(0, result.getIntValue("code"));
        JSONArray reports = result.getJSONArray("data");
        // One report is expected for the one domain; its first item is the DNS check.
        assertEquals(1, reports.size());
        JSONObject report = reports.getJSONObject(0);
        assertEquals(domain, report.getString("targetDomain"));
        JSONArray items = report.getJSONArray("items");
        assertEquals("DNS", items.getJSONObject(0).getString("type"));
        assertEquals("NORMAL", items.getJSONObject(0).getString("status"));
        assertEquals("NORMAL", items.getJSONObject(3).getString("status"));
        assertTrue(dns.getText().length() > 0);
    }
}
