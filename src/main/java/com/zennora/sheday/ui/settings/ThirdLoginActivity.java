package com.zennora.sheday.ui.settings;

/**
 * Placeholder for the login screen, which is written in another branch.
 */
public class ThirdLoginActivity extends com.zennora.sheday.ui.main.BaseActivity {}
