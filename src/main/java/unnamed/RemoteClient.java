package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** One remote's connection to RemoteServer: its socket, a line writer on it, and whether it has paired. */
public final class RemoteClient {
    public final Socket socket;
    public final PrintWriter writer;
    // Set once the remote pairs with the code or shows a stored token; only such clients get state
    // lines and may send commands.
    public volatile boolean connected;

    public RemoteClient(Socket socket) throws IOException {
        this.socket = socket;
        this.writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }
}
