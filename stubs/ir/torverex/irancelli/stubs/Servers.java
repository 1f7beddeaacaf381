package ir.torverex.irancelli.stubs;

/**
 * Starts every server stand-in on one StubServer for the start command.
 */
public class Servers {
    private static StubServer server;

    public static StubServer start() throws Exception {
        server = new StubServer();
        PaymentGatewayStub.register(server);
        CatalogueStub.register(server);
        SignInStub.register(server);
        UpdateServerStub.register(server);
        server.start();
        return server;
    }

    public static void stop() {
        if (server != null)
            server.stop();
        server = null;
    }
}
