/*
 * Checks where the Splash screen sends the user. On a fresh install it must keep retrying
 * NewCompany.php, through both a failing server and an HTML error page, then store the returned
 * settings and open AuthLogin. With a signed-in user it must pick AuthVerifyPhoneFB or Home.
 */
package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class StartTest extends AppTestBase {

    /**
     * Launches Splash and returns the class name of the activity it starts next.
     */
    private String routeFromSplash() {
        Splash splash = start(Splash.class);
        return waitForNext(splash).getComponent().getClassName();
    }

    @Test
    public void newInstallRoutesToLoginWithSettingsAndPagesStored() throws Exception {
        // The server down: Splash asks again after a pause, not at once, and routes once it answers.
        server.failing.add("NewCompany.php");
        Splash splash = start(Splash.class);
        idle(3500);
        pauseShorterThanRetry();
        // Only one call over the idle span proves the retry waits instead of firing at once.
        assertEquals(1, server.calls("NewCompany.php"));
        server.failing.remove("NewCompany.php");
        assertEquals(AuthLogin.class.getName(), waitForNext(splash).getComponent().getClassName());
        assertEquals("10", MainActivity.getShared("minBidAmount"));
        assertTrue(MainActivity.getShared("Terms & Conditions").contains("Terms"));
        assertEquals("5000", MainActivity.getShared("qrmaxadd"));
        assertTrue(MainActivity.getShared("banners").contains("banner1.png"));
        // The stored host is the test server's base plus the API_STA folder.
        assertEquals(server.base() + "/API_STA/", MainActivity.getShared("host"));

        // An error page in place of the JSON: Splash asks again too, and routes once the server answers.
        AtomicInteger pages = new AtomicInteger();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            pages.incrementAndGet();
            // A length of 0 sends the body chunked, so any length may follow.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html><body>Service Unavailable</body></html>".getBytes());
            ex.close();
        });
        page.start();
        MainActivity.DOMAIN = "http://127.0.0.1:" + page.getAddress().getPort();
        splash = start(Splash.class);
        waitFor(() -> pages.get() > 0);
        // Pointing the host back at the working server lets Splash's next attempt succeed and
        // route.
        MainActivity.putShared("host", server.base() + MainActivity.APIFOLDER);
        assertEquals(AuthLogin.class.getName(), waitForNext(splash).getComponent().getClassName());
        page.stop(0);
    }

    @Test
    public void sessionRoutesByPhoneVerification() {
        signIn("Amit");
        assertEquals(AuthVerifyPhoneFB.class.getName(), routeFromSplash());
        signIn("Ravi");
        assertEquals(Home.class.getName(), routeFromSplash());
    }
}
