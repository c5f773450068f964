/*
 * Form for adding a new server. It sets its layout and binds the fields shared with
 * ServerActivity. When the save item is chosen, it validates the input, rejects a duplicate and
 * creates a Realm record with a fresh random id. On success the screen closes and a toast confirms
 * the save; on failure the form stays open with its errors shown.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import io.realm.Realm;

import java.util.UUID;

public class ServerSetupActivity extends ServerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate already ran loadComponents with no layout, so it is called again after
        // setContentView to find the toolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_setup);

        loadComponents();

        sNome = (EditText) findViewById(R.id.textNomeEdit);
        sPorta = (EditText) findViewById(R.id.textPortaEdit);
        sIP = (EditText) findViewById(R.id.textIPEdit);
        sRedirec = (SwitchCompat) findViewById(R.id.mySwitchEdit);
        sCloud = (SwitchCompat) findViewById(R.id.mySwitchCloud);
        sUsuario = (EditText) findViewById(R.id.textUsuarioEdit);
        sSenha = (ShowHidePasswordEditText)findViewById(R.id.textSenhaEdit);
        if (sRedirec != null) {
            sRedirec.setOnCheckedChangeListener(this);
        }
        if (sCloud != null) {
            sCloud.setOnCheckedChangeListener(this);
        }
    }

    private void add() {
        // Passing null as the id means any stored server with the same host, port and login counts
        // as a duplicate.
        if (this.validationFields() && isValidServer(null)) {
            DatabaseManager manager = new DatabaseManager(getApplicationContext());
            Realm realm = manager.getRealm();

            realm.beginTransaction();

            // createObject must run inside the open transaction; each setter below writes into the
            // new record until commitTransaction.
            Servidor servidor = realm.createObject(Servidor.class);
            servidor.setSistemaOem("DGuardCenter");
            servidor.setNome(sNome.getText().toString());

            if (sCloud.isChecked()) {
                servidor.setEnderecoIp(getString(R.string.monuv_host));
                servidor.setHost(getString(R.string.monuv_host));
            } else {
                servidor.setEnderecoIp(sIP.getText().toString());
                servidor.setHost(sIP.getText().toString());
            }
            // A forwarder or cloud server has an empty port, which is not numeric and is stored as
            // 0.
            if (isNumeric(sPorta.getText().toString())) {
                servidor.setPorta(Integer.parseInt(sPorta.getText().toString()));
            } else {
                servidor.setPorta(0);
            }

            // Reads the switch directly rather than redirValue, so the stored flag matches what
            // the screen shows.
            servidor.setRedirecionador(sRedirec.isChecked());
            servidor.setLogin(sUsuario.getText().toString());
            servidor.setSenha(sSenha.getText().toString());
            // The random UUID fills the id field, which ServerEditionActivity queries by its
            // "id_server" extra.
            servidor.setId(UUID.randomUUID().toString());

            realm.commitTransaction();

            // finish only schedules the close, so the toast below still shows.
            this.cancelar();

            Toast.makeText(getApplicationContext(), R.string.msg_tip_generic_record_success, Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelar() {
        this.finish();
    }

    // Add Menu to Toobar options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_server, menu);
        restoreActionBar();
        return true;
    }

    // Listen the menu options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save_new_server) {
            this.add();
            return true;
        }

        // The home button is not handled here; it falls through to ServerActivity, which closes
        // the screen.
        return super.onOptionsItemSelected(item);
    }
}
