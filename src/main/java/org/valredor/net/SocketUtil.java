/*
 * Reads and writes byte ranges on a socket by wrapping its streams in DataInputStream or
 * DataOutputStream on each call and looping until the requested count is handled. The public
 * socket overloads delegate to the private stream overloads, and the whole-array overloads pass
 * offset 0 and the array length.
 */
package org.valredor.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocketUtil {
    /**
     * Returns the bytes read, which is fewer than length if a read returns zero, or -1 at end of
     * stream even after partial data.
     */
    private static int receive(DataInputStream dis, byte [] data, int offset, int length) throws IOException
    {
        int left = length;
        int received = 0;
        int result;

        while (left > 0) {
            // On end of stream, the count of bytes already placed in data is dropped.
            if ((result = dis.read(data, offset + received, left)) == -1)
                return -1;
            if (result == 0)
                break;
            received += result;

            left -= result;
        }

        return received;
    }

    private static int receive(DataInputStream dis, byte [] data) throws IOException
    {
        return receive(dis, data, 0, data.length);
    }

    private static int send(DataOutputStream dos, byte [] data, int offset, int length) throws IOException
    {
        int left = length;
        int total = 0;
        int initWritten = dos.size();

        for (int curOffset = offset; curOffset < offset + length;) {
            dos.write(data, curOffset, left);
            dos.flush();

            // DataOutputStream.write writes the whole range, so written equals length after one
            // pass, and the loop ends; a length of 0 skips the loop and returns 0.
            int written = dos.size() - initWritten;

            total += written;

            left -= written;

            curOffset += written;
        }

        return total;
    }

    private static int send(DataOutputStream dos, byte [] data) throws IOException
    {
        return send(dos, data, 0, data.length);
    }

    private SocketUtil()
    {
    }

    public static int receive(Socket socket, byte [] data, int offset, int length) throws IOException
    {
        return receive(new DataInputStream(socket.getInputStream()), data, offset, length);
    }

    public static int receive(Socket socket, byte [] data) throws IOException
    {
        return receive(socket, data, 0, data.length);
    }

    public static int send(Socket socket, byte [] data, int offset, int length) throws IOException
    {
        return send(new DataOutputStream(socket.getOutputStream()), data, offset, length);
    }

    public static int send(Socket socket, byte [] data) throws IOException
    {
        return send(socket, data, 0, data.length);
    }
}
