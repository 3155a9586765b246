/*
 * One language entry from the server, holding just its name.
 */
package simp.iffk.tvpm.retrofit.model.response;

public class LanguageModel {
    private String language;

    public String getLanguage() {
        return language;
    }
}
