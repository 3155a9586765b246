package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of GET /languages: {"data": {"languages": [...]}}.
 */
public class LanguageWrapper {
    private LanguageList data;

    public LanguageList getData() {
        return data;
    }
}
