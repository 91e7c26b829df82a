package com.brabefen.mrstudio.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 界面基类。Screens extend the support FragmentActivity through it, so the support fragment
 * manager is there for the dialogs they show.
 */
public abstract class BaseActivity extends FragmentActivity {
}
