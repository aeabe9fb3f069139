/*
 * Checks SocketUtil's slice send and slot-filling receive over a real loopback connection that is
 * built fresh for each test. Setup connects a client to a one-connection server and takes the
 * accepted peer, and teardown closes all three sockets. Each test writes on one end and reads on
 * the other, using shutdownOutput to mark end of stream.
 */
package org.valredor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketUtilTest {
    private ServerSocket server;
    private Socket client;
    private Socket peer;

    @Before
    public void connect() throws Exception
    {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        peer = server.accept();
        // A receive that waits for bytes that never come fails the test instead of hanging it.
        client.setSoTimeout(5000);
    }

    @After
    public void close() throws Exception
    {
        client.close();
        peer.close();
        server.close();
    }

    @Test
    public void sendWritesOnlyTheSlice() throws Exception
    {
        byte [] data = {9, 1, 2, 3, 9};

        // Offset 1 and length 3 select bytes 1, 2 and 3, skipping the 9s at both ends.
        assertEquals(3, SocketUtil.send(client, data, 1, 3));
        // Ending output lets readAllBytes return instead of waiting for more bytes.
        client.shutdownOutput();
        assertArrayEquals(new byte [] {1, 2, 3}, peer.getInputStream().readAllBytes());
    }

    @Test
    public void receiveFillsTheSlotAcrossPieces() throws Exception
    {
        OutputStream out = peer.getOutputStream();
        out.write(new byte [] {1, 2});
        out.flush();
        // The second piece comes later, so one read cannot see the whole message.
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(100);
                out.write(new byte [] {3, 4, 5, 6});
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        later.start();

        byte [] data = new byte [7];

        // Offset 1 and length 5 need all of the first piece and three bytes of the second, so
        // slots 0 and 6 must stay zero.
        assertEquals(5, SocketUtil.receive(client, data, 1, 5));
        later.join();
        assertArrayEquals(new byte [] {0, 1, 2, 3, 4, 5, 0}, data);
    }

    @Test
    public void receiveReturnsMinusOneWhenTheStreamEndsFirst() throws Exception
    {
        peer.getOutputStream().write(new byte [] {1, 2});
        peer.shutdownOutput();

        // Two bytes followed by end of stream cannot fill four slots.
        assertEquals(-1, SocketUtil.receive(client, new byte [4]));
    }
}
