package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of the settings read and of the writes that only report success: {"data": true}.
 */
public class GeneralWrapper {
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}
