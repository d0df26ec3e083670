/*
 * Collects and checks sign-up details, then hands them to a SignUpRequest. The fields are checked
 * in a fixed order: name, phone, user, email, password. The first check that fails marks its
 * layout with an error, moves focus to that field where the check does so, and stops the
 * submission. When G.recaptcha is set, a SafetyNet reCAPTCHA check must succeed with a non-empty
 * token before the request is built. Otherwise the request is built directly.
 */
package app.screens;

import app.content.SignUpRequest;

import answers.CustomToast;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvavik.CustomTextInputLayout;
import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class SignUpFragment extends Fragment {

    /**
     * Every one of these views is bound in onCreateView, and the validators read them on each
     * submit. They must not be used before the view exists.
     */
    public EditText nameInput, emailInput, passwordInput, confirmPasswordInput, phoneInput, userInput;
    /**
     * The confirm-password field has no stored layout, so its errors are shown on passwordLayout.
     */
    public CustomTextInputLayout nameLayout, emailLayout, passwordLayout, phoneLayout, userLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Each layout and input gets the shared typeface G.tf so that hints and error text use the
        // same font.
        emailLayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_email);
        emailLayout.setTypeface(G.tf);
        nameLayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_name);
        nameLayout.setTypeface(G.tf);
        passwordLayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_password);
        passwordLayout.setTypeface(G.tf);
        CustomTextInputLayout confirmpasswordlayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_confirmpassword);
        confirmpasswordlayout.setTypeface(G.tf);
        phoneLayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_phone);
        phoneLayout.setTypeface(G.tf);
        userLayout = (CustomTextInputLayout) rootView.findViewById(R.id.input_layout_user);
        userLayout.setTypeface(G.tf);

        Button signUpButton = (Button) rootView.findViewById(R.id.btn_new_member);
        signUpButton.setTypeface(G.tf);

        emailInput = (EditText) rootView.findViewById(R.id.input_email);
        nameInput = (EditText) rootView.findViewById(R.id.input_name);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.input_confirmpassword);
        phoneInput = (EditText) rootView.findViewById(R.id.input_phone);
        userInput = (EditText) rootView.findViewById(R.id.input_user);

        emailInput.setTypeface(G.tf);
        nameInput.setTypeface(G.tf);
        passwordInput.setTypeface(G.tf);
        confirmPasswordInput.setTypeface(G.tf);
        phoneInput.setTypeface(G.tf);
        userInput.setTypeface(G.tf);


        // The button only calls submitForm. All checking and sending happen there.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        return rootView;
    }


    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Uses short-circuit returns, so the fields after the first failure are left unchecked and
     * keep whatever error state they had. Example: with an empty name and a bad email, only the
     * name error appears on this submit.
     */
    public final void submitForm() {
        // validation on submission


        if (!validateName()) {
            return;
        }

        if (!validatePhone()) {
            return;
        }

        if (!validateUser()) {
            return;
        }

        if (!validateEmail()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        // With reCAPTCHA on, the request is sent only from the success callback. The failure
        // callback shows a toast and sends nothing.
        if (G.recaptcha) {

            SafetyNet.getClient(G.context).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                    .addOnSuccessListener(getActivity(),
                            new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                @Override
                                public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                    // Indicates communication with reCAPTCHA service was
                                    // successful.
                                    String userResponseToken = response.getTokenResult();

                                    // An empty token is ignored without any message, so the user
                                    // can submit again.
                                    if (!userResponseToken.isEmpty()) {

                                        // All five error states are cleared right before sending,
                                        // so errors left from earlier attempts do not stay shown
                                        // while the request runs.
                                        emailLayout.setErrorEnabled(false);
                                        passwordLayout.setErrorEnabled(false);
                                        userLayout.setErrorEnabled(false);
                                        phoneLayout.setErrorEnabled(false);
                                        nameLayout.setErrorEnabled(false);

                                        // Only the email is trimmed. Name, phone, user and
                                        // password are sent exactly as typed. The activity and
                                        // three of the layouts go to the request along with the
                                        // values.
                                        SignUpRequest signUpRequest = new SignUpRequest(userInput.getText().toString(), emailInput.getText().toString().trim(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), getActivity(), emailLayout, passwordLayout, userLayout);
                                    }
                                }
                            })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        // Any failure from the reCAPTCHA call shows the same "captcha not correct"
                        // toast, whatever the exception type.
                        @Override
                        public void onFailure(Exception e) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service.
                            new CustomToast(getString(R.string.captcha_notcorrect));
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                int statusCode = apiException.getStatusCode();

                            }
                        }
                    });
        } else {
            // Same clearing and request as on the reCAPTCHA success path, but sent at once.
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
            userLayout.setErrorEnabled(false);
            phoneLayout.setErrorEnabled(false);
            nameLayout.setErrorEnabled(false);

            SignUpRequest signUpRequest = new SignUpRequest(userInput.getText().toString(), emailInput.getText().toString().trim(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), getActivity(), emailLayout, passwordLayout, userLayout);


        }

    }

    /**
     * Only whitespace counts as empty, so "  " fails. Setting the error and then reapplying G.tf
     * keeps the error text in the app font.
     */
    public final boolean validateName() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.enter_name));
            nameLayout.setTypeface(G.tf);
            focusAndShowKeyboard(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks only that the phone field is not blank. The format of the number is not checked.
     */
    public final boolean validatePhone() {
        if (phoneInput.getText().toString().trim().isEmpty()) {
            phoneLayout.setError(getString(R.string.enter_mobile));
            phoneLayout.setTypeface(G.tf);
            focusAndShowKeyboard(phoneInput);
            return false;
        } else {
            phoneLayout.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * First requires a non-blank value. It then rejects any of the characters '.', '-', '_' or an
     * apostrophe, in that order. Example: "john.doe" returns false with invalid_char. Lowercasing
     * does not change these characters, so case has no effect. The rejected-character branches
     * neither move focus nor reapply the typeface.
     */
    public final boolean validateUser() {
        if (userInput.getText().toString().trim().isEmpty()) {
            userLayout.setError(getString(R.string.enter_user));
            userLayout.setTypeface(G.tf);
            focusAndShowKeyboard(userInput);
            return false;
        } else if (userInput.getText().toString().toLowerCase().contains("."))
        {

            userLayout.setError(getString(R.string.invalid_char));
            return false;
        } else if (userInput.getText().toString().toLowerCase().contains("-"))
        {
            userLayout.setError(getString(R.string.invalid_char));
            return false;
        } else if (userInput.getText().toString().toLowerCase().contains("_"))
        {
            userLayout.setError(getString(R.string.invalid_char));
            return false;
        } else if (userInput.getText().toString().toLowerCase().contains("'"))
        {
            userLayout.setError(getString(R.string.invalid_char));
            return false;
        } else {
            userLayout.setErrorEnabled(false);
        }

        return true;
    }




    public final boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.email_not_ok));
            focusAndShowKeyboard(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fails if the trimmed password is blank, if it differs from the confirm field, or if its
     * untrimmed length is under 4. Example: "abc" with a matching confirm fails on length, while "
     * ab" passes because its spaces count toward the length.
     */
    public final boolean validatePassword() {
        if (passwordInput.getText().toString().trim().isEmpty() || !passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) || passwordInput.getText().toString().length() < 4) {
            passwordLayout.setError(getString(R.string.pass_not_ok));
            passwordLayout.setTypeface(G.tf);
            focusAndShowKeyboard(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * The keyboard mode is changed only if the view actually took focus. Setting
     * SOFT_INPUT_STATE_ALWAYS_VISIBLE on the activity's window keeps the keyboard shown for that
     * whole window, not just this field.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
