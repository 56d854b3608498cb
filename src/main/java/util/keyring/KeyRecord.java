/*
 * Holds a stored key's alias, flags and version, with the enabled state derived from the flags
 * when the record is built. Equality and hashing use all four values, so two records with the same
 * alias but different flags or versions are not equal.
 */
package util.keyring;

public abstract class KeyRecord {

	private int flags;
	private boolean enabled;
	private int version;
	private String alias;

	public KeyRecord(String alias, int flags, int version) {
		this.alias = alias;
		this.flags = flags;
		// Any nonzero flags mean enabled: flags 4 gives true and flags 0 gives false.
		this.enabled = (flags != 0);
		this.version = version;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof KeyRecord))
			return false;

		KeyRecord other = (KeyRecord) obj;

		if (getFlags() != other.getFlags())
			return false;
		if (isEnabled() != other.isEnabled())
			return false;
		if (version != other.version)
			return false;
		return getAlias().equals(other.getAlias());
	}

	@Override
	public int hashCode() {
		int result = getAlias().hashCode();
		result = 31 * result + getFlags();
		result = 31 * result + (isEnabled() ? 1 : 0);
		result = 31 * result + version;
		return result;
	}
	
	public int getFlags() {
		return flags;
	}
	public String getAlias() {
		return alias;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
