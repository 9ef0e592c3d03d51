/*
 * Runs a LAN remote-control server. start() takes a Wi-Fi lock, binds a server socket on 8765 or
 * else on any free port, starts a daemon accept thread and advertises the port over NSD; stop()
 * releases each of these and closes the clients. broadcastState builds the message on the caller's
 * thread and queues it on a single-thread executor, which stop() shuts down and start() replaces.
 * recordRequest appends a timestamp for an address, and isRateLimited prunes and counts those
 * timestamps.
 */
package unnamed;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zaltazo.ikaraoke.RemoteStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import org.json.JSONObject;

/**
 * LAN remote-control server: accepts clients on a server socket, advertises itself over NSD and
 * holds a Wi-Fi lock while running.
 */
public final class RemoteServer {

    // Number of recorded requests per address at which isRateLimited reports true.
    private static final int AUTH_MAX = 5;

    /**
     * Single executor: broadcasts run one at a time, in submission order. stop() shuts it down and
     * a later start() makes a new one.
     */
    public final Context context;
    public final RemoteStore store;
    public final Function0<JSONObject> stateProvider;
    public final Function1<JSONObject, Unit> commandHandler;
    /**
     * Client list; every access shown here locks on the list itself.
     */
    public final ArrayList<RemoteClient> clients = new ArrayList<>();
    /**
     * Request times in milliseconds for each address, guarded by locking on this map.
     */
    public final HashMap<String, List<Long>> rateBuckets = new HashMap<>();
    public volatile ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set by start() and cleared by stop(); a call to start() while it is true returns at once.
     */
    public volatile boolean running;
    public ServerSocket serverSocket;
    /**
     * Initial value only; start() overwrites it with the port actually bound.
     */
    public int port = 8765;
    public NsdManager nsdManager;
    public NsdRegistrationCallback registrationListener;
    public WifiManager.WifiLock wifiLock;

    public RemoteServer(Context context, RemoteStore store,
                        Function1<JSONObject, Unit> commandHandler, Function0<JSONObject> stateProvider) {
        this.context = context;
        this.store = store;
        this.commandHandler = commandHandler;
        this.stateProvider = stateProvider;
    }

    public final void start() {
        try {
            if (running) {
                return;
            }
            running = true;
            if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
            // Best effort: a Wi-Fi-lock failure must not block server start.
            try {
                Object svc = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager wifi = (WifiManager) svc;
                // Uses a low-latency lock on API 29 and later and a high-performance lock below
                // that.
                WifiManager.WifiLock lock = wifi.createWifiLock(Build.VERSION.SDK_INT >= 29
                                ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                                : WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "ikaraoke-remote");
                // The lock is not reference-counted, so the single release in stop() frees it
                // however often it was acquired.
                lock.setReferenceCounted(false);
                lock.acquire();
                wifiLock = lock;
            } catch (Throwable err) {
                // ignored
            }
            ServerSocket primary;
            try {
                primary = new ServerSocket(8765);
            } catch (Throwable err) {
                primary = null;
            }
            // Falls back to any free port when the default port cannot be bound.
            ServerSocket chosen = primary == null
                    ? new ServerSocket(0) : primary;
            serverSocket = chosen;
            // Read back from the socket so NSD advertises the real port: 8765, or the one the OS
            // assigned after the fallback to 0.
            port = chosen.getLocalPort();
            Thread acceptThread = new Thread(new RemoteServerJob(18, this, chosen), "remote-accept");
            // As a daemon thread, it does not keep the process alive by itself.
            acceptThread.setDaemon(true);
            acceptThread.start();
            Object nsdService = context.getSystemService(Context.NSD_SERVICE);
            NsdManager nsd = nsdService instanceof NsdManager ? (NsdManager) nsdService : null;
            if (nsd != null) {
                NsdServiceInfo info = new NsdServiceInfo();
                // The service name is cut to at most 40 characters.
                info.setServiceName(StringsKt.take("iKaraoke " + Build.MODEL, 40));
                info.setServiceType("_ikaraoke._tcp.");
                info.setPort(port);
                NsdRegistrationCallback listener = new NsdRegistrationCallback();
                try {
                    nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener);
                } catch (Throwable err) {
                    // ignored
                }
                // Stored even if registration threw, so stop() still attempts unregisterService.
                nsdManager = nsd;
                registrationListener = listener;
            }
        } catch (Throwable thrown) {
            // Failures such as being unable to bind even port 0 leave unchecked through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public final void stop() {
        // Cleared first, so a later start() no longer returns early.
        running = false;
        try {
            WifiManager.WifiLock lock = wifiLock;
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (Throwable err) {
            // ignored
        }
        wifiLock = null;
        // Until the next start(), broadcastState throws.
        executor.shutdown();
        try {
            ServerSocket sock = serverSocket;
            if (sock != null) {
                sock.close();
            }
        } catch (Throwable err) {
            // ignored
        }
        closeClients();
        NsdManager nsd = nsdManager;
        if (nsd != null) {
            NsdRegistrationCallback listener = registrationListener;
            if (listener != null) {
                try {
                    nsd.unregisterService(listener);
                } catch (Throwable err) {
                    // ignored
                }
            }
            nsdManager = null;
            registrationListener = null;
        }
    }

    /** Prunes the address's recorded request times and reports whether the limit is reached. */
    public final boolean isRateLimited(String ip) {
        // The time is taken outside the lock; TimestampWindowPredicate uses it to decide which
        // entries to drop.
        long now = System.currentTimeMillis();
        synchronized (rateBuckets) {
            List<Long> bucket = rateBuckets.computeIfAbsent(ip, k -> new ArrayList<>());
            bucket.removeIf(new TimestampWindowPredicate(now));
            // With AUTH_MAX at 5, five surviving entries make this true. This method records
            // nothing itself, and an unknown address gets an empty bucket and false.
            return bucket.size() >= AUTH_MAX;
        }
    }

    public static void writeLine(RemoteClient c, String text) {
        try {
            // Flushed right after println. A write error is swallowed and the client stays in the
            // list.
            c.writer.println(text);
            c.writer.flush();
        } catch (Throwable err) {
            // ignored
        }
    }

    public final void broadcastState() {
        try {
            // The provider's JSON gets t set to state and is serialized on the calling thread;
            // only the RemoteServerJob built from the string is queued.
            String msg = stateProvider.invoke().put("t", "state").toString();
            executor.execute(new RemoteServerJob(20, this, msg));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final int countConnected() {
        synchronized (clients) {
            int n = 0;
            for (RemoteClient c : clients) {
                // Only clients whose connected flag is set are counted, under the list lock.
                if (c.connected) {
                    n++;
                }
            }
            return n;
        }
    }

    public final void closeClients() {
        synchronized (clients) {
            for (RemoteClient c : clients) {
                try {
                    c.socket.close();
                } catch (Throwable err) {
                    // ignored
                }
            }
            // Cleared after every close attempt, including the ones that failed.
            clients.clear();
        }
    }

    public final void recordRequest(String ip) {
        synchronized (rateBuckets) {
            List<Long> list = rateBuckets.computeIfAbsent(ip, k -> new ArrayList<>());
            // Appends only; pruning happens in isRateLimited.
            list.add(System.currentTimeMillis());
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is; the return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
