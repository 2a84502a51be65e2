/*
 * Checks that BackupNetworkPrefs reads false on a fresh application. It also checks that true,
 * written through one instance, is read back by a separate instance built later on the same
 * context.
 */
package com.fenletix.network.diagnostics.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupNetworkPrefsTest {

    @Test
    public void backupSwitchIsOffFirstAndRememberedByTheNextReader() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(new BackupNetworkPrefs(context).isUsingBackup());

        // A new instance each time shows the value is not kept in the object that wrote it.
        new BackupNetworkPrefs(context).setUseBackup(true);

        assertTrue(new BackupNetworkPrefs(context).isUsingBackup());
    }
}
