/*
 * Runs a chat server that keeps a set of connected client listeners, relays each message to all of
 * them and mirrors it in a window. The constructor builds the window, the client set and then the
 * connection listener on the given port, and shows host, port and client count in the title. The
 * add, remove and broadcast methods are synchronized on the server, so the set and count change
 * one caller at a time while messages go out. closeServer closes the listener, announces the
 * shutdown, closes every client and ends the JVM.
 */
package ip1.u3.b;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChatServer {
    private Set clients;
    private ConnectionListener connectionListener = null;
    private ChatServerGUI gui = null;
    private int numberOfClients = 0;
    private int port;
    private String host;

    public ChatServer() {
        // With no port argument the server listens on 2000.
        this(2000);
    }

    public ChatServer(int port) {
        this.port = port;
        gui = new ChatServerGUI(this);
        clients = new HashSet();
        // The window and client set are created before the listener receives this, since add and
        // remove use both.
        connectionListener = new ConnectionListener(this, port);
        host = connectionListener.getHost();
        gui.updateTitle(host, port, numberOfClients);
        gui.showMessage("Server started");
    }

    public synchronized void remove(ClientListener client) {
        // The count drops only if the client was still in the set, so removing the same client
        // twice cannot push it below zero, though the notice still goes out.
        if (clients.remove(client)) {
            gui.updateTitle(host, port, --numberOfClients);
        }
        sendMessage(client.getInetAddress() + " disconnecting");
    }

    public synchronized void add(ClientListener client) {
        clients.add(client);
        gui.updateTitle(host, port, ++numberOfClients);
        sendMessage(client.getInetAddress() + " connecting");
        // The new client is already in the set, so it gets the connecting notice before this
        // welcome, which only it receives.
        client.sendMessage("Chat Server say > welcome to chat");
    }

    public synchronized void broadcast(String clientHost, String message) {
        sendMessage(clientHost + ": " + message);
    }

    private void sendMessage(String message) {
        gui.showMessage(message);
        Iterator iterator = clients.iterator();
        while(iterator.hasNext())
            ((ClientListener)iterator.next()).sendMessage(message);
    }

    public synchronized void closeServer() {
        connectionListener.close();
        sendMessage("Chat Server say > Server will close down");
        Iterator iterator = clients.iterator();
        while(iterator.hasNext())
            ((ClientListener)iterator.next()).close();
        System.exit(0);
    }

    public static void main(String args[]) {
        // Exactly one argument is read as the port; a non-numeric one prints the error and exits
        // with status 1.
        if(args.length == 1) {
            try {
                int port = Integer.parseInt(args[0]);
                new ChatServer(port);
            }
            catch(NumberFormatException e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }
        } else {
            new ChatServer();
        }
    }
}
