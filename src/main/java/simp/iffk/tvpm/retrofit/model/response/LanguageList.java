/*
 * Holds the language entries listed under the "languages" key.
 */
package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

public class LanguageList {
    private List<LanguageModel> languages;

    public List<LanguageModel> getLanguages() {
        return languages;
    }
}
