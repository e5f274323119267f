/*
 * Shows a titled screen with one email field and a submit button; a click hands the trimmed text
 * to the presenter, and what follows is left to the presenter.
 */
package com.dorrovia.friggatrack.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.presenter.IForgotPasswordPresenter;
import com.dorrovia.friggatrack.presenter.impl.ForgotPasswordPresenterImpl;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

/**
 * Sends a password reset request for the typed email address.
 */
public class ForgotPasswordActivity extends BaseActivity {
    private IForgotPasswordPresenter forgotPasswordPresenter;
    private EditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        CommonTitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setTitle(getString(R.string.forgot_password_title));

        edtEmail = findViewById(R.id.edtEmail);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only surrounding spaces are removed here; this class makes no format check.
                forgotPasswordPresenter.submit(edtEmail.getText().toString().trim());
            }
        });

        // Created after the listener is set; clicks only arrive after onCreate returns, so the
        // field is set by then.
        forgotPasswordPresenter = new ForgotPasswordPresenterImpl(this);
    }
}
