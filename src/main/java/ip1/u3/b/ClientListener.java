package ip1.u3.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One connected client: reads its lines and hands each to the server, and writes it one line per
 * message.
 */
public class ClientListener extends Thread {
    private ChatServer server;
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public ClientListener(ChatServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public void sendMessage(String message) {
        out.println(message);
    }

    public void close() {
        try {
            socket.close();
        }
        catch(IOException e) {
        }
    }

    /**
     * The host is looked up on a copy, so the notices keep the bare address. When the connection
     * ends, the client is closed and removed from the server once.
     */
    public void run() {
        try {
            String host = InetAddress.getByAddress(getInetAddress().getAddress()).getHostName();
            String line;
            while((line = in.readLine()) != null)
                server.broadcast(host, line);
        }
        catch(IOException e) {
        }
        close();
        server.remove(this);
    }
}
