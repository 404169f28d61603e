/*
 * Calls the Google translation REST endpoints over HttpURLConnection to detect a language,
 * translate text and list supported languages, authenticating each request with the API key held
 * by the UserSession for the stored Context. The three network methods each build a GET URL, treat
 * only HTTP 200 as success, parse the JSON body with org.json, and return null for any other
 * status. Errors during the request or parsing, including a missing JSON field, surface as a
 * TranslationException with a generic message, so the cause is not passed on. Speech synthesis is
 * not provided and returns null.
 */
package translate;

import android.content.Context;

import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.UserSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import streams.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleTranslator implements TranslationService{

    /**
     * Needed only to reach the UserSession that holds the API key.
     */
    public Context context;

    public GoogleTranslator(Context c){
        context = c;
    }


    @Override
    public InputStream synthesizeSpeech(String text, String language){
        return null;
    }

    @Override
    public String detectLanguage(String data)throws TranslationException {
        try {
            StringBuilder builder = new StringBuilder("https://www.googleapis.com/language/translate/v2/detect?key=");
            builder.append(UserSession.getInstance(context).getTranslateApiKey());
            // Only the query text is URL-encoded as UTF-8; the key is appended as stored.
            builder.append("&q=" + URLEncoder.encode(data, "UTF-8"));

            URL url2 = new URL(builder.toString());
            java.net.HttpURLConnection con2 = (java.net.HttpURLConnection)url2.openConnection();
            int code = con2.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                final StringBuilder output = new StringBuilder();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(con2.getInputStream()), 8192);
                String line;
                // Lines are joined without separators, which keeps the JSON valid because line
                // breaks in it can only be whitespace.
                while ((line = reader.readLine()) != null)
                {
                    output.append(line);
                }
                reader.close();



                JSONObject root = new JSONObject(output.toString());

                // Takes the first detection for the first input, that is data.detections[0][0].
                JSONObject jobject = root.getJSONObject("data").getJSONArray("detections").getJSONArray(0).getJSONObject(0);
                String language = jobject.getString("language");
                double confidence = jobject.getDouble("confidence");



                return language;
            }
        }catch(Throwable t){
            throw new TranslationException("Error in translation");
        }
        return null;


    }
    @Override
    public String translate(String fromLang, String toLang, String data) throws TranslationException{
        try {
            StringBuilder builder = new StringBuilder("https://www.googleapis.com/language/translate/v2?key=");


            builder.append(UserSession.getInstance(context).getTranslateApiKey());
            builder.append("&q=" + URLEncoder.encode(data,"UTF-8"));
            // Language codes go into the URL unencoded, so callers pass plain codes such as en or
            // de.
            builder.append("&source=" + fromLang);
            builder.append("&target=" + toLang);


            URL url2 = new URL(builder.toString());
            java.net.HttpURLConnection con2 = (java.net.HttpURLConnection)url2.openConnection();
            int code = con2.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                final StringBuilder output = new StringBuilder();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(con2.getInputStream()), 8192);
                String line;
                while ((line = reader.readLine()) != null)
                {
                    output.append(line);
                }
                reader.close();


                JSONArray translations = new JSONObject(output.toString()).getJSONObject("data").getJSONArray("translations");
                // Returns the first entry's translatedText, matching the single q parameter sent.
                return ((JSONObject) translations.get(0)).getString("translatedText");
            }
        }catch(java.lang.Exception exception){
             throw new TranslationException("Error in translation");
        }
        return null;
    }


    public String[] fetchLanguages(ValueHolder holder)throws TranslationException {
        HttpURLConnection con = null;
        try {
            StringBuilder builder = new StringBuilder("https://www.googleapis.com/language/translate/v2/languages?key=");
            builder.append(UserSession.getInstance(context).getTranslateApiKey());
            // target=en asks for the display names in English.
            builder.append("&target=en");


            URL url2 = new URL(builder.toString());
            con = (java.net.HttpURLConnection) url2.openConnection();
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                JSONObject jobject = new JSONObject(StreamUtils.readString(con.getInputStream())).getJSONObject("data");
                JSONArray jsonArray = jobject.getJSONArray("languages");

                // Parallel arrays: names[i] is the English name of code languages[i]; names go out
                // through the holder while the codes are the return value.
                String[] names = new String[jsonArray.length()];
                String[] languages = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    languages[i] = item.getString("language");
                    names[i] = item.getString("name");
                }
                holder.setValue(names);
                return languages;
            }
        }catch(Exception e){
            throw new TranslationException("Error in translation");
        } finally {
            // Runs on success, error status and exception alike; con is still null if building the
            // URL or opening the connection failed.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;


    }

}
