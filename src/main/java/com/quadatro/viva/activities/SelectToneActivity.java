/*
 * Declares an activity that takes all its behaviour from BaseActivity and adds none.
 */
package com.quadatro.viva.activities;

import app.base.BaseActivity;

public class SelectToneActivity extends BaseActivity {
}
