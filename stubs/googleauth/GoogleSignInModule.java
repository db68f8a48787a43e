/*
 * Stand-in for the Google sign-in module (no Google services here). When the host loads it, it
 * registers MODULE_GOOGLE_AUTH: action 20002 signs the player in, action 20005 answers the signed-in
 * player's id token ({google_id_token}), a fresh random one per sign-in.
 */
package googleauth;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.UUID;

public class GoogleSignInModule {
    private static String idToken;

    public static void register() {
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH, args -> {
            int action = (Integer) args[0];
            NcCallback callback = (NcCallback) args[2];
            if (action == 20002) {
                idToken = "standin-" + UUID.randomUUID();
                callback.onCompleted(NcResultBuilder.buildSuccess());
            } else if (action == 20005) {
                callback.onCompleted(NcResultBuilder.buildSuccess(new NcJSONObject().put("google_id_token", idToken)));
            }
            return null;
        });
    }
}
