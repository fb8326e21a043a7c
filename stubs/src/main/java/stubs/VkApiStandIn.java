// Stand-in for the VK API, a server that can't be had here: an HTTPS server on localhost, with a
// self-signed certificate for localhost made by the JDK's keytool, that serves messages.send. It
// keeps each delivered message in order and prints a line for it. The plug-in is pointed at it with
// the VK SDK's system property api.host=localhost:PORT, and trusts it through
// javax.net.ssl.trustStore (the same keystore file, password "changeit").
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class VkApiStandIn extends Handler.Abstract {

    public static final String KEYSTORE_PASSWORD = "changeit";

    /** A delivered message: its peer, its text and its keyboard JSON (null for none). */
    public record Message(String peerId, String text, String keyboard) {
    }

    private final List<Message> messages = new ArrayList<>();
    private Server server;

    /** Starts the server on the port (0 for any free one), making the keystore first if it is missing. */
    public static VkApiStandIn start(int port, File keystore) throws Exception {
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-validity", "3650", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed to make " + keystore);
            }
        }
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keystore.getAbsolutePath());
        ssl.setKeyStorePassword(KEYSTORE_PASSWORD);
        VkApiStandIn api = new VkApiStandIn();
        api.server = new Server();
        ServerConnector connector = new ServerConnector(api.server, ssl);
        connector.setHost("localhost");
        connector.setPort(port);
        api.server.addConnector(connector);
        api.server.setHandler(api);
        api.server.start();
        return api;
    }

    /** Arguments: the port and the keystore file. */
    public static void main(String[] args) throws Exception {
        VkApiStandIn api = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("VK API stand-in on https://localhost:" + api.getPort() + "/method/");
        api.server.join();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The messages delivered so far, in order. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        Fields params = Request.getParameters(request);
        String body;
        if (!Request.getPathInContext(request).equals("/method/messages.send")) {
            body = error(3, "Unknown method passed");
        } else if (params.getValue("access_token") == null || params.getValue("access_token").isEmpty()) {
            body = error(5, "User authorization failed: no access_token passed.");
        } else if (params.getValue("peer_id") == null || params.getValue("random_id") == null) {
            body = error(100, "One of the parameters specified was missing or invalid");
        } else {
            body = "{\"response\":" + deliver(new Message(params.getValue("peer_id"), params.getValue("message"),
                    params.getValue("keyboard"))) + "}";
        }
        response.getHeaders().put("Content-Type", "application/json; charset=utf-8");
        Content.Sink.write(response, true, body, callback);
        return true;
    }

    private synchronized int deliver(Message message) {
        messages.add(message);
        System.out.println("VK API: message #" + messages.size() + " to " + message.peerId() + ": " + message.text()
                + (message.keyboard() == null ? "" : " keyboard " + message.keyboard()));
        return messages.size();
    }

    private static String error(int code, String text) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":\"" + text + "\",\"request_params\":[]}}";
    }
}
