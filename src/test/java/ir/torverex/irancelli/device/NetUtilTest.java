/*
 * Checks that NetUtil.getConnectionType probes the host:port named by the system property
 * "irancelli.probe", giving 2 when something listens there and 0 when the port is closed. The
 * property's earlier value is captured when the test instance is built and put back after each
 * test through StubServer.restore.
 */
package ir.torverex.irancelli.device;

import static org.junit.Assert.assertEquals;

import ir.torverex.irancelli.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private final String previousProbe = System.getProperty("irancelli.probe");

    @After
    public void clear() {
        StubServer.restore("irancelli.probe", previousProbe);
    }

    @Test
    public void connectionTypeProbesTheConfiguredAddress() throws Exception {
        // ServerSocket(0) binds a free port, which stays listening while the try block is open.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("irancelli.probe", "127.0.0.1:" + socket.getLocalPort());
            assertEquals(2, NetUtil.getConnectionType(RuntimeEnvironment.getApplication()));
        }
        int closedPort;
        // Binding and closing at once gives a port that was just free and now has no listener, for
        // the 0 case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("irancelli.probe", "127.0.0.1:" + closedPort);
        assertEquals(0, NetUtil.getConnectionType(RuntimeEnvironment.getApplication()));
    }
}
