/*
 * Builds the projector password dialog and keeps its password field in a static, so other code can
 * read it and hide the keyboard. createAuthDialog inflates one of two layouts according to the
 * projector type, wires the OK and Cancel listeners, and makes Enter hide the soft keyboard and
 * drop focus. getPasswordText and closeInputMethod both depend on createAuthDialog having run
 * first; each new dialog replaces the stored field.
 */
package jp.co.branevan.pjqconnection.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Objects;

import jp.co.branevan.pjqconnection.R;

public class ProjectorPasswordAuth
{
    private static EditText passwordText;

    public static EditText getPasswordText()
    {
        return passwordText;
    }

    /**
     * Hides the keyboard only when the input method is active. Requires an earlier
     * createAuthDialog call, because the window token comes from the stored field.
     */
    public static void closeInputMethod(Context context) {
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Objects.requireNonNull(input).isActive()) {
            input.hideSoftInputFromWindow(getPasswordText().getWindowToken(),0);
        }
    }

    public static AlertDialog createAuthDialog(Context context, DialogInterface.OnClickListener ok_onListener, DialogInterface.OnClickListener cancel_onListener, int pjType)
    {
        View authView = null;
        // Type 0 selects the pj_pwd_auth_15 layout; any other value selects pj_pwd_auth.
        final int PJ_XGA2        = 0;

        if (pjType == PJ_XGA2) {
            authView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.pj_pwd_auth_15, null);
        } else {
            authView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.pj_pwd_auth, null);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.auth_title)
                .setView(authView)
                .setPositiveButton(R.string.dailog_ok_btn,
                                   ok_onListener)
                .setNegativeButton(R.string.dailog_cancel_btn,
                                   cancel_onListener)
                .create();
        passwordText = authView.findViewById(R.id.password_auth_text);
        // Enter is consumed on both key down and key up, since the action is not checked. Other
        // keys return false and keep their default handling.
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager input = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Objects.requireNonNull(input).isActive()) {
                        input.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    v.clearFocus();
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

}
