/*
 * Edit screen for one stored server, chosen by the "id_server" intent extra. onCreate fills the
 * shared form from the Realm record. The save item validates the form, checks for a duplicate
 * while ignoring this record, writes the changes in one Realm transaction and closes the screen.
 * The record read on create is kept so its name can be restored as the title on restart.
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
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import io.realm.Realm;

import me.drakeet.materialdialog.MaterialDialog;

public class ServerEditionActivity extends ServerActivity {

    private MaterialDialog mMaterialDialog;
    private Servidor server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate ran loadComponents before any layout existed, so the toolbar is set up
        // again below once this layout is in place.
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        setContentView(R.layout.server_detail_form);

        loadComponents();

        sNome = (EditText) findViewById(R.id.textNomeEdit);
        sPorta = (EditText) findViewById(R.id.textPortaEdit);
        sIP = (EditText) findViewById(R.id.textIPEdit);
        sCloud = (SwitchCompat) findViewById(R.id.mySwitchCloud);
        sRedirec = (SwitchCompat) findViewById(R.id.mySwitchEdit);
        sUsuario = (EditText) findViewById(R.id.textUsuarioEdit);
        sSenha = (ShowHidePasswordEditText) findViewById(R.id.textSenhaEdit);

        // Listeners are attached before loadDataFields, so setting the switches from the record
        // fires onCheckedChanged; that callback sets redirValue and the field visibility to match
        // the stored server.
        sRedirec.setOnCheckedChangeListener(this);
        sCloud.setOnCheckedChangeListener(this);

        loadDataFields();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
        // ServerActivity.onRestart put back the new-server label; this form shows the server's name.
        setTitle(server.getNome());
        mToolBar.setTitle(getTitle());
    }

    /**
     * A missing or unknown id yields a null record here, and the first getter then throws.
     */
    private void loadDataFields() {
        DatabaseManager manager = new DatabaseManager(getApplicationContext());
        Servidor servidor = manager.getRealm().where(Servidor.class).equalTo("id", getIntent().getStringExtra("id_server")).findFirst();

        sNome.setText(servidor.getNome());
        sUsuario.setText(servidor.getLogin());
        sRedirec.setChecked(servidor.isRedirecionador());
        if (sRedirec.isChecked()) {
            sPorta.setText("");
        } else {
            sPorta.setText(String.valueOf(servidor.getPorta()));
        }
        if (servidor.getSenha().isEmpty()) {
            sSenha.setText("");
        } else {
            sSenha.setText(servidor.getSenha());
        }

        // A server counts as cloud when its address equals the cloud host. Checking the cloud
        // switch clears and hides host, port and forwarder through the switch callback, and the
        // lines below clear them again.
        if (servidor.getEnderecoIp().equals(getString(R.string.monuv_host))) {
            sCloud.setChecked(true);
            sRedirec.setChecked(false);
            sIP.setText("");
            sPorta.setText("");
        } else {
            sIP.setText(servidor.getHost());
        }

        if (mToolBar != null) {
            setTitle(servidor.getNome());
            mToolBar.setTitle(getTitle());
        }

        server = servidor;
        // Enables the fields, with the cloud and forwarder switches deciding whether host and port
        // stay disabled.
        changeStateFields(true);
    }

    public void update() {

        // Passing this record's id lets the duplicate check ignore the record itself, so saving
        // without changes passes.
        if (this.validationFields() && this.isValidServer(getIntent().getStringExtra("id_server"))) {
            DatabaseManager manager = new DatabaseManager(getApplicationContext());
            Realm realm = manager.getRealm();

            // The record is fetched again rather than reusing server. All setters must run between
            // beginTransaction and commitTransaction, because Realm rejects writes outside a
            // transaction.
            Servidor servidor = realm.where(Servidor.class).equalTo("id", getIntent().getStringExtra("id_server")).findFirst();

            realm.beginTransaction();

            servidor.setNome(sNome.getText().toString());
            if (sPorta.getText().toString().isEmpty()) {
                // An empty port, as with cloud or forwarder servers, is stored as 0, which is the
                // value isValidServer compares against.
                servidor.setPorta(0);
            } else {
                servidor.setPorta(Integer.parseInt(sPorta.getText().toString()));
            }

            if (sCloud.isChecked()) {
                servidor.setEnderecoIp(getString(R.string.monuv_host));
                servidor.setHost(getString(R.string.monuv_host));
            } else {
                servidor.setEnderecoIp(sIP.getText().toString());
                servidor.setHost(sIP.getText().toString());
            }
            // Uses redirValue from the switch callback rather than reading the switch, so it holds
            // the state after the last change event.
            servidor.setRedirecionador(redirValue);
            servidor.setLogin(sUsuario.getText().toString());

            servidor.setSenha(sSenha.getText().toString());

            realm.commitTransaction();

            Toast.makeText(getApplicationContext(), R.string.msg_tip_fields_success, Toast.LENGTH_SHORT).show();

            isEditMode = false;
            // Reloads the form from the saved record before the screen closes.
            this.loadDataFields();
            invalidateOptionsMenu();

            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated call from adding a second copy of the items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_edit_server, menu);

        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_edit_server) {
            this.update();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
