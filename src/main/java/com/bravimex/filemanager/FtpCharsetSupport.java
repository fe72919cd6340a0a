/*
 * Makes Apache FtpServer encode text in a chosen charset in two places: the MINA codec on the
 * control connection, and the text that LIST and NLST write to their data connections. commands
 * builds a CommandFactory in which LIST and NLST are wrapped by Listing. For the length of one
 * execute call, Listing puts a Connections wrapper in the session's data-connection attribute and
 * restores the original afterwards. Connections passes every call straight to the real factory
 * except openConnection, whose connection encodes string transfers in the charset while stream
 * transfers pass their bytes unchanged.
 */
package com.bravimex.filemanager;

import org.apache.ftpserver.DataConnectionException;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.LIST;
import org.apache.ftpserver.command.impl.NLST;
import org.apache.ftpserver.ftplet.DataConnection;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.ServerDataConnectionFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.TextLineDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * Makes Apache FtpServer speak file names in the charset the user chose (FtpGlobals): commands
 * and replies on the control connection, and the LIST/NLST listings. The library itself always
 * uses UTF-8 there.
 */
final class FtpCharsetSupport {
    /**
     * Listing swaps the value kept under this session attribute, so the wrapped command reads
     * Connections where it would read the session's own data connection factory.
     */
    private static final String DATA_CONNECTION = "org.apache.ftpserver.data-connection";

    private FtpCharsetSupport() {
    }

    /** LIST and NLST whose listings are sent in the charset. */
    static CommandFactory commands(Charset charset) {
        // The default commands stay in place; only LIST and NLST are replaced, and each call
        // builds a new factory.
        CommandFactoryFactory factory = new CommandFactoryFactory();
        factory.addCommand("LIST", new Listing(new LIST(), charset));
        factory.addCommand("NLST", new Listing(new NLST(), charset));
        return factory.createCommandFactory();
    }

    /** Replaces the started listener's control-connection codec with one in the charset. */
    static void useOnControlConnection(Listener listener, final Charset charset) throws Exception {
        // getDeclaredField searches only the listener's own concrete class, so the field must be
        // declared there and not inherited; otherwise NoSuchFieldException is thrown.
        Field field = listener.getClass().getDeclaredField("acceptor");
        // This lets the field be read whatever its access modifier.
        field.setAccessible(true);
        ((IoAcceptor) field.get(listener)).getFilterChain().replace("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
            // No line ending is added here, so each reply is sent exactly as its toString text,
            // encoded in the charset.
            @Override
            public ProtocolEncoder getEncoder(IoSession session) {
                return new ProtocolEncoderAdapter() {
                    @Override
                    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                        out.write(IoBuffer.wrap(message.toString().getBytes(charset)));
                    }
                };
            }

            @Override
            public ProtocolDecoder getDecoder(IoSession session) {
                // With only a charset, TextLineDecoder splits incoming bytes on CR, LF or CRLF and
                // decodes each line in that charset.
                return new TextLineDecoder(charset);
            }
        }));
    }

    /** Runs a listing command with data connections that send text in the charset. */
    private static final class Listing implements Command {
        private final Command command;
        private final Charset charset;

        Listing(Command command, Charset charset) {
            this.command = command;
            this.charset = charset;
        }

        /**
         * The finally block puts the original factory back even when the command throws, so
         * commands run later see the untouched factory.
         */
        @Override
        public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
                throws IOException, FtpException {
            // This is read before the swap because it is both what Connections delegates to and
            // what is restored afterwards.
            ServerDataConnectionFactory connections = session.getDataConnection();
            session.setAttribute(DATA_CONNECTION, new Connections(connections, charset));
            try {
                command.execute(session, context, request);
            } finally {
                session.setAttribute(DATA_CONNECTION, connections);
            }
        }
    }

    private static final class Connections implements ServerDataConnectionFactory {
        private final ServerDataConnectionFactory factory;
        private final Charset charset;

        Connections(ServerDataConnectionFactory factory, Charset charset) {
            this.factory = factory;
            this.charset = charset;
        }

        @Override
        public DataConnection openConnection() throws Exception {
            // The real connection is opened first, and any failure from it propagates unchanged.
            final DataConnection connection = factory.openConnection();
            return new DataConnection() {
                @Override
                public long transferFromClient(FtpSession session, OutputStream out) throws IOException {
                    return connection.transferFromClient(session, out);
                }

                @Override
                public long transferToClient(FtpSession session, InputStream in) throws IOException {
                    return connection.transferToClient(session, in);
                }

                @Override
                public void transferToClient(FtpSession session, String text) throws IOException {
                    // Only listing text changes encoding. For example, a name of two common
                    // Chinese characters becomes 4 bytes in GBK instead of 6 in UTF-8.
                    connection.transferToClient(session, new ByteArrayInputStream(text.getBytes(charset)));
                }
            };
        }

        /**
         * closeDataConnection and dispose also reach the original factory, so closing through the
         * wrapper closes the session's real data connection.
         */
        @Override public boolean isSecure() { return factory.isSecure(); }
        @Override public void closeDataConnection() { factory.closeDataConnection(); }
        @Override public void initActiveDataConnection(InetSocketAddress address) { factory.initActiveDataConnection(address); }
        @Override public InetSocketAddress initPassiveDataConnection() throws DataConnectionException { return factory.initPassiveDataConnection(); }
        @Override public void setSecure(boolean secure) { factory.setSecure(secure); }
        @Override public void setServerControlAddress(InetAddress address) { factory.setServerControlAddress(address); }
        @Override public void setZipMode(boolean zip) { factory.setZipMode(zip); }
        @Override public boolean isTimeout(long time) { return factory.isTimeout(time); }
        @Override public void dispose() { factory.dispose(); }
        @Override public boolean isZipMode() { return factory.isZipMode(); }
        @Override public InetAddress getInetAddress() { return factory.getInetAddress(); }
        @Override public int getPort() { return factory.getPort(); }
    }
}
