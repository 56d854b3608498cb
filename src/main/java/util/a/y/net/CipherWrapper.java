package util.a.y.net;

import util.cipher.core.CharMixer;
import util.network.session.ServiceException;
import util.sdk.core.keys.ByteArrayProvider;
import util.sdk.core.keys.KeyDescriptor;
import util.keystore3.BuilderOption;
import util.keystore3.Config;
import util.keystore3.Options;
import util.keystore3.StorageException;
import util.keystore3.Store;
import util.keystore3.StoreFactory;

final class CipherWrapper {

    private final String tag;
    private Store engine;

    public CipherWrapper(byte[] seed, byte[] salt, BuilderOption option, ByteArrayProvider provider, KeyDescriptor descriptor) throws ServiceException, StorageException {
        super();
        tag = decryptString("\0\0\0\0", "", 213001111, '\u34e7', "").intern();
        Options options = Options.fromBytes(seed)
               .withSource(option == null ? BuilderOption.DEFAULT : option)
               .withOption(decryptString("\0\0\0\0", "", 0, '\uc9ea', "").intern(), provider)
               .withOption(decryptString("\0\0\0\0", "", -1208492492, '\u0de2', "").intern(), descriptor)
               .build();
        engine = StoreFactory.open(Config.CHANNEL, decryptString("\0\0\0\0", "", 213001111, '\u34e7', "").intern() + new String(salt));
        engine.open(options);
     }

    public synchronized boolean verify(byte[] key) throws ServiceException {
        if (key != null) {
           try {
              byte[] stored = engine.get(key);
              if (stored != null) {
                 return true;
              }
           } catch (StorageException error) {
              String message;
              try {
                 Class<StorageException> type = StorageException.class;
                 byte zero = 0;
                 message = (String)type.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null).invoke(error, (Object[]) null);
              } catch (Throwable failure) {
                 Throwable cause = failure.getCause();
                 if (cause != null) {
                    throw rethrow(cause);
                 }

                 throw rethrow(failure);
              }

              throw new ServiceException(message, (Object[])(new Object[0]));
           }
        }

        return false;
     }

    public synchronized byte[] process(byte[] salt) throws ServiceException {
        if (verify(salt)) {
           try {
              return engine.get(salt);
           } catch (StorageException error) {
              String message;
              try {
                 Class<StorageException> type = StorageException.class;
                 byte zero = 0;
                 message = (String)type.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null).invoke(error, (Object[]) null);
              } catch (Throwable failure) {
                 Throwable cause = failure.getCause();
                 if (cause != null) {
                    throw rethrow(cause);
                 }

                 throw rethrow(failure);
              }

              throw new ServiceException(message, (Object[])(new Object[0]));
           }
        } else {
           return null;
        }
     }

    public synchronized void feed(byte[] data) throws ServiceException {
        try {
           engine.delete(data);
        } catch (StorageException error) {
           String message;
           try {
              Class<StorageException> type = StorageException.class;
              byte zero = 0;
              message = (String)type.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null).invoke(error, (Object[]) null);
           } catch (Throwable failure) {
              Throwable cause = failure.getCause();
              if (cause != null) {
                 throw rethrow(cause);
              }

              throw rethrow(failure);
           }

           throw new ServiceException(message, (Object[])(new Object[0]));
        }
     }

    public synchronized void update(byte[] data, byte[] random, int key, int limit) throws ServiceException {
        try {
           engine.putRange(data, random, key, limit);
        } catch (StorageException error) {
           String message;
           try {
              Class<StorageException> type = StorageException.class;
              byte zero = 0;
              message = (String)type.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null).invoke(error, (Object[]) null);
           } catch (Throwable failure) {
              Throwable cause = failure.getCause();
              if (cause != null) {
                 throw rethrow(cause);
              }

              throw rethrow(failure);
           }

           throw new ServiceException(message, (Object[])(new Object[0]));
        }
     }

    private static byte[] nameTable;
    private static int nameTableKey;

    static {
        initNameTable();
    }

    private static int op = 0;
    private static int state = 1;
    private static char salt = '\u0000';
    private static int id = 1837032158;
    private static long seed = 0L;

    // Decodes an obfuscated string constant.
    private static String decryptString(String counterText, String keyText, int shift, char mask, String encoded) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] key = keyText != null ? keyText.toCharArray() : null;
        char[] counter = counterText != null ? counterText.toCharArray() : null;
        char[] keyCopy;
        keyCopy = (char[])key.clone();
        char[] counterCopy;
        counterCopy = (char[])counter.clone();
        keyCopy[0] = (char) (keyCopy[0] ^ mask);
        counterCopy[2] = (char) (counterCopy[2] + shift);
        int length;
        length = input.length;
        char[] output;
        output = new char[length];
        int index;
        index = 0;

        while(index < length) {
           if ((state = (op + 77) % 128) % 2 == 0) {
              CharMixer.mixWords(keyCopy, counterCopy, index);
              output[index] = (char)(int)(((input[index] & keyCopy[index % 5 << 5]) + seed) / id / salt);
              index += 73;
           } else {
              CharMixer.mixWords(keyCopy, counterCopy, index);
              output[index] = (char)(input[index] ^ keyCopy[(index + 3) % 4] ^ seed ^ id ^ salt);
              index++;
           }
        }

        String result = new String(output);
        op = (state + 87) % 128;
        return result;
     }

    public void flush() {
        try {
           engine.clear();
        } catch (StorageException ignored) {
        }

        int next = ((state | 0x5f) << 1) - (state ^ 0x5f);
        op = next % 128;
        if (next % 2 != 0) {
           throw null;
        }
     }

    private static void initNameTable() {
        nameTable = new byte[]{};
        nameTableKey = 130;
    }

    // Rebuilds a reflective method name from the name table.
    private static String decodeName(byte index, short length, short start) {
        int position = 4 - index * 2;
        int doubled = length * 2;
        byte[] table = nameTable;
        int first = start * 4 + 103;
        byte[] out = new byte[doubled + 10];
        int last = doubled + 9;
        int value;
        int readPos;
        int delta;
        int writePos;
        if (table == null) {
           value = position;
           readPos = position;
           delta = last;
           writePos = 0;
        } else {
           writePos = 0;
           readPos = position;
           value = first;
           out[writePos] = (byte) value;
           if (writePos == last) {
              return new String(out, 0);
           }
           writePos++;
           delta = table[readPos];
        }
        while (true) {
           value = value + -delta - 7;
           readPos++;
           out[writePos] = (byte) value;
           if (writePos == last) {
              break;
           }
           writePos++;
           delta = table[readPos];
        }
        return new String(out, 0);
     }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
     }

 }
