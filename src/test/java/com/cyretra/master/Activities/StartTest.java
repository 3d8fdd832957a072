package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    private String routeFromSplash() {
        Splash splash = start(Splash.class);
        return waitForNext(splash).getComponent().getClassName();
    }

    @Test
    public void newInstallRoutesToLoginWithSettingsAndPagesStored() {
        assertEquals(AuthLogin.class.getName(), routeFromSplash());
        assertEquals("10", MainActivity.getShared("minBidAmount"));
        assertTrue(MainActivity.getShared("Terms & Conditions").contains("Terms"));
        assertEquals("5000", MainActivity.getShared("qrmaxadd"));
        assertTrue(MainActivity.getShared("banners").contains("banner1.png"));
        assertEquals(server.base() + "/API_STA/", MainActivity.getShared("host"));
    }

    @Test
    public void sessionRoutesByPhoneVerification() {
        signIn("Amit");
        assertEquals(AuthVerifyPhoneFB.class.getName(), routeFromSplash());
        signIn("Ravi");
        assertEquals(Home.class.getName(), routeFromSplash());
    }
}
