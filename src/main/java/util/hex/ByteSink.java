package util.hex;

/** Source of bytes: consume fills the buffer it is given (CipherUtil.generateKey draws its key bytes from it). */
public interface ByteSink {
    void consume(byte[] bytes);
}
