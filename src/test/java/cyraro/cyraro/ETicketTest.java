/*
 * Drives ETicket under Robolectric against a local order server that each test starts on a free
 * port, serving that test's temporary folder. The server address reaches comuns through the
 * cyraro.servidor property, so each comuns made after setup points at it. A test writes order JSON
 * into the folder (pedido adapts the example order 1009 with a chosen match time and code format),
 * opens the activity with NOrder and URL extras, then checks the HTML loaded into its WebView, the
 * saved fcard file, dialogs, started activities and the address kept for BaseApp. Losing the
 * network is done by clearing the active network.
 */
package cyraro.cyraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import servidor.ServidorPedidos;

@RunWith(RobolectricTestRunner.class)
public class ETicketTest {
    @Rule public TemporaryFolder pasta = new TemporaryFolder();
    HttpServer servidor;
    Application app;

    @Before
    public void inicia() throws Exception {
        // Port 0 lets the system pick a free port, and the folder is this test's own temporary
        // folder, so orders written in one test are not served in another.
        servidor = ServidorPedidos.inicia(pasta.getRoot(), 0);
        // Must run before any comuns is constructed, because comuns reads the property into its
        // address fields when it is made.
        System.setProperty("cyraro.servidor", "http://localhost:" + servidor.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void para() {
        // stop(0) closes the server without waiting for exchanges still open.
        servidor.stop(0);
    }

    /** The example order 1009 on the server, its match that many hours from now, each ticket in that format. */
    String pedido(String n, String formato, int horas) throws Exception {
        // The path is relative to the working directory, so these tests run from the project root.
        JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/pedidos/1009.json")), StandardCharsets.UTF_8));
        // The L keeps the product a long; horas=1 puts the match about an hour ahead, horas=-5
        // five hours past.
        o.put("game_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + horas * 3600000L)));
        JSONArray tickets = o.getJSONArray("tickets");
        // Every ticket gets the same code_format, which chooses the code page checked in
        // formatoDoCodigoEscolheAPagina.
        for (int i = 0; i < tickets.length(); i++) { tickets.getJSONObject(i).put("code_format", formato); }
        servido(n, o.toString());
        // Returned so the caller can check how the date appears on the page.
        return o.getString("game_date");
    }

    void servido(String n, String conteudo) throws Exception {
        // Writes the content as given, even malformed or empty, as the server's answer for order
        // n.
        Files.write(new File(pasta.getRoot(), n + ".json").toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
    }

    ETicket abre(String nOrder, String url) {
        Intent it = new Intent(app, ETicket.class).putExtra("NOrder", nOrder).putExtra("URL", url);
        // setup() runs the activity through create, start and resume, so its page is already
        // loaded when it is returned.
        return Robolectric.buildActivity(ETicket.class, it).setup().get();
    }

    String pagina(ETicket et) {
        // Reads the HTML that the activity last passed to loadDataWithBaseURL.
        return shadowOf(et.ETicket).getLastLoadDataWithBaseURL().data;
    }

    void offline() {
        // A null active network makes AppStatus.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    String mensagem() {
        // Message of the newest dialog shown in this test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The activity that et started, and that it started no other. */
    Class<?> unicaAberta(ETicket et) throws Exception {
        Intent it = shadowOf(et).getNextStartedActivity();
        // getNextStartedActivity takes intents in order, so a second null proves at most one
        // activity was started; a first null means none.
        assertNull(shadowOf(et).getNextStartedActivity());
        return it == null ? null : Class.forName(it.getComponent().getClassName());
    }

    String historico() {
        // The address BaseApp would open next, HttpWeb when nothing was saved.
        return new comuns().LeHistory(app);
    }

    @Test
    public void pedidoOnlineMostraUmSlidePorIngresso() throws Exception {
        String data = pedido("1009", "BARCODE", 1);
        String p = pagina(abre("1009", ""));
        assertTrue(p.contains("Cyraro FC&nbsp;&nbsp;<span style=\"font-size:110%;\">X</span>&nbsp;&nbsp;<b>Visitante EC"));
        // Substrings 8-10, 5-7, 2-4 and 11-16 take day, month, two-digit year and HH:mm from the
        // yyyy-MM-dd HH:mm:ss value, giving the dd/MM/yy - HH:mm form the page shows.
        assertTrue(p.contains("Campeonato Brasileiro<br>" + data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(2, 4) + " - " + data.substring(11, 16)));
        assertTrue(p.contains("wave.htm?e=Estádio Municipal&p=5&hs=Portão&s=Setor Norte&hss=Subsetor&ss=A&f=12&l=34"));
        assertTrue(p.contains("<b>MARIA DA SILVA</b>") && p.contains("<b>123.456.789-01</b>"));
        assertTrue(p.contains("<b>R$ 1.234,56</b>") && p.contains("<b>R$ 0,00</b>") && p.contains("<b>Inteira</b>"));
        assertTrue(p.contains("<b>1009 - 1/3 - 55501</b>") && p.contains("<b>1009 - 2/3 - 55502</b>") && p.contains("<b>1009 - 3/3 - 55503</b>"));
        assertTrue(p.contains("Seguradora Exemplo - AP-000123") && p.contains("de 3 </b>"));
        assertTrue(p.contains("barcode.html?code=9780201379624&bestatico=false"));
        assertTrue(p.contains("barcode.html?code=9780201379625&bestatico=true"));
        // The third ticket was accessed: perforated, with no code.
        assertTrue(p.contains("id=qrcode2A") && p.contains("Picote-completo.png") && !p.contains("code=9780201379626"));
        // The sizing script widens the last slide's table by two margins and adds to each inline style, replacing none.
        assertTrue(p.contains("\"tbl2\").style.width=(TamanhoCard+(Margem*2))+\"px\";"));
        assertTrue(p.contains("\"usado2\").style.maxWidth=") && !p.contains("setAttribute(\"style\""));
        // The saved file must hold exactly the bytes the server sent.
        assertEquals(new String(Files.readAllBytes(new File(pasta.getRoot(), "1009.json").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(app.getFileStreamPath("fcard_1009.fdr").toPath()), StandardCharsets.UTF_8));
        // Online with a well-formed order, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linkComHashAbreOPedido() throws Exception {
        pedido("1009", "BARCODE", 1);
        // With no order number the order comes from the link's Base64 hash, which must lead to
        // order 1009's tickets.
        String hash = Base64.getEncoder().encodeToString("cyrb3027b1".getBytes(StandardCharsets.UTF_8));
        assertTrue(pagina(abre("", new comuns().LinkETicket + "?hash=" + hash + "&ticket=1")).contains("<b>1009 - 1/3 - 55501</b>"));
    }

    @Test
    public void offlineMostraOArquivoGuardado() throws Exception {
        pedido("1009", "BARCODE", 1);
        // This first open, online, saves fcard_1009.fdr; the next one, offline, must show that
        // file and warn with the offline dialog.
        abre("1009", "");
        offline();
        assertTrue(pagina(abre("1009", "")).contains("<b>1009 - 3/3 - 55503</b>"));
        assertEquals("E-ticket Offline", mensagem());
    }

    @Test
    public void pedidoQueNaoSeMostraVaiAoLinkOuAvisa() throws Exception {
        // Order 78 is cut-off JSON and 77 has no file, so the server answers 404; both must send
        // the user to BaseApp with the order's e-ticket link saved, reload flag T.
        servido("78", "{\"tickets\": ");
        for (String n : new String[] {"77", "78"}) {
            ETicket et = abre(n, "");
            assertEquals(BaseApp.class, unicaAberta(et));
            assertEquals(new comuns().LinkETicket + "?hash=" + n + "&ticket=1&breloadapp=T", historico());
        }
        // Offline with no saved file for order 79, nothing may be opened, only a dialog asking for
        // an internet connection.
        offline();
        ETicket et = abre("79", "");
        assertNull(unicaAberta(et));
        assertTrue(mensagem().startsWith("Para realizar essa operação é necessário uma conexão de internet ativa."));
    }

    @Test
    public void arquivoVazioVaiAoLogin() throws Exception {
        // An empty file is sent as a body of length -1 with no bytes; the app must then go to
        // BaseApp with the login address built from chkey, the device's ANDROID_ID and the token.
        servido("80", "");
        ETicket et = abre("80", "");
        assertEquals(BaseApp.class, unicaAberta(et));
        comuns cms = new comuns();
        assertEquals(cms.HttpWeb + "?chkey=" + cms.chkey + "&sistema=ANDROID&appid="
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "&token=" + FirebaseInstanceId.getInstance().getToken(), historico());
    }

    @Test
    public void botaoReloadVaiAoLinkDoPedido() throws Exception {
        pedido("1009", "BARCODE", 1);
        ETicket et = abre("1009", "");
        // Reload goes to BaseApp with the order's own e-ticket link, just as a failed order does.
        et.findViewById(R.id.BtReload).performClick();
        assertEquals(BaseApp.class, unicaAberta(et));
        assertEquals(new comuns().LinkETicket + "?hash=1009&ticket=1&breloadapp=T", historico());
    }

    @Test
    public void botaoVoltarEBackVaoAoAppOuAosPedidos() throws Exception {
        pedido("1009", "BARCODE", 1);
        ETicket et = abre("1009", "");
        et.findViewById(R.id.BtVoltar).performClick();
        assertEquals(BaseApp.class, unicaAberta(et));
        et.onBackPressed();
        assertEquals(BaseApp.class, unicaAberta(et));
        // Online, both BtVoltar and back go to BaseApp; offline both go to MeusPedidos, the list
        // of saved orders.
        offline();
        et.findViewById(R.id.BtVoltar).performClick();
        assertEquals(MeusPedidos.class, unicaAberta(et));
        et.onBackPressed();
        assertEquals(MeusPedidos.class, unicaAberta(et));
    }

    @Test
    public void ponteJsDizSeHaInternet() throws Exception {
        pedido("1009", "BARCODE", 1);
        // The bridge registered under AppJs answers from the current network state at each call,
        // so the same object turns from T to F.
        ETicket.JavaScriptInterface js = (ETicket.JavaScriptInterface) shadowOf(abre("1009", "").ETicket).getJavascriptInterface("AppJs");
        assertEquals("T", js.JsCkInternet());
        offline();
        assertEquals("F", js.JsCkInternet());
    }

    @Test
    public void partidaFechadaMostraIndisponivelEPassadaMarcaUsados() throws Exception {
        // Thirty hours ahead no codes or wave page are shown; five hours past, every ticket is
        // marked used and no code is emitted.
        pedido("1009", "BARCODE", 30);
        String p = pagina(abre("1009", ""));
        assertTrue(p.contains("qrcode-naodisponivel.jpg") && p.contains("nowave.htm") && !p.contains("barcode.html") && !p.contains("/wave.htm"));
        pedido("1009", "BARCODE", -5);
        p = pagina(abre("1009", ""));
        assertTrue(p.contains("id=usado0") && p.contains("id=usado1") && p.contains("id=usado2") && !p.contains("code="));
    }

    @Test
    public void formatoDoCodigoEscolheAPagina() throws Exception {
        // Each format is served under its own order number.
        pedido("1010", "2D", 1);
        assertTrue(pagina(abre("1010", "")).contains("gradiente/2d.html?code=9780201379624"));
        pedido("1011", "QRCODE", 1);
        assertTrue(pagina(abre("1011", "")).contains("gradiente/qrcode.html?code=9780201379624"));
    }

    @Test
    public void assetsGuardamCadaArquivoQueAPaginaNomeia() throws Exception {
        for (String a : new String[] {"gradiente/barcode.html", "gradiente/2d.html", "gradiente/qrcode.html", "gradiente/wave.htm",
                "gradiente/nowave.htm", "js/jquery.min.js", "js/carousel/jquery.bxslider.min.js", "js/carousel/jquery.bxslider.css",
                "orders/molduraa.gif", "orders/qrcode-naodisponivel.jpg", "orders/Picote-completo.png", "orders/logo-fc.jpg"}) {
            // open throws when an asset is missing and read() returns -1 for an empty one; the
            // name is the assertion message, so a failure names the file.
            assertTrue(a, app.getAssets().open(a).read() >= 0);
        }
    }
}
