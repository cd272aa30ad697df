// Stand-in for the Unix domain socket class of the Mac's Java deploy bundle, which ProtobufClient
// looks up by name: a client connection over the JDK's own Unix domain socket channel.
package com.sun.deploy.net.socket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class UnixDomainSocket {
  private final SocketChannel myChannel;

  private UnixDomainSocket(SocketChannel channel) {
    myChannel = channel;
  }

  /** Connects to the socket file NAME; the abstract namespace and the port are not used. */
  public static UnixDomainSocket CreateClientConnect(String name, boolean abstractNamespace, int port) throws IOException {
    SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
    channel.connect(UnixDomainSocketAddress.of(name));
    return new UnixDomainSocket(channel);
  }

  /** Reads what has come into the buffer at its position; -1 at the end. */
  public int read(ByteBuffer buffer) throws IOException {
    return myChannel.read(buffer);
  }

  public void write(ByteBuffer buffer) throws IOException {
    while (buffer.hasRemaining()) myChannel.write(buffer);
  }

  public void close() throws IOException {
    myChannel.close();
  }
}
