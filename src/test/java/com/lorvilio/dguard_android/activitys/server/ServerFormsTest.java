/*
 * Robolectric tests for the server add and edit forms and the records they keep in Realm. form
 * holds the form under test; fill() types the five fields, and save() presses the menu item
 * matching the form's class and reports whether the form closed. save() clears
 * MiscUtil.mMaterialDialog first so dialogMessage() can prove the dialog came from that save.
 * Tests check toasts, field errors, dialog messages and the stored Servidor records.
 */
package com.lorvilio.dguard_android.activitys.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.RealmQuery;

public class ServerFormsTest extends AppTestCase {

    /**
     * Form under test; openAdd, openEdit and the list tests replace it.
     */
    private Activity form;

    /**
     * A new query each call, so results include records written since the last call.
     */
    private RealmQuery<Servidor> stored() {
        return new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm().where(Servidor.class);
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * Fields are set in order name, IP, port, login, password; errors are cleared so a later
     * getError reflects only the next save.
     */
    private void fill(String nome, String ip, String porta, String login, String senha) {
        int[] ids = {R.id.textNomeEdit, R.id.textIPEdit, R.id.textPortaEdit, R.id.textUsuarioEdit, R.id.textSenhaEdit};
        String[] values = {nome, ip, porta, login, senha};
        for (int i = 0; i < ids.length; i++) {
            field(ids[i]).setText(values[i]);
            field(ids[i]).setError(null);
        }
    }

    /**
     * A closing form means the data was accepted; a refused save leaves it open.
     */
    private boolean save() {
        MiscUtil.mMaterialDialog = null;
        shadowOf(form).clickMenuItem(form instanceof ServerSetupActivity ? R.id.save_new_server : R.id.save_edit_server);
        return form.isFinishing();
    }

    private String dialogMessage() {
        // Non-null only if this save opened a dialog, because save() reset the field.
        assertNotNull(MiscUtil.mMaterialDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private void openAdd() {
        form = Robolectric.buildActivity(ServerSetupActivity.class).setup().get();
    }

    private void openEdit(String id) {
        form = Robolectric.buildActivity(ServerEditionActivity.class, new Intent().putExtra("id_server", id)).setup().get();
    }

    private SwitchCompat toggle(int id) {
        return form.findViewById(id);
    }

    @Test // add a server
    public void addServerFromList() {
        ActivityController<ServerListActivity_> list = Robolectric.buildActivity(ServerListActivity_.class).setup();
        assertTrue(shadowOf(list.get()).clickMenuItem(R.id.add_server));
        // The form is built from the intent the list started, as pressing add_server would open
        // it.
        form = Robolectric.buildActivity(ServerSetupActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        fill("Casa", "127.0.0.1", "" + server.port(), "admin", "admin");
        assertTrue(save());
        assertEquals(form.getString(R.string.msg_tip_generic_record_success), ShadowToast.getTextOfLatestToast());
        Servidor s = stored().findFirst();
        // The IP is stored as both host and address, and redirect is off.
        assertEquals("Casa|127.0.0.1|127.0.0.1|" + server.port() + "|admin|admin|false",
                s.getNome() + "|" + s.getHost() + "|" + s.getEnderecoIp() + "|" + s.getPorta() + "|" + s.getLogin() + "|" + s.getSenha() + "|" + s.isRedirecionador());
        // The id has 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, s.getId().length());
        // Pausing and resuming makes the list show the new record.
        list.pause().resume();
        assertEquals(1, ((ListView) list.get().findViewById(R.id.serverListView)).getAdapter().getCount());
    }

    @Test // edit a server; its own record is no duplicate
    public void editServerFromList() {
        Servidor s = addServer("Casa", "admin", "admin");
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        ListView lv = list.findViewById(R.id.serverListView);
        // A long press on row 0 starts the edit form for that server.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        form = Robolectric.buildActivity(ServerEditionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Casa|127.0.0.1|" + server.port() + "|admin|admin",
                field(R.id.textNomeEdit).getText() + "|" + field(R.id.textIPEdit).getText() + "|" + field(R.id.textPortaEdit).getText()
                        + "|" + field(R.id.textUsuarioEdit).getText() + "|" + field(R.id.textSenhaEdit).getText());
        // A plain server shows neither the redirect nor the cloud switch on.
        assertFalse(toggle(R.id.mySwitchEdit).isChecked() || toggle(R.id.mySwitchCloud).isChecked());
        field(R.id.textNomeEdit).setText("Loja");
        assertTrue(save());
        assertEquals(form.getString(R.string.msg_tip_fields_success), ShadowToast.getTextOfLatestToast());
        // Still one record: the edit updated it in place and was not refused as a duplicate of
        // itself.
        assertEquals(1, stored().findAll().size());
        // Read through s itself, which must show the new name.
        assertEquals("Loja", s.getNome());
        assertEquals(server.port(), s.getPorta());
    }

    @Test // rules: name, host, port 0-65535 and numeric, a password needs a login
    public void formRefusesBadFields() {
        openAdd();
        fill("", "127.0.0.1", "80", "", "");
        assertFalse(save());
        assertNotNull(field(R.id.textNomeEdit).getError());
        fill("Casa", "", "80", "", "");
        assertFalse(save());
        assertNotNull(field(R.id.textIPEdit).getError());
        // 65536, -1 and an empty port are each refused with an error on the port field.
        for (String porta : new String[] {"65536", "-1", ""}) {
            fill("Casa", "127.0.0.1", porta, "", "");
            assertFalse(save());
            assertNotNull(field(R.id.textPortaEdit).getError());
        }
        // A non-numeric port is refused; no field error is checked for it.
        fill("Casa", "127.0.0.1", "abc", "", "");
        assertFalse(save());
        // A password with no login gives the login dialog and an error on the login field.
        fill("Casa", "127.0.0.1", "65535", "", "admin");
        assertFalse(save());
        assertEquals(form.getString(R.string.error_server_login), dialogMessage());
        assertNotNull(field(R.id.textUsuarioEdit).getError());
        // None of the refused saves wrote a record.
        assertEquals(0, stored().findAll().size());
        // Port 0 is accepted, as is a login with no password.
        fill("Casa", "127.0.0.1", "0", "admin", "");
        assertTrue(save());
        assertEquals(1, stored().findAll().size());
    }

    @Test // rule: the same host, port and login twice is refused, on add and on edit
    public void duplicatesRefused() {
        addServer("Casa", "admin", "admin");
        openAdd();
        // Same host, port and login as the stored server, so only the dialog appears.
        fill("Outra", "127.0.0.1", "" + server.port(), "admin", "");
        assertFalse(save());
        assertEquals(form.getString(R.string.error_server_validation), dialogMessage());
        // A different login makes the same host and port acceptable.
        fill("Outra", "127.0.0.1", "" + server.port(), "outro", "");
        assertTrue(save());
        openEdit(stored().equalTo("login", "outro").findFirst().getId());
        field(R.id.textUsuarioEdit).setText("admin");
        // Changing the second record's login to admin clashes with the first, so the edit is
        // refused too.
        assertFalse(save());
        assertEquals(form.getString(R.string.error_server_validation), dialogMessage());
        assertEquals(1, stored().equalTo("login", "admin").findAll().size());
    }

    @Test // rules: redirect hides the port and saves 0; cloud saves monuv_host; edit shows both switches
    public void redirectAndCloud() {
        String cloud = RuntimeEnvironment.getApplication().getString(R.string.monuv_host);
        openAdd();
        fill("Relay", "relay.local", "8080", "admin", "");
        toggle(R.id.mySwitchEdit).setChecked(true);
        // The redirect switch hides the port field, and the 8080 typed there is saved as 0.
        assertEquals(View.GONE, field(R.id.textPortaEdit).getVisibility());
        assertTrue(save());
        Servidor relay = stored().findFirst();
        assertEquals("relay.local|0|true", relay.getHost() + "|" + relay.getPorta() + "|" + relay.isRedirecionador());

        openAdd();
        fill("Nuvem", "127.0.0.1", "80", "nuvem", "nuvem");
        toggle(R.id.mySwitchCloud).setChecked(true);
        // Cloud hides the IP, the port and the redirect switch; the typed IP and port are replaced
        // by monuv_host and 0.
        assertEquals(View.GONE, field(R.id.textIPEdit).getVisibility());
        assertEquals(View.GONE, field(R.id.textPortaEdit).getVisibility());
        assertEquals(View.GONE, toggle(R.id.mySwitchEdit).getVisibility());
        assertTrue(save());
        Servidor nuvem = stored().equalTo("nome", "Nuvem").findFirst();
        assertEquals(cloud + "|" + cloud + "|0", nuvem.getEnderecoIp() + "|" + nuvem.getHost() + "|" + nuvem.getPorta());

        // Reopened, each form shows its switch on and the field hidden; saving again keeps the
        // stored values.
        openEdit(relay.getId());
        assertTrue(toggle(R.id.mySwitchEdit).isChecked());
        assertEquals(View.GONE, field(R.id.textPortaEdit).getVisibility());
        assertTrue(save());
        assertEquals("relay.local|0|true", relay.getHost() + "|" + relay.getPorta() + "|" + relay.isRedirecionador());

        openEdit(nuvem.getId());
        assertTrue(toggle(R.id.mySwitchCloud).isChecked());
        assertEquals(View.GONE, field(R.id.textIPEdit).getVisibility());
        assertTrue(save());
        assertEquals(cloud, nuvem.getHost());
    }
}
