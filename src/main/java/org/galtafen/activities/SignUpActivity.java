/*
 * Shows the sign-up form: full name, email and password fields, a Facebook sign-up button and a
 * sign-up button. Each field gets a SignUpFocusListener and each button a SignUpClickListener,
 * told apart by integer. The validate methods each turn a ValidationMessages result into a field
 * error and report whether the field passed. The terms line is built from a string resource that
 * has the privacy and terms pages inserted, then rendered as HTML with tappable links. Like the
 * other screens, it sets GaltafenApp.isActive on pause and resume.
 */
package org.galtafen.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.tasks.ValidationMessages;

import app.activity.SignUpClickListener;
import app.activity.SignUpFocusListener;
import app.activity.GaltafenActivityBase;

import androidx.appcompat.app.AppCompatActivity;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;

import app.util.FieldErrors;

public class SignUpActivity extends AppCompatActivity {
    public static final int DEFAULT_RESULT = 0;
    public final SignUpActivity activity = this;
    public ProgressDialog progressDialog;
    public Button facebookSignUpButton = null;
    public EditText fullNameField = null;
    public EditText emailField = null;
    public EditText passwordField = null;
    public Button signUpButton = null;
    public TextView termsText = null;
    public GaltafenApp app;

    /**
     * Shows the email validation message on the field and returns true only when there is no
     * message.
     */
    public boolean validateEmail() {
        String emailError = ValidationMessages.messageFor(ValidationMessages.validateEmail(emailField.getText().toString()));
        FieldErrors.showError(emailField, emailError);
        return emailError == null;
    }

    /**
     * Same steps as validateEmail, for the full name field.
     */
    public boolean validateFullName() {
        String nameError = ValidationMessages.messageFor(ValidationMessages.validateFullName(fullNameField.getText().toString()));
        FieldErrors.showError(fullNameField, nameError);
        return nameError == null;
    }

    /**
     * Same steps again, for the password field.
     */
    public boolean validatePassword() {
        String passwordError = ValidationMessages.messageFor(ValidationMessages.validatePassword(passwordField.getText().toString()));
        FieldErrors.showError(passwordField, passwordError);
        return passwordError == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        app = (GaltafenApp)getApplication();

        facebookSignUpButton = (Button)findViewById(R.id.btnFbSignUp);
        fullNameField = (EditText)findViewById(R.id.etFullName);
        emailField = (EditText)findViewById(R.id.etEmail);
        passwordField = (EditText)findViewById(R.id.etPassword);
        signUpButton = (Button) findViewById(R.id.btnSignUp);
        termsText = (TextView) findViewById(R.id.tvTerms);

        // Set listeners
        facebookSignUpButton.setOnClickListener(new SignUpClickListener(this, 0));
        signUpButton.setOnClickListener(new SignUpClickListener(this, 1));
        fullNameField.setOnFocusChangeListener(new SignUpFocusListener(this, 0));
        emailField.setOnFocusChangeListener(new SignUpFocusListener(this, 1));
        passwordField.setOnFocusChangeListener(new SignUpFocusListener(this, 2));

        // Set up links on terms and conditions
        termsText.setClickable(true);
        // LinkMovementMethod makes the anchors in the HTML respond to taps; setClickable on its
        // own does not follow links.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy URI fills the first format argument of the resource and the terms URI the
        // second.
        final String linkText = getString(R.string.sua_you_agree_to_terms, Uri.parse("https://service.example/privacy"), Uri.parse("https://service.example/terms"));
        termsText.setText(Html.fromHtml(linkText));

        progressDialog = new ProgressDialog(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GaltafenActivityBase.applyLabelTitle(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the screen that opened this one, as Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared while paused so that code checking GaltafenApp.isActive treats the app as not in
        // the foreground.
        GaltafenApp.isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        GaltafenApp.isActive = true;
        // Focus goes to the root layout, so no input field holds it when the screen returns.
        findViewById(R.id.mainLayout).requestFocus();
    }
}
