package util.crypto.wrap;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import util.crypto.core.api.SessionException;
import util.a.y.ff.AesCipher;
import util.crypto.core.primitives.ByteUtil;
import util.crypto.core.primitives.HashUtil;
import util.a.y.ff.ProcessingException;
import util.a.y.ff.RsaKeyWrapper;

class KeyWrapper {
   private static byte[] bufTable = null;
   private static long keyConst;
   private static char[] digestTable;
   private static int rotAmount;
   private static int modKey;
   private static int innerModKey;
   private static final ASN1ObjectIdentifier hashAlgId;
   private static final ASN1ObjectIdentifier cipherAlgId;
   private static final ASN1ObjectIdentifier oaepAlgId;
   private static final ASN1ObjectIdentifier mgfAlgId;
   private static final ASN1ObjectIdentifier labelAlgId;
   private static final ASN1ObjectIdentifier keyAlgId;
   private static final org.bouncycastle.asn1.x509.AlgorithmIdentifier keyAlgWrapper;
   private static final byte[] zeroBlock;
   private RsaKeyWrapper cryptoProvider = RsaKeyWrapper.getInstance();
   private AesCipher wrapEngine = AesCipher.getInstance();

   static {
      initDataTables();
      modKey = 0;
      innerModKey = 1;
      initKeyTables();
      hashAlgId = util.a.y.ea.d.ˏˎ;
      cipherAlgId = util.a.y.ee.e.ʿ;
      oaepAlgId = new ASN1ObjectIdentifier(decodeChars(99, '\u4d49', 17).intern());
      mgfAlgId = oaepAlgId.branch(decodeChars(116, '\ua385', 7).intern());
      labelAlgId = oaepAlgId.branch(decodeChars(123, '\u4d55', 7).intern());
      keyAlgId = new ASN1ObjectIdentifier(decodeChars(130, '\u0000', 20).intern());
      keyAlgWrapper = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(keyAlgId);
      zeroBlock = new byte[16];
      int state = innerModKey;
      modKey = ((state ^ 0x2d) + ((state & 0x2d) << 1)) % 128;
   }

   public KeyWrapper() {
   }

   public static void initKeyTables() {
      keyConst = 7977231481884361758L;
      digestTable = new char[]{};
   }

   private static void initDataTables() {
      bufTable = new byte[]{};
      rotAmount = 191;
   }

   private DERSequence buildSequence(ASN1Encodable... args) {
      DERSequence sequence = new DERSequence(args);
      int state = innerModKey + 73;
      modKey = state % 128;
      if (state % 2 != 0) {
         throw null;
      }
      return sequence;
   }

   // Decodes a string from the packed character table.
   private static String decodeChars(int offset, char mask, int len) {
      char[] buf = new char[len];
      int i = 0;
      while (i < len) {
         int state = modKey;
         int next = state + 119;
         innerModKey = next % 128;
         if (next % 2 == 0) {
            buf[i] = (char) (int) ((digestTable[offset >> i] ^ i / keyConst) % mask);
            i += 81;
         } else {
            buf[i] = (char) (int) (digestTable[offset + i] ^ i * keyConst ^ mask);
            i++;
         }
         state += 43;
         innerModKey = state % 128;
      }
      return new String(buf);
   }

   public byte[] appendRandom(SecureRandom rng, byte[] buffer, int blockSize) {
      try {
         int state = modKey;
         innerModKey = ((state ^ 0x33) + ((state & 0x33) << 1)) % 128;
         int rem = this.roundUpLength(buffer.length, blockSize, false);
         if (rem == 0) {
            int current = modKey;
            int next = (current & 0x6f) + (current | 0x6f);
            innerModKey = next % 128;
            if (next % 2 == 0) {
               throw null;
            }
            return (byte[]) buffer.clone();
         }
         int length = buffer.length;
         byte[] ret = new byte[(length ^ rem) + ((length & rem) << 1)];
         byte[] randBytes = new byte[rem];
         try {
            Object[] args = {randBytes};
            byte[] table = bufTable;
            byte classStart = table[34];
            Class.forName(decodeName(classStart, (byte) (classStart - 4), table[20]))
                  .getMethod(decodeName(table[18], table[34], (byte) -table[11]), byte[].class).invoke(rng, args);
         } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
         System.arraycopy(buffer, 0, ret, 0, buffer.length);
         System.arraycopy(randBytes, 0, ret, buffer.length, rem);
         int current = innerModKey;
         int next = (current ^ 0x53) + ((current & 0x53) << 1);
         modKey = next % 128;
         if (next % 2 != 0) {
            int trap = 2 / 0;
         }
         return ret;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public DERSequence wrapWithPublicKey(PublicKey publicKey, byte[] digest, byte[] cek) throws SessionException {
      byte[] pubKeyBytes = HashUtil.hash(new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(ASN1Sequence.getInstance(publicKey.getEncoded())).getPublicKeyData().getBytes());
      org.bouncycastle.asn1.x509.SubjectKeyIdentifier pubKeyHash = new org.bouncycastle.asn1.x509.SubjectKeyIdentifier(pubKeyBytes);
      ASN1Encodable[] keyChecksumArray = new ASN1Encodable[]{new DEROctetString(digest), new DEROctetString(cek)};

      ASN1Object encryptedNonce;
      try {
         encryptedNonce = new DERTaggedObject(true, 2, new DERSequence(keyChecksumArray));
      } catch (IOException error) {
         throw new SessionException(decodeChars(0, '\uaa57', 16).intern(), error);
      }

      int state = modKey + 101;
      innerModKey = state % 128;
      int parity = state % 2;
      byte[] encEncNonce;
      try {
         if (parity != 0) {
            encEncNonce = this.cryptoProvider.encrypt(publicKey, encryptedNonce.getEncoded());
         } else {
            this.cryptoProvider.encrypt(publicKey, encryptedNonce.getEncoded());
            throw null;
         }
      } catch (Exception error) {
         throw new SessionException(decodeChars(16, '\u172e', 31).intern());
      }

      DEROctetString encryptedNonceBlob = new DEROctetString(encEncNonce);
      DERSequence sequence = this.buildSequence(pubKeyHash, new org.bouncycastle.asn1.cms.EncryptedContentInfo(mgfAlgId, keyAlgWrapper, encryptedNonceBlob));
      int current = innerModKey;
      int next = (current & 0x73) + (current | 0x73);
      modKey = next % 128;
      if (next % 2 != 0) {
         throw null;
      }
      return sequence;
   }

   // Returns how many bytes are needed to fill len up to a multiple of alignment.
   public int roundUpLength(int len, int alignment, boolean forceIncrement) {
      int state = modKey;
      int next = (state & 0x25) + (state | 0x25);
      innerModKey = next % 128;
      if (next % 2 == 0) {
         int trap = 36 / 0;
         if (len == 0) {
            innerModKey = ((state ^ 0x23) + ((state & 0x23) << 1)) % 128;
            return alignment;
         }
      } else if (len == 0) {
         innerModKey = ((state ^ 0x23) + ((state & 0x23) << 1)) % 128;
         return alignment;
      }
      int rounded = (int) Math.ceil((double) len / alignment) * alignment;
      int negLen = -len;
      int padding = (rounded & negLen) + (negLen | rounded);
      if (forceIncrement) {
         int current = innerModKey;
         modKey = (current + 11) % 128;
         if (padding == 0) {
            current += 103;
            modKey = current % 128;
            return alignment;
         }
      }
      int current = modKey;
      innerModKey = ((current ^ 0x23) + ((current & 0x23) << 1)) % 128;
      return padding;
   }

   public DERSequence encryptKeyBlock(byte[] secret, byte[] plaintext, byte[] iv, byte[] tag, byte[] salt, String usage) throws ProcessingException, InvalidKeyException, NoSuchAlgorithmException, SessionException {
      try {
         DERUTF8String algParams = new DERUTF8String(usage);
         byte[] ciphertext = this.computeTag(plaintext, secret, (byte) 1, iv);
         ASN1Object ukmObj = new DEROctetString(salt);
         byte[] ukmBytes;
         try {
            ukmBytes = ukmObj.getEncoded(decodeChars(47, '\ub4a0', 3).intern());
         } catch (IOException error) {
            throw new SessionException(decodeChars(50, '\u0000', 24).intern());
         }
         modKey = (innerModKey + 31) % 128;

         SecureRandom rand;
         try {
            String randAlgorithm = decodeChars(74, '\u0000', 8).intern();
            try {
               Object[] args = {randAlgorithm};
               byte[] table = bufTable;
               byte classStart = table[34];
               Class<?> randomClass = Class.forName(decodeName(classStart, (byte) (classStart - 4), table[20]));
               byte methodStart = (byte) (rotAmount & 0x60);
               byte methodSeed = table[20];
               rand = (SecureRandom) randomClass.getMethod(decodeName(methodStart, methodSeed, (byte) (methodSeed | 0xf)), String.class).invoke(null, args);
            } catch (Throwable error) {
               Throwable cause = error.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw error;
            }
         } catch (NoSuchAlgorithmException error) {
            throw new SessionException(decodeChars(82, '\u2b25', 17).intern());
         }

         modKey = (innerModKey + 1) % 128;
         byte[] ukm = this.appendRandom(rand, ukmBytes, this.wrapEngine.getBlockSize());
         byte[] encryptedCek = this.wrapEngine.decrypt(ciphertext, ukm, zeroBlock);
         org.bouncycastle.asn1.x509.AlgorithmIdentifier keyWrapper = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(cipherAlgId);
         return this.buildSequence(algParams, new org.bouncycastle.asn1.cms.EncryptedContentInfo(labelAlgId, keyWrapper, new DEROctetString(encryptedCek)));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public byte[] computeTag(byte[] secret, byte[] keyStruct, byte exclusionPolicy, byte[] ukmOut) throws SessionException, InvalidKeyException, NoSuchAlgorithmException {
      innerModKey = (modKey + 41) % 128;
      int fixedSize = 1 + 1 + 1 + keyStruct.length + secret.length;
      byte[] tagBytes = new byte[fixedSize];
      tagBytes[0] = 1;
      tagBytes[1] = exclusionPolicy;
      tagBytes[2] = 0;
      System.arraycopy(keyStruct, 0, tagBytes, 3, keyStruct.length);
      System.arraycopy(secret, 0, tagBytes, 3 + keyStruct.length, secret.length);
      byte[] fullTag = HashUtil.hmac(ukmOut, tagBytes);
      byte[] ret = new byte[16];
      System.arraycopy(fullTag, 0, ret, 0, 16);
      ByteUtil.clear(fullTag);
      modKey = (innerModKey + 23) % 128;
      return ret;
   }

   // Decodes a class or method name from the byte table.
   private static String decodeName(byte offset, short seed, byte lengthKey) {
      int value = seed + 103;
      byte[] table = bufTable;
      int index = offset + 4;
      byte[] out = new byte[26 - lengthKey];
      int last = 25 - lengthKey;
      int pos;
      if (table == null) {
         pos = 0;
         value = value + -last - 3;
      } else {
         pos = 0;
      }

      while (true) {
         index++;
         out[pos] = (byte) value;
         if (pos == last) {
            return new String(out, 0);
         }
         byte step = table[index];
         pos++;
         value = value + -step - 3;
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
