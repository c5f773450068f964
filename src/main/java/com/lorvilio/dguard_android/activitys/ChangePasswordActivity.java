/*
 * Lets the user change the login password of the current server. The three password fields are
 * checked on the UI thread, and then both passwords are posted to the server from a background
 * task. The outcome goes back to the UI thread through concluir. concluir closes the progress
 * dialog and then either shows the error, or stores the new password on the server's Realm record
 * and finishes with RESULT_OK. The views are read only before the background task starts, so the
 * worker thread never touches them.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the login password of the current server. On success the new password is stored on the
 * server record and RESULT_OK goes back to the settings.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. alterarSenha reads their text before it leaves the UI thread.
     */
    private ShowHidePasswordEditText sSenhaAtual;
    private ShowHidePasswordEditText sNovaSenha;
    private ShowHidePasswordEditText sConfirmaSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.title_change_password);

        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must stay in this order.
        setSupportActionBar((Toolbar) findViewById(R.id.screen_default_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sSenhaAtual = (ShowHidePasswordEditText) findViewById(R.id.textSenhaAtualEdit);
        sNovaSenha = (ShowHidePasswordEditText) findViewById(R.id.textNovaSenhaEdit);
        sConfirmaSenha = (ShowHidePasswordEditText) findViewById(R.id.textConfirmaSenhaEdit);

        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alterarSenha();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen without setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every field is required and the new password must be typed the same twice. The request runs
     * off the UI thread; the server answers "OK" when it accepted the current password.
     */
    private void alterarSenha() {
        // The || stops at the first empty field, so only that field shows the required error. For
        // example, if the current password is empty, the other two fields are not checked.
        if (!isValidText(sSenhaAtual) || !isValidText(sNovaSenha) || !isValidText(sConfirmaSenha)) {
            return;
        }

        final String senhaAtual = sSenhaAtual.getText().toString();
        final String novaSenha = sNovaSenha.getText().toString();
        // The comparison is exact and case-sensitive, so "abc" and "abc " count as different.
        if (!novaSenha.equals(sConfirmaSenha.getText().toString())) {
            sConfirmaSenha.setError(getString(R.string.error_password_confirmation));
            return;
        }

        // concluir dismisses this dialog on both the success path and the error path.
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), this);
        final Activity activity = this;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The current server is looked up on the worker thread, with the activity as
                // context.
                Servidor servidor = ServidorBusiness.getCurrentInstance(activity).getServidor();
                Map<String, String> params = new HashMap<>();
                params.put("senhaatual", senhaAtual);
                params.put("novasenha", novaSenha);

                String erro = null;
                try {
                    // Any answer other than exactly "OK" is shown with the generic change-password
                    // error. A NetworkException supplies its own message instead.
                    if (!NetworkUtils.executeRequest(servidor, activity, "mobile/changepassword.cgi", params).equals("OK")) {
                        erro = getString(R.string.error_password_change);
                    }
                } catch (NetworkException e) {
                    erro = e.getMessage();
                }

                // Only the id crosses to the UI thread. concluir looks the record up again in its
                // own Realm, because a Realm object is tied to the thread that read it.
                final String servidorId = servidor.getId();
                // erro is reassigned above, so the inner Runnable needs a final copy.
                final String mensagem = erro;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        concluir(servidorId, novaSenha, mensagem);
                    }
                });
            }
        });
    }

    private void concluir(String servidorId, String novaSenha, String erro) {
        MiscUtil.dismissProgressDialog();
        if (erro != null) {
            MiscUtil.alertDialogMaterialErro(erro, this);
            return;
        }

        // The stored password is changed only after the server has accepted the change, and it is
        // written inside a transaction.
        Realm realm = new DatabaseManager(this).getRealm();
        realm.beginTransaction();
        Servidor servidor = realm.where(Servidor.class).equalTo("id", servidorId).findFirst();
        servidor.setSenha(novaSenha);
        realm.commitTransaction();

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only an empty string fails; text made of spaces passes. On failure the field's error is set
     * here, so callers just return.
     */
    private boolean isValidText(EditText field) {
        if (field.getText().toString().isEmpty()) {
            field.setError(getString(R.string.msg_tip_fields_required));
            return false;
        }

        return true;
    }
}
