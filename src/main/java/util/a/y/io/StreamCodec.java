package util.a.y.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>StreamCodec</code> encodes and decodes data into an <code>OutputStream</code>.
 */
public interface StreamCodec {


    /**
     * Encodes a range of bytes.
     *
     * @param data
     * @param offset
     * @param length
     * @param outputStream
     * @return number of bytes written
     * @throws IOException
     */
    int encode(byte[] data, int offset, int length,
               OutputStream outputStream) throws IOException;


    /**
     * Decodes a range of bytes.
     *
     * @param data
     * @param offset
     * @param length
     * @param outputStream
     * @return number of bytes written
     * @throws IOException
     */
    int decode(byte[] data, int offset, int length,
               OutputStream outputStream) throws IOException;

    /**
     * Processes a string.
     *
     * @param str
     * @param outputStream
     * @return number of bytes written
     * @throws IOException
     */
    int encodeText(String str, OutputStream outputStream) throws IOException;
}
