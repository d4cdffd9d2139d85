/*
 * Checks what a game's first getInstance call sets up: ids and keys read from the test manifest
 * into static fields, the three services it starts, and the support contacts it fetches in the
 * background.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendevio.sdk.util.UConstants;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's first call reads the manifest, starts the services and asks for the support contacts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void getInstanceReadsManifestStartsServicesAndFetchesSupportContacts() {
        // startGame clears the SDK singletons first, so the values checked below come from this
        // call and not from an earlier test.
        TestSupport.startGame();

        assertEquals("1001", WancmsSDKAppService.appid);
        assertEquals("2001", WancmsSDKAppService.gameid);
        assertEquals("test_wx_app", UConstants.WX_APP_ID);
        assertEquals("test_qq_app", UConstants.QQ_APP_ID);
        assertTrue(UConstants.isdebug);

        Set<String> started = new HashSet<>();
        Intent service;
        // Drains every service start that Robolectric recorded, so the checks do not depend on
        // start order.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(WancmsSDKAppService.class.getName()));
        assertTrue(started.contains("com.fendevio.sdk.service.AntiAddictionService"));
        assertTrue(started.contains("com.fendevio.sdk.service.MessagePollingService"));

        // The contacts arrive after the call returns, hence the wait on the telephone field; by
        // then the QQ field is expected to be set as well.
        TestSupport.waitFor(() -> WancmsSDKAppService.service_tel != null);
        assertNotNull(WancmsSDKAppService.service_qq);
    }
}
