package com.quadatro.viva.activities;

import base.BaseActivity;

public class SelectToneActivity extends BaseActivity {
}
