/*
 * Abstract activity base that holds a filter field for subclasses to set and exposes it through
 * getFilter; onCreate only defers to the superclass.
 */
package com.quadatro.viva.activities.services;

import android.os.Bundle;

import app.base.BaseActivity;

import com.quadatro.viva.model.MoneyTransferSolution;

public abstract class FilterActivity extends BaseActivity
{
    public MoneyTransferSolution.IFilter filter;

    public MoneyTransferSolution.IFilter getFilter() {
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
