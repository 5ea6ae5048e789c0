/*
 * Client side of a message channel. It connects a socket to the configured host and port, keeps it
 * as the current pipe, and relays presence and user-info packets to UserManager. connect() retries
 * until a pipe starts, disconnect() tears it down, and send() blocks until a pipe exists. The
 * instance monitor guards pipe and links these through wait/notify: timed waits release it so the
 * other side can run. The running flag decides whether connect keeps retrying and senders keep
 * waiting.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.UserInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageChannelClient extends MessageChannel implements
        IUserListener {
    private final AtomicBoolean running;
    private final ServerAddress settings;
    private MessagePipe pipe;

    public MessageChannelClient(Context context, ServerAddress settings) {
        super(IMessageChannel.Role.CLIENT, context);

        this.running = new AtomicBoolean(false);

        this.settings = settings;
    }

    @Override
    public synchronized void connect() throws Exception {
        // Only the caller that flips running from false to true runs the connect loop; others
        // return at once.
        if (!this.running.compareAndSet(false, true)) {
            return;
        }
        UserManager.addListener(this);
        while (this.running.get()) {
            try {
                Logger.debug("MessageChannel.Client", "connecting to: "
                        + this.settings.port);
                this.pipe = openSocket(this.settings.host, this.settings.port);
                this.pipe.addListener(this);

                this.pipe.start();

                String peerDeviceId = this.pipe.getAddress();
                Assertions.notEmpty(peerDeviceId);
                // an unbound address means the connection is unusable
                Assertions.notEquals((Object) peerDeviceId, (Object) "0.0.0.0");
                UserManager.onConnected(peerDeviceId);

                break;
            } catch (IOException e) {
                Logger.debug("MessageChannel.Client",
                        "connection failed: " + e.getMessage());
                // Waits 2 s between attempts. wait() releases the monitor, so disconnect() can
                // clear running and notify, which ends the loop.
                try {
                    wait(2000L);
                } catch (InterruptedException ie) {
                }
            }
        }

        // Wakes senders blocked in waitForPipe() so they see the new pipe or the cleared running
        // flag.
        notifyAll();
    }

    private static SocketPipe openSocket(String host, int port)
            throws IOException {
        Logger.debug("MessageChannel.Client", "client connect to " + host + ":"
                + port);
        InetSocketAddress address = new InetSocketAddress(host, port);
        Socket socket = new Socket();
        socket.connect(address);
        SocketPipe stream = new SocketPipe(socket);
        stream.setCodec(new PacketCodec.ClientCodec());
        return stream;
    }

    @Override
    public synchronized void disconnect() {
        if (!this.running.compareAndSet(true, false)) {
            return;
        }
        // Wakes a connect retry or a waiting sender so each sees running is false.
        notifyAll();
        Logger.debug("MessageChannel.Client", "disconnecting...");
        UserManager.onDisconnected();
        if (this.pipe != null) {
            this.pipe.removeListener(this);

            if (!this.pipe.isClosed()) {
                try {
                    // Gives the pipe up to 100 ms, with the monitor released, before it is closed.
                    wait(100L);
                } catch (InterruptedException ie) {
                } finally {
                    try {
                        this.pipe.close();
                    } catch (IOException e) {
                        Logger.warn("MessageChannel.Client", e);
                    }
                }
            }
            this.pipe = null;
        }
        UserManager.removeListener(this);
    }

    @Override
    protected boolean onPacketReceived(MessagePipe pipe, Packet packet) {
        boolean ignore;
        if (((packet instanceof UserPackets.UserInfoPacket))) {
            UserManager.handleUserInfo((UserPackets.UserInfoPacket) packet);
            ignore = false;
        } else if ((packet instanceof UserPackets.PresencePacket)) {
            UserPackets.PresencePacket response = (UserPackets.PresencePacket) packet;

            String remoteHandshake = response.getAddress();
            // An offline presence from the configured host itself is treated as losing the server.
            if ((!response.isOnline())
                    && settings.host.equalsIgnoreCase(remoteHandshake)) {
                UserManager.onDisconnected();
                ignore = false;
            } else {
                UserManager.handlePresence(response, false);
                ignore = false;
            }
        } else {
            // Other packets return false when the target is empty (including a wire value of all)
            // or the local user id, and true otherwise. The non-short-circuit | calls
            // getLocalUserId() in both cases.
            ignore = TextUtils.isEmpty(packet.getTo())
                    | UserManager.getLocalUserId()
                    .equals(packet.getTo());
        }
        return !ignore;
    }

    @Override
    public void send(Packet packet) {
        // Blocks until a pipe exists or running is cleared. The pipe is then read under the lock
        // but written outside it, so the write does not hold up other synchronized methods.
        waitForPipe();
        MessagePipe pipe;
        synchronized (this) {
            pipe = this.pipe;
            if (pipe == null) {
                return;
            }
        }
        MessageChannel.writePacket(pipe, packet);
    }

    @Override
    protected void onPipeClosed(MessagePipe pipe) {
        UserManager.onDisconnected();
    }

    private synchronized MessagePipe waitForPipe() {
        Logger.debug("MessageChannel.Client", "waiting for pipe connected...");
        // Rechecks every 2 s and stops early when interrupted. It may return null.
        while ((this.pipe == null) && (this.running.get())) {
            try {
                wait(2000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        Logger.debug(
                "MessageChannel.Client",
                new StringBuilder().append("pipe connected: ")
                        .append(this.pipe != null ? this.pipe.toString() : "")
                        .toString());
        return this.pipe;
    }

    @Override
    public void onLocalUserEvent(IUserListener.UserEventType type, UserInfo userInfo) {
        switch (type) {
            case ONLINE:
                sendPresence(true);
                break;
            case OFFLINE:
                sendPresence(false);
        }
    }

    @Override
    public void onRemoteUserEvent(IUserListener.UserEventType type, UserInfo userInfo) {
    }

    private synchronized void sendPresence(boolean online) {
        // Offline presence is sent even with no pipe, where send() waits or drops it. Online
        // presence needs a pipe because it carries the pipe's address.
        if (!online || this.pipe != null) {
            UserPackets.PresencePacket response = UserManager.createPresencePacket(online ? this.pipe.getAddress() : null);
            Assertions.isTrue(online == response.isOnline());
            send(response);
        }
    }
}
