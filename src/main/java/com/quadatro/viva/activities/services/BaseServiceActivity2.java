/*
 * Abstract activity base that adds no members of its own to BaseActivity.
 */
package com.quadatro.viva.activities.services;

import app.base.BaseActivity;

public abstract class BaseServiceActivity2 extends BaseActivity
{
}
