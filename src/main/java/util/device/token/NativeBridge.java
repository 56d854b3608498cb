package util.device.token;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.memory.CallbackHolder;
import util.memory.TokenStoreCalls;
import util.nativeio.TokenFileCalls;
import util.nativemem.TokenKeyCalls;

/**
 * The native token store: the device-fingerprint session that wraps token keys, the token records
 * and the secure store's file names. Each method hands its arguments to one native function and
 * returns its status (0 = ok, negatives as util.device.MessageTable reads them).
 */
public class NativeBridge {
    public static final NativeBridge INSTANCE = new NativeBridge();

    private NativeBridge() {
    }

    /**
     * Registers the callback through which the native side asks for the device fingerprint;
     * -100 if it can't be handed over.
     */
    public int execute(CallbackHolder.NativeLibrary.NativeCallback callback) {
        try {
            CallbackHolder holder = new CallbackHolder();
            holder.setCallback(callback);
            return holder.readInt();
        } catch (IOException e) {
            return -100;
        }
    }

    /** Opens the device-fingerprint session of the token store. */
    public int openSession(PointerByReference session, byte[] source, int sourceLength, byte[] custom, int customLength, int slot) {
        return TokenStoreCalls.openSession(session, source, sourceLength, custom, customLength, slot);
    }

    /** Closes a token store session. */
    public int getSlotCount(Pointer session) {
        return TokenStoreCalls.getSlotCount(session);
    }

    /** Writes a record into a slot of the token store. */
    public int writeBlock(Pointer session, int slot, byte[] data, int length) {
        return TokenStoreCalls.writeBlock(session, slot, data, length);
    }

    /** Stores the token written through the session under the given name (DeviceTokenHandle.removeItem, as the provisioners call it). */
    public int openByName(Pointer session, String name) {
        return TokenStoreCalls.openByName(session, name);
    }

    /** Returns the id of a token key handle. */
    public int removeToken(String name) {
        return TokenStoreCalls.removeToken(name);
    }

    public int resetHandle(Pointer key) {
        return TokenStoreCalls.resetHandle(key);
    }

    /** Reads the names stored in the secure store, back to back. */
    public int readRecords(byte[] data, int[] dataLength, int[] recordLengths, int[] recordCount) {
        return TokenStoreCalls.readRecords(data, dataLength, recordLengths, recordCount);
    }

    /** Stores a token secret bound to the device fingerprint. */
    public int signData(String name, byte[] fingerprint, byte[] secret, int secretLength) {
        return TokenStoreCalls.signData(name, fingerprint, secret, secretLength);
    }

    /** Reads a token record's data. */
    public int getSessionInfo(Pointer record, PointerByReference data, IntByReference length) {
        return TokenStoreCalls.getSessionInfo(record, data, length);
    }

    /** Reads a token record's secret. */
    public int exchangeData(Pointer record, byte[] secret, int[] length) {
        return TokenStoreCalls.exchangeData(record, secret, length);
    }

    /** Reads a token record's count. */
    public int readIndex(Pointer record, int[] count) {
        return TokenStoreCalls.readIndex(record, count);
    }

    /** Reads a token record's three-byte prefix. */
    public int readBlock(Pointer record, byte[] prefix) {
        return TokenStoreCalls.readBlock(record, prefix);
    }

    /** Reads a token record's flag byte. */
    public int readFlags(Pointer record, int[] flagByte) {
        return TokenStoreCalls.readFlags(record, flagByte);
    }

    /** Reads a token record's int array. */
    public int fetchWithBuffer(Pointer record, int[] values) {
        return TokenStoreCalls.fetchWithBuffer(record, values);
    }

    /** Reads a token record's status. */
    public int readStatus(Pointer record, int[] status) {
        return TokenStoreCalls.readStatus(record, status);
    }

    /** Reads a token record's revision. */
    public int readResultBuffer(Pointer record, int[] revision) {
        return TokenStoreCalls.readResultBuffer(record, revision);
    }

    /** Reads a token record's tag byte. */
    public int readBytes(Pointer record, byte[] tag) {
        return TokenStoreCalls.readBytes(record, tag);
    }

    /** Reads a token record's flags. */
    public int readSlots(Pointer record, int[] flags) {
        return TokenStoreCalls.readSlots(record, flags);
    }

    /** Reads a token record's marker byte. */
    public int writeAttribute(Pointer record, byte[] marker) {
        return TokenStoreCalls.writeAttribute(record, marker);
    }

    /** Reads a token record's counter. */
    public int readCounter(Pointer record, int[] counter) {
        return TokenStoreCalls.readCounter(record, counter);
    }

    /** Reads a token record's size. */
    public int readData(Pointer record, int[] size) {
        return TokenStoreCalls.readData(record, size);
    }

    /** Tells whether a token record is valid. */
    public int readFirstValue(Pointer record, int[] valid) {
        return TokenStoreCalls.readFirstValue(record, valid);
    }

    /** Reads a token record's key byte. */
    public int readAttribute(Pointer record, byte[] keyByte) {
        return TokenStoreCalls.readAttribute(record, keyByte);
    }

    /** Opens the stored record of the named token. */
    public int openRecord(PointerByReference record, String name, byte[] customData, int customLength) {
        return TokenStoreCalls.openRecord(record, name, customData, customLength);
    }

    /** Wraps a token key under a PIN and a random factor. */
    public int transferData(Pointer session, Pointer pin, byte[] data, int dataLength, byte[] factor, int factorLength) {
        return TokenKeyCalls.transferData(session, pin, data, dataLength, factor, factorLength);
    }

    /** Releases a token key handle. */
    public int getState(Pointer key) {
        return TokenKeyCalls.getState(key);
    }

    /** Opens the key handle of the named token. */
    public int openKey(PointerByReference key, String name, byte[] customData, int customLength) {
        return TokenKeyCalls.openKey(key, name, customData, customLength);
    }

    /** Tells whether the secure store holds a file. */
    public boolean isPresent(String path) {
        return TokenFileCalls.isPresent(path);
    }

    /** Releases a token record. */
    public int getStatus(Pointer record) {
        return TokenFileCalls.getStatus(record);
    }
}
