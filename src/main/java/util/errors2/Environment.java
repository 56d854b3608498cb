package util.errors2;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.SecurityDetectionService;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.sdk.core.callbacks2.KeyLoadCallback;
import util.codec4.CipherHelper;
import util.codec4.CipherWrapper;
import util.crypto.block.CharMath;
import util.crypto.block.CharMixer;
import util.device.ContainerFactory;
import util.device.DebuggerDetector;
import util.device.SecureCodec;
import util.device.IntegrityChecker;
import util.entropy.SecureRandomSource;
import util.fault.BoundedList;
import util.fault.Criteria;
import util.fault.DecodeException;
import util.fault.Pair2;
import util.fault.ResourceLoader;
import util.network.HttpClient;
import util.keystore3.ContextHolder;
import util.keystore3.StorageException;
import util.keystore3.StoreFactory;
import util.a.y.license.LicenseActivator;
import util.passwordmanager.PasswordManager2;
import util.passwordmanager.PasswordManagerImpl;
import util.passwordmanager.SecureStoreMarker;
import util.sdk.internal.root.RootDetectorImpl;
import util.sdk.core.seed.SeedConsumer;

public class Environment extends IdpCore {
    private static byte[] keyBytes = null;
    private static int keyOffset;
    private static char charKey;
    private static char[] charTable;
    private static int byteKeyOffset;
    private static byte[] byteKey = null;
    // Rolling counters; their parity selects between the normal path and a failing one
    private static int stateA;
    private static int stateB;
    private static Environment instance;
    private static boolean securityPassed;
    private static DebuggerDetector hooker;
    private static IntegrityChecker inspector;
    private static Handler refreshHandler;
    private static Runnable pulseTask;
    private static HandlerThread scheduler;

    private Map<String, IdpConfiguration> definitionMap = new HashMap<>();
    private LicenseActivator activator = new LicenseActivator();
    private RootDetector probe = new RootDetectorImpl();
    private PasswordManagerImpl credentialManager = null;
    private PasswordManager2 vault = null;
    private SecureContainerFactory storeFactory = null;

    static {
        initKeyBytes();
        initByteTables();
        stateA = 0;
        stateB = 1;
        initCharTables();
        instance = null;
        securityPassed = true;
        hooker = new DebuggerDetector();
        inspector = new IntegrityChecker();
        refreshHandler = null;
        pulseTask = null;
        scheduler = null;
        int next = stateA + 107;
        stateB = next % 128;
        if (next % 2 == 0) {
            int crash = 89 / 0;
        }
    }

    public static DebuggerDetector getChainProvider() {
        try {
            int next = stateB + 97;
            stateA = next % 128;
            DebuggerDetector detector;
            if (next % 2 != 0) {
                detector = hooker;
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                detector = hooker;
            }
            return detector;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    public static Handler getWorkerHandler() {
        int next = stateA + 31;
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return refreshHandler;
    }

    public static synchronized Environment init(boolean poolShield, byte[] bytes, IdpConfiguration... descriptors) {
        try {
            // Prevent re-initialization if already set
            if (instance != null) {
                throw new IllegalStateException(decodeString("", (byte) 39, 80).intern());
            }

            securityPassed = poolShield;
            instance = new Environment();
            instance.activator.load(bytes);

            // Register the provided configurations
            if (descriptors != null) {
                int next = stateB + 15;
                stateA = next % 128;
                for (int index = 0; index < descriptors.length; index++) {
                    IdpConfiguration item = descriptors[index];
                    if (instance.definitionMap.containsKey(item.getConfigurationName())) {
                        throw new IllegalStateException(decodeString("", (byte) 3, 25).intern());
                    }
                    instance.definitionMap.put(item.getConfigurationName(), item);
                }
            }

            // Initialize key store and seed parameters
            try {
                ContextHolder.initialize(ApplicationContextHolder.getContext());
                StoreFactory.initialize(new SeedConsumer() {
                    private static byte[] keyBytes = null;
                    private static int keyOffset;
                    private static int counterA;
                    private static int counterB;

                    static {
                        initKeyBytes();
                        counterA = 0;
                        counterB = 1;
                    }

                    // Fills the buffer in place with random bytes
                    @Override
                    public void accept(byte[] buf) throws StorageException {
                        try {
                            int current = counterB;
                            counterA = (current + 87) % 128;
                            if (buf != null) {
                                counterA = (current + 53) % 128;
                                if (buf.length != 0) {
                                    try {
                                        byte[] randomBytes = new SecureRandomSource().randomBytes(buf.length);
                                        counterA = (counterB + 117) % 128;
                                        for (int i = 0; i < buf.length; i++) {
                                            int step = (counterB + 51) % 128;
                                            counterA = step;
                                            buf[i] = randomBytes[i];
                                            counterB = (step + 71) % 128;
                                        }
                                    } catch (NativeCallException ex) {
                                        String errMsg;
                                        try {
                                            errMsg = (String) NativeCallException.class
                                                    .getMethod(decodeString((byte) 0, (byte) 0, (byte) 0), null)
                                                    .invoke(ex, null);
                                        } catch (Throwable e) {
                                            Throwable cause = e.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw e;
                                        }
                                        int errCode = ex.getCode();
                                        throw new StorageException(errMsg, errCode);
                                    }
                                }
                            }
                            counterA = (counterB + 89) % 128;
                            counterB = (counterA + 111) % 128;
                        } catch (Throwable undeclared) {
                            throw doThrow(undeclared);
                        }
                    }

                    private static void initKeyBytes() {
                        keyBytes = new byte[]{};
                        keyOffset = 163;
                    }

                    private static String decodeString(byte valueSeed, byte lengthSeed, byte indexSeed) {
                        int index = 3 - indexSeed * 4;
                        int value = 103 - valueSeed * 2;
                        byte[] table = keyBytes;
                        int length = 10 - lengthSeed * 3;
                        byte[] buffer = new byte[length];
                        int pos = 0;
                        if (table == null) {
                            value = value + -index - 7;
                        }
                        while (true) {
                            buffer[pos] = (byte) value;
                            if (++pos == length) {
                                return new String(buffer, 0);
                            }
                            index++;
                            value = value + -table[index] - 7;
                        }
                    }

                    private <G extends Throwable> RuntimeException doThrow(Throwable r) throws G {
                        throw (G) r;
                    }
                });
            } catch (StorageException err) {
                String message;
                try {
                    message = (String) StorageException.class
                            .getMethod(decodeKeyName((short) 0, (byte) 0, 0), null)
                            .invoke(err, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw new IdpRuntimeException(err, message, new Object[0]);
            }

            // Perform integrity check; terminate if violation detected
            if (inspector.isTampered()) {
                int next = stateB + 81;
                stateA = next % 128;
                if (next % 2 != 0) {
                    System.exit(1);
                } else {
                    System.exit(0);
                }
            }

            if (HookDetector.hasListener()) {
                List<Object> types = new ArrayList<>();
                types.add(RootDetectorImpl.class);
                types.add(CipherWrapper.class);
                types.add(CipherHelper.class);
                types.add(HookDetector.class);
                types.add(SecurityDetectionService.class);
                types.add(DebuggerDetector.class);
                types.add(HttpClient.class);
                types.add(HttpURLConnection.class);

                byte[] sig = new byte[128];
                byte[] result = KeyStoreHelper.INSTANCE.buildSignature(true, sig, types);

                if (result != null && result.length == 3
                        && result[0] == 0 && result[1] == 0 && result[2] == 0) {
                    stateB = (stateA + 67) % 128;
                } else if (result != null && result.length == 3) {
                    byte valA = result[0];
                    if (valA >= 0) {
                        byte valB = result[1];
                        if (valB >= 0) {
                            int counter = stateA;
                            stateB = (counter + 75) % 128;
                            if (result[2] >= 0 && valA != valB) {
                                byte valC = result[2];
                                if (valB != valC && valA != valC) {
                                    byte elemA = sig[valA];
                                    byte elemB = sig[valB];
                                    byte elemC = sig[valC];
                                    if (elemA < elemB && elemA >= 0 && elemA <= 100) {
                                        int next = counter + 1;
                                        stateB = next % 128;
                                        if (next % 2 == 0) {
                                            throw null;
                                        }
                                        if (elemB >= 0 && elemB <= 100 && elemC >= 0 && elemC <= 100 && elemC < elemA) {
                                            runIntegrityUpdate(result, sig);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                KeyStoreHelper.INSTANCE.writeBlock(new KeyLoadCallback());

                if (scheduler == null) {
                    // start integrity thread
                    String threadName = new SecureRandomSource().randomString(32);
                    scheduler = new HandlerThread(threadName);
                    scheduler.start();
                    Looper looper = scheduler.getLooper();
                    refreshHandler = new Handler(looper);
                    pulseTask = new Runnable() {
                        private static int stateIdx = 1;
                        private static int lastN;
                        private static long seed1;
                        private static int basePtr;
                        private static char xorMask = '\ue2f2';

                        private static String decodeString(String encoded, char keyMask, String seedText, int seedShift, String keyText) {
                            int next = lastN + 121;
                            stateIdx = next % 128;
                            if (next % 2 == 0) {
                                int crash = 84 / 0;
                            }
                            char[] keyChars = null;
                            if (keyText != null) {
                                keyChars = keyText.toCharArray();
                                stateIdx = (lastN + 99) % 128;
                            }
                            char[] seedChars = null;
                            if (seedText != null) {
                                int step = stateIdx + 119;
                                lastN = step % 128;
                                if (step % 2 != 0) {
                                    seedText.toCharArray();
                                    throw null;
                                }
                                seedChars = seedText.toCharArray();
                            }
                            char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
                            char[] keyLocal = keyChars.clone();
                            char[] seedLocal = seedChars.clone();
                            keyLocal[0] = (char) (keyMask ^ keyLocal[0]);
                            seedLocal[2] += (char) seedShift;
                            int length = encodedChars.length;
                            char[] buffer = new char[length];
                            for (int i = 0; i < length; i++) {
                                CharMixer.mix(keyLocal, seedLocal, i);
                                buffer[i] = (char) (int) (encodedChars[i] ^ keyLocal[(i + 3) % 4] ^ seed1 ^ basePtr ^ xorMask);
                                lastN = (stateIdx + 65) % 128;
                            }
                            return new String(buffer);
                        }

                        @Override
                        public void run() {
                            ResourceLoader reader = new ResourceLoader();
                            boolean found = false;
                            try {
                                Criteria criteria = (Criteria) reader.loadResource(ApplicationContextHolder.getContext(), 131200);
                                if ((criteria.flags & 4) == 4) {
                                    lastN = (stateIdx + 25) % 128;
                                    BoundedList<Pair2> entries = criteria.second;
                                    for (int i = 0; i < entries.size(); i++) {
                                        lastN = (stateIdx + 91) % 128;
                                        Pair2 entry = entries.get(i);
                                        boolean matches = entry.value.equals(
                                                decodeString("", '\u7045', "", -1853734644, "").intern());
                                        if (!matches) {
                                            lastN = (stateIdx + 83) % 128;
                                            matches = entry.value.equals(
                                                    decodeString("", '\u6beb', "", -734342517, "").intern());
                                        }
                                        if (matches) {
                                            byte[] secureData = new byte[3];
                                            byte[] codecResult = new byte[128];
                                            SecureCodec.fillRandomPattern(secureData, codecResult, true);
                                            runIntegrityCheck(secureData, codecResult);
                                            getWorkerHandler().removeCallbacks(this);
                                            getWorkerThread().quitSafely();
                                            stateIdx = (lastN + 3) % 128;
                                            found = true;
                                        }
                                        stateIdx = (lastN + 119) % 128;
                                    }
                                }
                                stateIdx = (lastN + 47) % 128;
                            } catch (DecodeException err) {
                                // keeps whatever was found before the read failed
                            }
                            // Poll again in a second until a match was found
                            if (!found) {
                                lastN = (stateIdx + 41) % 128;
                                getWorkerHandler().postDelayed(getIntegrityRunnable(), 1000L);
                                lastN = (stateIdx + 119) % 128;
                            }
                            int next = lastN + 99;
                            stateIdx = next % 128;
                            if (next % 2 == 0) {
                                int crash = 94 / 0;
                            }
                        }
                    };
                    refreshHandler.post(pulseTask);
                }
            }
            if (HookDetector.isEnabled()) {
                KeyStoreHelper.INSTANCE.writeRecord(new KeyLoadCallback());
            }
            return instance;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    // Clears the singleton and its cached managers
    public static synchronized void reset() {
        Environment current = instance;
        if (current != null) {
            Map<String, IdpConfiguration> map = current.definitionMap;
            if (map != null) {
                int next = stateA + 83;
                stateB = next % 128;
                if (next % 2 == 0) {
                    map.clear();
                    int crash = 1 / 0;
                } else {
                    map.clear();
                }
            }
            Environment env = instance;
            env.credentialManager = null;
            env.vault = null;
            securityPassed = true;
            instance = null;
            stateA = (stateB + 27) % 128;
        }
    }

    private static synchronized void runIntegrityUpdate(byte[] md, byte[] active) {
        try {
            int next = stateB + 1;
            stateA = next % 128;
            // Skip when hooking is detected
            if (next % 2 != 0) {
                boolean hooked = HookDetector.checkHooking();
                int crash = 53 / 0;
                if (hooked) {
                    return;
                }
            } else if (HookDetector.checkHooking()) {
                return;
            }

            // Initialize password store if not yet done
            Environment current = instance;
            if (current.vault == null) {
                try {
                    current.vault = new PasswordManager2();
                } catch (PasswordManagerException err) {
                    String message;
                    try {
                        message = (String) PasswordManagerException.class
                                .getMethod(decodeKeyName((short) 0, (byte) 0, 0), null)
                                .invoke(err, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    throw new IdpRuntimeException(message, new Object[]{err});
                }
                stateA = (stateB + 89) % 128;
            }
            instance.vault.rotateKeys(md, active);
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    private static String decodeKeyString(short lengthSeed, short offsetSeed, short valueSeed) {
        int length = 8 - lengthSeed * 4;
        int value = valueSeed * 3 + 104;
        int index = offsetSeed + 4;
        byte[] dataArray = byteKey;
        byte[] tmp = new byte[length];
        int pos = 0;
        if (dataArray == null) {
            value = index + -length + 3;
        }
        while (true) {
            int nextPos = pos + 1;
            tmp[pos] = (byte) value;
            index++;
            if (nextPos == length) {
                return new String(tmp, 0);
            }
            byte dVal = dataArray[index];
            pos = nextPos;
            value = value + -dVal + 3;
        }
    }

    // Returns true if SDK has already been initialized
    public static boolean isInitialized() {
        try {
            int next = stateB + 17;
            stateA = next % 128;
            if (next % 2 != 0) {
                Environment current = instance;
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (current == null) {
                    stateB = (stateA + 103) % 128;
                    stateB = (stateA + 51) % 128;
                    return false;
                }
            } else if (instance == null) {
                stateB = (stateA + 103) % 128;
                stateB = (stateA + 51) % 128;
                return false;
            }
            stateA = (stateB + 25) % 128;
            stateB = (stateA + 51) % 128;
            return true;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    public static HandlerThread getWorkerThread() {
        try {
            int counter = (stateA + 79) % 128;
            stateB = counter;
            HandlerThread thread = scheduler;
            int next = counter + 59;
            stateA = next % 128;
            if (next % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                    return thread;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return thread;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    // Decodes character pairs through the character table
    private static String decodeString(String input, byte delta, int sLen) {
        char[] inputArr = null;
        if (input != null) {
            int next = stateA + 5;
            stateB = next % 128;
            inputArr = input.toCharArray();
            if (next % 2 == 0) {
                int crash = 79 / 0;
            }
        }
        char[] table = charTable;
        char baseKey = charKey;
        char[] result = new char[sLen];
        if (sLen % 2 != 0) {
            stateA = (stateB + 121) % 128;
            sLen -= 1;
            result[sLen] = (char) (inputArr[sLen] - delta);
        }
        if (sLen > 1) {
            for (int i = 0; i < sLen; i += 2) {
                int counter = stateB;
                int next = counter + 125;
                stateA = next % 128;
                char charA;
                char charB;
                if (next % 2 != 0) {
                    charA = inputArr[i];
                    charB = inputArr[i];
                } else {
                    charA = inputArr[i];
                    charB = inputArr[i + 1];
                }
                if (charA == charB) {
                    result[i] = (char) (charA - delta);
                    result[i + 1] = (char) (charB - delta);
                    stateA = (counter + 65) % 128;
                    continue;
                }

                int tmpA = CharMath.divide(charA, baseKey);
                int remA = CharMath.remainder(charA, baseKey);
                int tmpB = CharMath.divide(charB, baseKey);
                int remB = CharMath.remainder(charB, baseKey);
                if (remA == remB) {
                    stateA = (stateB + 67) % 128;
                    int quoA = CharMath.previousIndex(tmpA, baseKey);
                    int quoB = CharMath.previousIndex(tmpB, baseKey);
                    int idxA = CharMath.multiplyAdd(quoA, remA, baseKey);
                    int idxB = CharMath.multiplyAdd(quoB, remB, baseKey);
                    result[i] = table[idxA];
                    result[i + 1] = table[idxB];
                } else if (tmpA == tmpB) {
                    int prevA = CharMath.previousIndex(remA, baseKey);
                    int prevB = CharMath.previousIndex(remB, baseKey);
                    int idxA = CharMath.multiplyAdd(tmpA, prevA, baseKey);
                    int idxB = CharMath.multiplyAdd(tmpB, prevB, baseKey);
                    result[i] = table[idxA];
                    result[i + 1] = table[idxB];
                } else {
                    int idxA = CharMath.multiplyAdd(tmpA, remB, baseKey);
                    int idxB = CharMath.multiplyAdd(tmpB, remA, baseKey);
                    result[i] = table[idxA];
                    result[i + 1] = table[idxB];
                }
            }
        }
        return new String(result);
    }

    public static Runnable getIntegrityRunnable() {
        int next = (stateB + 115) % 128;
        stateA = next;
        Runnable runnable = pulseTask;
        stateB = (next + 91) % 128;
        return runnable;
    }

    // Clear cached state and reinitialize credential manager
    public static synchronized void clearState() {
        stateA = (stateB + 101) % 128;
        Environment current = instance;
        if (current != null) {
            current.credentialManager = null;
            current.vault = null;
            current.getPasswordManager();
            stateB = (stateA + 85) % 128;
        }
    }

    @Override
    public synchronized PasswordManager getPasswordManager() {
        try {
            int next = stateB + 75;
            stateA = next % 128;
            PasswordManagerImpl existing;
            if (next % 2 != 0) {
                existing = instance.credentialManager;
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                existing = instance.credentialManager;
            }
            if (existing == null) {
                getPasswordStore();
                try {
                    Environment current = instance;
                    PasswordManager2 store = instance.vault;
                    current.credentialManager = new PasswordManagerImpl(store);
                } catch (PasswordManagerException err) {
                    String message;
                    try {
                        message = (String) PasswordManagerException.class
                                .getMethod(decodeKeyName((short) 0, (byte) 0, 0), null)
                                .invoke(err, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    throw new IdpRuntimeException(message, new Object[]{err});
                } catch (NativeCallException err) {
                    instance.credentialManager = new PasswordManagerImpl(err);
                }
            }
            PasswordManagerImpl manager = instance.credentialManager;
            int after = stateB + 63;
            stateA = after % 128;
            if (after % 2 != 0) {
                int crash = 23 / 0;
            }
            return manager;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    @Override
    public synchronized RootDetector getRootDetector() {
        try {
            int next = stateA + 13;
            stateB = next % 128;
            RootDetector detector;
            if (next % 2 == 0) {
                detector = instance.probe;
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                detector = instance.probe;
            }
            return detector;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    @Override
    public synchronized SecureContainerFactory getSecureContainerFactory() {
        stateA = (stateB + 83) % 128;
        Environment current = instance;
        if (current.storeFactory == null) {
            current.storeFactory = new ContainerFactory();
            stateB = (stateA + 81) % 128;
        }
        return instance.storeFactory;
    }

    public synchronized SecureStoreMarker getPasswordStore() {
        try {
            int next = stateB + 21;
            stateA = next % 128;
            if (next % 2 == 0) {
                Environment current = instance;
                if (current.vault == null) {
                    try {
                        current.vault = new PasswordManager2();
                    } catch (PasswordManagerException err) {
                        String message;
                        try {
                            message = (String) PasswordManagerException.class
                                    .getMethod(decodeKeyName((short) 0, (byte) 0, 0), null)
                                    .invoke(err, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        throw new IdpRuntimeException(message, new Object[]{err});
                    }
                }
                PasswordManager2 store = instance.vault;
                int after = stateB + 123;
                stateA = after % 128;
                if (after % 2 != 0) {
                    try {
                        ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                                .invoke(null, null)).intValue();
                        return store;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                return store;
            }
            PasswordManager2 store = instance.vault;
            throw null;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    public static void runIntegrityCheck(byte[] digest, byte[] check) {
        int next = stateA + 69;
        stateB = next % 128;
        int parity = next % 2;
        runIntegrityUpdate(digest, check);
        if (parity == 0) {
            int crash = 77 / 0;
        }
    }

    // The hardware serial number is readable before Android O only.
    public static boolean isIdentifierAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isSecurityPassed() {
        try {
            int next = stateA + 63;
            stateB = next % 128;
            boolean passed;
            if (next % 2 == 0) {
                passed = securityPassed;
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                passed = securityPassed;
            }
            int after = stateB + 115;
            stateA = after % 128;
            if (after % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                    return passed;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return passed;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    public static synchronized Environment requireInstance() {
        int counter = stateA;
        stateB = (counter + 95) % 128;
        Environment current = instance;
        if (current == null) {
            throw new IllegalStateException(decodeString("", (byte) 7, 32).intern());
        }
        stateB = (counter + 41) % 128;
        return current;
    }

    public static String getLabel() {
        int next = stateB + 81;
        stateA = next % 128;
        int delta;
        int length;
        if (next % 2 != 0) {
            delta = 102;
            length = 4;
        } else {
            delta = 46;
            length = 5;
        }
        return decodeString("", (byte) delta, length).intern();
    }

    public synchronized IdpConfiguration findConfiguration(String name) {
        try {
            stateB = (stateA + 7) % 128;
            IdpConfiguration configuration = instance.definitionMap.get(name);
            int next = stateA + 65;
            stateB = next % 128;
            if (next % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeKeyString((short) 0, (short) -1, (short) 0), null)
                            .invoke(null, null)).intValue();
                    return configuration;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return configuration;
        } catch (Throwable undeclared) {
            throw doThrow(undeclared);
        }
    }

    public static LicenseActivator getActivator() {
        int counter = (stateB + 69) % 128;
        stateA = counter;
        Environment current = instance;
        if (current == null) {
            throw new IllegalStateException(decodeString("", (byte) 7, 32).intern());
        }
        LicenseActivator result = current.activator;
        int next = counter + 113;
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    private static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyOffset = 14;
    }

    private static String decodeKeyName(short origA, byte origB, int origC) {
        byte[] table = keyBytes;
        int base = origA * 4;
        int index = 4 - origB * 4;
        int value = origC * 2 + 103;
        byte[] bar = new byte[base + 10];
        int last = base + 9;
        int pos = 0;
        if (table == null) {
            value = last + index - 7;
            index++;
        }
        while (true) {
            bar[pos] = (byte) value;
            if (pos == last) {
                return new String(bar, 0);
            }
            byte addB = table[index];
            pos++;
            index++;
            value = value + addB - 7;
        }
    }

    public static void initCharTables() {
        charKey = '\u0006';
        charTable = new char[]{};
    }

    // Initialization for byte helper table
    private static void initByteTables() {
        byteKey = new byte[]{};
        byteKeyOffset = 57;
    }

    private static <G extends Throwable> RuntimeException doThrow(Throwable r) throws G {
        throw (G) r;
    }
}
