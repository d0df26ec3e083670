/*
 * Login screen: it checks that the email and password are not blank, then builds a LoginTask with
 * the typed values and this activity if the device is online, or a CustomToast with the
 * please_connect message if not. A forgot-password link opens a dialog that starts a
 * PasswordResetTask for the entered address. The sign-up link swaps a SignUpFragment into
 * R.id.login_holder. Validation errors appear on the CustomTextInputLayout that wraps each field.
 */
package com.lorvavik.activity;

import answers.CustomToast;
import answers.NetworkUtils;

import app.content.LoginTask;
import app.content.PasswordResetTask;
import app.screens.SignUpFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvavik.CustomTextInputLayout;
import com.lorvavik.G;
import com.lorvavik.R;

public class activity_login extends AppCompatActivity {

    public EditText emailEdit;
    public EditText passwordEdit;
    public CustomTextInputLayout emailLayout , passwordLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        emailEdit = findViewById(R.id.useredittext);
        emailEdit.setTypeface(G.tf);
        // Prefills the address saved under the key User, or leaves the field empty when none is
        // stored.
        emailEdit.setText(G.User.getString("User", ""));

        passwordEdit = findViewById(R.id.passedittext);
        passwordEdit.setTypeface(G.tf);

        TextView forget = findViewById(R.id.forget);
        forget.setTypeface(G.tf);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap, so its field starts empty each time.
                Dialog forget = new Dialog(activity_login.this);
                forget.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                forget.setContentView(R.layout.forgot_password_dialog);

                final EditText email_edt = forget.findViewById(R.id.email_edt);
                email_edt.setTypeface(G.tf);

                Button reset_pass_btn = forget.findViewById(R.id.reset_pass_btn);
                reset_pass_btn.setTypeface(G.tf_Medium);

                final CustomTextInputLayout email_layout = forget.findViewById(R.id.email_edt_layout);
                email_layout.setTypeface(G.tf_Medium);

                reset_pass_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike validateEmail, this check does not trim, so an address made only
                        // of spaces passes and is sent.
                        if (email_edt.getText().toString().isEmpty())
                        {
                            email_layout.setError(getString(R.string.insert_email_please));
                        }
                        else {
                            // The dialog closes before the reset task runs; the task gets the
                            // activity and the text exactly as typed.
                            forget.dismiss();
                            new PasswordResetTask(activity_login.this, email_edt.getText().toString()).execute();
                        }
                    }
                });

                forget.show();
            }
        });


        TextView no_acc = findViewById(R.id.signup);
        no_acc.setTypeface(G.tf);

        TextView signup = findViewById(R.id.make_signup);
        signup.setTypeface(G.tf);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpFragment frag = new SignUpFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.login_holder, frag);
                // Because the transaction is on the back stack, Back undoes this replace.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        Button login_btn = findViewById(R.id.login_btn);
        login_btn.setTypeface(G.tf);

        emailLayout = findViewById(R.id.input_layout_email);
        emailLayout.setTypeface(G.tf);

        passwordLayout = findViewById(R.id.input_layout_password);
        passwordLayout.setTypeface(G.tf);


        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attemptLogin();

            }
        });
    }

    /**
     * A blank or spaces-only password sets the error, focuses the field and returns false;
     * otherwise the error slot is turned off, which also removes any earlier message.
     */
    public final boolean validatePassword() {
        if (passwordEdit.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            passwordLayout.setTypeface(G.tf);
            requestFocusOn(passwordEdit);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The keyboard is forced visible only when the view accepted focus.
     */
    public final void requestFocusOn(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same rule as validatePassword, applied to the email field: text that is blank after trimming
     * fails, focuses the field and shows the error.
     */
    public final boolean validateEmail() {
        if (emailEdit.getText().toString().trim().isEmpty()) {
            emailLayout.setError(getString(R.string.err_msg_email));
            requestFocusOn(emailEdit);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Email is checked first and a failure returns early, so an old password error is not
     * refreshed until the email passes. The values sent are the untrimmed texts.
     */
    public final void attemptLogin() {

        if (!validateEmail()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }


        // Online state is read through the context held in G; no login is attempted while offline.
        if (!NetworkUtils.isOnline(G.context)) {
            new CustomToast(getString(R.string.please_connect));
        } else {
            new LoginTask(emailEdit.getText().toString(), passwordEdit.getText().toString(), this);
        }
    }

}
