/*
 * Each test stores a server "Central" with login and password admin, connects, opens the sixth
 * drawer entry and taps the edit-password row. It then builds ChangePasswordActivity itself from
 * the recorded start-for-result intent. send fills the three fields and taps the change button.
 * The password is then checked twice, on the test server and in the app's stored server.
 */
package com.lorvilio.dguard_android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.SectionsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordActivityTest extends AppTestCase {

    /**
     * Set by open and reused by changePassword to hand the result back to the same screen.
     */
    private DGuardMainActivity main;
    /**
     * Keeps the recorded request so its intent can be matched when the result is delivered.
     */
    private ShadowActivity.IntentForResult pedido;

    private ChangePasswordActivity open() throws Exception {
        addServer("Central", "admin", "admin");
        main = connect();
        // Item 5 is the sixth drawer entry, which DGuardMainActivityTest maps to
        // ConfigurationSectionFragment.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(5);
        // Runs the pending fragment transaction so text_edit_password exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.text_edit_password).performClick();
        // Robolectric only records startActivityForResult, so the activity is built by hand from
        // the recorded intent.
        pedido = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ChangePasswordActivity.class, pedido.intent).setup().get();
    }

    private static void send(Activity a, String atual, String nova, String confirma) {
        ((EditText) a.findViewById(R.id.textSenhaAtualEdit)).setText(atual);
        ((EditText) a.findViewById(R.id.textNovaSenhaEdit)).setText(nova);
        ((EditText) a.findViewById(R.id.textConfirmaSenhaEdit)).setText(confirma);
        a.findViewById(R.id.btn_change_password).performClick();
    }

    private String stored() {
        // The password as the app stored it, as opposed to server.password, which is the test
        // server's copy.
        return ServidorBusiness.getCurrentInstance(main).getServidor().getSenha();
    }

    @Test // change password: the new password is sent, stored, and the settings show their toast and go to the cameras
    public void changePassword() throws Exception {
        ChangePasswordActivity tela = open();
        send(tela, "admin", "nova1", "nova1");
        // waitFor keeps idling the main looper until the screen finishes after the server's reply.
        waitFor(tela::isFinishing);
        assertEquals("nova1", server.password("admin"));
        assertEquals("nova1", stored());
        // Robolectric does not deliver results on its own; receiveResult passes tela's result code
        // to main, triggering the toast and title switch checked next.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), null);
        assertEquals(main.getString(R.string.msg_tip_fields_success), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.lbl_cams), main.getTitle().toString());
    }

    @Test // change password: a mismatched confirmation is not sent; a wrong current password shows the refusal and keeps the password
    public void refused() throws Exception {
        ChangePasswordActivity tela = open();
        send(tela, "admin", "nova1", "nova2");
        // The mismatch is flagged on the confirmation field, and the null lastParams shows no
        // request was made.
        assertEquals(tela.getString(R.string.error_password_confirmation), ((EditText) tela.findViewById(R.id.textConfirmaSenhaEdit)).getError().toString());
        assertNull(server.lastParams("mobile/changepassword.cgi"));
        send(tela, "errada", "nova1", "nova1");
        waitFor(() -> SectionsTest.dialog().contains(tela.getString(R.string.error_password_change)));
        // After the refusal the screen stays open so the user can try again.
        assertFalse(tela.isFinishing());
        assertEquals("admin", server.password("admin"));
        assertEquals("admin", stored());
    }
}
