package ip1.u3.b;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Accepts the clients' connections on the server's port from its constructor on.
 */
public class ConnectionListener extends Thread {
    private ChatServer server;
    private ServerSocket serverSocket;

    /**
     * A port that cannot be opened ends the process with status 1, as main does for a bad port.
     */
    public ConnectionListener(ChatServer server, int port) {
        this.server = server;
        try {
            serverSocket = new ServerSocket(port);
        }
        catch(IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        start();
    }

    public String getHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch(IOException e) {
            return "localhost";
        }
    }

    /**
     * The client is added before it reads, so that it is in the server's set when its first line
     * or its disconnect arrives.
     */
    public void run() {
        try {
            while(true) {
                ClientListener client = new ClientListener(server, serverSocket.accept());
                server.add(client);
                client.start();
            }
        }
        catch(IOException e) {
            // close() ends the accepting.
        }
    }

    public void close() {
        try {
            serverSocket.close();
        }
        catch(IOException e) {
        }
    }
}
