/*
 * Tests drive ChatServer over loopback sockets: each test picks a free port, starts a server
 * either in this JVM or in a child JVM, connects raw socket clients and checks the exact lines
 * they read and the window title that shows host, port and client count. join() asserts and
 * consumes the two lines a newcomer receives, so later reads see only what follows. The close-down
 * test runs this class's own main in a child JVM; that main closes the server window once one
 * client is in, so the test can watch the shutdown notice and the exit status.
 */
package ip1.u3.b;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class ChatServerTest {
    /**
     * Announced to every client, the joining one included, before the welcome.
     */
    private static final String CONNECTING = "/127.0.0.1 connecting";
    private static final String WELCOME = "Chat Server say > welcome to chat";

    private static class Client extends Socket {
        final BufferedReader in;

        Client(int port) throws IOException {
            super(InetAddress.getLoopbackAddress(), port);
            // A ten-second read timeout turns a missing line into a failed test instead of a hang.
            setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(getInputStream()));
        }
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system choose a free port, which is released again when the
        // socket closes so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Frame window(int port) {
        // Servers are told apart by the port in their window title, so several can run in one JVM;
        // null means no window matches.
        for (Frame frame : Frame.getFrames())
            if (frame.getTitle().contains(", Port: " + port + ","))
                return frame;
        return null;
    }

    private static Client join(int port) throws IOException {
        Client client = new Client(port);
        assertEquals(CONNECTING, client.in.readLine());
        assertEquals(WELCOME, client.in.readLine());
        return client;
    }

    private static Process java(String mainClass, String arg) throws IOException {
        // Uses the same java binary and classpath and shares this process's console, so the
        // child's errors appear in the test output.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass, arg).inheritIO().start();
    }

    @Test
    public void startsOnThePortGiven() throws Exception {
        int port = freePort();
        ChatServer.main(new String[] {"" + port});
        assertEquals("Host: " + InetAddress.getLocalHost().getHostName() + ", Port: " + port
                + ", Antal klienter:0", window(port).getTitle());
        join(port).close();
        // A non-numeric port must end main with status 1; running it in a child JVM keeps
        // System.exit from ending the test run.
        assertEquals(1, java(ChatServer.class.getName(), "x").waitFor());
    }

    @Test
    public void everyClientHearsOfEachJoin() throws Exception {
        int port = freePort();
        new ChatServer(port);
        try (Client first = join(port); Client second = new Client(port)) {
            // The first client hears of the second's join, and the second sees its own connecting
            // notice before its welcome.
            assertEquals(CONNECTING, first.in.readLine());
            assertEquals(CONNECTING, second.in.readLine());
            assertEquals(WELCOME, second.in.readLine());
            assertTrue(window(port).getTitle().endsWith("Antal klienter:2"));
        }
    }

    @Test
    public void linesReachEveryClientAndTheLogShowsTheNewest() throws Exception {
        int port = freePort();
        new ChatServer(port);
        // The server prefixes each broadcast with the peer's looked-up host name, so the expected
        // prefix is computed the same way.
        String host = InetAddress.getByName("127.0.0.1").getHostName();
        try (Client first = join(port); Client second = join(port)) {
            // Drops the notice of the second client's join.
            first.in.readLine();
            for (int i = 0; i < 40; i++) {
                second.getOutputStream().write(("line " + i + "\n").getBytes());
                assertEquals(host + ": line " + i, first.in.readLine());
                // The sender gets its own line back too.
                assertEquals(host + ": line " + i, second.in.readLine());
            }
            second.close();
            assertEquals("/127.0.0.1 disconnecting", first.in.readLine());
        }
        JScrollPane log = (JScrollPane) ((JFrame) window(port)).getContentPane().getComponent(0);
        // Layout is brought up to date on the event thread before the sizes are read; forty lines
        // plus notices should overflow the viewport.
        SwingUtilities.invokeAndWait(log::validate);
        assertTrue(log.getViewport().getView().getHeight() > log.getViewport().getHeight());
    }

    @Test
    public void othersHearOfALeave() throws Exception {
        int port = freePort();
        new ChatServer(port);
        try (Client stays = join(port)) {
            join(port).close();
            assertEquals(CONNECTING, stays.in.readLine());
            assertEquals("/127.0.0.1 disconnecting", stays.in.readLine());
            assertTrue(window(port).getTitle().endsWith("Antal klienter:1"));
        }
    }

    @Test
    public void closingTheWindowEndsTheServer() throws Exception {
        int port = freePort();
        Process server = java(ChatServerTest.class.getName(), "" + port);
        Client client = null;
        // Retries every 100 ms until the child's server accepts connections.
        while (client == null) {
            try {
                client = join(port);
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        assertEquals("Chat Server say > Server will close down", client.in.readLine());
        // End of stream shows the server closed this connection after its notice.
        assertNull(client.in.readLine());
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    /** The close-down test's server: its window is closed once a client is in. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new ChatServer(port);
        Frame frame = window(port);
        // Polls until a client is counted, then sends the same closing event a user's click would.
        while (!frame.getTitle().endsWith("Antal klienter:1"))
            Thread.sleep(50);
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }
}
