package cyraro.cyraro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class comuns {
    // The server's address is one setting: the system property cyraro.servidor, this machine when unset.
    public String Servidor = System.getProperty("cyraro.servidor", "http://localhost:8080");
    public String LinkETicket = Servidor + "/eticket";
    public String HttpWeb = Servidor + "/app";
    public String UrlPedidos = Servidor + "/pedidos/";
    public String chkey = "cyraro";
    public String TokenId = FirebaseInstanceId.getInstance().getToken();

    public String fromBase64(String texto)
    {
        return new String(Base64.decode(texto, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Fetches the order's JSON and keeps it as fcard_<order>.fdr. Android refuses network I/O on
     * the main thread, so the request runs on a worker thread that this method waits for. Returns
     * "" when the order can't be fetched.
     */
    public String GravaPedidos(final String NumPedido, final Context ctx)
    {
        final String[] retorno = {""};
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(UrlPedidos + NumPedido).openConnection();
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) { return; }
                    InputStream in = con.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) { bytes.write(buf, 0, n); }
                    in.close();
                    OutputStream out = ctx.openFileOutput("fcard_" + NumPedido + ".fdr", Context.MODE_PRIVATE);
                    out.write(bytes.toByteArray());
                    out.close();
                    retorno[0] = bytes.toString("UTF-8");
                } catch (Exception e) {
                }
            }
        });
        t.start();
        try { t.join(); } catch (InterruptedException e) { }
        return retorno[0];
    }

    public void MostraMsg(String titulo, String mensagem, Context ctx)
    {
        new AlertDialog.Builder(ctx).setTitle(titulo).setMessage(mensagem).setPositiveButton("OK", null).show();
    }

    /**
     * Whole hours from now until the match ("yyyy-MM-dd HH:mm..."), negative once it has begun.
     */
    public long CheckPartidaOpen(String game_date) throws ParseException
    {
        Date partida = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(game_date);
        return (partida.getTime() - new Date().getTime()) / 3600000;
    }

    public String FormataCPF(String cpf)
    {
        if (!cpf.matches("\\d{11}")) { return cpf; }
        return cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9);
    }

    /**
     * Keeps the address that BaseApp opens next.
     */
    public void GravaHistory(Context ctx, String url, boolean bopcao)
    {
        Historico(ctx).edit().putString("url", url).apply();
    }

    public String LeHistory(Context ctx)
    {
        return Historico(ctx).getString("url", HttpWeb);
    }

    private SharedPreferences Historico(Context ctx)
    {
        return ctx.getSharedPreferences("history", Context.MODE_PRIVATE);
    }
}
