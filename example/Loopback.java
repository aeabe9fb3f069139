/*
 * Echoes each command-line argument over a loopback TCP connection to itself and prints byte
 * counts with the decoded text. Port 0 picks a free port, and accept takes the connection already
 * queued by the sender. Closing the sender's output last lets the final receive see end of stream.
 */
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.valredor.net.SocketUtil;

public final class Loopback {
    public static void main(String [] args) throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();

        try (ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket sender = new Socket(loopback, server.getLocalPort());
             Socket receiver = server.accept()) {
            for (String arg : args) {
                byte [] data = arg.getBytes(StandardCharsets.UTF_8);
                // Sized to the argument's byte count, so one receive takes exactly one message and
                // never reads into the next.
                byte [] buffer = new byte [data.length];
                int sent = SocketUtil.send(sender, data);
                int received = SocketUtil.receive(receiver, buffer);

                System.out.println("sent " + sent + ", received " + received + ": "
                        + new String(buffer, StandardCharsets.UTF_8));
            }

            sender.shutdownOutput();
            System.out.println("after shutdown: " + SocketUtil.receive(receiver, new byte [1]));
        }
    }
}
