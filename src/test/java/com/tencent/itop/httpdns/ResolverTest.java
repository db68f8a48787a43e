/*
 * Drives the Resolver singleton against LocalHttpDnsServer under Robolectric. It checks how HTTP
 * DNS and local DNS answers are merged, cached, refreshed and logged. Before each test, setUp
 * starts a new server registered as server 1, empties DnsCache and adds a log sink ahead of init,
 * so the init line is captured too. Assertions read the returned "ipv4;ipv6" string, the query
 * strings the server received and fragments of logged lines.
 */
package com.tencent.itop.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import com.tencent.itop.httpdns.core.DnsCache;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
    private LocalHttpDnsServer server;
    private Application app;
    /**
     * A copy-on-write list, so logged can iterate over it while more lines are being added.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpDnsServer();
        // Registration must come before init, so that the resolver's server 1 setting already
        // holds this server's address.
        server.register(app, 1);
        // The cache is static and outlives a single test. An entry left from an earlier test would
        // let the first lookup skip the server and break the query counts.
        DnsCache.clearCache();
        // Added before init so that the "Resolver.init(acc42, 1, true) called." line, which
        // logLinesReachTheAddedNode looks for, reaches the list.
        Resolver.getInstance().addLogNode(logs::add);
        Resolver.getInstance().init(app, "acc42", 1, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Does a substring match over every captured line, so an assertion needs only a distinctive
     * fragment of a log line.
     */
    private boolean logged(String part) {
        for (String line : logs) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void resolveMergesHttpDnsAndLocalDns() {
        server.body = "{\"ipv6\":\"2001:db8::1\",\"ttl\":600,\"clientip\":\"127.0.0.1\"}";
        Resolver.getInstance().setOpenId("player1");

        // IPv4 from local DNS (HTTP DNS gave none), IPv6 from HTTP DNS.
        assertEquals("127.0.0.1;2001:db8::1", Resolver.getInstance().getAddrByName("localhost"));
        // The single query carries the domain, the account id given to init and the open id set
        // just above.
        assertEquals(Arrays.asList("dn=localhost&id=acc42&openid=player1"), server.queries);
    }

    @Test
    public void secondResolveIsServedFromCache() {
        server.body = "{\"ipv4\":\"192.0.2.10\",\"ipv6\":\"2001:db8::10\",\"ttl\":600}";

        assertEquals("192.0.2.10;2001:db8::10", Resolver.getInstance().getAddrByName("localhost"));
        assertEquals("192.0.2.10;2001:db8::10", Resolver.getInstance().getAddrByName("localhost"));
        // Exactly one query reached the server, so the second lookup was answered from the cache.
        assertEquals(1, server.queries.size());
        assertTrue(logged("HttpDns cache hit."));
    }

    @Test
    public void failedHttpDnsFallsBackToLocalDnsAndIsNotCached() {
        server.status = 500;

        assertTrue(Resolver.getInstance().getAddrByName("localhost").startsWith("127.0.0.1;"));
        assertTrue(Resolver.getInstance().getAddrByName("localhost").startsWith("127.0.0.1;"));
        // Both lookups reached the server, which shows that an answer with status 500 was not
        // stored.
        assertEquals(2, server.queries.size());
        assertTrue(logged("HTTP DNS server answered 500"));
    }

    @Test
    public void emptyOrMissingDomainGivesZeros() {
        assertEquals("0;0", Resolver.getInstance().getAddrByName(""));
        assertEquals("0;0", Resolver.getInstance().getAddrByName(null));
        assertEquals(0, server.queries.size());
    }

    @Test
    public void logLinesReachTheAddedNode() {
        Resolver.getInstance().getAddrByName("");

        assertTrue(logged("Resolver.init(acc42, 1, true) called."));
        assertTrue(logged("Resolver.getAddrByName() called."));
    }

    @Test
    public void slowHttpDnsTimesOutToLocalDnsAndItsLateAnswerIsCached() throws Exception {
        server.body = "{\"ipv4\":\"192.0.2.20\",\"ttl\":600}";
        server.delayMs = 2500;

        long start = System.currentTimeMillis();
        assertTrue(Resolver.getInstance().getAddrByName("localhost").startsWith("127.0.0.1;"));
        // The call returns before the server's 2500 ms delay ends, because the resolver stops
        // waiting at the 2000 ms timeout.
        assertTrue(System.currentTimeMillis() - start < 2500);
        // On a time-out both fetches are recorded with the whole timeout.
        assertTrue(logged("hdns_time=2000"));
        assertTrue(logged("ldns_time=2000"));

        Thread.sleep(1500);
        assertTrue(Resolver.getInstance().getAddrByName("localhost").startsWith("192.0.2.20;"));
        assertEquals(1, server.queries.size());
    }

    @Test
    public void cacheEntryExpiresAtThreeQuartersOfItsTtl() throws Exception {
        server.body = "{\"ipv4\":\"192.0.2.30\",\"ttl\":2}";

        // A ttl of 2 s expires after 1500 ms.
        Resolver.getInstance().getAddrByName("localhost");
        // Trace: 700 ms is under the 1500 ms limit, so the cached entry is still used. After a
        // further 1500 ms, about 2200 ms have passed, so the entry has expired and a second query
        // goes out.
        Thread.sleep(700);
        Resolver.getInstance().getAddrByName("localhost");
        assertEquals(1, server.queries.size());
        Thread.sleep(1500);
        Resolver.getInstance().getAddrByName("localhost");
        assertEquals(2, server.queries.size());
    }

    @Test
    public void cacheHitAsksLocalDnsAgainOnlyOnDualStack() throws Exception {
        server.body = "{\"ipv4\":\"192.0.2.40\",\"ttl\":600}";
        Resolver.getInstance().getAddrByName("localhost");

        Resolver.getInstance().getAddrByName("localhost");
        // An empty ldns_ip shows that, on a single-stack network, the cache hit did not ask local
        // DNS.
        assertTrue(logged("ldns_ip=,"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.99"), 24));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("2001:db8::99"), 64));
        // Giving the active network both an IPv4 and an IPv6 link address makes the resolver treat
        // it as dual stack.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        Resolver.getInstance().getAddrByName("localhost");
        assertTrue(logged("Cur network stack is dual stack"));
        assertTrue(logged("ldns_ip=127.0.0.1,"));
        // There is still one query, so the dual-stack lookup was a cache hit that asked only local
        // DNS again.
        assertEquals(1, server.queries.size());
    }
}
