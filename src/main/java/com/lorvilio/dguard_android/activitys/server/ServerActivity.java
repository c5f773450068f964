/*
 * Base screen for entering a video server's connection details: name, host, port, forwarder and
 * cloud switches, and login and password. Subclasses set the layout and assign the widget fields
 * before anything here runs. This class supplies the toolbar setup, the field validation chain,
 * the duplicate lookup in the Realm database, and the switch handling that hides or clears the
 * host and port fields. The switch callback records redirValue and cloudValue, which subclasses
 * read when saving. Validation failures show as field errors and, for some checks, as alert
 * dialogs.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import io.realm.RealmQuery;
import io.realm.RealmResults;

public class ServerActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These widget fields stay null until a subclass finds them in its own layout.
     */
    protected SwitchCompat sRedirec;
    protected EditText sNome;
    protected EditText sIP;
    protected EditText sPorta;
    protected EditText sUsuario;
    protected ShowHidePasswordEditText sSenha;
    protected Toolbar mToolBar;

    protected boolean isEditMode;
    /**
     * Changed only in onCheckedChanged, so it follows the forwarder switch only once the switch
     * has fired a change.
     */
    protected boolean redirValue;
    protected boolean cloudValue;
    protected SwitchCompat sCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        setTitle(R.string.lbl_server_new);
        // No layout has been set at this point, so the toolbar lookup may find nothing; subclasses
        // call loadComponents again after setContentView.
        loadComponents();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
        setTitle(R.string.lbl_server_new);
        loadComponents();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only that field shows
     * an error. With cloud on, host and port are skipped because the cloud host replaces them.
     * Otherwise name, host, port and login must pass in turn.
     */
    protected boolean validationFields() {
        if (isValidText(sNome)) {
            if(!sCloud.isChecked()){
                if (isValidText(sIP) && isValidPortNumber(sPorta.getText().toString(), sRedirec.isChecked())) {
                    if (isValidLoginWith(sUsuario.getText().toString(), sSenha.getText().toString())) {
                        return true;
                    }
                }
            }else{
                if (isValidLoginWith(sUsuario.getText().toString(), sSenha.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void changeStateFields(boolean status) {
        sNome.setEnabled(status);
        sIP.setEnabled(status);
        sCloud.setEnabled(status);
        sRedirec.setEnabled(status);
        sUsuario.setEnabled(status);
        sSenha.setEnabled(status);

        // The cloud block below runs last and sets sPorta again, so its result overrides this one.
        if (sRedirec.isChecked()) {
            sPorta.setEnabled(false);
        } else {
            sPorta.setEnabled(true);
        }

        if (sCloud.isChecked()) {
            sRedirec.setEnabled(false);
            sIP.setEnabled(false);
            sPorta.setEnabled(false);
        } else {
            sRedirec.setEnabled(true);
            sIP.setEnabled(true);
            sPorta.setEnabled(true);
        }
    }

    protected void loadComponents() {
        // Returns null when the current layout has no toolbar, which is why both blocks below are
        // guarded.
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);

        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }

        if (mToolBar != null) {
            mToolBar.setTitle(getTitle());
            // getSupportActionBar is non-null here because setSupportActionBar ran just above with
            // this same toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts every combination except an empty login with a non-empty password, which raises an
     * alert and marks the user field; a null argument returns false without any message. For
     * example, login "" with password "x" fails, while login "a" with password "" passes.
     */
    protected boolean isValidLoginWith(String login, String senha) {
        if (login != null && senha != null) {
            if (login.equalsIgnoreCase("") && senha.equalsIgnoreCase("")) {
                return true;
            } else if (!login.equalsIgnoreCase("") && senha.equalsIgnoreCase("")) {
                return true;
            } else if (!login.equalsIgnoreCase("") && !senha.equalsIgnoreCase("")) {
                return true;
            } else if (login.equalsIgnoreCase("") && !senha.equalsIgnoreCase("")) {
                alertWithTitle(getString(R.string.title_dialog_alert), getString(R.string.error_server_login));

                sUsuario.setError(getString(R.string.msg_tip_fields_required));
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * A field holding only spaces is not empty here and passes.
     */
    protected boolean isValidText(EditText field) {
        if (field.getText().toString().equalsIgnoreCase("")) {
            field.setError(getString(R.string.msg_tip_fields_required));
            return false;
        }

        return true;
    }

    /**
     * With the forwarder switch on, the port is not checked at all. Otherwise an empty port gets a
     * required-field error, and a value outside 0 to 65535, such as 70000, gets a range error. A
     * non-numeric text returns false with no error shown.
     */
    protected boolean isValidPortNumber(String porta, boolean redirec) {
        if (redirec)
            return true;

        if (porta.isEmpty()) {
            sPorta.setError(getString(R.string.msg_tip_fields_required));
        } else if (isNumeric(porta)) {
            int portNumber = Integer.parseInt(porta);
            if (portNumber >= 0 && portNumber <= 65535) {
                return true;
            } else {
                sPorta.setError(getString(R.string.error_server_port_validation));
            }
        }
        return false;
    }

    /**
     * Accepts anything Integer.parseInt accepts, including a leading sign such as "-5" or "+80";
     * values beyond the int range fail.
     */
    protected boolean isNumeric(String inputString) {
        try {
            Integer.parseInt(inputString);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Looks for a stored server with the same host, port and login; an empty port matches the 0
     * that saving stores for it. Exactly one match whose id differs from idServer is reported as a
     * duplicate. A new server passes null, so any single match counts as a duplicate, while an
     * edited server that matches only itself passes.
     */
    protected boolean isValidServer(final String idServer) {
        final DatabaseManager manager = new DatabaseManager(this);

        RealmQuery<Servidor> query = manager.getRealm().where(Servidor.class);

        // A cloud server is stored with the cloud host, so that host is looked for.
        String host = sCloud.isChecked() ? getString(R.string.monuv_host) : sIP.getText().toString();
        query.beginGroup();
        query.equalTo("host", host);
        query.endGroup();

        int porta = sPorta.getText().toString().isEmpty() ? 0 : Integer.parseInt(sPorta.getText().toString());
        query.beginGroup();
        query.equalTo("porta", porta);
        query.endGroup();

        String login = sUsuario.getText().toString();
        query.beginGroup();
        query.equalTo("login", login);
        query.endGroup();

        RealmResults<Servidor> result = query.findAll();

        // equalsIgnoreCase(null) returns false, so a null idServer never excuses the match.
        if (result.size() == 1 && !result.first().getId().equalsIgnoreCase(idServer)) {
            alertaErroValidacao(getString(R.string.error_server_validation));
            return false;
        }

        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tells the two switches apart by their label text, so any button whose text is not the
        // forwarder label is handled as the cloud switch; changing that string or the switch text
        // changes which branch runs.
        if (buttonView.getText().equals(getString(R.string.lbl_server_forwarder)))
        {
            redirValue = isChecked;
            changeRedirectSwitch();
        } else {
            cloudValue = isChecked;
            changeSwitchCloud();
        }
    }

    protected void changeRedirectSwitch() {
        if (sRedirec.isChecked()) {
            // Clears the port when forwarding is chosen, so a stale number is not saved with the
            // forwarder on.
            sPorta.setText("");
            sPorta.setEnabled(false);
            sPorta.setVisibility(View.GONE);
        } else {
            sPorta.setEnabled(true);
            sPorta.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing cloud unchecks the forwarder, which fires onCheckedChanged again and resets
     * redirValue to false. Host and port are cleared because the cloud host replaces them when
     * saving.
     */
    protected void changeSwitchCloud() {
        if (sCloud.isChecked()) {
            sRedirec.setEnabled(false);
            sRedirec.setChecked(false);
            sRedirec.setVisibility(View.GONE);
            sIP.setText("");
            sIP.setEnabled(false);
            sIP.setVisibility(View.GONE);
            sPorta.setText("");
            sPorta.setEnabled(false);
            sPorta.setVisibility(View.GONE);
        } else {
            // Turning cloud off shows the fields again but leaves them empty and the forwarder
            // unchecked.
            sRedirec.setEnabled(true);
            sRedirec.setVisibility(View.VISIBLE);
            sIP.setEnabled(true);
            sIP.setVisibility(View.VISIBLE);
            sPorta.setEnabled(true);
            sPorta.setVisibility(View.VISIBLE);
        }
    }


    protected void alertaErroValidacao(String message) {
        alertWithTitle(getString(R.string.title_dialog_alert), message);
    }

    /**
     * Every alert raised by the validation methods in this class passes through here.
     */
    protected void alertWithTitle(String titulo, String message) {
        MiscUtil.alertDialogMaterialOk(titulo, message, this);
    }
}
