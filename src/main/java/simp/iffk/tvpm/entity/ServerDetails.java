package simp.iffk.tvpm.entity;

/**
 * Holds one nullable Boolean flag, read and written through getEnabled and setEnabled.
 */
public class ServerDetails {
    public Boolean isEnabled;

    public Boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }
}
