/*
 * Shows saved servers in a list, each row with a name-and-login line, an address line and an icon.
 * A server whose IP equals the monuv_host string gets a fixed cloud label and cloud icon. A
 * redirector server shows its host, and any other server shows IP and port.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getItem read the caller's list directly.
     */
    private ArrayList<Servidor> servidores;
    private Context mContext;

    public ServerListAdapter(ArrayList<Servidor> servidores, Context context){
        this.servidores = servidores;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return servidores.size();
    }

    @Override
    public Object getItem(int position) {
        return servidores.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.server_list_cell, parent, false);
            holder.nome = (TextView) convertView.findViewById(R.id.labelModelIP);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_thumbnail);
            holder.nome = (TextView) convertView.findViewById(R.id.labelModelIP);
            holder.address = (TextView) convertView.findViewById(R.id.labelAddress);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.server = (Servidor) getItem(position);
        // A server named "Office" with login "admin" shows "Office (admin)".
        holder.nome.setText(holder.server.getNome() + " (" + holder.server.getLogin() + ")");

        // Exact string match against the resource; a null IP would throw here.
        if(holder.server.getEnderecoIp().equals(mContext.getString(R.string.monuv_host))){
            holder.address.setText(mContext.getString(R.string.lbl_server_cloud));
            holder.icon.setImageResource(R.mipmap.server_list_thumbnail_cloud);

        }else{
            holder.icon.setImageResource(R.mipmap.server_list_thumb);
            holder.address.setText(holder.server.isRedirecionador()?holder.server.getHost():holder.server.getEnderecoIp() + ":" + holder.server.getPorta());
        }
        return convertView;
    }

    /**
     * Caches the row's views in the recycled view's tag so getView skips findViewById on reuse.
     */
    private static class ViewHolder {
        Servidor server;
        TextView nome;
        TextView address;
        ImageView icon;

    }

}
