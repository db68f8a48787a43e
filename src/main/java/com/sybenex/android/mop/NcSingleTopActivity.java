/*
 * Hands the data URI of each new intent to the current content fragment when it is an
 * NcCustomTabFragment; intents without data, or arriving while another fragment is shown, are
 * ignored here.
 */
package com.sybenex.android.mop;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * singleTop 으로 열리는 NcActivity. 브라우저가 돌려보낸 링크(ncmop&lt;패키지&gt;://nc_authn_token)를 화면에 넘긴다.
 */
public class NcSingleTopActivity extends NcActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = getContentFragment();
        if (fragment instanceof NcCustomTabFragment && intent.getData() != null) {
            ((NcCustomTabFragment) fragment).onReturnUri(intent.getData());
        }
    }
}
