/*
 * IOException subtype carrying only a message for translation service failures.
 */
package translate;

import java.io.IOException;

public class TranslationException extends IOException {


    public TranslationException(String msg){
        super(msg);
    }
}
