/*
 * Contract for translation backends: translate text, detect its language, and synthesize speech as
 * an InputStream.
 */
package translate;

import java.io.InputStream;

public interface TranslationService {
    String translate(String fromLang, String toLang, String text)throws TranslationException;
    String detectLanguage(String text)throws TranslationException;
    InputStream synthesizeSpeech(String text, String language);
}
