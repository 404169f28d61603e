/*
 * Shows an e-ticket receipt for a Transaction2 passed in the launching intent and offers it for
 * sharing. onCreate fills the labels from the ticket under "_id" and the country name under
 * "CountryName", then buildReceipt composes a plain-text copy. onCreateOptionsMenu then attaches a
 * share intent carrying that text. Amounts are labelled USD throughout.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;

import app.base.BaseActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.objects.Transaction2;

import androidx.core.view.MenuItemCompat;

public class ETicketsActivity extends BaseActivity {

	public TextView  feesText;
	public TextView  receiptNumberText;
	public TextView  serviceText;
	public TextView  totalText;
	public TextView  currencyText;
	public TextView  receivedFromText;
	public TextView  govNameText;

	/**
	 * Receipt body built by buildReceipt; it is sent as the sms_body extra of the share intent.
	 */
	public String countryName = "";
	public String receiptText = "";

	public Transaction2 ticket;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.e_tickets_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_e_ticket);

		govNameText = (TextView) findViewById(R.id.tv_govname);
		receiptNumberText = (TextView) findViewById(R.id.tv_recepnb);
		receivedFromText = (TextView) findViewById(R.id.tv_receivedFr);
		serviceText = (TextView) findViewById(R.id.tv_service);
		feesText = (TextView) findViewById(R.id.tv_fees);
		currencyText = (TextView) findViewById(R.id.tv_currency);
		totalText = (TextView) findViewById(R.id.tv_totat);

		countryName = getIntent().getStringExtra("CountryName");
		// The launching intent must carry the ticket under "_id", since every label below and the
		// receipt read from it.
		ticket = (Transaction2) getIntent().getParcelableExtra("_id");

		govNameText.setText(countryName);
		receiptNumberText.setText(ticket.getReference());
		serviceText.setText(ticket.getDescription());
		feesText.setText("" + ticket.getUnitPrice());
		currencyText.setText("USD");
		totalText.setText(ticket.getUnitPrice() + " USD");
		receivedFromText.setText(AppPreferences.getFullName(this));

		buildReceipt();
	}

	/**
	 * Centers a string by prepending spaces based on how much shorter it is
	 * than the expected column width. Used to format receipt text.
	 */
	private String centerText(String text) {
		// Pads with half the shortfall against a 44-character width; for example, a 20-character
		// string gets (44-20)/2 = 12 leading spaces. A string of 43 or more characters gets a
		// count of zero or less and comes back unchanged.
		int spaces = (44 - text.length()) / 2;
		try {
			for (int i = 0; i < spaces; i++) {
				text = " " + text;
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Builds a plain-text receipt containing the country name, receipt number,
	 * customer name, service details, and total. The formatted text is stored
	 * in the receiptText field for use as the share body.
	 */
	public final void buildReceipt() {
		receiptText = centerText(countryName) + "\n\n";
		receiptText = receiptText + centerText("Receipt Number: " + ticket.getSerial()) + "\n\n";
		receiptText = receiptText + "_____________________________________________\n";
		receiptText = receiptText + " \n";
		receiptText = receiptText + "Received From: " + AppPreferences.getFullName(this) + "\n";
		receiptText = receiptText + "______________________________________________\n";
		receiptText = receiptText + " \n";
		receiptText = receiptText + "Service / Classes   Fees   Currency \n";
		// Fees and total both use the single unit price, so the receipt shows one line item whose
		// total equals its fee.
		receiptText = receiptText + ticket.getDescription() + "  " + ticket.getUnitPrice() + "   USD \n";
		receiptText = receiptText + "Total " + ticket.getUnitPrice() + " USD\n";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_action_provider, menu);
		MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
		ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		shareProvider.setShareHistoryFileName("share_history.xml");
		// The share intent copies receiptText at this moment, so it relies on buildReceipt having
		// already run in onCreate.
		shareProvider.setShareIntent(buildShareIntent());
		return true;
	}

	private Intent buildShareIntent() {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		// SMS apps receive the formatted receipt via sms_body, while other apps get the ticket's
		// full description as EXTRA_TEXT.
		intent.putExtra("sms_body", receiptText);
		intent.putExtra("android.intent.extra.TEXT", ticket.getFullDescription(this));
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Item id 1 is consumed without any action and reported as handled.
		case 1:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
