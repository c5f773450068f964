/*
 * A server entry as Realm stores it, holding what NetworkUtils needs to reach the server. getUrl
 * picks host, or enderecoIp and porta, by redirecionador; every request carries login and senha as
 * HTTP Basic credentials; getUrlStreamRtsp joins login, senha, enderecoIp and porta_rtsp; isCloud
 * tests enderecoIp against the cloud host string.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmObject;

/**
 * A server the user registered, stored with Realm. enderecoIp and host hold the address typed in
 * the form (monuv_host for a cloud server); sistemaOem is the name and version the server reports.
 */
public class Servidor extends RealmObject {

    private String cod_servidor;

    private String id;

    private String enderecoIp;

    /**
     * Sent with senha as HTTP Basic credentials on each request, and percent-encoded into the RTSP
     * URL.
     */
    private String login;

    private String nome;

    private String senha;

    private String sistemaOem;

    private String host;

    private int porta;

    /**
     * When true, HTTP URLs use host alone, with no port, and enderecoIp and porta are not read for
     * them.
     */
    private boolean redirecionador;

    /**
     * RTSP URLs always join this port to enderecoIp, even for a redirector.
     */
    private int porta_rtsp;

    public Servidor() {
    }

    public String getCod_servidor() {
        return cod_servidor;
    }

    public void setCod_servidor(String cod_servidor) {
        this.cod_servidor = cod_servidor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnderecoIp() {
        return enderecoIp;
    }

    public void setEnderecoIp(String enderecoIp) {
        this.enderecoIp = enderecoIp;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getSistemaOem() {
        return sistemaOem;
    }

    public void setSistemaOem(String sistemaOem) {
        this.sistemaOem = sistemaOem;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public boolean isRedirecionador() {
        return redirecionador;
    }

    public void setRedirecionador(boolean redirecionador) {
        this.redirecionador = redirecionador;
    }

    public int getPorta_rtsp() {
        return porta_rtsp;
    }

    public void setPorta_rtsp(int porta_rtsp) {
        this.porta_rtsp = porta_rtsp;
    }
}
