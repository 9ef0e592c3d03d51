/*
 * On the ready callback, sets flag 2 and length 22 on the writer of the owning session's
 * connection and ignores the host and status passed in.
 */
package unnamed;

public final class ReadyListener implements OnReadyListener {
    public final Session owner;

    public ReadyListener(Session owner) {
        this.owner = owner;
    }

    @Override // unnamed.OnReadyListener
    public final void onReady(Host host, Status status) {
        Writer writer = this.owner.connection.writer;
        writer.setFlag(2);
        writer.setLength(22);
    }
}
