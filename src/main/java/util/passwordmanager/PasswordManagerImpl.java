/*
 * Adapts the PasswordManager interface onto a PasswordManager2 store, and most operations act on
 * one password entry named by a decoded string. There are two modes. In the store mode the
 * constructor makes sure that entry exists. In the other mode the manager only holds a
 * NativeCallException, and each interface method calls checkStoreError first, so it throws before
 * the null store is touched. Private helpers lock on the store while they call it. Logging in
 * writes one credential under four entry names and then unlocks the entry. Reset reverses that: it
 * logs out, deletes those four secrets, clears a preferences file and clears Environment state.
 */
package util.passwordmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.device.SecureCodec;
import util.device.StringHolder;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import org.bouncycastle.util.encoders.Hex;

public class PasswordManagerImpl
  implements PasswordManager
{
  /**
   * Byte table read by decodeMethodName, which walks it from index 4 onward when its seeds are
   * zero.
   */
  private static byte[] keyTable = null;
  private static int keyOffset;
  private static int keySeed;
  /**
   * Byte table read by decodeShort and by reset, which takes its two reflection seeds from index
   * 30.
   */
  private static byte[] decodeTable = null;
  // Counters driven by the obfuscated control flow
  private static int stateA;
  /**
   * Like stateA, rewritten as a non-negative sum modulo 128 by most methods; being static, it is
   * shared by every instance and thread without a lock.
   */
  private static int stateB;
  /**
   * Subtracted from every character in decodeString after the per-call offset is added.
   */
  private static int xorKey;
  /**
   * Null in the fallback mode; every use sits behind checkStoreError.
   */
  private final PasswordManager2 store;
  /**
   * A non-null value marks the fallback mode, and checkStoreError turns it into error 3237.
   */
  private NativeCallException fallbackStore;

  /**
   * The tables are filled before the counters are set, so decoding starts from stateA 0 and stateB
   * 1.
   */
  static
  {
    initKeyTable();
    initTables();
    stateA = 0;
    stateB = 1;
    xorKey = 160;
  }

  /**
   * Both calls decode the same name, so a password is created under it only when the lookup
   * returns null.
   */
  public PasswordManagerImpl(PasswordManager2 paramPasswordManager2)
    throws PasswordManagerException, NativeCallException
  {
    this.fallbackStore = null;
    this.store = paramPasswordManager2;
    if (paramPasswordManager2.findPasswordByKey(decodeString(15, 5, 232, false, "").intern()) == null)
      paramPasswordManager2.createPassword(decodeString(15, 5, 232, false, "").intern());
  }

  /**
   * No store is kept, so each interface method relies on checkStoreError throwing before any store
   * call.
   */
  public PasswordManagerImpl(NativeCallException paramNativeCallException)
  {
    this.store = null;
    this.fallbackStore = paramNativeCallException;
  }

  private static void initTables()
  {
    decodeTable = new byte[]{};
    keySeed = 117;
  }

  /**
   * Builds lengthSeed*3+20 bytes; seed 0 gives 20. The first byte is 103-valueSeed*6, and each
   * later byte is the previous one minus table[++index] minus 8. String(byte[], 0) puts each byte
   * in a char with a zero high byte.
   */
  private static String decodeShort(int valueSeed, byte lengthSeed, int indexSeed)
  {
    int index = 25 - indexSeed * 22;
    byte[] table = decodeTable;
    int value = 103 - valueSeed * 6;
    int length = lengthSeed * 3 + 20;
    byte[] out = new byte[length];
    int position;
    if (table == null)
    {
      value = length + -value - 8;
      position = 0;
    }
    else
    {
      position = 0;
    }
    while (true)
    {
      index++;
      int next = position + 1;
      out[position] = (byte) value;
      // Stops once length bytes are written, so the table is read length-1 times, starting just
      // past 25-indexSeed*22.
      if (next == length)
        return new String(out, 0);
      value = value + -table[index] - 8;
      position = next;
    }
  }

  private boolean isPasswordStored()
    throws PasswordManagerException
  {
    synchronized (this.store)
    {
      return this.store.checkPassword(decodeString(15, 5, 232, false, "").intern());
    }
  }

  /**
   * Hands the given secret to store.setInitialPassword for the shared entry.
   */
  private void removeStoredPassword(SecureString paramSecureString)
    throws PasswordManagerException
  {
    synchronized (this.store)
    {
      this.store.setInitialPassword(decodeString(15, 5, 232, false, "").intern(), paramSecureString);
    }
  }

  @Override
  public void changePassword(SecureString paramSecureString1, SecureString paramSecureString2)
    throws PasswordManagerException
  {
    int i1 = stateA;
    // (a&b)+(a|b) equals a+b, so i2 is stateA+95; from stateA 0 it is 95, which is odd, so the
    // two-argument check runs.
    int i2 = (i1 & 0x60) + (i1 | 0x60) - 1;
    stateB = i2 % 128;
    if (i2 % 2 == 0)
    {
      Object[] args = new Object[2];
      args[0] = paramSecureString1;
      args[0] = paramSecureString2;
      SecureCodec.requireAllNotNull(args);
    }
    else
    {
      SecureCodec.requireAllNotNull(paramSecureString1, paramSecureString2);
    }
    // Validation runs before the error check, so a null argument is reported even in the fallback
    // mode.
    checkStoreError();
    updatePassword(paramSecureString1, paramSecureString2);
  }

  @Override
  public boolean isLoggedIn()
    throws PasswordManagerException
  {
    int i1 = stateB;
    // i2|i3 combined with i3^i2 this way adds up to stateB+105, which becomes the new stateA.
    int i2 = i1 ^ 0x69;
    int i3 = -(-((i1 & 0x69) << 1));
    stateA = (((i2 | i3) << 1) - (i3 ^ i2)) % 128;
    checkStoreError();
    boolean result = checkPasswordExists();
    int i4 = stateA;
    int i5 = i4 ^ 0x2f;
    // Simplifies to stateA+47, since ~-x is x-1 and (a&b|a^b) is a|b.
    int i6 = ((i4 & 0x2f | i5) << 1) - ~-i5 - 1;
    stateB = i6 % 128;
    if (i6 % 2 == 0)
      throw null;
    return result;
  }

  @Override
  public boolean isMigrationFromSDK2xNeeded()
    throws PasswordManagerException
  {
    int i1 = stateB;
    int i2 = i1 & 0x5b;
    int i3 = -(-(i1 | 0x5b));
    // With i2=a&b and i3=a|b, 2(i2|i3)-(i3^i2) is a+b, so stateA becomes stateB+91.
    stateA = (((i2 | i3) << 1) - (i3 ^ i2)) % 128;
    checkStoreError();
    // The result comes only from whether the store has secure-store entries.
    boolean result = this.store.hasSecureStoreEntries();
    int i4 = stateB;
    stateA = (-2 - ~(((i4 | 0x1a) << 1) - (i4 ^ 0x1a))) % 128;
    return result;
  }

  @Override
  public boolean isPasswordSet()
    throws PasswordManagerException
  {
    int i1 = stateA;
    int i2 = i1 & 0xd;
    // (a&b)+(a|b) again, so stateB becomes stateA+13.
    stateB = (i2 + (i1 ^ 0xd | i2)) % 128;
    checkStoreError();
    boolean result = isPasswordStored();
    int i3 = stateA;
    int i4 = i3 | 0x5b;
    stateB = ((i4 << 1) - (~(i3 & 0x5b) & i4)) % 128;
    return result;
  }

  @Override
  public void login()
    throws PasswordManagerException
  {
    try
    {
      int i1 = stateB;
      int i2 = i1 & 0x29;
      int i3 = (i1 | 0x29) & ~i2;
      int i4 = i2 << 1;
      stateA = ((i3 ^ i4) + ((i3 & i4) << 1)) % 128;
      checkStoreError();
      try
      {
        // Writes a fixed credential from storeDefaults instead of a caller's secret.
        storeDefaults();
      }
      catch (NativeCallException nativeError)
      {
        String message;
        try
        {
          Class type = NativeCallException.class;
          byte first = (byte) 0;
          byte second = (byte) first;
          // Reads the native error's message by reflection, through a method whose name
          // decodeMethodName builds from zero seeds.
          message = (String) type.getMethod(decodeMethodName(first, second, (byte) second), (Class[]) null).invoke(nativeError, (Object[]) null);
        }
        catch (Throwable reflectionError)
        {
          // Method.invoke wraps the target's exception in InvocationTargetException, so the cause,
          // when there is one, is thrown instead.
          Throwable cause = reflectionError.getCause();
          if (cause != null)
            throw cause;
          throw reflectionError;
        }
        // Code 3237 is the same one checkStoreError uses, so native failures look alike to
        // callers.
        throw new PasswordManagerException(3237, message);
      }
      int i5 = stateB;
      int i6 = (i5 & 0x34) + (i5 | 0x34);
      int i7 = (~i6 + (i6 << 1)) % 128;
      stateA = i7;
      int i8 = i7 & 0x57;
      int i9 = (i7 | 0x57) & ~i8;
      int i10 = -(-(i8 << 1));
      stateB = ((i9 & i10) + (i9 | i10)) % 128;
    }
    catch (Throwable thrown)
    {
      // rethrowUnchecked lets checked throwables from the reflection path leave without declaring
      // them.
      throw rethrowUnchecked(thrown);
    }
  }

  @Override
  public void logout()
    throws PasswordManagerException
  {
    int i1 = stateB;
    int i2 = i1 & 0x29;
    int i3 = (i1 ^ 0x29 | i2) << 1;
    int i4 = -((i1 | 0x29) & ~i2);
    stateA = ((i3 & i4) + (i4 | i3)) % 128;
    checkStoreError();
    // Clears only the shared entry's password; stored entries and secrets stay in place.
    this.store.clearPassword(decodeString(15, 5, 232, false, "").intern());
    stateB = (stateA + 21) % 128;
  }

  @Override
  public void migrateTokenPasswordFromSDK2x(SecureString paramSecureString1, SecureString paramSecureString2)
    throws PasswordManagerException
  {
    int i1 = stateA;
    int i2 = i1 & 0x6f;
    stateB = (((i1 ^ 0x6f | i2) << 1) - ((i1 | 0x6f) & ~i2)) % 128;
    checkStoreError();
    // Passes the old secret, the shared name and the new secret, so the entry is re-keyed in one
    // store call.
    this.store.rekeyPassword(paramSecureString1, decodeString(15, 5, 232, false, "").intern(), paramSecureString2);
    int i3 = stateA;
    int i4 = i3 ^ 0x49;
    stateB = (((i3 & 0x49 | i4) << 1) - ~-i4 - 1) % 128;
  }

  @Override
  public void removePassword(SecureString paramSecureString)
    throws PasswordManagerException
  {
    int i1 = stateA;
    int i2 = (i1 & 0x5f) + (i1 | 0x5f);
    stateB = i2 % 128;
    if (i2 % 2 == 0)
    {
      Object[] args = new Object[0];
      args[1] = paramSecureString;
      SecureCodec.requireAllNotNull(args);
    }
    else
    {
      SecureCodec.requireAllNotNull(new Object[] { paramSecureString });
    }
    checkStoreError();
    removeStoredPassword(paramSecureString);
    int i3 = stateA + 89;
    stateB = i3 % 128;
    if (i3 % 2 == 0)
      throw null;
  }

  @Override
  public boolean reset()
    throws PasswordManagerException
  {
    try
    {
      int i1 = stateA;
      int i2 = i1 ^ 9;
      int i3 = (i1 & 9 | i2) << 1;
      int i4 = -i2;
      int i5 = (i3 & i4) + (i3 | i4);
      stateB = i5 % 128;
      logoutAttempt:
      {
        Exception logoutError;
        if (i5 % 2 != 0)
        {
          checkStoreError();
          try
          {
            // An exception from logout is kept in logoutError and never rethrown, so reset goes on
            // deleting state even when logout fails.
            logout();
          }
          catch (Exception e)
          {
            logoutError = e;
          }
        }
        else
        {
          checkStoreError();
          try
          {
            logout();
          }
          catch (Exception e)
          {
            logoutError = e;
            break logoutAttempt;
          }
          try
          {
            try
            {
              throw null;
            }
            catch (Exception e)
            {
              logoutError = e;
            }
          }
          catch (Throwable e)
          {
            throw e;
          }
        }
      }
      // These four names are the ones writeCredentials fills, so reset removes everything a login
      // wrote.
      this.store.deleteSecret(decodeString(5, 3, 237, false, "").intern());
      this.store.deleteSecret(decodeString(3, 1, 234, false, "").intern());
      this.store.deleteSecret(decodeString(14, 6, 237, false, "").intern());
      this.store.deleteSecret(decodeString(11, 10, 234, false, "").intern());
      Context context = ApplicationContextHolder.getContext();
      String preferencesName = decodeString(19, 7, 236, true, "").intern();
      SharedPreferences preferences;
      try
      {
        // The arguments are the decoded name and 0, matching the (String, int) signature looked up
        // below.
        Object[] args = new Object[2];
        args[1] = 0;
        args[0] = preferencesName;
        byte[] table = decodeTable;
        // Both seeds come from decodeTable[30], negated for the class name and plus one for the
        // method name, so the table must hold at least 31 bytes.
        byte classSeed = (byte) -table[30];
        byte classSeedCopy = (byte) classSeed;
        Class<?> type = Class.forName(decodeShort(classSeed, classSeedCopy, (byte) classSeedCopy));
        byte methodSeed = (byte) (table[30] + 1);
        byte methodSeedCopy = (byte) methodSeed;
        preferences = (SharedPreferences) type.getMethod(decodeShort(methodSeed, methodSeedCopy, (byte) methodSeedCopy), String.class, int.class)
          .invoke(context, args);
      }
      catch (Throwable reflectionError)
      {
        Throwable cause = reflectionError.getCause();
        if (cause != null)
          throw cause;
        throw reflectionError;
      }
      // commit writes synchronously, but its boolean result is ignored, and true is returned
      // regardless.
      preferences.edit().clear().commit();
      Environment.clearState();
      int i6 = stateA;
      int i7 = ((i6 ^ 9 | i6 & 9) << 1) - (9 & ~i6 | i6 & ~9);
      stateB = i7 % 128;
      if (i7 % 2 == 0)
        throw null;
      return true;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  @Override
  public void setPassword(SecureString paramSecureString)
    throws PasswordManagerException
  {
    int i1 = stateA;
    int i2 = i1 & 0x57;
    int i3 = i1 | 0x57;
    // (a^b)+2(a&b) equals a+b, so stateB becomes stateA+87.
    int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
    stateB = i4 % 128;
    if (i4 % 2 == 0)
      SecureCodec.requireAllNotNull(new Object[] { paramSecureString });
    else
      SecureCodec.requireAllNotNull(new Object[] { paramSecureString });
    checkStoreError();
    // Replaces the shared entry's password through store.updatePassword.
    storeSecret(paramSecureString);
    int i5 = stateA;
    int i6 = i5 & 3;
    int i7 = i5 ^ 3 | i6;
    int i8 = (i6 & i7) + (i7 | i6);
    stateB = i8 % 128;
    if (i8 % 2 == 0)
      throw null;
  }

  // Throws the stored native error, if this manager was created from one
  public void checkStoreError()
    throws PasswordManagerException
  {
    try
    {
      int i1 = stateA;
      // 2(a|3)-(a^3) equals a+3, so stateB becomes stateA+3.
      stateB = (((i1 | 3) << 1) - (i1 ^ 3)) % 128;
      // A null fallback means store mode, and the method returns normally.
      if (this.fallbackStore == null)
      {
        i1 += 73;
        stateB = i1 % 128;
        if (i1 % 2 == 0)
          throw null;
        return;
      }
      // In the fallback mode the held exception's message is read reflectively, as in login.
      NativeCallException nativeError = this.fallbackStore;
      String message;
      try
      {
        Class type = NativeCallException.class;
        byte first = (byte) 0;
        byte second = (byte) first;
        message = (String) type.getMethod(decodeMethodName(first, second, (byte) second), (Class[]) null).invoke(nativeError, (Object[]) null);
      }
      catch (Throwable reflectionError)
      {
        Throwable cause = reflectionError.getCause();
        if (cause != null)
          throw cause;
        throw reflectionError;
      }
      throw new PasswordManagerException(3237, message);
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  private void writeCredentials(SecureString paramSecureString)
    throws PasswordManagerException, NativeCallException
  {
    synchronized (this.store)
    {
      // Each save may create, attach or re-point an entry, so the total is checked only after all
      // four are done.
      savePassword(decodeString(3, 1, 234, false, "").intern(), paramSecureString);
      savePassword(decodeString(5, 3, 237, false, "").intern(), paramSecureString);
      savePassword(decodeString(14, 6, 237, false, "").intern(), paramSecureString);
      savePassword(decodeString(11, 10, 234, false, "").intern(), paramSecureString);
      // Exactly four entries must point at the shared password; an extra entry fails the check
      // just as a missing one does.
      if (this.store.countEntries(decodeString(15, 5, 232, false, "").intern()) != 4)
        throw new PasswordManagerException(3210, decodeString(174, 50, 253, true, "").intern());
    }
  }

  // Decodes an obfuscated string: shifts each char, then optionally rotates and reverses
  private static String decodeString(int length, int rotation, int offset, boolean reverse, String encoded)
  {
    Object source = encoded;
    int i1 = stateB + 73;
    stateA = i1 % 128;
    if (i1 % 2 != 0)
      throw null;
    char[] input = (char[]) (encoded != null ? encoded.toCharArray() : source);
    char[] output = new char[length];
    int position = 0;
    for (int j = 0; j < length; j++)
    {
      // Each char becomes input+offset-xorKey with 16-bit wraparound; offset 232 gives a net shift
      // of +72.
      output[j] = (char) ((output[j] = (char) (input[j] + offset)) - xorKey);
    }
    if (rotation > 0)
    {
      char[] copy = new char[length];
      System.arraycopy(output, 0, copy, 0, length);
      // Rotates left by rotation: with length 15 and rotation 5, split is 10, copy[0..4] go to
      // 10..14 and copy[5..14] go to 0..9.
      int split = length - rotation;
      System.arraycopy(copy, 0, output, split, rotation);
      System.arraycopy(copy, rotation, output, 0, split);
      stateA = (stateB + 69) % 128;
    }
    if (reverse)
    {
      stateA = (stateB + 21) % 128;
      char[] reversed = new char[length];
      while (position < length)
      {
        int i2 = stateB + 9;
        stateA = i2 % 128;
        if (i2 % 2 != 0)
        {
          reversed[position] = output[length - position >> 1];
          position += 92;
          continue;
        }
        // Position 0 takes the last char, so the whole array is reversed.
        reversed[position] = output[length - position - 1];
        position++;
      }
      output = reversed;
    }
    return new String(output);
  }

  private void storeSecret(SecureString paramSecureString)
    throws PasswordManagerException
  {
    synchronized (this.store)
    {
      this.store.updatePassword(decodeString(15, 5, 232, false, "").intern(), paramSecureString);
    }
  }

  private void updatePassword(SecureString paramSecureString1, SecureString paramSecureString2)
    throws PasswordManagerException
  {
    // The lock keeps another helper on this manager from using the store during the change.
    synchronized (this.store)
    {
      this.store.changePassword(decodeString(15, 5, 232, false, "").intern(), paramSecureString1, paramSecureString2);
    }
  }

  private boolean checkPasswordExists()
    throws PasswordManagerException
  {
    synchronized (this.store)
    {
      // Login state is read from the store's flag on the shared entry, not from any field here.
      return this.store.getFlag(decodeString(15, 5, 232, false, "").intern());
    }
  }

  @Override
  public void login(SecureString paramSecureString)
    throws PasswordManagerException
  {
    try
    {
      int i1 = stateB;
      // 2(a|b)-(a^b)-1 equals stateB+107.
      stateA = (((i1 | 0x6c) << 1) - (i1 ^ 0x6c) - 1) % 128;
      SecureCodec.requireAllNotNull(new Object[] { paramSecureString });
      checkStoreError();
      try
      {
        // Unlike login(), the caller's secret is written and unlocked.
        storeFromPassword(paramSecureString);
      }
      catch (NativeCallException nativeError)
      {
        String message;
        try
        {
          Class type = NativeCallException.class;
          byte first = (byte) 0;
          byte second = (byte) first;
          message = (String) type.getMethod(decodeMethodName(first, second, (byte) second), (Class[]) null).invoke(nativeError, (Object[]) null);
        }
        catch (Throwable reflectionError)
        {
          Throwable cause = reflectionError.getCause();
          if (cause != null)
            throw cause;
          throw reflectionError;
        }
        throw new PasswordManagerException(3237, message);
      }
      stateA = (stateB + 119) % 128;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Ties the entry under paramString to the shared password. A missing entry is fetched and given
   * the password, and an entry without sealed data gets it directly. An entry sealed to another
   * password is moved over only when that password's verify() is false. An entry already under the
   * shared name is left as it is.
   */
  private void savePassword(String paramString, SecureString paramSecureString)
    throws PasswordManagerException, NativeCallException
  {
    int i1 = stateA;
    int i2 = i1 & 0x7b;
    stateB = (i2 + (i1 ^ 0x7b | i2)) % 128;
    SecureValueEntry entry = this.store.findEntryByName(paramString);
    if (entry == null)
    {
      int i3 = stateB;
      int i4 = i3 & 0x79;
      int i5 = i3 ^ 0x79 | i4;
      stateA = ((i4 & i5) + (i5 | i4)) % 128;
      SecureValueEntry newEntry = (SecureValueEntry) this.store.getEntry(paramString);
      this.store.createEntryPassword(newEntry, decodeString(15, 5, 232, false, "").intern(), paramSecureString);
      int i6 = stateB;
      int i7 = i6 & 7;
      int i8 = (i6 | 7) & ~i7;
      int i9 = i7 << 1;
      stateA = ((i8 ^ i9) + ((i8 & i9) << 1)) % 128;
    }
    else
    {
      String sealedData = entry.getSealedData();
      int i3;
      if (sealedData == null)
      {
        stateA = (stateB + 17) % 128;
        this.store.createEntryPassword(entry, decodeString(15, 5, 232, false, "").intern(), paramSecureString);
        int i4 = stateA;
        int i5 = i4 & 7;
        i3 = ((i4 ^ 7 | i5) << 1) - ~-((i4 | 7) & ~i5) - 1;
        stateB = i3 % 128;
      }
      else
      {
        Password password = this.store.findPassword(sealedData);
        // Sealed data that names no known password is an error and uses the same code 3210 as the
        // count check.
        if (password == null)
          throw new PasswordManagerException(3210, decodeString(174, 50, 253, true, "").intern());
        int i4 = stateB;
        int i5 = i4 & 0x53;
        int i6 = -(-(i4 ^ 0x53 | i5));
        stateA = ((i5 & i6) + (i5 | i6)) % 128;
        if (!decodeString(15, 5, 232, false, "").intern().equals(password.getName()))
        {
          int i7 = stateA + 65;
          stateB = i7 % 128;
          if (i7 % 2 == 0)
          {
            password.verify();
            throw null;
          }
          // A password that verifies cannot lose this entry, so the call fails instead of
          // re-pointing it.
          if (password.verify())
            throw new PasswordManagerException(3210, decodeString(174, 50, 253, true, "").intern());
          // Moves the entry from the old password name to the shared one; null is passed in the
          // old-secret slot.
          this.store.changeEntryPassword(entry, password.getName(), null, decodeString(15, 5, 232, false, "").intern(), paramSecureString);
          int i8 = stateA;
          i3 = ((i8 | 0xa) << 1) - (i8 ^ 0xa) - 1;
          stateB = i3 % 128;
        }
      }
    }
    int i3 = stateA;
    stateB = ((i3 & 0x74) + (i3 | 0x74) - 1) % 128;
  }

  private void storeDefaults()
    throws PasswordManagerException, NativeCallException
  {
    // Monitors are reentrant, so the nested locks in writeCredentials succeed, and the write and
    // unlock run with no other helper in between.
    synchronized (this.store)
    {
      // Hex.decode turns the 64 decoded hex chars into 32 bytes, and a separate StringHolder is
      // built for the write and for the unlock.
      writeCredentials(new StringHolder(Hex.decode(decodeString(64, 45, 218, true, "").intern()), true));
      this.store.unlockPassword(decodeString(15, 5, 232, false, "").intern(),
        new StringHolder(Hex.decode(decodeString(64, 45, 218, true, "").intern()), true));
    }
  }

  private void storeFromPassword(SecureString paramSecureString)
    throws PasswordManagerException, NativeCallException
  {
    synchronized (this.store)
    {
      writeCredentials(paramSecureString);
      // Unlocks with the same secret just written, so a failed count check in writeCredentials
      // stops before any unlock.
      this.store.unlockPassword(decodeString(15, 5, 232, false, "").intern(), paramSecureString);
    }
  }

  private static void initKeyTable()
  {
    keyTable = new byte[]{};
    keyOffset = 178;
  }

  /**
   * Builds lengthSeed*3+10 bytes, starting at valueSeed*3+103, and each next byte adds
   * table[++index]-7. With zero seeds that is 10 bytes, made from start value 103 and table[4]
   * through table[12].
   */
  private static String decodeMethodName(int indexSeed, int lengthSeed, int valueSeed)
  {
    byte[] table = keyTable;
    int value = valueSeed * 3 + 103;
    int scaledLength = lengthSeed * 3;
    int index = 3 - indexSeed * 3;
    byte[] out = new byte[scaledLength + 10];
    int last = scaledLength + 9;
    int position;
    if (table == null)
    {
      position = 0;
      value = index + value - 7;
    }
    else
    {
      position = 0;
    }
    while (true)
    {
      index++;
      out[position] = (byte) value;
      if (position == last)
        return new String(out, 0);
      position++;
      value = value + table[index] - 7;
    }
  }

  /**
   * T is inferred as RuntimeException at each call, and the erased cast throws the original
   * throwable unchanged. The return type only lets callers write throw in front, so flow analysis
   * sees the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable)
    throws T
  {
    throw (T) paramThrowable;
  }
}
