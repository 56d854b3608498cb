package util.passwordmanager;

/** A named secret of the password manager, protected by one of its passwords. */
public interface PasswordEntry {
    String getEntryName();
}
