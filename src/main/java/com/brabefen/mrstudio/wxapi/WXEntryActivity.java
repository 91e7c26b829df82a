package com.brabefen.mrstudio.wxapi;

import com.umeng.socialize.j.a.a_2;

public class WXEntryActivity extends a_2 {

}
