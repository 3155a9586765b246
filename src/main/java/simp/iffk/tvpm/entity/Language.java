/*
 * Keeps only the language name, copied from a LanguageModel of the languages answer.
 */
package simp.iffk.tvpm.entity;

import simp.iffk.tvpm.retrofit.model.response.LanguageModel;

public class Language {
    private String language;

    public Language(LanguageModel languageModel) {
        this.language = languageModel.getLanguage();
    }

    public String getLanguage() {
        return language;
    }
}
