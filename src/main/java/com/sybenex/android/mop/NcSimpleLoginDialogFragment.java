/*
 * Shows a dialog listing the users saved by NcPreference, labelled by login_name or else
 * user_name. Tapping a row makes that user current through AuthManagerNew.loginInternal and
 * reports a success result with the user's ids and names. The add-account button and the close
 * icon only notify the listener, and close also sets the cancelled flag. The listener lives in a
 * field, not in the arguments, so it is null until setOnEventListener is called on this instance,
 * and each notification is skipped while it is null.
 */
package com.sybenex.android.mop;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.SimpleLoginListView;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 저장된 계정 목록에서 하나를 골라 그 세션으로 로그인하는 팝업. "다른 계정 추가"와 닫기를 알린다.
 */
public class NcSimpleLoginDialogFragment extends BaseNcDialogFragment {
    private static final String KEY_META = "extra_key_meta";
    private static final String KEY_SHOW_ADD_ACCOUNT = "extra_key_show_add_account";

    public interface OnEventListener {
        void onAddAccountButton();

        void onCallbackComplete(NcResult result);

        void onClose();
    }

    private OnEventListener listener;
    private boolean cancelled = false;

    public static NcSimpleLoginDialogFragment newInstance(Object data, MetaData metaData, boolean showAddAccount) {
        NcSimpleLoginDialogFragment fragment = new NcSimpleLoginDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_META, metaData);
        args.putBoolean(KEY_SHOW_ADD_ACCOUNT, showAddAccount);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ResourceUtils.setResource(mContext);
        View view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_simple_login", null);
        NcTextView title = view.findViewById(ResourceUtils.getIdResId(mContext, "tv_simple_login_title"));
        title.applyTextType(NcTextView.TextType.TITLE);

        // Read once when the dialog is built; names is filled in the same order, so a row's
        // position indexes straight into users.
        final List<JSONObject> users = NcPreference.getUserList();
        List<String> names = new ArrayList<>();
        for (JSONObject user : users) {
            String name = user.optString("login_name");
            // optString gives "" for a missing key, so an empty or absent login_name falls back to
            // user_name, and a user with neither shows a blank row.
            names.add(TextUtils.isEmpty(name) ? user.optString("user_name") : name);
        }
        SimpleLoginListView list = view.findViewById(ResourceUtils.getIdResId(mContext, "lv_simple_login"));
        list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                login(users.get(position));
            }
        });

        NcButton addAccount = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_add_account"));
        addAccount.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        // Visible when the flag is true or absent from the arguments; with no arguments at all,
        // the button is hidden.
        addAccount.setVisibility(getArguments() != null && getArguments().getBoolean(KEY_SHOW_ADD_ACCOUNT, true) ? View.VISIBLE : View.GONE);
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddAccountButton();
            }
        });

        CloseImageView close = view.findViewById(ResourceUtils.getIdResId(mContext, "close"));
        close.setClickListener(new CloseImageView.OnCloseImageClickListener() {
            @Override
            public void onClicked() {
                // Set before onClose so the listener already sees isCancelled() as true; nothing
                // in this handler dismisses the dialog.
                cancelled = true;
                if (listener != null) listener.onClose();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 고른 계정을 현재 사용자로 만들고 그 계정 정보를 알린다.
     */
    private void login(JSONObject user) {
        // Read before loginInternal runs, so the result goes to the listener that was set at tap
        // time.
        OnEventListener current = listener;
        AuthManagerNew.INSTANCE.loginInternal(user.optString("login_type"), user);
        // Only the two ids and two names are reported; the saved session and session_secret stay
        // out of the result.
        NcJSONObject data = new NcJSONObject();
        data.put("user_id", user.optString("user_id"));
        data.put("game_account_id", user.optString("game_account_id"));
        data.put("login_name", user.optString("login_name"));
        data.put("user_name", user.optString("user_name"));
        if (current != null) current.onCallbackComplete(NcResultBuilder.buildSuccess(data));
    }
}
