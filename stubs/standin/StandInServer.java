/*
 * Stand-in of the surveillance server and of the cloud service behind monuv_host.
 *
 * Replaces: the surveillance server (a program that commands cameras and recorders, not rebuilt
 * here) and the cloud service. Two small HTTP servers on loopback: the surveillance server on the
 * port given to start(), the cloud on CLOUD_PORT, the port of the monuv_host string. They answer
 * the CGIs the app requests, in the formats its callers parse, from the state kept here (read
 * from /standin/standin.txt) and from the request's parameters. Camera frames are JPEGs drawn for
 * the camera and the time.
 *
 * Session: a request with a valid Basic login and no known cookie opens a session (Set-Cookie
 * DGSESSIONID), which lasts sessionSeconds from then. Every reply in a session carries
 * X-Session-Timeleft (seconds). An expired session gets "401 Access Denied" with
 * X-Session-Timeleft: 0; a wrong login gets "401 Access Denied" alone.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {

    /** The port in the monuv_host string. */
    public static final int CLOUD_PORT = 18089;

    private static final String TIMELEFT = "X-Session-Timeleft";
    private static final String COOKIE = "DGSESSIONID";
    private static final String TEXT = "text/plain; charset=ISO-8859-1";
    private static final String JSON = "application/json; charset=UTF-8";

    private final int sessionSeconds;
    private ServerSocket servidor;
    private ServerSocket nuvem;

    // servidor: name, version, RTSP port, thumbnail refresh seconds
    private String nome;
    private String versao;
    private int portaRtsp;
    private int refresh;
    private boolean alarme;
    private final Map<String, String> senhas = new HashMap<>();
    private final Map<String, String> senhasNuvem = new HashMap<>();
    // id -> name, PTZ functions, recording
    private final Map<String, String[]> cameras = new LinkedHashMap<>();
    // guid -> name, camera ids
    private final Map<String, String[]> layouts = new LinkedHashMap<>();
    // bare id -> name, {id}, type, state
    private final Map<String, String[]> dispositivos = new LinkedHashMap<>();
    // camera id -> (preset id -> name)
    private final Map<String, Map<String, String>> presets = new HashMap<>();
    private final Map<String, String> eventos = new LinkedHashMap<>();
    // id -> name, digest
    private final Map<String, String[]> camerasNuvem = new LinkedHashMap<>();
    // cookie value -> login, expiry
    private final Map<String, Object[]> sessoes = new HashMap<>();
    // camera id -> time of the last recorded frame served
    private final Map<String, Long> cursor = new HashMap<>();
    private final Map<String, Map<String, String>> ultimos = new HashMap<>();

    private StandInServer(int sessionSeconds) {
        this.sessionSeconds = sessionSeconds;
    }

    /**
     * Starts the surveillance server on 127.0.0.1:port (0 picks a free port) and the cloud on
     * 127.0.0.1:CLOUD_PORT. Sessions expire sessionSeconds after they are opened.
     */
    public static StandInServer start(int port, int sessionSeconds) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer(sessionSeconds);
        s.carregar();
        s.servidor = s.abrir(port, false);
        s.nuvem = s.abrir(CLOUD_PORT, true);
        return s;
    }

    public int port() {
        return servidor.getLocalPort();
    }

    public void stop() throws IOException {
        servidor.close();
        nuvem.close();
    }

    /** The parameters of the last request to a CGI, e.g. "controleptz.cgi". */
    public synchronized Map<String, String> lastParams(String cgi) {
        return ultimos.get(cgi);
    }

    /** ON or OFF, by the device id without braces. */
    public synchronized String deviceState(String id) {
        return dispositivos.get(id)[3];
    }

    public synchronized boolean isAlarmArmed() {
        return alarme;
    }

    public synchronized String password(String login) {
        return senhas.get(login);
    }

    /** 0 tells the app that the server has no RTSP. */
    public synchronized void setPortaRtsp(int porta) {
        portaRtsp = porta;
    }

    private void carregar() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/standin.txt"), StandardCharsets.UTF_8));
        for (String linha = in.readLine(); linha != null; linha = in.readLine()) {
            if (linha.isEmpty() || linha.startsWith("#")) {
                continue;
            }
            String[] f = linha.split("\\|", -1);
            switch (f[0]) {
                case "servidor":
                    nome = f[1];
                    versao = f[2];
                    portaRtsp = Integer.parseInt(f[3]);
                    refresh = Integer.parseInt(f[4]);
                    break;
                case "usuario":
                    senhas.put(f[1], f[2]);
                    break;
                case "camera":
                    cameras.put(f[1], new String[]{f[2], f[3], f[4]});
                    break;
                case "layout":
                    layouts.put(f[1], new String[]{f[2], f[3]});
                    break;
                case "dispositivo":
                    dispositivos.put(f[2].replace("{", "").replace("}", ""), new String[]{f[1], f[2], f[3], f[4]});
                    break;
                case "preset":
                    if (!presets.containsKey(f[1])) {
                        presets.put(f[1], new LinkedHashMap<String, String>());
                    }
                    presets.get(f[1]).put(f[2], f[3]);
                    break;
                case "evento":
                    eventos.put(f[1], f[2]);
                    break;
                case "alarme":
                    alarme = Boolean.parseBoolean(f[1]);
                    break;
                case "contanuvem":
                    senhasNuvem.put(f[1], f[2]);
                    break;
                case "cameranuvem":
                    camerasNuvem.put(f[1], new String[]{f[2], f[3]});
                    break;
            }
        }
        in.close();
    }

    private ServerSocket abrir(int port, final boolean isNuvem) throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread aceitar = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket conexao = socket.accept();
                        // An accept still under way while stop() closed the socket is refused too.
                        if (socket.isClosed()) {
                            conexao.close();
                            break;
                        }
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                atender(conexao, isNuvem);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        aceitar.setDaemon(true);
        aceitar.start();
        return socket;
    }

    /**
     * One request a connection, answered with Connection: close. A hand-made reply because the
     * reason phrase "Access Denied" is what the app looks for.
     */
    private void atender(Socket conexao, boolean isNuvem) {
        try {
            InputStream in = new BufferedInputStream(conexao.getInputStream());
            String[] linha = lerLinha(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = lerLinha(in); !h.isEmpty(); h = lerLinha(in)) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(Locale.US), h.substring(i + 1).trim());
            }
            String caminho = linha[1];
            Map<String, String> params = new LinkedHashMap<>();
            int q = caminho.indexOf('?');
            if (q >= 0) {
                for (String p : caminho.substring(q + 1).split("&")) {
                    String[] kv = p.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                caminho = caminho.substring(0, q);
            }

            Resposta r = isNuvem ? nuvem(caminho, params, headers) : servidor(caminho.substring(1), params, headers);

            StringBuilder cabecalho = new StringBuilder("HTTP/1.1 " + r.codigo + " " + r.motivo + "\r\n");
            r.headers.put("Content-Type", r.tipo);
            r.headers.put("Content-Length", "" + r.corpo.length);
            r.headers.put("Connection", "close");
            for (Map.Entry<String, String> e : r.headers.entrySet()) {
                cabecalho.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            cabecalho.append("\r\n");
            OutputStream out = conexao.getOutputStream();
            out.write(cabecalho.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.corpo);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                conexao.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String lerLinha(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                s.append((char) c);
            }
        }
        return s.toString();
    }

    /**
     * The surveillance server: session first, then the CGI.
     */
    private synchronized Resposta servidor(String cgi, Map<String, String> params, Map<String, String> headers) throws IOException {
        ultimos.put(cgi, params);
        long agora = new Date().getTime();

        String login = login(headers.get("authorization"), senhas);
        if (headers.containsKey("authorization") && login == null) {
            return negado();
        }
        String sessao = null;
        String cookie = headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(COOKIE) && kv.length > 1 && sessoes.containsKey(kv[1])) {
                    sessao = kv[1];
                }
            }
        }
        boolean nova = false;
        if (sessao != null) {
            if ((Long) sessoes.get(sessao)[1] <= agora) {
                return negado().header(TIMELEFT, "0");
            }
        } else if (login != null) {
            sessao = UUID.randomUUID().toString();
            sessoes.put(sessao, new Object[]{login, agora + sessionSeconds * 1000L});
            nova = true;
        } else {
            return negado();
        }

        Resposta r = cgi(cgi, params, (String) sessoes.get(sessao)[0], headers, agora);
        long restante = ((Long) sessoes.get(sessao)[1] - agora + 999) / 1000;
        r.header(TIMELEFT, "" + restante);
        if (nova) {
            r.header("Set-Cookie", COOKIE + "=" + sessao + "; Path=/");
        }
        return r;
    }

    private Resposta cgi(String cgi, Map<String, String> p, String login, Map<String, String> headers, long agora) throws IOException {
        String id = p.get("camera");
        String[] camera = id == null ? null : cameras.get(id);
        switch (cgi) {
            case "mobile/getserverinfo.cgi":
                return texto("nome=" + nome + "&versao=" + versao + "&portartsp=" + portaRtsp);
            case "mobile/changepassword.cgi":
                if (senhas.get(login).equals(p.get("senhaatual")) && p.get("novasenha") != null && !p.get("novasenha").isEmpty()) {
                    senhas.put(login, p.get("novasenha"));
                    return texto("OK");
                }
                return texto("SENHAINVALIDA");
            case "mobile/getThumbnailRefreshEnabled.cgi":
                return texto(refresh > 0 ? "OK" : "DISABLED");
            case "mobile/getThumbnailRefreshTime.cgi":
                return texto("" + refresh);
            case "camerasnomes.cgi":
                return texto(nomesCameras(cameras.keySet().toArray(new String[0])));
            case "getcameraslayout.cgi":
                for (String[] layout : layouts.values()) {
                    if (layout[0].equals(p.get("layoutname"))) {
                        return texto(nomesCameras(layout[1].split(",")));
                    }
                }
                return texto("");
            case "layoutslist.cgi":
                StringBuilder lista = new StringBuilder();
                for (Map.Entry<String, String[]> e : layouts.entrySet()) {
                    lista.append(lista.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(e.getValue()[0]);
                }
                return texto(lista.toString());
            case "camera.cgi":
                if (camera == null) {
                    return texto("CAMERAINDISPONIVEL").codigo(404, "Not Found");
                }
                return jpeg(camera[0], agora, p.get("resolucao"));
            case "cameragetgravacao.cgi":
                return texto(camera == null ? "CAMERAINDISPONIVEL" : camera[2]);
            case "camerartsp.cgi":
                return texto(camera == null || portaRtsp == 0 ? "NAOSUPORTADO" : "/camera/" + id + "/live");
            case "player/getimagem.cgi":
                try {
                    String hora = p.get("hora");
                    String formato = hora.length() > 5 ? "dd-MM-yyyy HH-mm-ss" : "dd-MM-yyyy HH-mm";
                    return gravado(id, camera, new SimpleDateFormat(formato).parse(p.get("data") + " " + hora).getTime(), p, agora);
                } catch (ParseException e) {
                    return texto("DATAINVALIDA").codigo(404, "Not Found");
                }
            case "player/getproxima.cgi":
                if (!cursor.containsKey(id)) {
                    return texto("SEMIMAGENS").codigo(404, "Not Found");
                }
                // The recorder keeps one frame a second.
                return gravado(id, camera, cursor.get(id) + 1000, p, agora);
            case "remoterecordings/getrtspedgerecording.cgi":
                if (camera == null) {
                    return json("\"CAMERAINDISPONIVEL\"");
                }
                if (portaRtsp == 0 || !camera[2].equals("ON")) {
                    return json("\"NAOSUPORTADO\"");
                }
                try {
                    Date inicio = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").parse(p.get("starttime"));
                    String host = headers.get("host").split(":")[0];
                    return json("{\"url\":\"rtsp://" + host + ":" + portaRtsp + "/remoterecordings/" + id + "?starttime="
                            + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(inicio) + "\",\"user\":" + aspas(login)
                            + ",\"password\":" + aspas(senhas.get(login)) + "}");
                } catch (ParseException e) {
                    return json("\"NAOSUPORTADO\"");
                }
            case "getdispositivos.cgi":
                StringBuilder disps = new StringBuilder();
                for (String[] d : dispositivos.values()) {
                    disps.append(disps.length() == 0 ? "" : "&").append(d[0]).append("|").append(d[1]).append("|").append(d[2]).append("|").append(d[3]);
                }
                return texto(disps.toString());
            case "setdispositivo.cgi":
                String[] disp = dispositivos.get(p.get("id"));
                String estado = p.get("Estado");
                if (disp == null || disp[2].equals("Sensor") || !("ON".equals(estado) || "OFF".equals(estado))) {
                    return texto("ERRO");
                }
                disp[3] = estado;
                return texto("OK");
            case "getAlarmArmed.cgi":
                return texto("" + alarme);
            case "setAlarmArmed.cgi":
                alarme = Boolean.parseBoolean(p.get("armed"));
                return texto("OK");
            case "getptzfunctions.cgi":
                return texto(camera == null ? "" : camera[1]);
            case "getpresetsnames.cgi":
                StringBuilder nomes = new StringBuilder();
                if (presets.containsKey(id)) {
                    for (Map.Entry<String, String> e : presets.get(id).entrySet()) {
                        nomes.append(nomes.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(e.getValue());
                    }
                }
                return texto(nomes.toString());
            case "controleptz.cgi":
                boolean preset = !p.containsKey("preset") || (presets.containsKey(id) && presets.get(id).containsKey(p.get("preset")));
                return texto(camera != null && !camera[1].isEmpty() && preset ? "OK" : "ERRO");
            case "customevents/getcustomevents.cgi":
                StringBuilder eventosJson = new StringBuilder();
                for (Map.Entry<String, String> e : eventos.entrySet()) {
                    eventosJson.append(eventosJson.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(aspas(e.getValue())).append(",\"guid\":").append(aspas(e.getKey())).append("}");
                }
                return json("[" + eventosJson + "]");
            case "customevents/triggercustomevent.cgi":
                return texto(eventos.containsKey("{" + p.get("guid") + "}") ? "OK" : "reNoActionsFound");
        }
        return texto("Not Found").codigo(404, "Not Found");
    }

    /**
     * A frame of the recording at that time, if the camera records and the time has passed.
     */
    private Resposta gravado(String id, String[] camera, long hora, Map<String, String> p, long agora) throws IOException {
        if (camera == null || !camera[2].equals("ON") || hora > agora) {
            return texto("SEMIMAGENS").codigo(404, "Not Found");
        }
        cursor.put(id, hora);
        return jpeg(camera[0], hora, p.get("resolucao"));
    }

    private String nomesCameras(String[] ids) {
        StringBuilder s = new StringBuilder();
        for (String id : ids) {
            if (cameras.containsKey(id)) {
                s.append(s.length() == 0 ? "" : "&").append(id).append("=").append(cameras.get(id)[0]);
            }
        }
        return s.toString();
    }

    /**
     * The cloud: the account's cameras, the recordings found for a time, and the HLS playlists.
     */
    private synchronized Resposta nuvem(String caminho, Map<String, String> p, Map<String, String> headers) {
        ultimos.put(caminho, p);
        long agora = new Date().getTime();
        String base = "http://" + headers.get("host") + "/";
        String[] partes = caminho.split("/");

        if (caminho.equals("/cameras")) {
            if (login(headers.get("authorization"), senhasNuvem) == null) {
                return negado();
            }
            StringBuilder lista = new StringBuilder();
            for (Map.Entry<String, String[]> e : camerasNuvem.entrySet()) {
                lista.append(lista.length() == 0 ? "" : ",").append("{\"id\":").append(aspas(e.getKey()))
                        .append(",\"name\":").append(aspas(e.getValue()[0])).append(",\"digest\":").append(aspas(e.getValue()[1]))
                        .append(",\"url\":").append(aspas(base + "hls/" + e.getKey() + "/live.m3u8")).append("}");
            }
            return json("{\"DATA\":[" + lista + "]}");
        }
        if (partes.length == 4 && partes[1].equals("camera") && partes[3].equals("recordings")) {
            String[] camera = camerasNuvem.get(partes[2]);
            long hora = Long.parseLong(p.get("timeStamp"));
            if (camera == null || !camera[1].equals(p.get("digest")) || hora > agora) {
                return json("{\"DATA\":[]}");
            }
            return json("{\"DATA\":[{\"url\":" + aspas(base + "hls/" + partes[2] + "/" + hora + ".m3u8") + "}]}");
        }
        if (partes.length == 4 && partes[1].equals("hls") && camerasNuvem.containsKey(partes[2])) {
            // Segments of two seconds, named by the time they start.
            boolean aoVivo = partes[3].equals("live.m3u8");
            long inicio = aoVivo ? agora - 6000 : Long.parseLong(partes[3].replace(".m3u8", ""));
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + inicio / 2000 + "\n");
            for (int i = 0; i < (aoVivo ? 3 : 30); i++) {
                m3u8.append("#EXTINF:2.0,\n").append(partes[2]).append("-").append(inicio / 2000 * 2000 + i * 2000L).append(".ts\n");
            }
            if (!aoVivo) {
                m3u8.append("#EXT-X-ENDLIST\n");
            }
            return new Resposta("application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
        }
        return texto("Not Found").codigo(404, "Not Found");
    }

    /**
     * The login of a valid "Basic" Authorization header, or null.
     */
    private static String login(String authorization, Map<String, String> contas) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] par = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return par.length == 2 && par[1].equals(contas.get(par[0])) ? par[0] : null;
    }

    /**
     * Draws the camera's name and the time on a colour of its own, with a bar that crosses the
     * frame once a minute; the size is the "resolucao" asked (WxH), 640x480 otherwise.
     */
    private static Resposta jpeg(String nomeCamera, long hora, String resolucao) throws IOException {
        int w = 640;
        int h = 480;
        if (resolucao != null && resolucao.matches("\\d+x\\d+")) {
            w = Integer.parseInt(resolucao.split("x")[0]);
            h = Integer.parseInt(resolucao.split("x")[1]);
        }
        BufferedImage imagem = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagem.createGraphics();
        g.setColor(Color.getHSBColor((nomeCamera.hashCode() & 0xff) / 255f, 0.5f, 0.45f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect((int) (hora / 1000 % 60 * w / 60), 0, Math.max(2, w / 60), h);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, h / 12)));
        g.drawString(nomeCamera, w / 20, h / 5);
        g.drawString(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(hora)), w / 20, h - h / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(imagem, "jpg", out);

        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new Resposta("image/jpeg", out.toByteArray()).header("Last-Modified", http.format(new Date(hora)));
    }

    private static String aspas(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Resposta texto(String s) {
        return new Resposta(TEXT, s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Resposta json(String s) {
        return new Resposta(JSON, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Resposta negado() {
        return texto("Access Denied").codigo(401, "Access Denied");
    }

    private static class Resposta {
        int codigo = 200;
        String motivo = "OK";
        String tipo;
        byte[] corpo;
        Map<String, String> headers = new LinkedHashMap<>();

        Resposta(String tipo, byte[] corpo) {
            this.tipo = tipo;
            this.corpo = corpo;
        }

        Resposta codigo(int codigo, String motivo) {
            this.codigo = codigo;
            this.motivo = motivo;
            return this;
        }

        Resposta header(String nome, String valor) {
            headers.put(nome, valor);
            return this;
        }
    }
}
