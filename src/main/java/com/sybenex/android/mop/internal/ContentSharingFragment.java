/*
 * Opens the system share chooser from a fragment with no screen and reports the outcome through
 * the SHARE_CONTENT internal callback. onStart builds a send intent from the arguments,
 * onActivityResult reports when the chooser returns, and report hands over the result and finishes
 * the fragment.
 */
package com.sybenex.android.mop.internal;

import android.content.Intent;
import android.net.Uri;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcError;

/**
 * 시스템 공유 창. type_image(image_path: MediaStore URI) 또는 type_link(message, link_url)를 보낸다.
 * 공유 창이 닫히면 SHARE_CONTENT 에 null 인자(성공)를, 열 수 없으면 (false, errorCode, message)를 전달한다.
 */
public class ContentSharingFragment extends BaseNcFragment {
    private static final int REQUEST_SHARE = 301;
    private boolean started = false;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again when the fragment comes back from the chooser; this flag keeps the
        // chooser from opening twice.
        if (started) return;
        started = true;

        Intent send = new Intent(Intent.ACTION_SEND);
        String type = getArguments() == null ? null : getArguments().getString("type");
        if ("type_image".equals(type)) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(getArguments().getString("image_path")));
            // Lets the receiving app read the image URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if ("type_link".equals(type)) {
            String message = getArguments().getString("message");
            String link = getArguments().getString("link_url");
            send.setType("text/plain");
            // An empty or missing message sends only the link; message Hi with link L sends Hi, a
            // newline, then L.
            send.putExtra(Intent.EXTRA_TEXT, message == null || message.isEmpty() ? link : message + "\n" + link);
        } else {
            report(false, NcError.Error.INVALID_PARAMETER.getErrorCode(), "invalid type");
            return;
        }
        try {
            startActivityForResult(Intent.createChooser(send, null), REQUEST_SHARE);
        } catch (Exception e) {
            report(false, NcError.Error.UNKNOWN.getErrorCode(), String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            // The cast passes a null array, not an array holding null. Any result code, a
            // dismissed chooser included, is reported as success.
            report((Object[]) null);
        }
    }

    private void report(Object... args) {
        // getCallback removes the SHARE_CONTENT callback, so only the first report reaches it.
        InternalCallback callback = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.SHARE_CONTENT);
        if (callback != null) {
            callback.callback(args);
        }
        finish();
    }
}
