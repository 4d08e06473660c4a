/*
 * Owns one MINA TCP connection to the message server and performs the login handshake over it.
 * sendAndWait drops any earlier connection, connects with a codec and heartbeat filter chain, and
 * writes a login packet built from ClientInfo. It then polls the ClientInfo status, which
 * PacketUtil.handleAuthResult sets on the IO thread. The installed ConnectHandler and the two
 * listeners built here route events back through this object: a closed session clears loggedIn,
 * and parsed message records go to the MessageReceiver callback. The connector, future and session
 * fields are replaced on each connect and reset by close2.
 */
package com.mirilia.message.connect;

import static com.mirilia.message.protocol.ProtocolConstants.CMD_LOGIN;
import static com.mirilia.message.protocol.ProtocolConstants.FLAG_PUSH;

import com.mirilia.message.util.ByteWriter;
import com.mirilia.message.util.ClientInfo;
import com.mirilia.message.util.PacketCodecFactory;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectService {
    private static final String TAG = "ConnectService";

    //IDLE_SECONDS秒内没有读写，触发IdleStatus.BOTH_IDLE
    private static final int IDLE_SECONDS = 10;
    //发送心跳的时间间隔(keepAlive)
    private static final int KEEP_ALIVE_INTERVAL = 5;

    private IoHandler handler = null;

    private NioSocketConnector connector;
    private ConnectFuture connectFuture;
    private IoSession session;
    private MessageReceiver callback;
    private ConnectHandler.CloseListener closeListener;
    private MessageSender.MessageListener messageListener;
    private MessageSender sender;

    private ClientInfo userInfo;
    /**
     * Volatile so that a write by the close listener on the IO thread is seen by threads calling
     * isLoggedIn.
     */
    private volatile boolean loggedIn = false;

    /**
     * Session attribute key under which getUserInfoFromSession looks for a ClientInfo.
     */
    private static String USER_INFO_KEY = "messageUserInfo_key";

    /**
     * Only wires the handler and listeners to this instance; no connection is made until
     * sendAndWait.
     */
    public ConnectService(ClientInfo info, MessageReceiver callback) {
        this.callback = callback;
        handler = new ConnectHandler(this);
        closeListener = new ConnectHandler.CloseListener() {
            @Override
            public void onClose() {
                loggedIn = false;
                LogHelper.logError("free", "closeListener   close ");
            }
        };

        messageListener = new MessageSender.MessageListener() {
            @Override
            public void onMessage(ReceivedMessage message) {
                if(ConnectService.this.callback!=null) {
                    ConnectService.this.callback.onMessageReceived(message);
                }
            }
        };
        this.userInfo = info;
    }

    /**
     * Returns the nonzero status set by handleAuthResult. Otherwise it returns 2 if uid is not
     * positive, 3 on timeout, a closed session or a failed packet encoding, 5 on an exception, and
     * 6 when no connection was made.
     */
    public short sendAndWait(int uid) {
        short reason = 3;
        // connect runs on every call, so each login attempt opens a new connection and drops the
        // previous one.
        connect();
        if (session != null && session.isConnected()) {
            // The uid becomes the user code in the login body and in the header of every later
            // frame this service writes.
            userInfo.setCode(uid);
            // The status of an earlier login is cleared, so only this login's answer ends the wait.
            userInfo.setStatus((short) 0);
            try {
                if (userInfo.getCode() > 0) {
                    // Login body: client type int, platform string, code int, level int, then the
                    // token as length-prefixed UTF-8 bytes.
                    ByteArrayOutputStream box = new ByteArrayOutputStream();
                    box.write(ByteWriter.encodeInt(userInfo.getClientType()));
                    box.write(ByteWriter.encodeString(userInfo.getPlatform()));
                    box.write(ByteWriter.encodeInt(userInfo.getCode()));
                    box.write(ByteWriter.encodeInt(userInfo.getLevel()));
                    box.write(ByteWriter.encodeBytes(userInfo.getToken().getBytes("UTF-8")));
                    // The user's level is passed as the packet id. If encoding fails, sendPacket
                    // returns false and the method falls through to return 3.
                    if (PacketUtil.sendPacket(FLAG_PUSH, CMD_LOGIN, box.toByteArray(), this, userInfo.getLevel())) {
                        int count = 0;
                        // wait up to 30 seconds for the login result
                        while (true) {
                            // The sender is created only here, so getSender returns null and
                            // handleMessages cannot parse records until a login packet has been
                            // written.
                            sender = new MessageSender(this);
                            // handleAuthResult sets the status on the IO thread.
                            if(userInfo.getStatus() !=0){
                                loggedIn = true;
                                return userInfo.getStatus();
                            }

                            if (session == null || session.isClosing()) {
                                return reason;
                            }
                            // Polls every 100 ms. count adds up the sleep time, so the loop gives
                            // up once count reaches 30100, after 301 sleeps.
                            Thread.sleep(100);
                            count += 100;
                            if (count > 30000) {
                                return reason;
                            }
                        }
                    }
                } else {
                    return 2;
                }

            } catch (Exception ex) {
                // Covers an encoding failure and an interrupted sleep.
                reason = 5;
            }
        } else {
            reason = 6;
        }
        return reason;
    }

    /**
     * Builds a new connector on every call. A connector or session from an earlier call is
     * disposed first.
     */
    private IoSession connect(){
        close2();
        connector = new NioSocketConnector();
        // The codec is added before the heartbeat filter, so the keep-alive filter receives
        // decoded byte arrays, which is the form HeartbeatMessageFactory compares.
        connector.getFilterChain().addLast("code", new ProtocolCodecFilter(new PacketCodecFactory()));
        if (connector.getSessionConfig() != null) {
            // After 10 seconds with no reads or writes, the session goes both-idle, which is the
            // event the keep-alive filter reacts to.
            connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_SECONDS);
        }

        HeartbeatMessageFactory heartbeat = new HeartbeatMessageFactory();
        HeartbeatTimeoutHandler timeoutHandler = new HeartbeatTimeoutHandler();
        final KeepAliveFilter keepAliveFilter = new KeepAliveFilter(heartbeat,
                IdleStatus.BOTH_IDLE, timeoutHandler);
        // With forwarding off, idle events stop at the keep-alive filter and never reach
        // ConnectHandler.
        keepAliveFilter.setForwardEvent(false);
        keepAliveFilter.setRequestInterval(KEEP_ALIVE_INTERVAL);
        if (connector.getSessionConfig() != null) {
            connector.getSessionConfig().setKeepAlive(true);
        }
        connector.getFilterChain().addLast("heartbeat", keepAliveFilter);

        connector.setHandler(handler);
        try {
            // Host and port come from the active domain's message server. A port that is not a
            // number throws, and the exception is caught below. awaitUninterruptibly blocks the
            // calling thread until the attempt ends.
            connectFuture = connector.connect(new InetSocketAddress(DomainCache.getActiveDomain().getMessageServer().getHost(),
                    Integer.parseInt(DomainCache.getActiveDomain().getMessageServer().getPort())));
            connectFuture.awaitUninterruptibly();
            if (connectFuture.isDone()) {
                if (!connectFuture.isConnected()) {
                    connector.dispose();
                    LogHelper.logDebug("free", "connect    isConnected    fail ");
                } else {
                    // session is assigned only on success. On failure it stays null after close2,
                    // and sendAndWait's isConnected check then
                    // returns 6.
                    session = connectFuture.getSession();
                    if (!session.isConnected() || session.isClosing())
                        connector.dispose();
                    else
                        LogHelper.logDebug("free", "connect    isConnected    success ");

                }
            } else {
                connector.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logCrash(e.getMessage());
        }
        return session;
    }

    /**
     * Returns null for a null session or for a session that lacks the attribute.
     */
    public static ClientInfo getUserInfoFromSession(IoSession fsession) {
        if (fsession != null && fsession.containsAttribute(USER_INFO_KEY)) {
            return (ClientInfo)fsession.getAttribute(USER_INFO_KEY);
        }
        return null;
    }

    /**
     * Releases the connector, then the future, then the session, and nulls each field so the next
     * connect starts from nothing.
     */
    public void close2() {
        LogHelper.logDebug(TAG, "close()");

        if (connector != null) {
            if (connector.isActive()) {
                LogHelper.logDebug(TAG, "close() connector.isActive()");
                connector.dispose(true);
            }
            if (!connector.isDisposed()) {
                LogHelper.logDebug(TAG, "close() connector.isDisposed()");
                connector.dispose(true);
            }
            connector = null;
        }

        if (connectFuture != null) {
            if (connectFuture.isConnected()) {
                LogHelper.logDebug(TAG, "close() connectFuture.isConnected()");
                connectFuture.cancel();
            }
            if (!connectFuture.isCanceled()) {
                LogHelper.logDebug(TAG, "close() connectFuture.isCanceled()");
                connectFuture.cancel();
            }
            connectFuture = null;
        }

        if (session != null) {
            if (session.isConnected()) {
                LogHelper.logDebug(TAG, "close() session.isConnected()");
                session.close(true);
            }
            session = null;
        }
    }

    /**
     * Blocks until the current session closes, then disposes the connector. connectFuture and
     * connector must still be set from a connect that close2 has not undone.
     */
    public void awaitClose() {
        connectFuture.getSession().getCloseFuture().awaitUninterruptibly();
        connector.dispose();
    }

    public NioSocketConnector getConnector() {
        return connector;
    }

    public IoSession getSession() {
        return session;
    }

    public ConnectFuture getConnectFuture() {
        return connectFuture;
    }

    public ClientInfo getUserInfo() {
        return userInfo;
    }

    public MessageSender.MessageListener getMessageListener() {
        return messageListener;
    }

    public ConnectHandler.CloseListener getCloseListener() {
        return closeListener;
    }
    public MessageSender getSender(){
        return sender;
    }
    /**
     * True once sendAndWait has seen any nonzero status, and false again after the session closes.
     */
    public boolean isLoggedIn(){
        return loggedIn;
    }
}
