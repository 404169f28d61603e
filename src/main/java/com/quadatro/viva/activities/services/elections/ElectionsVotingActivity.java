/*
 * Lets an operator look up a voter by elector number, see their details and record that they
 * voted. Lookups and writes go through ElectionsRepository. Casting a vote marks the voter as
 * voted, inserts a timestamped VoteCheck record, and may ask the bound ElectionsService to start a
 * check. The service is bound in onStart, unless the account is a demo one, and unbound in onStop.
 * The shared voter field decides what updateVoterInfo shows, and most UI paths reset it through
 * clearVoter.
 */
package com.quadatro.viva.activities.services.elections;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;

import norlavel.ElectionsRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ElectionsVotingActivity extends BaseActivity {

	public Toolbar toolbar;

	public TextView leftLabel;
	public TextView rightLabel;

	public EditText electorInput;

	public TextView notFoundText;

	public CardView voterCard;
	public TextView nameText;
	public TextView mazhabText;
	public TextView sigilText;
	public TextView birthdateText;
	public TextView motherText;

	public TextView alreadyVotedText;

	public Button searchButton;
	public Button voteButton;

	public TextView[] voterTexts;

	/**
	 * Fixed to Locale.US so the stored timestamp uses the same digits and pattern whatever the
	 * device locale is.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

	/**
	 * The voter currently shown, or null when none is; updateVoterInfo renders the screen from it.
	 */
	public ElectionsModel.Voter voter;

	public ElectionsService service;
	/**
	 * True only after a connection returned a non-null service and before a disconnect or unbind;
	 * syncIfDue reads it before touching service.
	 */
	public boolean bound = false;
	/**
	 * Holds the result of bindService so onStop unbinds only a binding that was made, since
	 * unbindService on an unbound connection throws IllegalArgumentException.
	 */
	private boolean bindingRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_elections_voting);

		toolbar = findViewById(R.id.toolbar);
		toolbar.bringToFront();
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}

		leftLabel = findViewById(R.id.tvToolbarLeft);
		rightLabel = findViewById(R.id.tvToolbarRight);

		electorInput = findViewById(R.id.edtElectorNb);

		notFoundText = findViewById(R.id.txtVoterNotFound);

		voterCard = findViewById(R.id.cardVoterInfo);
		nameText = findViewById(R.id.txtVoterName);
		mazhabText = findViewById(R.id.txtVoterMazhab);
		sigilText = findViewById(R.id.txtVoterSigil);
		birthdateText = findViewById(R.id.txtVoterBirthdate);
		motherText = findViewById(R.id.txtVoterMother);

		alreadyVotedText = findViewById(R.id.txtAlreadyVoted);

		searchButton = findViewById(R.id.btnSearch);
		voteButton = findViewById(R.id.btnVote);

		// Grouped so the empty-voter path can blank all five fields in one loop.
		voterTexts = new TextView[]{nameText, mazhabText, sigilText, birthdateText, motherText};

		// Runs with voter still null, so the screen starts with the card and vote button hidden,
		// the input focused and the counter filled.
		updateVoterInfo();

		bindListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {

		super.onStart();

		connectElectionsService();
	}

	@Override
	public void onStop() {

		super.onStop();

		disconnectElectionsService();
	}

	private void connectElectionsService() {

		// For demo accounts nothing is bound, so bound stays false and syncIfDue never starts a
		// check.
		boolean bindingDisabled = AppUtils.isDemoAccount();

		if (!bindingDisabled && connection != null) {

			bindingRequested = bindService(new Intent(hostContext, ElectionsService.class), connection, BIND_AUTO_CREATE);
		}
	}

	private void disconnectElectionsService() {

		if (connection != null) {

			if (bindingRequested) {

				unbindService(connection);

				bindingRequested = false;
				bound = false;
			}
		}
	}

	public final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast expects the binder to be the one ElectionsService returns in this process.
			ElectionsService.ElectionsBinder binder = (ElectionsService.ElectionsBinder) service;

			ElectionsVotingActivity.this.service = binder.getService();

			// bound becomes true only with a usable service. Unbinding in onStop depends on the
			// binding request, not on this.
			if (ElectionsVotingActivity.this.service != null) {

				bound = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			bound = false;
		}
	};

	private void updateVoterInfo() {

		if (voter == null) {
			for (TextView textView : voterTexts) {
				textView.setText("");
			}

			voterCard.setVisibility(View.GONE);
			voteButton.setVisibility(View.GONE);

			focusElectorInput();

			updateCounter();

			return;
		}

		voterCard.setVisibility(View.VISIBLE);

		nameText.setText(voter.getFullName());
		mazhabText.setText(voter.getMazhabName());
		sigilText.setText(voter.getSigilNb());
		birthdateText.setText(voter.getBirthdate());
		motherText.setText(voter.getMotherName());

		voteButton.setVisibility(View.VISIBLE);

		// For a voter who already voted, the notice shows and the button takes its other label;
		// pressing it then clears the screen instead of voting.
		if (voter.isVoted()) {

			alreadyVotedText.setVisibility(View.VISIBLE);
			voteButton.setText("رجوع");

		} else {

			alreadyVotedText.setVisibility(View.GONE);
			voteButton.setText("اقتراع");
		}

		updateCounter();
	}

	private void bindListeners() {

		electorInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any edit drops the shown voter but keeps the typed text, so the card never
				// belongs to a number other than the one in the box.
				clearVoter(true);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton.setOnClickListener(new DebouncedClickListener(250L) {
			@Override
			public void onSafeClick(View v) {
				// The keyboard is hidden only when a voter was found; on a miss it stays open for
				// retyping.
				if (!TextUtils.isEmpty(electorInput.getText()))
					if (searchElector()) AppUtils.hideSoftKeyboard(getCurrentFocus());
			}
		});

		voteButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View v) {
				// With no voter shown, the button just resets the view and empties the input.
				if (voter == null) {
					updateVoterInfo();
					electorInput.setText("");
					return;
				}

				if (!voter.isVoted()) {

					AppUtils.showConfirmDialogWithLabels(hostContext,
							null,
							"هل أنت متأكد من إتمام العملية؟",
							"نعم",
							"لا",
							new AppUtils.ConfirmCallback() {
								@Override
								public void onConfirm() {
									castVote();
								}

								@Override
								public void onCancel() {
								}
							});

				} else {

					clearVoter(false);
				}
			}
		});
	}

	/**
	 * Starts a check whenever the pending count is a multiple of ten: 9 pending skips it, 10 or 20
	 * starts it, and so does 0.
	 */
	public final void syncIfDue() {
		if (!bound) {
			return;
		}

		int pendingCount = ElectionsRepository.countPendingVoteChecks(hostContext);
		if (pendingCount % 10 == 0) {
			service.startCheck(0);
		}
	}


	/**
	 * Passing true keeps the typed number; passing false also empties the input, which fires the
	 * TextWatcher and re-enters here with true, where voter is already null so only the not-found
	 * notice is hidden again.
	 */
	public final void clearVoter(boolean ignoreElectorInput) {

		if (voter != null) {

			voter = null;

			updateVoterInfo();
		}

		if (!ignoreElectorInput) {

			electorInput.setText("");
		}

		notFoundText.setVisibility(View.GONE);
	}

	/**
	 * Shows voted over total, e.g. 37 voted of 120 gives "(37 / 120)".
	 */
	public final void updateCounter() {

		int allVoters = ElectionsRepository.countTable(hostContext, 1);
		int allVoted = ElectionsRepository.countVotedVoters(hostContext);

		String status = "(" + allVoted + " / " + allVoters + ")";

		leftLabel.setText(status);
		rightLabel.setText("التصويت - ");
	}

	public final void castVote() {

		// Guards against casting twice for the same voter.
		if (voter == null || voter.isVoted()) {
			return;
		}

		// Set before updateElection so the stored voter row carries the voted flag.
		voter.setVoted(true);

		ElectionsRepository.updateElection(hostContext, voter);

		ElectionsModel.VoteCheck record = new ElectionsModel.VoteCheck();

		record.setOurElectorNb(voter.getOurElectorNb());
		record.setDateTime(dateFormat.format(new Date()));
		record.setWithUs(voter.isWithUs());

		ElectionsRepository.insertElection(hostContext, record, true);

		syncIfDue();

		// Clears the voter and the input, ready for the next search.
		clearVoter(false);
	}

	public final void focusElectorInput() {

		electorInput.requestFocus();

		AppUtils.showKeyboard(electorInput);
	}

	public final boolean searchElector() {

		String raw = electorInput.getText().toString().trim();

		try {
			// Non-numeric text such as "12a" or a number too large for int throws here and is
			// treated as not found.
			int ourNb = Integer.parseInt(raw);

			voter = ElectionsRepository.findVoterByNumber(hostContext, ourNb);
		} catch (NumberFormatException e) {
			voter = null;
		}

		if (voter != null) {

			updateVoterInfo();

			return true;

		} else {

			// Read before clearVoter(false) empties the input, so the message can quote what was
			// typed.
			String searched = electorInput.getText().toString();

			clearVoter(false);

			if (!TextUtils.isEmpty(searched)) {

				// The trimmed text is quoted, so input of only spaces yields a message with an
				// empty number.
				notFoundText.setText("رقم الناخب " + searched.trim() + " غير موجود");

				notFoundText.setVisibility(View.VISIBLE);
			}
		}

		return false;
	}
}
