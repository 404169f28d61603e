/*
 * Calls the Microsoft Translator v3 text API with OkHttp for translation and language detection,
 * authorizing each call with a bearer token kept in authHeader. The constructor fetches the first
 * token, so construction fails with a TranslationException if authentication fails; later calls go
 * through currentAuthHeader, which refreshes the token once tokenExpiry has passed. Tokens come
 * from the nested TokenClient, which posts credentials to the token endpoint with
 * HttpURLConnection. In translate and detectLanguage, failed HTTP statuses and response errors
 * yield null, while errors building the request become a TranslationException. fetchLanguages
 * lists supported languages without a token.
 */
package translate;

import com.quadatro.viva.globaltools.ValueHolder;

import streams.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicrosoftTranslator implements TranslationService {


    /**
     * Holds "Bearer " plus the latest token; read by currentAuthHeader for every API call.
     */
    public String authHeader;
    /**
     * Time after which the token counts as stale; set to now plus expiresIn seconds.
     */
    public Date tokenExpiry;


    public MicrosoftTranslator() throws TranslationException{

        refreshToken();

    }


    @Override
    public InputStream synthesizeSpeech(String text, String language){
        return null;
    }

    @Override
    public String translate(String fromLang, String toLang, String data) throws TranslationException{

        try{
           OkHttpClient client = new OkHttpClient();

            // The v3 API takes a JSON array of objects with a Text field; one entry is sent, so
            // one result comes back.
            JSONArray requests = new JSONArray();
            JSONObject translateBody = new JSONObject();
            translateBody.put("Text", data);
            requests.put(translateBody);

            final MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, requests.toString());

            Request request = new Request.Builder()
                    .url("https://api.cognitive.microsofttranslator.com/translate?api-version=3.0" +
                            "&from=" + fromLang +
                            "&to=" + toLang +
                            "&category=general"
                    )
                    .addHeader("Authorization", currentAuthHeader())
                    .post(body)
                    .build();




            // This inner catch discards network and parsing errors, so a failed call or unexpected
            // body ends in the null return instead of an exception.
            try (Response response = client.newCall(request).execute()) {

                if (response.isSuccessful()) {

                    if(response.body()!=null) {
                        String jsonData = response.body().string();

                        JSONArray jsonArray = new JSONArray(jsonData);
                        // Reads result[0].translations[0].text, the translation of the only input
                        // into the single target language.
                        return jsonArray.getJSONObject(0).getJSONArray("translations").getJSONObject(0).getString("text");

                    }
                }
            }catch (Exception e){

            }
        }catch(Throwable t){
            throw new TranslationException("Error in translation");
        }
        return null;
    }

    @Override
    public String detectLanguage(String data)throws TranslationException {
        try{
            OkHttpClient client = new OkHttpClient();

            JSONArray requests = new JSONArray();
            JSONObject translateBody = new JSONObject();
            translateBody.put("Text", data);
            requests.put(translateBody);

            final MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, requests.toString());

            Request request = new Request.Builder()
                    .url("https://api.cognitive.microsofttranslator.com/detect?api-version=3.0")
                    .addHeader("Authorization", currentAuthHeader())
                    .post(body)
                    .build();




            try (Response response = client.newCall(request).execute()) {

                if (response.isSuccessful()) {

                    if(response.body()!=null) {
                        String jsonData = response.body().string();

                        JSONArray jsonArray = new JSONArray(jsonData);
                        // Detection returns one object per input; the first one's language code is
                        // returned.
                        return jsonArray.getJSONObject(0).getString("language");

                    }
                }
            }catch (Exception e){

            }
        }catch(Throwable t){
            throw new TranslationException("Error in translation");
        }
        return null;

    }


    public void refreshToken() throws TranslationException{

        try {
            TokenClient tokenClient = new TokenClient("YOUR_CLIENT_ID","YOUR_SUBSCRIPTION_KEY");
            // postTokenRequest sets expiresIn to 600, so the expiry lands at now plus 600 seconds,
            // ten minutes ahead. A null result from a non-200 reply throws here, and the generic
            // catch turns that into a TranslationException.
            int expiresIn = Integer.parseInt(tokenClient.requestToken().expiresIn);

            Calendar expiry = Calendar.getInstance();
            expiry.setTime(new Date());
            expiry.add(Calendar.SECOND, expiresIn);
            tokenExpiry = expiry.getTime();


            // A second token request supplies the header value, so each refresh posts twice to the
            // token endpoint.
            this.authHeader =  "Bearer " + tokenClient.requestToken().accessToken;


        }catch(IOException ioException){
            throw new TranslationException("Error in authentication");
        }catch(Exception exception){

            throw new TranslationException("Error in authentication");
        }



    }

    public final String currentAuthHeader() {
        Date currentDate = new Date();
        // Refreshes once the current time reaches tokenExpiry; if the refresh fails the error is
        // discarded and the previous header is returned. The constructor's successful refresh has
        // already set tokenExpiry, so it is non-null here.
        if (currentDate.compareTo(tokenExpiry) >= 0) {
            try {
                refreshToken();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return this.authHeader;
    }


    public class TokenClient {

        public String formBody;



        public TokenClient(String clientId, String clientSecret) throws UnsupportedEncodingException {
            // Client id and secret are URL-encoded as UTF-8 into a form body using the
            // client_credentials grant.
            formBody = String.format(
                    "grant_type=client_credentials&client_id=%s&client_secret=%s&scope=http://api.com",
                    URLEncoder.encode(clientId, "UTF-8"),
                    URLEncoder.encode(clientSecret, "UTF-8"));
        }

        public AccessToken requestToken() throws IOException {
            return postTokenRequest("https://api.cognitive.microsoft.com/sts/v1.0/issueToken", formBody);
        }

        public final AccessToken postTokenRequest(String url, String params) throws IOException {
            // After URL-encoding the form body is pure ASCII, so the byte count is the
            // Content-Length.
            byte[] postData = params.getBytes("ASCII");
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(postData);
                    out.flush();
                } finally {
                    out.close();
                }
                // The whole response text is taken as the token; a non-200 reply returns null, and
                // the finally block disconnects in both cases.
                if (conn.getResponseCode() == 200) {


                    AccessToken access = new AccessToken();
                    access.accessToken = StreamUtils.readString(conn.getInputStream());
                    access.expiresIn = "600";
                    return access;
                }
                return null;
            } finally {
                conn.disconnect();
            }
        }

    }
    /**
     * Plain holder for a token string and its lifetime in seconds, kept as text.
     */
    public static class AccessToken {
        public String accessToken;
        public String expiresIn;
    }


    public String[] fetchLanguagesFallback(ValueHolder holder) {
        return null;
    }
    /**
     * The languages endpoint is called with no Authorization header.
     */
    public String[] fetchLanguages(ValueHolder holder)throws TranslationException {

        try {
            String languagesUrl = "https://api.cognitive.microsofttranslator.com/languages?api-version=3.0&scope=translation";

            URL url = new URL(languagesUrl);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {

                // The "translation" object maps each language code to details that include its
                // name.
                JSONObject jobject = new JSONObject(StreamUtils.readFully(new InputStreamReader(connection.getInputStream()))).getJSONObject("translation");

                // Arrays are sized by the key count and filled in iterator order, so names[i]
                // belongs to languages[i].
                String[] languages = new String[jobject.length()];
                String[] names = new String[jobject.length()];

                Iterator<String> keysToCopy = jobject.keys();

                int index = 0;

                while (keysToCopy.hasNext()) {
                    String key = keysToCopy.next();
                    languages[index] = key;
                    names[index] = jobject.getJSONObject(key).getString("name");

                    index = index + 1;

                }
                holder.setValue(names);
                return languages;
            }else{
                // A non-200 reply closes the connection and falls through to return null.
                connection.disconnect();
            }
        }catch(Throwable t){
            throw new TranslationException("Error in translation");
        }
        return null;


    }
}
