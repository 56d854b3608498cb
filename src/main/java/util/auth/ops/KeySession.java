package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;
import util.device.StringHolder;

class KeySession {
    // Guard values mixed on every call; some parities deliberately trip a fault.
    private static int guardState = 1;
    private static int guardCounter = 0;
    private static long stringKey = 6245109650289751710L;
    private static char[] encodedChars = {};
    private SecureString secret;
    private String realm;
    private String prefix;
    private String user;
    private String domain;
    private String suffix;
    private String hint;
    private String scheme;

    public String getScheme() {
        int state = guardState;
        int low = state & 0x4f;
        int high = -(-(state ^ 0x4f | low));
        int next = (low & high) + (low | high);
        guardCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        String value = this.scheme;
        int mask = state & 0x35;
        int doubled = (state ^ 0x35 | mask) << 1;
        int rest = -((state | 0x35) & ~mask);
        int result = ((doubled | rest) << 1) - (rest ^ doubled);
        guardCounter = result % 128;
        if (result % 2 != 0) {
            throw null;
        }
        return value;
    }

    public SecureString getSecret() {
        int state = guardState;
        SecureString value = this.secret;
        int low = state & 0x47;
        guardCounter = (low - ~-(-(state ^ 0x47 | low)) - 1) % 128;
        return value;
    }

    public String getDomain() {
        int state = guardState;
        String value = this.domain;
        int doubled = (state ^ 0x47 | state & 0x47) << 1;
        int rest = -(~state & 0x47 | state & ~0x47);
        int next = (doubled ^ rest) + ((rest & doubled) << 1);
        guardCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 3 / 0;
        }
        return value;
    }

    public String getRealm() {
        int counter = guardCounter;
        String value = this.realm;
        int next = counter + 55;
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return value;
    }

    public String getPrefix() {
        int next = guardCounter + 41;
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.prefix;
    }

    public void setPrefix(String value) {
        int counter = guardCounter;
        this.prefix = value;
        int low = counter & 0x4f;
        int high = counter ^ 0x4f | low;
        guardState = ((low ^ high) + ((low & high) << 1)) % 128;
    }

    public void setSecret(SecureString value) {
        int state = (guardCounter + 111) % 128;
        guardState = state;
        this.secret = value;
        int low = state & 0x3b;
        guardCounter = (low - ~(state ^ 0x3b | low) - 1) % 128;
    }

    public String getHint() {
        int counter = guardCounter;
        String value = this.hint;
        int low = counter & 0xd;
        int next = ((counter ^ 0xd | low) << 1) - ~-((counter | 0xd) & ~low) - 1;
        guardState = next % 128;
        if (next % 2 == 0) {
            int trap = 23 / 0;
        }
        return value;
    }

    public void setScheme(String value) {
        int state = guardState;
        int counter = ((state ^ 0xb) + ((state & 0xb) << 1)) % 128;
        guardCounter = counter;
        this.scheme = value;
        int next = (counter & ~0x4f | ~counter & 0x4f) - ~((counter & 0x4f) << 1) - 1;
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setDomain(String value) {
        int counter = guardCounter;
        int next = (counter ^ 0x7d) + ((counter & 0x7d) << 1);
        guardState = next % 128;
        int parity = next % 2;
        this.domain = value;
        if (parity == 0) {
            int trap = 78 / 0;
        }
    }

    public void setRealm(String value) {
        int state = guardState;
        int flipped = state & ~0x23 | ~state & 0x23;
        int carry = -(-((state & 0x23) << 1));
        int counter = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
        guardCounter = counter;
        this.realm = value;
        int low = counter & 0x6d;
        int next = low + (counter ^ 0x6d | low);
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setSuffix(String value) {
        int counter = guardCounter;
        int low = counter & 0x31;
        int doubled = (counter ^ 0x31 | low) << 1;
        int rest = -((counter | 0x31) & ~low);
        int state = guardState = (((doubled | rest) << 1) - (rest ^ doubled)) % 128;
        this.suffix = value;
        guardCounter = (state + 97) % 128;
    }

    public String getUser() {
        int counter = guardCounter;
        int state = (((counter | 0x10) << 1) - (counter ^ 0x10) - 1) % 128;
        guardState = state;
        String value = this.user;
        guardCounter = (((state | 0x40) << 1) - (state ^ 0x40) - 1) % 128;
        return value;
    }

    public String getSuffix() {
        int state = guardState;
        int next = ((state ^ 0x25 | state & 0x25) << 1) - ~-(state & ~0x25 | ~state & 0x25) - 1;
        guardCounter = next % 128;
        String value;
        if (next % 2 != 0) {
            value = this.suffix;
            int trap = 90 / 0;
        } else {
            value = this.suffix;
        }
        guardCounter = ((state ^ 0x69) + ((state & 0x69) << 1)) % 128;
        return value;
    }

    public void setHint(String value) {
        int counter = guardCounter;
        int next = (counter ^ 0x2f) + ((counter & 0x2f) << 1);
        guardState = next % 128;
        int parity = next % 2;
        this.hint = value;
        if (parity == 0) {
            throw null;
        }
    }

    private static String decode(int offset, int length, char mask) {
        int next = guardCounter + 45;
        guardState = next % 128;
        int parity = next % 2;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            guardState = (guardCounter + 93) % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ mask);
        }
        return new String(chars);
    }

    public void setUser(String value) {
        int state = guardState;
        int low = state & 0xb;
        int counter = (low - ~(state ^ 0xb | low) - 1) % 128;
        guardCounter = counter;
        this.user = value;
        int doubled = (counter ^ 0x6f | counter & 0x6f) << 1;
        int rest = -(counter & ~0x6f | ~counter & 0x6f);
        int next = (doubled ^ rest) + ((doubled & rest) << 1);
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public KeySession() {
        this.secret = new StringHolder(decode(0, 40, '\u0000').intern());
        this.realm = null;
        this.prefix = decode(40, 3, '\ubc12').intern();
        this.user = null;
        this.domain = null;
        this.suffix = decode(43, 13, '\u4936').intern();
        this.hint = null;
        this.scheme = null;
    }
}
