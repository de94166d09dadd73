package org.jaltavia.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the servers the app reaches (not the vendor's servers: a small replacement that does
 * their work in process). One HTTP / WebSocket server on 127.0.0.1; each service answers its own paths.
 * Tests start it on a free port; {@link #main} starts it for manual runs (README).
 */
public final class StandInServer implements AutoCloseable {

    /** One service of the stand-in: answers the requests it knows, null for the others. */
    public interface Service {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    private final MockWebServer web = new MockWebServer();
    private final List<Service> services = new ArrayList<>();

    public StandInServer() {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    for (Service service : services) {
                        MockResponse answer = service.answer(request);
                        if (answer != null) return answer;
                    }
                    return new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    public <T extends Service> T add(T service) {
        services.add(service);
        return service;
    }

    public StandInServer start(int port) throws IOException {
        web.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** ws://127.0.0.1:port + path. */
    public String wsUrl(String path) {
        return "ws://127.0.0.1:" + web.getPort() + path;
    }

    @Override
    public void close() throws IOException {
        web.shutdown();
    }

    /** README: mvn -q test-compile exec:exec@servers [-Dservers.port=8090] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer server = new StandInServer();
        server.add(new SignInService());
        server.add(new TokenService());
        server.add(new RoomService());
        server.start(port);
        System.out.println("stand-in servers on " + server.url());
        Thread.currentThread().join();
    }
}
