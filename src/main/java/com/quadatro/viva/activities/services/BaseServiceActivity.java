/*
 * Empty abstract base for service activities; it adds nothing to BaseActivity.
 */
package com.quadatro.viva.activities.services;

import app.base.BaseActivity;

public abstract class BaseServiceActivity extends BaseActivity {
}
