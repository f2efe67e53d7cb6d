package com.zennora.sheday.ui.settings;

public class ThirdLoginActivity extends com.zennora.sheday.ui.main.BaseActivity {}
