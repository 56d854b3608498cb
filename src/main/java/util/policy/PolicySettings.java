/*
 * Holds one int per provisioning policy parameter, all starting at zero. setParamValue writes a
 * value and getValue reads it back, both switching over the same seventeen enum constants. Any
 * other constant makes either method throw IllegalArgumentException, with a message built from
 * decode plus the parameter. decode turns a char array into text by running each char pair through
 * CharScrambler with the four static key chars.
 */
package util.policy;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy;

import util.core.security.cipher.CharScrambler;

/**
 * OTP provisioning policy whose parameters are held as plain values.
 */
public class PolicySettings extends DskppPolicy {
	/**
	 * Key chars used only by decode, which passes them to CharScrambler in the order keyPart1,
	 * keyPart2, keyPart3, keyPart4, not in declaration order.
	 */
	private static char keyPart2 = '\uef1f';
	private static char keyPart4 = '\u46a8';
	private static char keyPart1 = '\u4adc';
	private static char keyPart3 = '\u075c';
	/**
	 * A parameter that was never set reads back as 0 from getValue.
	 */
	private int mode = 0;
	private int totpTimeInterval = 0;
	private int challengeLen = 0;
	private int pinLen = 0;
	private int maxAttacks = 0;
	private int pinUseChanges = 0;
	private int attackDelay = 0;
	private int secureMode = 0;
	private int passCodeLen = 0;
	private int otpProtectiveSuspend = 0;
	private int policyLevel = 0;
	private int transactionSign = 0;
	private int trivialPinAllowed = 0;
	private int numericOnlyPinAllowed = 0;
	private int pinVerificationActive = 0;
	private int otpComplexity = 0;
	private int pinCaching = 0;

	/**
	 * Returns the stored value as it is, with no range check, so its meaning is left to the
	 * caller.
	 */
	@Override
	public int getValue(PolicyParamType param) {
		switch (param) {
		case MODE:
			return mode;
		case TOTP_TIME_INTERVAL:
			return totpTimeInterval;
		case CHALLENGE_LEN:
			return challengeLen;
		case PIN_LEN:
			return pinLen;
		case MAX_ATTACKS:
			return maxAttacks;
		case PIN_USE_CHANGES:
			return pinUseChanges;
		case ATTACK_DELAY:
			return attackDelay;
		case SECURE_MODE:
			return secureMode;
		case PASS_CODE_LEN:
			return passCodeLen;
		case OTP_PROTECTIVE_SUSPEND:
			return otpProtectiveSuspend;
		case POLICY_LEVEL:
			return policyLevel;
		case TRANSACTION_SIGN:
			return transactionSign;
		case TRIVIAL_PIN_ALLOWED:
			return trivialPinAllowed;
		case NUMERIC_ONLY_PIN_ALLOWED:
			return numericOnlyPinAllowed;
		case PIN_VERIFICATION_ACTIVE:
			return pinVerificationActive;
		case OTP_COMPLEXITY:
			return otpComplexity;
		case PIN_CACHING:
			return pinCaching;
		default:
			throw new IllegalArgumentException(
					decode("").intern()
					+ param);
		}
	}

	/**
	 * Stores the value without validation; a later call for the same parameter overwrites the
	 * earlier one.
	 */
	public void setParamValue(PolicyParamType param, int value) {
		switch (param) {
		case MODE:
			mode = value;
			break;
		case TOTP_TIME_INTERVAL:
			totpTimeInterval = value;
			break;
		case CHALLENGE_LEN:
			challengeLen = value;
			break;
		case PIN_LEN:
			pinLen = value;
			break;
		case MAX_ATTACKS:
			maxAttacks = value;
			break;
		case PIN_USE_CHANGES:
			pinUseChanges = value;
			break;
		case ATTACK_DELAY:
			attackDelay = value;
			break;
		case SECURE_MODE:
			secureMode = value;
			break;
		case PASS_CODE_LEN:
			passCodeLen = value;
			break;
		case OTP_PROTECTIVE_SUSPEND:
			otpProtectiveSuspend = value;
			break;
		case POLICY_LEVEL:
			policyLevel = value;
			break;
		case TRANSACTION_SIGN:
			transactionSign = value;
			break;
		case TRIVIAL_PIN_ALLOWED:
			trivialPinAllowed = value;
			break;
		case NUMERIC_ONLY_PIN_ALLOWED:
			numericOnlyPinAllowed = value;
			break;
		case PIN_VERIFICATION_ACTIVE:
			pinVerificationActive = value;
			break;
		case OTP_COMPLEXITY:
			otpComplexity = value;
			break;
		case PIN_CACHING:
			pinCaching = value;
			break;
		default:
			throw new IllegalArgumentException(
					decode("").intern()
					+ param);
		}
	}

	/**
	 * Decodes an obfuscated string two chars at a time; the first decoded char
	 * holds the length of the result.
	 */
	private static String decode(String arg) {
		Object source = arg;
		if (arg != null) {
			source = arg.toCharArray();
		}
		char[] vars = (char[]) source;
		char[] numArray = new char[vars.length];

		// Steps two chars at a time, so the input length must be even or vars[i + 1] goes out of
		// bounds.
		for (int i = 0; i < vars.length; i += 2) {
			// Copies the pair because scramble works on a two-element array in place; the results
			// go back to the same two positions.
			char[] copy = { vars[i], vars[i + 1] };
			CharScrambler.scramble(copy, keyPart1, keyPart2, keyPart3, keyPart4);
			numArray[i] = copy[0];
			numArray[(i + 1)] = copy[1];
		}
		// The first decoded char is the result length n, so the text is chars 1 to n. For example,
		// six decoded chars starting with the value 5 give a five-char string.
		int n = numArray[0];
		return new String(numArray, 1, n);
	}
}
