/*
 * Sends the typed code to the backend. When the first product has not yet ended, it saves that
 * product's VPN credentials, the code and the premium flag, then closes; otherwise it shows an
 * error toast and stays open.
 */
package com.dorrirex.pro.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;
import com.dorrirex.pro.network.AuthResponse;
import com.dorrirex.pro.network.NetworkManager;

/** Logs in with a premium code. */
public class AuthActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth);
    getSupportActionBar().setTitle(getResources().getString(R.string.activity_auth_title));

    EditText codeField = findViewById(R.id.code);
    findViewById(R.id.btn_auth).setOnClickListener(view -> {
      String code = codeField.getText().toString().trim();
      NetworkManager.get().auth(code, authResponse -> {
        // A null response covers both a failed call and a non-success answer. terminateAt is in
        // seconds, so it is scaled by 1000 before the comparison, e.g. 1700000000 s becomes
        // 1700000000000 ms.
        if (authResponse == null || authResponse.getProducts() == null || authResponse.getProducts().size() == 0
            || authResponse.getProducts().get(0).getTerminateAt() * 1000L < System.currentTimeMillis()) {
          Toast.makeText(this, getResources().getString(R.string.activity_premium_transaction_error), Toast.LENGTH_LONG).show();
          return;
        }
        AuthResponse.Product product = authResponse.getProducts().get(0);
        SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");
        sharedPrefs.save("username", product.getUsername());
        sharedPrefs.save("password", product.getPassword());
        sharedPrefs.save("code", code);
        sharedPrefs.saveBoolean("premium", true);
        // Stored in seconds, as the backend sent it.
        sharedPrefs.saveLong("premium_expires", product.getTerminateAt());
        finish();
      });
    });
  }
}
