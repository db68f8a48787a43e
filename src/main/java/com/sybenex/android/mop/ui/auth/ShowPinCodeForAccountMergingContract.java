/*
 * The calls a presenter makes on the account-merging PIN screen: showing, refreshing and timing a
 * PIN, the input and its error dialog, progress, and closing either part, with or without
 * finishing the activity.
 */
package com.sybenex.android.mop.ui.auth;

/**
 * 계정 병합 PIN 코드 화면(ShowPinCodeForAccountMergingActivity)과 presenter 사이의 약속
 */
public interface ShowPinCodeForAccountMergingContract {
    void showPinCode(String pinCodeNum, int pinCodeTimerLimitSeconds);

    void showPinCodeInput();

    void showPinCodeInputErrorDialog();

    void showPinCodeProgress();

    void showPinCodeRefresh(String pinCodeNum, int pinCodeTimerLimitSeconds);

    void dismissShowPinCodeUi(boolean shouldFinishActivityFlag);

    void dismissShowPinCodeInputUi(boolean shouldFinishActivityFlag);
}
