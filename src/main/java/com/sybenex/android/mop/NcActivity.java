/*
 * Generic host Activity that loads one Fragment by class name into the content view and finds it
 * again through a fixed tag. Back presses and permission results are routed to that Fragment.
 */
package com.sybenex.android.mop;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * SDK 화면을 담는 Activity. Utils.startNcActivity 가 넘긴 extra_fragment_name 의 Fragment 를
 * extra_fragment_data 를 인자로 만들어 띄운다.
 */
public class NcActivity extends FragmentActivity {
    public static final String EXTRA_FRAGMENT_NAME = "extra_fragment_name";
    public static final String EXTRA_FRAGMENT_DATA = "extra_fragment_data";
    private static final String FRAGMENT_TAG = "nc_activity_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the FragmentManager restores the fragment itself, so adding it again
            // would stack a second copy.
            return;
        }
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        if (name == null) {
            // Without a fragment name there is nothing to show, so the Activity closes at once.
            finish();
            return;
        }
        // The named class is created by reflection and needs a public no-argument constructor; its
        // arguments are the data bundle, or null when none was sent.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_DATA));
        // commitNow adds the fragment synchronously, so getContentFragment can find it as soon as
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commitNow();
    }

    protected Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * ActivityCompat.requestPermissions 의 결과는 Activity 로 오므로 화면 Fragment 에 넘긴다.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getContentFragment();
        // A BaseNcFragment that returns true has consumed the back press; otherwise the default
        // behavior runs.
        if (fragment instanceof BaseNcFragment && ((BaseNcFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both resources turns off the closing transition.
        overridePendingTransition(0, 0);
    }
}
