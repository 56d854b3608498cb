package util.memory;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Plain JNA calls of the token store for util.device.token.NativeBridge: each passes a result slot
 * and its arguments to one native function and returns what the native side wrote into the slot.
 */
public final class TokenStoreCalls {
    private TokenStoreCalls() {
    }

    /** Opens the device-fingerprint session of the token store (util.device.token.NativeBridge.openSession). */
    public static int openSession(PointerByReference session, byte[] source, int sourceLength, byte[] custom, int customLength, int slot) {
        IntByReference result = new IntByReference();
        // Which seven-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding11.INSTANCE._4EsQEyLGwVSEE8teEMMV1b(result, session, source, sourceLength, custom, customLength, slot);
        return result.getValue();
    }

    /** Closes a token store session (util.device.token.NativeBridge.getSlotCount). */
    public static int getSlotCount(Pointer session) {
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding30.INSTANCE._6jvE2QzWEhjapEQkshretLQ4mJf9BqAgLR96DLsxnums(result, session);
        return result.getValue();
    }

    /** Writes a record into a slot of the token store (util.device.token.NativeBridge.writeBlock). */
    public static int writeBlock(Pointer session, int slot, byte[] data, int length) {
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding01.INSTANCE._3PhRVUSvQamr8u3sSMggYjDUL4cjM7gBS(result, session, slot, data, length);
        return result.getValue();
    }

    /** Stores the token written through the session under the given name (util.device.token.NativeBridge.openByName). */
    public static int openByName(Pointer session, String name) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding02.INSTANCE._G6UAy4G1G5MW9u5zMDZzm3o3zsS5wJQdRodHtcrXVs2y(result, session, name);
        return result.getValue();
    }

    /** Removes the named token from the token store (util.device.token.NativeBridge.removeToken). */
    public static int removeToken(String name) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding32.INSTANCE._8dmpoLxUjvwAkyjDV9RA1VT57JxC7Xac1(result, name, name.length());
        return result.getValue();
    }

    /** Returns the id of a token key handle (util.device.token.NativeBridge.resetHandle). */
    public static int resetHandle(Pointer key) {
        IntByReference result = new IntByReference();
        // Which two-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding35.INSTANCE._Gss9mxWU1kt9xrB3TEiXPi8GQcwnTEw4K(result, key);
        return result.getValue();
    }

    /** Reads the names stored in the secure store, back to back (util.device.token.NativeBridge.readRecords). */
    public static int readRecords(byte[] data, int[] dataLength, int[] recordLengths, int[] recordCount) {
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding03.INSTANCE._R2KnDcxvFjGUaR1cTGK1yk(result, data, dataLength, recordLengths, recordCount);
        return result.getValue();
    }

    /** Stores a token secret bound to the device fingerprint (util.device.token.NativeBridge.signData). */
    public static int signData(String name, byte[] fingerprint, byte[] secret, int secretLength) {
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding21.INSTANCE._NoGu4tgQuPidc9uopBhKYjVKsx4xxxEBZ(result, name, fingerprint, secret, secretLength);
        return result.getValue();
    }

    /** Reads a token record's data (util.device.token.NativeBridge.getSessionInfo). */
    public static int getSessionInfo(Pointer record, PointerByReference data, IntByReference length) {
        IntByReference result = new IntByReference();
        // Which four-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding05.INSTANCE._3Jgfue26WunuLvAFbZWX25dGbeVtGv75S(result, record, data, length);
        return result.getValue();
    }

    /** Reads a token record's secret (util.device.token.NativeBridge.exchangeData). */
    public static int exchangeData(Pointer record, byte[] secret, int[] length) {
        IntByReference result = new IntByReference();
        // Which four-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding15.INSTANCE._F2Q8SjfKJL7nxcwYh1jpAKL9HaWpn43Kh(result, record, secret, length);
        return result.getValue();
    }

    /** Reads a token record's count (util.device.token.NativeBridge.readIndex). */
    public static int readIndex(Pointer record, int[] count) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding04.INSTANCE._2JVUiEpN6WLDeCuTpcvVD9(result, record, count);
        return result.getValue();
    }

    /** Reads a token record's three-byte prefix (util.device.token.NativeBridge.readBlock). */
    public static int readBlock(Pointer record, byte[] prefix) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding06.INSTANCE._GJ5BSbK7wmyduX8A7tWhnr(result, record, prefix);
        return result.getValue();
    }

    /** Reads a token record's flag byte (util.device.token.NativeBridge.readFlags). */
    public static int readFlags(Pointer record, int[] flagByte) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding08.INSTANCE._3Jgfue26Wuo6TmeELr1jx2A6XHuKWCnDi(result, record, flagByte);
        return result.getValue();
    }

    /** Reads a token record's int array (util.device.token.NativeBridge.fetchWithBuffer). */
    public static int fetchWithBuffer(Pointer record, int[] values) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding10.INSTANCE._2hhFvpN1PJf5btWVjDxWWfHToLpg5HyEhF1dG1y6XLsf(result, record, values);
        return result.getValue();
    }

    /** Reads a token record's status (util.device.token.NativeBridge.readStatus). */
    public static int readStatus(Pointer record, int[] status) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding12.INSTANCE._3Jgfue26Wunnn7vWcJ6dVhHDqM9UWS3kP(result, record, status);
        return result.getValue();
    }

    /** Reads a token record's revision (util.device.token.NativeBridge.readResultBuffer). */
    public static int readResultBuffer(Pointer record, int[] revision) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding16.INSTANCE._5AKvUgfFvxTJ5HK3QPtPq3hG6N7t6oYCtTLxgLuUpT8hzNtNsAQSoHN(result, record, revision);
        return result.getValue();
    }

    /** Reads a token record's tag byte (util.device.token.NativeBridge.readBytes). */
    public static int readBytes(Pointer record, byte[] tag) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding20.INSTANCE._4kFxKYx8fA4CZE3rdU46QuNhMKCaSF1K7(result, record, tag);
        return result.getValue();
    }

    /** Reads a token record's flags (util.device.token.NativeBridge.readSlots). */
    public static int readSlots(Pointer record, int[] flags) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding22.INSTANCE._L7mUqYUQ938o9nmnM7BjHfd2m5u9NEUe6(result, record, flags);
        return result.getValue();
    }

    /** Reads a token record's marker byte (util.device.token.NativeBridge.writeAttribute). */
    public static int writeAttribute(Pointer record, byte[] marker) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding23.INSTANCE._N8uYUase6SMH7oryoUCCL4gXNZvUaHqG2(result, record, marker);
        return result.getValue();
    }

    /** Reads a token record's counter (util.device.token.NativeBridge.readCounter). */
    public static int readCounter(Pointer record, int[] counter) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding24.INSTANCE._KQXQD6aDkZpVatBQjLDymvWK6VzUSJdPN(result, record, counter);
        return result.getValue();
    }

    /** Reads a token record's size (util.device.token.NativeBridge.readData). */
    public static int readData(Pointer record, int[] size) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding25.INSTANCE._HXEFKZ3iqnXnHD8T3fHoq5(result, record, size);
        return result.getValue();
    }

    /** Tells whether a token record is valid (util.device.token.NativeBridge.readFirstValue). */
    public static int readFirstValue(Pointer record, int[] valid) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding27.INSTANCE._SaaYqhc2kv9QJiPtz4d6ynFhquE3VCdYYJFDbTZ69zE(result, record, valid);
        return result.getValue();
    }

    /** Reads a token record's key byte (util.device.token.NativeBridge.readAttribute). */
    public static int readAttribute(Pointer record, byte[] keyByte) {
        IntByReference result = new IntByReference();
        // Which three-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding28.INSTANCE._SaaYqhc2kv5eQS5C6CPqAxB81rX9MetuzFtbqP5JNFt(result, record, keyByte);
        return result.getValue();
    }

    /** Opens the stored record of the named token (util.device.token.NativeBridge.openRecord). */
    public static int openRecord(PointerByReference record, String name, byte[] customData, int customLength) {
        IntByReference result = new IntByReference();
        // Which five-argument function of idp-shared does this is the stand-in's choice.
        IdpSharedBinding34.INSTANCE._485a2wdgkUMxJrE8jurisT(result, record, name, customData, customLength);
        return result.getValue();
    }
}
