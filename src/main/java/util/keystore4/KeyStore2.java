package util.keystore4;

import util.keyring.KeyReader;
import util.keyring.KeyWriter;

public interface KeyStore2 extends KeyReader, KeyWriter {}
