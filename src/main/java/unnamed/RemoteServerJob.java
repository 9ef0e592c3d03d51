package unnamed;

import com.zaltazo.ikaraoke.RemoteStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of RemoteServer's jobs: kind 18 accepts clients on a server socket, kind 19 reads one
 * client's lines, kind 20 writes one line to every connected client.
 *
 * A client sends one JSON object a line. {"t":"pair","code","id","name"} pairs with the current
 * code and is answered {"t":"paired","id","token"}; {"t":"auth","id","token"} comes back with a
 * stored token and is answered {"t":"authed"}. Both are then followed by a state line. A wrong code
 * or token is answered {"t":"error","error":"bad_code"|"bad_token"} and counts against the address,
 * which is answered "rate_limited" while too many count. Any other object from a paired client is a
 * command for the command handler; from an unpaired one it is answered "not_paired".
 */
public final class RemoteServerJob implements Runnable {
    public final int kind;
    public final RemoteServer server;
    public final Object arg;

    public RemoteServerJob(int kind, RemoteServer server, Object arg) {
        this.kind = kind;
        this.server = server;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                acceptLoop((ServerSocket) arg);
                break;
            case 19:
                readLoop((RemoteClient) arg);
                break;
            default:
                // A line goes only to clients that have paired.
                synchronized (server.clients) {
                    for (RemoteClient c : server.clients) {
                        if (c.connected) {
                            RemoteServer.writeLine(c, (String) arg);
                        }
                    }
                }
                break;
        }
    }

    private void acceptLoop(ServerSocket listener) {
        // Ends when stop() closes the server socket.
        while (server.running) {
            try {
                Socket socket = listener.accept();
                RemoteClient client = new RemoteClient(socket);
                synchronized (server.clients) {
                    server.clients.add(client);
                }
                Thread reader = new Thread(new RemoteServerJob(19, server, client), "remote-client");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception err) {
                return;
            }
        }
    }

    private void readLoop(RemoteClient client) {
        String ip = client.socket.getInetAddress().getHostAddress();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject msg;
                try {
                    msg = new JSONObject(line);
                } catch (JSONException err) {
                    continue;
                }
                handle(client, ip, msg);
            }
        } catch (Exception err) {
            // A closed socket (closeClients, stop) or a dropped remote ends the client.
        } finally {
            client.connected = false;
            synchronized (server.clients) {
                server.clients.remove(client);
            }
            try {
                client.socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void handle(RemoteClient client, String ip, JSONObject msg) throws JSONException {
        String type = msg.optString("t");
        if (!type.equals("pair") && !type.equals("auth")) {
            if (client.connected) {
                server.commandHandler.invoke(msg);
            } else {
                RemoteServer.writeLine(client, error("not_paired"));
            }
            return;
        }
        if (server.isRateLimited(ip)) {
            RemoteServer.writeLine(client, error("rate_limited"));
            return;
        }
        RemoteStore store = server.store;
        String id = msg.optString("id");
        if (type.equals("pair")) {
            if (!store.code().equals(msg.optString("code"))) {
                server.recordRequest(ip);
                RemoteServer.writeLine(client, error("bad_code"));
                return;
            }
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            String token = store.addToken(id, msg.optString("name"));
            RemoteServer.writeLine(client, new JSONObject().put("t", "paired").put("id", id).put("token", token).toString());
        } else {
            String token = store.tokenFor(id);
            if (token == null || !token.equals(msg.optString("token"))) {
                server.recordRequest(ip);
                RemoteServer.writeLine(client, error("bad_token"));
                return;
            }
            RemoteServer.writeLine(client, new JSONObject().put("t", "authed").toString());
        }
        client.connected = true;
        server.broadcastState();
    }

    private static String error(String code) throws JSONException {
        return new JSONObject().put("t", "error").put("error", code).toString();
    }
}
