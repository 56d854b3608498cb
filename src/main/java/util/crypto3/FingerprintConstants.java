/*
 * Holds three byte arrays shared as constants by implementing types.
 */
package util.crypto3;

/**
 * Shared byte tables.
 */
interface FingerprintConstants {

    byte[] dataBlobA = {};
    byte[] dataBlobB = {};
    byte[] dataBlobC = {};
}
