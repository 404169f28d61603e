package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.R;
import com.quadatro.viva.customcontrols.TransferSolutionMySubSummaryControl;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution;

import app.base.BaseActivity;

/**
 * My submission beside a partner's submission from the favorites. The agreement button opens
 * TransferSolutionAgreementInfoActivity for the pair: my submission is the main one when I
 * favorited the partner ("extraIsFavorite", true unless given), else the partner's is. Once the
 * agreement is opened the result is RESULT_OK, so the favorites list reloads on return.
 */
public class TransferSolutionAgreementProcessActivity extends BaseActivity {
    public MoneyTransferSolution.MyOffer mySubmission;
    public MoneyTransferSolution.MyOffer partnerSubmission;
    public boolean isFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_agreement_process);

        mySubmission = getIntent().getParcelableExtra("extraMySubmissionInfo");
        partnerSubmission = getIntent().getParcelableExtra("extraPartnerSubmissionInfo");
        isFavorite = getIntent().getBooleanExtra("extraIsFavorite", true);
        if (mySubmission == null || partnerSubmission == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.agreement);
        }

        ((TransferSolutionMySubSummaryControl) findViewById(R.id.mySubSummary)).bindOffer(mySubmission);
        ((TransferSolutionMySubSummaryControl) findViewById(R.id.partnerSubSummary)).bindOffer(partnerSubmission);

        findViewById(R.id.btnAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreementInfo();
            }
        });
    }

    public final void openAgreementInfo() {
        Intent intent = new Intent(hostContext, TransferSolutionAgreementInfoActivity.class);
        intent.putExtra("extraMainSubmissionInfo", isFavorite ? mySubmission.getId() : partnerSubmission.getId());
        intent.putExtra("extraSubmissionInfo", isFavorite ? partnerSubmission.getId() : mySubmission.getId());
        intent.putExtra("extraIsFavorite", isFavorite);
        setResult(RESULT_OK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
