/*
 * An abstract list-screen activity that finds its ListView by the id list on first use and caches
 * it. It applies the language part of the stored locale preference during onCreate.
 */
package app.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadatro.viva.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class ListBaseActivity extends AppCompatActivity
{
    public ListView listView;
    public ListView getListView() {
        // If this runs before the layout is set, the lookup returns null and nothing is cached, so
        // the next call looks again.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.list);
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the language before the underscore is kept, so "en_US" becomes Locale("en").
        String[] lang_not_post_parsed = sharedPrefs.getString("locale", "en_US").split("[_]");
        Locale languageToLoad = new Locale(lang_not_post_parsed[0]);
        Locale.setDefault(languageToLoad);
        Configuration config = new Configuration();
        config.locale = languageToLoad;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
