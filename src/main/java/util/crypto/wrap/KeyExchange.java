package util.crypto.wrap;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;

import util.crypto.api.DecryptedResult;
import util.crypto.api.EncryptedResult;
import util.crypto.api.Session;
import util.crypto.api.SessionConstants;
import util.crypto.api.SessionException;
import util.a.y.ff.AesCipher;
import util.crypto.support.MacUtil;
import util.a.y.ff.ProcessingException;
import util.crypto.support.Zeroizer;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.params.KeyParameter;

public final class KeyExchange {
  private static char[] charTable;
  private static byte[] byteTable;
  private static int counter;
  private static long longKey;
  // Counters that the control flow steps and branches on.
  private static int state;
  private static int stateCursor;

  private static final ASN1ObjectIdentifier rootType;
  private static final org.bouncycastle.asn1.x509.AlgorithmIdentifier rootWrapper;
  private static final ASN1ObjectIdentifier defaultAlgorithm;
  private static final ASN1ObjectIdentifier namedType;
  private static final ASN1ObjectIdentifier derivedType;

  private final KeyWrapper sessionState;
  private final AesCipher provider;

  static {
    initByteTable();
    state = 0;
    stateCursor = 1;
    loadCharTable();
    rootType = util.a.y.ee.e.ʿ;
    rootWrapper = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(rootType);
    defaultAlgorithm = util.a.y.ea.d.ˏˎ;
    namedType = new ASN1ObjectIdentifier(unscrambleString(598, '\u0000', 17).intern());
    derivedType = namedType.branch(unscrambleString(615, '\u0000', 7).intern());
    int last = state;
    stateCursor = ((last & 0x65) + (last | 0x65)) % 128;
  }

  private KeyExchange() {
    this.sessionState = new KeyWrapper();
    this.provider = AesCipher.getInstance();
  }

  public static void loadCharTable() {
    try {
      longKey = -2143926007340069316L;
      char[] table = new char[622];
      ByteBuffer.wrap(""
          .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 622);
      charTable = table;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  private <T extends ASN1Encodable> T firstItem(final ASN1Sequence sequence) {
    int last = state;
    stateCursor = ((last ^ 0x5f) + ((last & 0x5f) << 1)) % 128;
    ASN1Encodable item = sequence.getObjectAt(0);
    stateCursor = (state + 103) % 128;
    return (T) item;
  }

  private <T extends ASN1Encodable> T firstPrimitive(final ASN1TaggedObject tagged) {
    state = (stateCursor + 105) % 128;
    ASN1Primitive primitive = tagged.getExplicitBaseObject().toASN1Primitive();
    state = (stateCursor + 27) % 128;
    return (T) primitive;
  }

  // Rebuilds a string from the static byte table.
  private static String decodeBytes(final byte lengthBias, final byte valueBias, final byte indexBias) {
    byte[] table = byteTable;
    int value = 110 - valueBias;
    int index = 37 - indexBias;
    byte[] out = new byte[26 - lengthBias];
    int lastPos = 25 - lengthBias;
    int pos = -1;
    decode: {
      int step;
      if (table == null) {
        step = index;
      } else {
        pos++;
        out[pos] = (byte) value;
        if (pos == lastPos) {
          break decode;
        }
        step = table[index];
      }
      while (true) {
        index++;
        value = value + -step - 3;
        pos++;
        out[pos] = (byte) value;
        if (pos == lastPos) {
          break;
        }
        step = table[index];
      }
    }
    return new String(out, 0);
  }

  private static void initByteTable() {
    byteTable = new byte[] {};
    counter = 244;
  }

  // Rebuilds a string from the static char table, masked with the long key and the given char.
  private static String unscrambleString(final int offset, final char mask, final int length) {
    int tick = stateCursor + 57;
    state = tick % 128;
    int parity = tick % 2;
    char[] value = new char[length];
    int i = 0;
    while (i < length) {
      int step = stateCursor + 105;
      state = step % 128;
      if (step % 2 != 0) {
        value[i] = (char) (int) (charTable[offset % i] / (i & longKey) & mask);
        i += 6;
        continue;
      }
      value[i] = (char) (int) (charTable[offset + i] ^ i * longKey ^ mask);
      i++;
    }
    return new String(value);
  }

  public static EncryptedResult encrypt(final Session session, final PublicKey publicKey, final String s, final byte[] array) throws SessionException {
    EncryptedResult envelope = new KeyExchange().buildEnvelope(publicKey, s, array, session);
    int tick = stateCursor + 111;
    state = tick % 128;
    if (tick % 2 != 0) {
      throw null;
    }
    return envelope;
  }

  private byte[] computeDigest(final byte[] key, final byte[]... parts) throws SessionException {
    int cursor = stateCursor;
    int tick = (((cursor | 0x3f) << 1) - (cursor ^ 0x3f)) % 128;
    state = tick;
    if (key != null) {
      tick += 113;
      stateCursor = tick % 128;
      if (tick % 2 == 0) {
        int length = key.length;
        throw null;
      }
      if (key.length != 0) {
        org.bouncycastle.crypto.macs.HMac mac = MacUtil.newMac();
        mac.init(new KeyParameter(key));
        int length = parts.length;
        int i = 0;
        while (i < length) {
          int step = stateCursor + 65;
          state = step % 128;
          if (step % 2 != 0) {
            byte[] part = parts[i];
            mac.update(part, 1, part.length);
            i += 62;
            continue;
          }
          byte[] part = parts[i];
          mac.update(part, 0, part.length);
          int next = ((i | 0x35) << 1) - (i ^ 0x35);
          i = (next & ~0x33) + (next | 0xffffffcc);
        }
        byte[] digest = new byte[mac.getMacSize()];
        mac.doFinal(digest, 0);
        int last = state;
        int mixed = (last ^ 0x3f) + ((last & 0x3f) << 1);
        stateCursor = mixed % 128;
        if (mixed % 2 == 0) {
          int fault = 96 / 0;
        }
        return digest;
      }
    }
    throw new SessionException(unscrambleString(200, '\u0000', 15).intern());
  }

  private DERTaggedObject newTagged(final int tagNo, final ASN1Encodable object) throws IOException {
    DERTaggedObject tagged = new DERTaggedObject(true, tagNo, object);
    int tick = state + 39;
    stateCursor = tick % 128;
    if (tick % 2 == 0) {
      throw null;
    }
    return tagged;
  }

  private DecryptedResult decryptMessage(final byte[] array, final Session session) throws SessionException {
    try {
      int tick = state + 19;
      stateCursor = tick % 128;
      if (tick % 2 == 0) {
        throw null;
      }
      if (session == null) {
        throw new IllegalArgumentException(unscrambleString(215, '\u81a2', 26).intern());
      }
      if (array == null) {
        throw new IllegalArgumentException(unscrambleString(241, '\u092a', 32).intern());
      }
      ASN1InputStream input = new ASN1InputStream(array);
      LabelledKey rejected = null;
      LabelledKey opened = null;
      try {
        try {
          CounterParams counterParams = (CounterParams) session;
          DERTaggedObject tagged = (DERTaggedObject) input.readObject();
          if (tagged == null) {
            throw new SessionException(unscrambleString(273, '\u19da', 20).intern());
          }
          if (tagged.getTagNo() != 1) {
            throw new SessionException(unscrambleString(293, '\u8ed0', 22).intern() + tagged.getTagNo());
          }
          ASN1Sequence message = asSequence(tagged);
          ASN1Sequence header = (ASN1Sequence) firstItem(message);
          ASN1Integer version = (ASN1Integer) firstItem(header);
          if (version.getValue().intValue() != counterParams.getVersion()) {
            throw new SessionException(unscrambleString(315, '\u0000', 30).intern() + version);
          }
          byte[] id = ((DEROctetString) secondItem(header)).getOctets();
          if (id.length != 4) {
            throw new SessionException(unscrambleString(345, '\uadcc', 32).intern() + id.length);
          }
          ASN1Integer statusCode = (ASN1Integer) pickItem(header);
          int status = statusCode.getValue().intValue();
          if (status != 0) {
            rejected = new LabelledKey(statusFor(statusCode.getValue().intValue()), null, null);
          } else {
            ASN1TaggedObject body = (ASN1TaggedObject) secondItem(message);
            ASN1Sequence content = (ASN1Sequence) firstPrimitive(body);
            ASN1OctetString tag = (DEROctetString) firstPrimitive((ASN1TaggedObject) pickItem(message));
            byte[] macKey = counterParams.getMacKey();
            byte[] derivedMacKey = deriveMacKey(counterParams.getCounter(), counterParams.getId(), (byte) 2, macKey);
            Zeroizer.zeroize(macKey);
            if (!org.bouncycastle.util.Arrays.constantTimeAreEqual(digestParts(derivedMacKey, new ASN1Object[] {header, body}), tag.getOctets())) {
              throw new SessionException(unscrambleString(377, '\u0000', 13).intern());
            }
            DERUTF8String details = (DERUTF8String) firstItem(content);
            org.bouncycastle.asn1.cms.EncryptedContentInfo info = org.bouncycastle.asn1.cms.EncryptedContentInfo.getInstance(secondItem(content));
            ASN1Object algorithm = info.getContentEncryptionAlgorithm();
            if (algorithm != null) {
              int cursor = stateCursor;
              state = ((cursor ^ 9) + ((cursor & 9) << 1)) % 128;
            }
            if (algorithm == null || !algorithm.equals(rootWrapper)) {
              throw new SessionException(String.format(unscrambleString(390, '\ue8e5', 53).intern(), algorithm, rootWrapper));
            }
            if (!info.getContentType().equals(derivedType)) {
              throw new SessionException(unscrambleString(443, '\u0000', 42).intern() + info.getContentType());
            }
            ASN1OctetString encrypted = info.getEncryptedContent();
            byte[] iv = new byte[16];
            byte[] encryptionKey = counterParams.getEncryptionKey();
            byte[] cipherKey = deriveCipherKey(counterParams.getCounter(), counterParams.getId(), (byte) 2, encryptionKey);
            Zeroizer.zeroize(encryptionKey);
            byte[] plain = this.provider.decryptFlagged(cipherKey, encrypted.getOctets(), iv);
            ASN1InputStream plainInput = new ASN1InputStream(plain);
            byte[] payload = ((ASN1OctetString) plainInput.readObject()).getOctets();
            plainInput.close();
            opened = new LabelledKey(statusFor(status), details.getString(), payload);
          }
        } catch (IOException cause) {
          throw new SessionException(unscrambleString(485, '\u0165', 24).intern(), cause);
        } catch (ProcessingException cause) {
          throw new SessionException(unscrambleString(509, '\u0000', 28).intern(), cause);
        } catch (InvalidKeyException cause) {
          throw new SessionException(unscrambleString(537, '\u0000', 32).intern(), cause);
        } catch (NoSuchAlgorithmException cause) {
          throw new SessionException(unscrambleString(569, '\u0000', 21).intern(), cause);
        }
      } catch (Throwable failure) {
        try {
          input.close();
        } catch (IOException ignored) {
        }
        throw failure;
      }
      if (rejected != null) {
        int cursor = stateCursor;
        int mixed = (cursor ^ 1) + ((cursor & 1) << 1);
        state = mixed % 128;
        int parity = mixed % 2;
        try {
          if (parity == 0) {
            input.close();
            return rejected;
          }
          input.close();
        } catch (IOException ignored) {
          return rejected;
        }
        int fault = 59 / 0;
        return rejected;
      }
      int last = state;
      stateCursor = (((last | 0x6b) << 1) - (last ^ 0x6b)) % 128;
      closing: {
        try {
          input.close();
        } catch (IOException ignored) {
          break closing;
        }
        int cursor = stateCursor;
        state = ((cursor & 0x1f) + (cursor | 0x1f)) % 128;
      }
      int tock = stateCursor + 81;
      state = tock % 128;
      if (tock % 2 != 0) {
        int fault = 14 / 0;
      }
      return opened;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  private <T extends ASN1Encodable> T pickItem(final ASN1Sequence sequence) {
    int tick = state + 119;
    stateCursor = tick % 128;
    ASN1Encodable item = tick % 2 == 0 ? sequence.getObjectAt(3) : sequence.getObjectAt(2);
    int cursor = stateCursor;
    int mixed = (cursor & 0x49) + (cursor | 0x49);
    state = mixed % 128;
    if (mixed % 2 != 0) {
      int fault = 32 / 0;
    }
    return (T) item;
  }

  public static DecryptedResult decrypt(final byte[] array, final Session session) throws SessionException {
    DecryptedResult result = new KeyExchange().decryptMessage(array, session);
    int last = state;
    int mixed = (last & 0x75) + (last | 0x75);
    stateCursor = mixed % 128;
    if (mixed % 2 == 0) {
      int fault = 46 / 0;
    }
    return result;
  }

  // Derives a 16-byte key from the secret over a header of 2, the label, 0, the id and the counter.
  private byte[] deriveMacKey(final byte[] counterBytes, final byte[] idBytes, final byte label, final byte[] secret) {
    int cursor = stateCursor;
    state = (((cursor | 0x55) << 1) - (cursor ^ 0x55)) % 128;
    int length = -(-counterBytes.length);
    byte[] input = new byte[((length | 3) << 1) - (length ^ 3) - ~-(-idBytes.length) - 1];
    input[0] = 2;
    input[1] = label;
    input[2] = 0;
    System.arraycopy(idBytes, 0, input, 3, idBytes.length);
    System.arraycopy(counterBytes, 0, input, idBytes.length + 3, counterBytes.length);
    byte[] full = MacUtil.mac(secret, input);
    byte[] derived = new byte[16];
    System.arraycopy(full, 0, derived, 0, 16);
    int last = state;
    stateCursor = ((last ^ 0x23) + ((last & 0x23) << 1)) % 128;
    return derived;
  }

  public static Session createSession() throws SessionException {
    try {
      Class byteArrayType = byte[].class;
      int tick = stateCursor + 33;
      state = tick % 128;
      int parity = tick % 2;
      Object source;
      try {
        if (parity != 0) {
          String name = unscrambleString(21297, '\u0000', 56).intern();
          try {
            Object[] args = {name};
            byte[] table = byteTable;
            source = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], (byte) 25))
                .getMethod(decodeBytes((byte) (table[0] - 1), (byte) table[34], (byte) table[20]), String.class)
                .invoke(null, args);
          } catch (Throwable failure) {
            Throwable cause = failure.getCause();
            if (cause != null) {
              throw cause;
            }
            throw failure;
          }
        } else {
          String name = unscrambleString(590, '\u0000', 8).intern();
          try {
            Object[] args = {name};
            byte[] table = byteTable;
            source = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], (byte) 25))
                .getMethod(decodeBytes((byte) (table[0] - 1), (byte) table[34], (byte) table[20]), String.class)
                .invoke(null, args);
          } catch (Throwable failure) {
            Throwable cause = failure.getCause();
            if (cause != null) {
              throw cause;
            }
            throw failure;
          }
        }
      } catch (NoSuchAlgorithmException e) {
        throw new SessionException(unscrambleString(569, '\u0000', 21).intern());
      }
      byte[] id = new byte[4];
      byte[] firstKey = new byte[16];
      byte[] secondKey = new byte[16];
      byte[] thirdKey = new byte[16];
      byte[] fourthKey = new byte[16];
      byte[] table;
      byte typeSeed;
      try {
        Object[] args = {id};
        table = byteTable;
        byte typeLength = (byte) table[20];
        byte typeValue = (byte) -table[42];
        typeSeed = (byte) 25;
        Class<?> type = Class.forName(decodeBytes(typeLength, typeValue, typeSeed));
        byte methodLength = (byte) -table[11];
        byte methodValue = (byte) table[20];
        type.getMethod(decodeBytes(methodLength, methodValue, (byte) (methodValue | 0x21)), byteArrayType).invoke(source, args);
      } catch (Throwable failure) {
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      try {
        Object[] args = {firstKey};
        Class<?> type = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], typeSeed));
        byte methodLength = (byte) -table[11];
        byte methodValue = (byte) table[20];
        type.getMethod(decodeBytes(methodLength, methodValue, (byte) (methodValue | 0x21)), byteArrayType).invoke(source, args);
      } catch (Throwable failure) {
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      try {
        Object[] args = {secondKey};
        Class<?> type = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], typeSeed));
        byte methodLength = (byte) -table[11];
        byte methodValue = (byte) table[20];
        type.getMethod(decodeBytes(methodLength, methodValue, (byte) (methodValue | 0x21)), byteArrayType).invoke(source, args);
      } catch (Throwable failure) {
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      try {
        Object[] args = {thirdKey};
        Class<?> type = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], typeSeed));
        byte methodLength = (byte) -table[11];
        byte methodValue = (byte) table[20];
        type.getMethod(decodeBytes(methodLength, methodValue, (byte) (methodValue | 0x21)), byteArrayType).invoke(source, args);
      } catch (Throwable failure) {
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      try {
        Object[] args = {fourthKey};
        Class<?> type = Class.forName(decodeBytes((byte) table[20], (byte) -table[42], typeSeed));
        byte methodLength = (byte) -table[11];
        byte methodValue = (byte) table[20];
        type.getMethod(decodeBytes(methodLength, methodValue, (byte) (methodValue | 0x21)), byteArrayType).invoke(source, args);
      } catch (Throwable failure) {
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      CounterParams counterParams = new CounterParams(1, id);
      counterParams.setKeys(firstKey, secondKey, thirdKey, fourthKey);
      Zeroizer.zeroize(firstKey);
      Zeroizer.zeroize(secondKey);
      Zeroizer.zeroize(thirdKey);
      Zeroizer.zeroize(fourthKey);
      int tock = stateCursor + 25;
      state = tock % 128;
      if (tock % 2 != 0) {
        throw null;
      }
      return counterParams;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  private EncryptedResult buildEnvelope(final PublicKey publicKey, final String s, final byte[] array, final Session session) throws SessionException {
    int cursor = stateCursor;
    int mixed = (cursor ^ 0x5b) + ((cursor & 0x5b) << 1);
    int next = mixed % 128;
    state = next;
    if (mixed % 2 != 0) {
      throw null;
    }
    if (publicKey == null) {
      throw new IllegalArgumentException(unscrambleString(0, '\u4a3a', 22).intern());
    }
    if (s == null) {
      throw new IllegalArgumentException(unscrambleString(22, '\u0000', 29).intern());
    }
    if (array == null) {
      throw new IllegalArgumentException(unscrambleString(51, '\u66eb', 24).intern());
    }
    if (!(publicKey instanceof RSAPublicKey)) {
      throw new IllegalArgumentException(unscrambleString(114, '\u011d', 21).intern());
    }
    int tick = ((next | 0x51) << 1) - (next ^ 0x51);
    stateCursor = tick % 128;
    if (tick % 2 == 0) {
      ((RSAPublicKey) publicKey).getPublicExponent();
      throw null;
    }
    if (((RSAPublicKey) publicKey).getPublicExponent() == null) {
      throw new IllegalArgumentException(unscrambleString(75, '\u0000', 20).intern());
    }
    RSAKey rsaKey = (RSAPublicKey) publicKey;
    if (rsaKey.getModulus() == null) {
      throw new IllegalArgumentException(unscrambleString(95, '\u9022', 19).intern());
    }
    if (new BigInteger(rsaKey.getModulus().toByteArray()).bitLength() < 2048) {
      throw new IllegalArgumentException(unscrambleString(75, '\u0000', 20).intern());
    }
    CounterParams counterParams = (CounterParams) session;
    counterParams.nextCounterBlock();
    DERTaggedObject envelope;
    try {
      ASN1Integer version = new ASN1Integer(counterParams.getVersion());
      DEROctetString id = new DEROctetString(counterParams.getId());
      DEROctetString counterOctets = new DEROctetString(counterParams.getCounter());
      byte[] timestamp = ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array();
      DERSequence header = this.newSequenceOf(version, id, counterOctets, new DEROctetString(timestamp), new org.bouncycastle.asn1.x509.AlgorithmIdentifier(defaultAlgorithm));
      byte[] encryptionKey = counterParams.getEncryptionKey();
      byte[] macKey = counterParams.getMacKey();
      DERSequence wrapWithPublicKey = this.sessionState.wrapWithPublicKey(publicKey, encryptionKey, macKey);
      DERSequence encryptKeyBlock = this.sessionState.encryptPayload(counterParams.getId(), counterParams.getCounter(), encryptionKey, macKey, array, s);
      Zeroizer.zeroize(encryptionKey);
      byte[] derivedMacKey = this.deriveMacKey(counterParams.getCounter(), counterParams.getId(), (byte) 1, macKey);
      Zeroizer.zeroize(macKey);
      envelope = this.newTagged(0, this.newSequenceOf(header, wrapWithPublicKey, encryptKeyBlock,
          new DEROctetString(this.digestParts(derivedMacKey, new ASN1Object[] {header, encryptKeyBlock}))));
    } catch (Exception cause) {
      throw new SessionException(unscrambleString(135, '\u8593', 36).intern(), cause);
    }
    CipherSpecHolder cipherSpecHolder = new CipherSpecHolder(counterParams, this.readOctets(envelope));
    int last = state;
    int tock = (last & 9) + (last | 9);
    stateCursor = tock % 128;
    if (tock % 2 == 0) {
      throw null;
    }
    return cipherSpecHolder;
  }

  private ASN1Sequence asSequence(final DERTaggedObject tagged) throws IOException {
    int last = state;
    int mixed = (last ^ 0x15) + ((last & 0x15) << 1);
    stateCursor = mixed % 128;
    int parity = mixed % 2;
    ASN1Primitive primitive = tagged.getExplicitBaseObject().toASN1Primitive();
    if (parity == 0) {
      ASN1Sequence.getInstance(primitive);
      throw null;
    }
    return ASN1Sequence.getInstance(primitive);
  }

  private DERSequence newSequenceOf(final ASN1Encodable... items) {
    DERSequence sequence = new DERSequence(items);
    int cursor = stateCursor;
    state = (((cursor | 0x3b) << 1) - (cursor ^ 0x3b)) % 128;
    return sequence;
  }

  private byte[] readOctets(final ASN1Object object) throws SessionException {
    stateCursor = (state + 107) % 128;
    byte[] encoded;
    try {
      encoded = object.getEncoded(unscrambleString(171, '\u0000', 3).intern());
    } catch (IOException e) {
      throw new SessionException(unscrambleString(174, '\u2526', 26).intern());
    }
    int cursor = stateCursor;
    state = ((cursor ^ 7) + ((cursor & 7) << 1)) % 128;
    return encoded;
  }

  private <T extends ASN1Encodable> T secondItem(final ASN1Sequence sequence) {
    state = (stateCursor + 113) % 128;
    ASN1Encodable item = sequence.getObjectAt(1);
    int last = state;
    int mixed = (last ^ 0x5d) + ((last & 0x5d) << 1);
    stateCursor = mixed % 128;
    if (mixed % 2 == 0) {
      throw null;
    }
    return (T) item;
  }

  private byte[] digestParts(final byte[] key, final ASN1Object... parts) throws SessionException {
    int tick = state = (stateCursor + 111) % 128;
    byte[][] encoded = new byte[parts.length][];
    stateCursor = (tick + 99) % 128;
    int next;
    for (int i = 0; i < parts.length; i = (next & 0x7e) + (next | 0x7e)) {
      state = (stateCursor + 97) % 128;
      encoded[i] = this.readOctets(parts[i]);
      next = (i & ~0x7c) + (i | 0xffffff83);
    }
    byte[] digest = this.computeDigest(key, encoded);
    int cursor = stateCursor;
    state = ((cursor ^ 0x43) + ((cursor & 0x43) << 1)) % 128;
    return digest;
  }

  // Derives a 16-byte key from the secret over a header of 1, the label, 0, the id and the counter.
  private byte[] deriveCipherKey(final byte[] counterBytes, final byte[] idBytes, final byte label, final byte[] secret)
      throws SessionException, InvalidKeyException, NoSuchAlgorithmException {
    int last = state;
    stateCursor = (((last | 0x55) << 1) - (last ^ 0x55)) % 128;
    int size = 2 - ~-(-counterBytes.length);
    int length = idBytes.length;
    byte[] input = new byte[(size & length) + (size | length)];
    input[0] = 1;
    input[1] = label;
    input[2] = 0;
    System.arraycopy(idBytes, 0, input, 3, idBytes.length);
    int offset = idBytes.length;
    System.arraycopy(counterBytes, 0, input, (offset & 3) + (offset | 3), counterBytes.length);
    byte[] full = MacUtil.mac(secret, input);
    byte[] derived = new byte[16];
    System.arraycopy(full, 0, derived, 0, 16);
    Zeroizer.zeroize(full);
    int tick = state + 53;
    stateCursor = tick % 128;
    if (tick % 2 == 0) {
      throw null;
    }
    return derived;
  }

  private SessionConstants statusFor(final int code) {
    int tick = state + 67;
    stateCursor = tick % 128;
    SessionConstants status;
    int next;
    if (tick % 2 == 0) {
      status = SessionConstants.OTHER;
      int fault = 7 / 0;
      if (code == 0) {
        status = SessionConstants.OK;
        next = stateCursor + 57;
      } else {
        if (code == 20) {
          status = SessionConstants.OTHER;
          int last = state;
          stateCursor = (((last | 0x21) << 1) - (last ^ 0x21)) % 128;
          return status;
        }
        switch (code) {
          case 10:
            break;
          case 11:
            return SessionConstants.CODE_11;
          case 12:
            status = SessionConstants.CODE_12;
            stateCursor = (state + 59) % 128;
            return status;
          case 13:
            return SessionConstants.CODE_13;
          case 14:
            status = SessionConstants.CODE_14;
            int cursor = state;
            stateCursor = (((cursor | 0x3f) << 1) - (cursor ^ 0x3f)) % 128;
            return status;
          default:
            return status;
        }
        status = SessionConstants.CODE_10;
        next = stateCursor + 3;
      }
    } else {
      status = SessionConstants.OTHER;
      if (code == 0) {
        status = SessionConstants.OK;
        next = stateCursor + 57;
      } else {
        if (code == 20) {
          status = SessionConstants.OTHER;
          int last = state;
          stateCursor = (((last | 0x21) << 1) - (last ^ 0x21)) % 128;
          return status;
        }
        switch (code) {
          case 10:
            break;
          case 11:
            return SessionConstants.CODE_11;
          case 12:
            status = SessionConstants.CODE_12;
            stateCursor = (state + 59) % 128;
            return status;
          case 13:
            return SessionConstants.CODE_13;
          case 14:
            status = SessionConstants.CODE_14;
            int cursor = state;
            stateCursor = (((cursor | 0x3f) << 1) - (cursor ^ 0x3f)) % 128;
            return status;
          default:
            return status;
        }
        status = SessionConstants.CODE_10;
        next = stateCursor + 3;
      }
    }
    state = next % 128;
    return status;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
