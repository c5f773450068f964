/*
 * Lists devices in rows: sensors show a coloured on/off label and other devices show a switch.
 * Clicking a switch sends the new state to the current server on a background task. The device's
 * stored state changes only after that call succeeds. A NetworkException instead brings up an
 * error dialog and a refresh on the UI thread.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

public class DispositivoListAdapter extends BaseAdapter {
    /**
     * Held by reference and read directly by getCount and getItem, so changes to the caller's list
     * need notifyDataSetChanged.
     */
    private ArrayList<Dispositivo> dispositivos;
    private Activity mContext;
    /**
     * Resolved once from theme attributes in the constructor and reused for every sensor row.
     */
    private int mColorOn;
    private int mColorOff;

    public DispositivoListAdapter(ArrayList<Dispositivo> dispositivos, Activity context){
        this.dispositivos = dispositivos;
        this.mContext = context;

        mColorOn = WindowUtil.getColorFromAttrOnOff(context, true);
        mColorOff = WindowUtil.getColorFromAttrOnOff(mContext, false);

    }

    @Override
    public int getCount() {
        return dispositivos.size();
    }

    @Override
    public Object getItem(int position) {
        return dispositivos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cell_dispositivos, parent, false);
            holder.nome = (TextView) convertView.findViewById(R.id.textView_label);
            holder.status = (TextView) convertView.findViewById(R.id.textView_status);
            holder.switchCompat = (Switch) convertView.findViewById(R.id.switch_status);
            holder.switchCompat.setAnimation(null);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dispositivo = (Dispositivo) getItem(position);
        holder.nome.setText(holder.dispositivo.getName());

        // Type and state are compared exactly and case-sensitively, and a null from getType or
        // getState would throw here. Any state other than "OFF" counts as on, for sensors and
        // switches alike.
        if(holder.dispositivo.getType().equals("Sensor")){
            if(holder.dispositivo.getState().equals("OFF")){
                holder.status.setTextColor(mColorOff);
                holder.status.setText(mContext.getResources().getString(R.string.lbl_sensors_off));
            }else{
                holder.status.setTextColor(mColorOn);
                holder.status.setText(mContext.getResources().getString(R.string.lbl_sensors_on));
            }
            // Rows are recycled between sensors and switch devices, so both views' visibility is
            // set on every bind.
            holder.status.setVisibility(View.VISIBLE);
            holder.switchCompat.setVisibility(View.GONE);
        }else{
            if(holder.dispositivo.getState().equals("OFF")){
                // setChecked does not trigger the click listener, so binding a row never sends a
                // state change.
                holder.switchCompat.setChecked(false);
            }else{
                holder.switchCompat.setChecked(true);
            }

            // The anonymous classes need a final reference. The holder's dispositivo is replaced
            // when the row is rebound, so a task reads whichever device the row holds when the
            // task runs.
            final ViewHolder finalHolder = holder;
            // Each bind replaces the previous listener on the recycled switch.
            holder.switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the network call off the UI thread with zero delay.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                        @Override
                        public void execute() {
                            // By the time onClick runs the switch has already toggled, so its
                            // checked state is the requested new state.
                            final String state = finalHolder.switchCompat.isChecked() ? "ON" : "OFF";
                            final String deviceName = finalHolder.dispositivo.getName();
                            try {
                                // The server is looked up on each click, so the request goes to
                                // whichever server is current at that moment.
                                Servidor server = ServidorBusiness.getCurrentInstance(mContext).getServidor();
                                DispositivoBusiness deviceBusiness = new DispositivoBusiness(server, mContext);
                                deviceBusiness.changeState(finalHolder.dispositivo, state);
                                // Only NetworkException is caught; any other exception from
                                // changeState leaves this task without updating the state or
                                // showing a dialog.
                                finalHolder.dispositivo.setState(state);

                            } catch (final NetworkException e) {
                                // The dialog has to be shown on the UI thread. Its message is the
                                // device name and the error text on separate lines. The device
                                // keeps its state, so rebinding turns the switch back.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MiscUtil.alertDialogMaterialErro(deviceName + "\n" + e.getMessage(), mContext);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // The reverse of the sensor case: switch shown, status label hidden.
            holder.switchCompat.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        Dispositivo dispositivo;
        TextView nome;
        TextView status;
        Switch switchCompat;
    }
}
