package com.zennora.sheday.ui.settings;

import com.zennora.sheday.ui.main.BaseActivity;

// TEMP placeholder until branch profile lands; the merge replaces it.
public class ProfileActivity extends BaseActivity {
}
