/*
 * Plain stand-in for the SDK maker's native library "idp-shared", which can't be had.
 * It is NOT the maker's code: it exports only the symbols that the paths of IdpCore.configure
 * and the password manager reach, decodes the argument cells as the util.nativeio wrappers
 * encode them, does the plain work (random bytes from /dev/urandom) and answers 0 = ok.
 * Built by scripts/build-idp-shared.sh; loaded by JNA through jna.library.path.
 */
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* Undoes the wrappers' rolling-key cell encoding: b = e ^ key; key = ((key << i) | (key >>> (31 - i))) * ~b. */
static uint64_t rolling_decode(const void *cell, uint32_t key)
{
    uint8_t b[8];
    memcpy(b, cell, sizeof b);
    for (int i = 0; i < 8; i++) {
        uint8_t plain = b[i] ^ (uint8_t) (key & 0xff);
        b[i] = plain;
        key = ((key << (i % 32)) | (key >> (31 - i % 32))) * ~(uint32_t) plain;
    }
    uint64_t value = 0;
    for (int i = 0; i < 8; i++) {
        value |= (uint64_t) b[i] << (i * 8);
    }
    return value;
}

/* Undoes the wrappers' XOR cell encoding. */
static uint64_t xor_decode(const void *cell, uint64_t key)
{
    uint64_t value;
    memcpy(&value, cell, sizeof value);
    return value ^ key;
}

static int fill_random(uint8_t *out, size_t length)
{
    FILE *source = fopen("/dev/urandom", "rb");
    if (source == NULL) {
        return -1;
    }
    size_t got = fread(out, 1, length, source);
    fclose(source);
    return got == length ? 0 : -1;
}

/*
 * RNG, called by util.nativeio.NativeStream2.readInt() (KeyStoreHelper.fillBuffer):
 * result  = cell ^ 0x339960cb -> pointer cell -> int status slot;
 * data    = rolling(1162563259) -> pointer cell -> byte buffer;
 * length  = rolling(240574774) -> int.
 */
int _9XBTrgUgELHKkK4vZEdjVXA8vNMh8GCmH(void *result, void *data, void *length)
{
    int32_t *status = *(int32_t **) (uintptr_t) xor_decode(result, 0x339960cbULL);
    uint8_t *buffer = *(uint8_t **) (uintptr_t) rolling_decode(data, 1162563259u);
    int32_t count = *(int32_t *) (uintptr_t) rolling_decode(length, 240574774u);
    *status = count < 0 ? -1 : fill_random(buffer, (size_t) count);
    return 0;
}
