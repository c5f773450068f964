/*
 * Lists the stored servers and connects to the one the user taps. A tap goes to ServerConnect,
 * which calls back connectServer. That callback shows a progress dialog and runs connect on a
 * background thread. For a server that is not cloud, connect fetches the server info, saves it,
 * makes the server current and records whether RTSP is supported. It then switches to the UI
 * thread to open the main screen or show the error. A long press opens the edit form for that
 * server's id, and the list is read again from Realm on every resume.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.ServerListAdapter;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;

import io.realm.Realm;
import me.alexrs.prefs.lib.Prefs;

/**
 * The AndroidAnnotations subclass ServerListActivity_ inflates activity_server_list and binds the
 * toolbar and the list. A tap connects to the server, a long press opens it for edition.
 */
@EActivity(R.layout.activity_server_list)
@OptionsMenu(R.menu.menu_server_list)
public class ServerListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ServerConnect.OnConnectServerInterface {

    /**
     * Preference key that is saved as true when the server reports a nonzero RTSP port and false
     * when the port is 0.
     */
    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";

    /**
     * Package-private so the generated subclass can assign these fields. They stay null until
     * afterViews runs.
     */
    @ViewById(R.id.screen_default_toolbar)
    Toolbar mToolBar;
    @ViewById(R.id.serverListView)
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
    }

    @AfterViews
    void afterViews() {
        setSupportActionBar(mToolBar);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Registers this activity as the ServerConnect listener each time the views are bound.
        ServerConnect.getInstance().setListenerConnect(this);

        // Opened by SessionTimeOutUtil.setTimeout when the server ended the session; TIMEOUT is
        // the seconds it had left.
        if (getIntent().getBooleanExtra(SessionTimeOutUtil.SHOW_POPUP, false)) {
            // If the TIMEOUT extra is missing, it reads as 0 seconds.
            MiscUtil.alertDialogMaterialOk(getString(R.string.title_dialog_alert),
                    getString(R.string.msg_session_timeout, WindowUtil.convertSecondToHHMMString(getIntent().getIntExtra(SessionTimeOutUtil.TIMEOUT, 0))), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so the servers added or edited in the forms are shown.
        Realm realm = new DatabaseManager(this).getRealm();
        // The Realm results are copied into an ArrayList before they are given to the adapter.
        mListView.setAdapter(new ServerListAdapter(new ArrayList<Servidor>(realm.where(Servidor.class).findAll()), this));
    }

    @OptionsItem(R.id.add_server)
    void addServer() {
        startActivity(new Intent(this, ServerSetupActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each item of the adapter is a Servidor, but only its id is passed on. connect reads the
        // record again on its own thread.
        Servidor servidor = (Servidor) parent.getItemAtPosition(position);
        ServerConnect.getInstance().startConnectServer(servidor.getId(), this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Servidor servidor = (Servidor) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, ServerEditionActivity.class);
        // Only the id is passed, under the key id_server.
        intent.putExtra("id_server", servidor.getId());
        startActivity(intent);
        return true;
    }

    @Override
    public void connectServer(String server, Activity context) {
        // openServer and showError both dismiss this dialog.
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), context);
        connect(server);
    }

    /**
     * A surveillance server answers getserverinfo only to a valid login; its name, version and
     * RTSP port are stored before it becomes the current server. A cloud server has no such
     * request.
     */
    @Background
    void connect(String id) {
        // This Realm belongs to the background thread and is closed in finally. openServer reads
        // the current server again rather than using an object from this Realm.
        Realm realm = new DatabaseManager(this).getRealm();
        try {
            Servidor servidor = realm.where(Servidor.class).equalTo("id", id).findFirst();
            if (!NetworkUtils.isCloud(servidor, this)) {
                HashMap<String, String> info = NetworkUtils.executeRequestMap(servidor, this, "mobile/getserverinfo.cgi", null);
                // The port must be a decimal integer. For example, "554" gives 554, and a port of
                // 0 marks RTSP as unsupported below.
                int portaRtsp = Integer.parseInt(info.get("portartsp"));

                // The name and version are written in their own transaction, before the server
                // becomes current.
                realm.beginTransaction();
                // "<name> <version>", the form compareVersions reads.
                servidor.setSistemaOem(info.get("nome") + " " + info.get("versao"));
                realm.commitTransaction();

                // savePortRtsp writes to the current server, so it becomes current first.
                ServidorBusiness.setCurrentInstance(id);
                new ServidorBusiness(this).savePortRtsp(this, portaRtsp);
                Prefs.with(this).save(PREF_CHECK_RTSP_SUPPORTED, portaRtsp != 0);
            } else {
                // A cloud server sends no request, so nothing is stored and the RTSP preference
                // keeps its previous value.
                ServidorBusiness.setCurrentInstance(id);
            }
            // Reached only when the info request above, if one was made, did not throw.
            openServer();
        } catch (NetworkException e) {
            showError(e.getMessage());
        } finally {
            realm.close();
        }
    }

    @UiThread
    void openServer() {
        MiscUtil.dismissProgressDialog();
        // The current server is handed to the session timeout before the main screen starts.
        SessionTimeOutUtil.setServer(ServidorBusiness.getCurrentInstance(this).getServidor());
        startActivity(new Intent(this, DGuardMainActivity.class));
    }

    /**
     * Shown on the UI thread with the message of the NetworkException.
     */
    @UiThread
    void showError(String message) {
        MiscUtil.dismissProgressDialog();
        MiscUtil.alertDialogMaterialErro(message, this);
    }
}
