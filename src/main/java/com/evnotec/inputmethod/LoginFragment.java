/*
 * Shows a full-screen login dialog and turns a successful server login into a saved token and a
 * jump to the user centre. onCreateDialog builds a borderless, transparent, untitled dialog around
 * an empty placeholder layout, and DialogFragment then uses the view inflated in onCreateView as
 * the dialog's content. onViewCreated wires the back button to dismiss and the login button to
 * login(). login() sends the phone and password through UserRepository; on result code 0 it stores
 * the token, copies the nested user map into a UserInfo, starts UserCenterActivity and dismisses,
 * and on any other code it shows the server's message as a toast.
 */
package com.evnotec.inputmethod;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.httpmodule.http.TokenManager;
import com.netease.httpmodule.http.entity.UserInfo;
import com.netease.httpmodule.http.repository.UserRepository;
import com.evnotec.util.ToastUtils;

import java.util.Map;

public class LoginFragment extends DialogFragment {
    /**
     * Creates the fragment without an arguments Bundle, so the fragment takes no input when it is
     * constructed.
     */
    public static LoginFragment create() {
        return new LoginFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty placeholder that only gives the dialog a full-size content view until
        // DialogFragment installs the layout inflated in onCreateView.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rparams);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        // The transparent background and MATCH_PARENT window size remove the default dialog frame,
        // so the inflated login layout can cover the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.button_back).setOnClickListener(v -> {
            dismiss();
        });

        EditText editPhone = view.findViewById(R.id.edit_phone);
        EditText editPassword = view.findViewById(R.id.edit_password);
        view.findViewById(R.id.button_login).setOnClickListener(v -> {
            // The fields are read when the button is pressed, not when the view is created. Empty
            // fields reach login() as empty strings, with no local check.
            String phone = editPhone.getEditableText().toString();
            String password = editPassword.getEditableText().toString();
            login(phone, password);
        });
    }

    private void login(String phone, String password) {

        new UserRepository().login(phone, password, result -> {
            // A dialog closed while the request was pending has nothing left to update.
            if (!isAdded()) {
                return;
            }
            // A code of 0 is treated as success. The data map is expected to hold a String under
            // "token" and a map of strings under "user"; if either value has another type, the
            // casts throw ClassCastException.
            if (result.getCode() == 0) {
                Map<String, Object> data = result.getData();
                TokenManager.getInstance().save((String) data.get("token"));
                Map<String, String> rawUserInfo = (Map<String, String>) data.get("user");
                UserInfo userInfo = new UserInfo();
                userInfo.setNickname(rawUserInfo.get("nickname"));
                userInfo.setPhone(rawUserInfo.get("phone"));
                userInfo.setQq(rawUserInfo.get("qq"));
                // The activity is started before dismiss(), while getActivity() is still non-null;
                // the isAdded() check above guarantees this.
                startActivity(UserCenterActivity.intentFor(getActivity(), userInfo));
                dismiss();
            } else {
                // Any non-zero code counts as a failure, and the dialog stays open so the user can
                // try again.
                ToastUtils.showToast(getActivity(), result.getMsg());
            }
        });

    }
}
