/*
 * Builds the about-and-help settings screen from an XML resource and routes each row's click
 * through one key switch in onPreferenceClick. Rows open email, web or store intents, copy the
 * serial to the clipboard, or start a device report. For the report, a PIN dialog gates
 * sendDeviceReport, which gathers items and network details asynchronously and hands a
 * SearchResult to uploadReport for a Retrofit call. progressDialog is shared state:
 * sendDeviceReport opens it, and dismissProgressDialog closes it from the failure and upload
 * callbacks. onResume fills the footer row after a short delay.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.media.DividerItemDecoration;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.objects.SearchResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutPreferences extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

  /**
   * Set when a report starts and null until then, which is why dismissProgressDialog checks it
   * before use.
   */
  public ProgressDialog progressDialog = null;

  public AboutFooterPreferences footerPreferences;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.preferences_about, rootKey);

    Preference checkServiceAvailability = findPreference("checkServiceAvailability");
    Preference faqAndHelp = findPreference("faqAndHelp");
    Preference contactUs = findPreference("contactUs");
    Preference rateUs = findPreference("rateUs");
    Preference reportCSAE = findPreference("reportCSAE");
    Preference privacy = findPreference("PrivacyPolicy");
    // The serial row shows the session serial as its summary and copies the same value when
    // clicked.
    Preference uniqueId = findPreference("Serial");
    uniqueId.setSummary(UserSession.getSerial(getActivity()));
    footerPreferences = (AboutFooterPreferences) findPreference("AboutFooter");

    // Every listed row uses this fragment as its listener, so onPreferenceClick must handle each
    // of these keys; the footer row gets no listener.
    checkServiceAvailability.setOnPreferenceClickListener(this);
    faqAndHelp.setOnPreferenceClickListener(this);
    contactUs.setOnPreferenceClickListener(this);
    rateUs.setOnPreferenceClickListener(this);
    reportCSAE.setOnPreferenceClickListener(this);
    privacy.setOnPreferenceClickListener(this);
    uniqueId.setOnPreferenceClickListener(this);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Draws the divider drawable between list rows; this runs here because the list view exists
    // only once the fragment's view has been created.
    getListView().addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.pref_header_about_and_help);

    // The 200 ms delay gives the list time to bind the footer row. If it is still unbound,
    // setVersionAndCopyright keeps the text for the bind.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (footerPreferences != null) {
          // The version name is formatted into the version_name string resource; if
          // readVersionName falls back to an empty string, the line is still formatted, just with
          // an empty name.
          String version = getString(R.string.version_name,
              readVersionName(getContext()));
          String copyright = getString(R.string.pref_about_copyright);
          footerPreferences.setVersionAndCopyright(version, copyright);
        }
      }
    }, 200);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {

    String key = preference.getKey();

    // Returning true marks the click as handled; PrivacyPolicy and any unlisted key return false,
    // and faqAndHelp returns true without doing anything.
    switch (key) {
      case "checkServiceAvailability":
        verifyPinAndSend();
        break;

      case "reportCSAE":
        // Both email rows build the same kind of intent and differ only in subject; the error
        // string passed to startActivityOrShowToast is the no-email-app message.
        Intent reportCSAE = IntentFactory.createEmailIntentFromUri(getActivity(),
            getString(R.string.email_header_send_using),
            getString(R.string.email_subject_csae),
            "",
            new String[]{"support@mail.example"},
            null,
            null,
            null);
        IntentFactory.startActivityOrShowToast(getContext(), reportCSAE,
                                               getString(R.string.error_no_email_app_found));
        break;

      case "contactUs":
        Intent emailContactUs = IntentFactory.createEmailIntentFromUri(getActivity(),
            getString(R.string.email_header_send_using),
            getString(R.string.email_subject_viva_contact_us),
            "",
            new String[]{"support@mail.example"},
            null,
            null,
            null);
        IntentFactory.startActivityOrShowToast(getContext(), emailContactUs,
                                               getString(R.string.error_no_email_app_found));

        break;

      case "PrivacyPolicy":
        Intent i = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://app.example/PrivacyPolicy.htm"));
        startActivity(i);

        return false;
      case "Serial":
        ClipboardUtils.copyToClipboard(getActivity(), UserSession.getSerial(getActivity()));
        Toast.makeText(getActivity(), R.string.msg_serial_copied, Toast.LENGTH_SHORT).show();
        break;

      case "faqAndHelp":
        break;

      case "rateUs":

        String packageName = getActivity().getApplication().getPackageName();

        // The URI is built from the running application's package name, so it points at this app's
        // own listing; if no installed app handles market URIs, the catch shows a failure toast
        // instead.
        Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        try {
          startActivity(playStore);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
        break;

      default:
        return false;
    }

    return true;
  }

  public final void verifyPinAndSend() {

    // Only a confirmed dialog whose PIN matches the fixed code, compared ignoring case, starts the
    // report; a cancelled dialog does nothing, and a wrong PIN shows an error toast.
    AppUtils.showPinDialog(getActivity(), getString(R.string.title_enter_pin), new AppUtils.PinCallback() {
      @Override
      public void onResult(boolean confirmed, String pin) {
        if (confirmed) {
          if (pin.equalsIgnoreCase("3443")) {
            sendDeviceReport();
          } else {
            Toast.makeText(getActivity(), R.string.err_invalid_pin, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  public final void sendDeviceReport() {

    // This is checked before the progress dialog appears, so an offline device gets a toast and
    // has no dialog left to dismiss.
    if (!AppUtils.isNetworkConnected(getActivity())) {
      Toast.makeText(getActivity(), R.string.msg_check_internet_connection, Toast.LENGTH_SHORT).show();
      return;
    }

    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing));
    // The same two fixed numbers are later stored in the SearchResult; resolveItems reports back
    // through the callback, whose failure branch posts its toast with runOnUiThread while the
    // success branch calls uploadReport directly.
    ArrayList list = VivaAppManager.getInstance(getActivity()).collectItems(10002, 10020);

    VivaAppManager.getInstance(getActivity()).resolveItems(list, new AppUtils.ListCallback() {
      @Override
      public void onResult(List items) {

        // A null list goes to the failure branch; once the fragment is detached, neither branch
        // runs, so no toast appears and the progress dialog is not touched.
        if (items != null && isAdded()) {

          final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
          ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

          SearchResult.ResultDetails details = new SearchResult.ResultDetails();

          // Without a TelephonyManager, details keeps only its defaults; the network type also
          // needs an active NetworkInfo from ConnectivityManager.
          if (telephonyManager != null) {
            details.operator = telephonyManager.getNetworkOperator();
            details.operatorName = telephonyManager.getNetworkOperatorName();
            NetworkInfo networkInfo = connManager != null ? connManager.getActiveNetworkInfo() : null;
            if (networkInfo != null) {
              int type = networkInfo.getType();

              // Each label ends in a space or a suffix: mobile appends the network generation, and
              // any other type appends its number, so for example type 17 gives "Other 17".
              if (type == ConnectivityManager.TYPE_WIFI)
                details.networkType = "WIFI ";
              else if (type == ConnectivityManager.TYPE_BLUETOOTH)
                details.networkType = "BLUETOOTH ";
              else if (type == ConnectivityManager.TYPE_MOBILE)
                details.networkType = "MOBILE " + ClipboardUtils.getNetworkGeneration(getActivity());
              else
                details.networkType = "Other " + type;
            }
            details.countryIso = telephonyManager.getNetworkCountryIso();

          }

          SearchResult result = new SearchResult(10002, 10020,
              items, details);
          uploadReport(result);
        } else if (isAdded())
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
              dismissProgressDialog();
            }
          });

      }
    });
  }

  public final void uploadReport(SearchResult result) {
    // A session-scoped Retrofit instance and the stored session token are passed to submitReport
    // along with the result.
    Retrofit api = ApiClient.createSessionRetrofit(getActivity());
    String token = UserSession.getInstance(getActivity()).getSessionToken();

    final ApiClient.SipPortApi service =
        api.create(ApiClient.SipPortApi.class);

    Call call = service.submitReport(token, result);
    // While the fragment is attached, both outcomes show a toast and close the progress dialog, so
    // the dialog never outlives the request.
    call.enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) {
        if (!isAdded()) return;
        Toast.makeText(getActivity(), response.isSuccessful() ? R.string.msg_operations_done : R.string.failed,
            Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        if (!isAdded()) return;
        Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
      }
    });

  }

  /**
   * Checks for a detached fragment, a dialog that was never created, and one already closed, so
   * calling this more than once has no further effect.
   */
  private void dismissProgressDialog() {
    if (isAdded()) {
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();
    }
  }

  /**
   * Reads versionName for the given context's package through the activity's PackageManager; on
   * NameNotFoundException it prints the stack trace and returns the empty default.
   */
  public final String readVersionName(Context context) {
    String versionName = "";
    try {
      PackageInfo versionPackageInfo = getActivity().getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      versionName = versionPackageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }
}
