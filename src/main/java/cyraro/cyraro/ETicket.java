/*
 * Shows the tickets of one order as swipeable cards in a WebView, built from the order's JSON.
 * onCreate works out the order number, either from the "NOrder" extra or by parsing the hash in
 * the "URL" extra, and fetches the order JSON when online. It then calls Reload, which asks
 * RetornaETicket for a full HTML page. RetornaETicket falls back to a cached file when no JSON was
 * fetched and renders each ticket into DescETck. It wraps the cards in a bxSlider page with a
 * generated sizing script. When there is no data or a step fails, control moves to FnLogin or
 * FnErro/LinkNet, which start BaseApp after recording a URL with cms.GravaHistory.
 */
package cyraro.cyraro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-order state is filled in onCreate and read by RetornaETicket, so onCreate must set NumPedido
 * and jsonpedido before Reload runs.
 */
public class ETicket extends Activity {
    private String NumPedido;
    private String HashURL;
    private String urlpedido;
    private comuns cms = new comuns();
    /**
     * Scratch values used only while pulling the order number out of the URL hash in onCreate.
     */
    private String[] vStrTemp; private String StrTemp="";
    String jsonpedido="";
    /**
     * One HTML card per ticket, indexed like the "tickets" JSON array; with 100 slots, a 101st
     * ticket throws inside RetornaETicket's try block and is handled by FnErro.
     */
    String DescETck[]=new String[100];
    String HashETck[]=new String[100];
    String NomeETck[]=new String[100];
    /**
     * Height in pixels given to the WebView; it equals the full screen height because the
     * subtracted share is zero.
     */
    int HEticket;
    int NETckt=0;
    /**
     * Number of cards RetornaETicket rendered; it drives the slide loop, the "Ingresso N de total"
     * label and whether cards are centred.
     */
    int TotalETckt=0;
    private int lwindow; private int hwindow; int wLy=0;float posXLy=0;
    WebView ETicket;
    ImageView BtReload; ImageView BtVoltar;String TipoEtk="";
    Boolean boffline; RelativeLayout MainLayout; boolean bdinamico=false;boolean bpartidaOpen=false;
    /**
     * Builds the screen: it resolves the order number, sizes the views from the physical screen,
     * loads the order JSON when online and renders it through Reload.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eticket);
        // System display metrics give the whole screen size, not the activity window, so later
        // sizes are fractions of the device's pixels.
        lwindow = Resources.getSystem().getDisplayMetrics().widthPixels;
        hwindow = Resources.getSystem().getDisplayMetrics().heightPixels;

        // FLAG_SECURE keeps the ticket codes out of screenshots and screen recordings.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Intent it = getIntent();
        NumPedido = it.getStringExtra("NOrder");
        // An empty order number is turned into "-1", which marks that the number must come from
        // the URL instead.
        if (NumPedido.equals("")) { NumPedido="-1"; }
        urlpedido = it.getStringExtra("URL");
        HashURL="";
        // The order number is parsed from the URL only when no number was passed and a URL is
        // present.
        if ((NumPedido.equals("-1")) && (!urlpedido.equals("")))
        {
            try {
                // The "&a" padding guarantees split yields at least one piece even when the URL
                // has no '&'. Piece 0 is everything before the first '&'.
                StrTemp = urlpedido + "&a&a&a&a";
                vStrTemp = StrTemp.split("&");
                HashURL = vStrTemp[0].replace(cms.LinkETicket + "?hash=", "");
                // The decoded hash is padded with "bXbX..." so that split("b") always has an index
                // 1. That piece must be an integer, and the order number is it divided by 3; for
                // example a piece "36" gives order "12". Any failure is swallowed and NumPedido
                // stays "-1".
                StrTemp = cms.fromBase64(HashURL) + "bXbXbXbX";
                vStrTemp = StrTemp.split("b");
                NumPedido = String.valueOf(Integer.parseInt(vStrTemp[1]) / 3);
            } catch (Exception e) {
            }
        }
        MainLayout=findViewById(R.id.MainLayout);
        BtReload=findViewById(R.id.BtReload);BtVoltar=findViewById(R.id.BtVoltar);
        // Both buttons are square, 3.5% of the screen height: on a 2000-pixel-high screen each is
        // 70 by 70 pixels.
        BtReload.getLayoutParams().height=(int)(0.035*hwindow); BtReload.getLayoutParams().width=(int)(0.035*hwindow);BtVoltar.getLayoutParams().height=(int)(0.035*hwindow); BtVoltar.getLayoutParams().width=(int)(0.035*hwindow);
        // The WebView spans the full screen width and is pushed down by 2% of the screen height.
        HEticket=(hwindow-(int)(hwindow*0f)); ETicket=findViewById(R.id.ETicket); ETicket.getLayoutParams().width = lwindow;  ETicket.getLayoutParams().height=HEticket;  ETicket.setX(0f);  ETicket.setY((float)(0.02*hwindow));
        // jsonpedido is only filled while online. Offline it stays empty, which makes
        // RetornaETicket read the cached order file instead.
        if (AppStatus.getInstance(this).isOnline(true,this)) {
            jsonpedido=cms.GravaPedidos(NumPedido,this);
        }
        Reload();

    }
    /**
     * Loads the page built by RetornaETicket into the WebView, exposes the JavaScript bridge and
     * warns when the data came from the offline file.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void Reload()
    {
        String conteudoweb=RetornaETicket();
        // An empty result means RetornaETicket has already sent the user to login or to the error
        // path, so nothing more is done here.
        if (!conteudoweb.equals("")) {
            // The inner WebViewClient class below is used, not the platform one; its callbacks do
            // nothing.
            ETicket.setWebViewClient(new WebViewClient());
            ETicket.getSettings().setSupportMultipleWindows(false);
            ETicket.getSettings().setJavaScriptEnabled(true);
            ETicket.getSettings().setBuiltInZoomControls(false);
            ETicket.getSettings().setSupportZoom(false);
            ETicket.getSettings().setDisplayZoomControls(false);
            JavaScriptInterface jsi=new JavaScriptInterface(this);
            // Page scripts can call AppJs.JsCkInternet() to ask the app whether there is a
            // connection.
            ETicket.addJavascriptInterface(jsi,"AppJs");
            ETicket.loadDataWithBaseURL("", conteudoweb, "text/html", "UTF-8","");
            ETicket.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
            // boffline is set by RetornaETicket, so this check is only valid after that call
            // above.
            if (boffline) {
                cms.MostraMsg("", "E-ticket Offline", this);
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    /**
     * Custom client for the ticket WebView. The constructor looks up the DownloadManager service
     * and a folder named after the package on external storage, while the overridden page
     * callbacks are empty.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        File destinationDir;
        DownloadManager manager;

        public WebViewClient() {
            manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            destinationDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        }

        @Override
        public void onPageFinished(WebView view, String urlPage) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
    @Override
    public void onBackPressed() {
        // Back navigation is redirected through MeusPedidos; this activity does not call finish(),
        // so it stays on the back stack.
        MeusPedidos();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    /**
     * Returns the full HTML page for the order, or "" after handing control to FnLogin or FnErro.
     * The method parses jsonpedido, or the cached "fcard_<NumPedido>.fdr" file, into one HTML card
     * per ticket in DescETck. It then builds the page head with the slider script, one slide per
     * card, and a closing script that sizes every element from the viewport. Each stage has its
     * own try block; a failure calls FnErro and returns whatever HTML was built so far.
     */
    public String RetornaETicket()
    {
        String StrRetorno="",StrB="";
        boolean bUsed[];
        // Counters are reset so that a repeated call counts cards from zero again.
        NETckt=0;TotalETckt=0;
        try
        {
            // With no fetched JSON, the cached file is read line by line and joined without
            // separators. A missing file throws, which ends in FnErro.
            if (jsonpedido.equals("")) {
                FileInputStream fis = openFileInput("fcard_" + NumPedido + ".fdr");
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                String linha = null;
                while ((linha = in.readLine()) != null) {
                    jsonpedido+=linha;
                }
                in.close(); boffline = true;
            } else { boffline = false; }
            // No JSON from either source sends the user to login, and "" tells Reload to load
            // nothing.
            if (jsonpedido.equals("")) { FnLogin(); return StrRetorno; } else {
                JSONObject jObject = new JSONObject(jsonpedido);
                JSONArray jArray = jObject.getJSONArray("tickets");
                // Two spaces are appended before the fixed-position cuts. A value shaped
                // "YYYY-MM-DD hh:mm..." becomes data "DD/MM/YY" and hora "hh:mm"; strings too
                // short for these cuts throw and end in FnErro.
                String dtemp = jObject.getString("game_date") + "  ";
                String data = TextUtils.htmlEncode(dtemp.substring(8, 10) + "/" + dtemp.substring(5, 7) + "/" + dtemp.substring(2, 4));
                String hora = TextUtils.htmlEncode(dtemp.substring(11, 16));
                String Championship = TextUtils.htmlEncode(jObject.getString("championship"));
                String local = TextUtils.htmlEncode(jObject.getString("game_location"));
                String pedido = TextUtils.htmlEncode(NumPedido);
                // The code format of the first ticket is used for every card in the order.
                TipoEtk=jArray.getJSONObject(0).getString("code_format");
                bUsed=new boolean[100];
                long lpartida=cms.CheckPartidaOpen(jObject.getString("game_date"));
                boolean bpartidaOpen=true;
                // The match counts as open only while CheckPartidaOpen returns a value from -4 to
                // 4 inclusive. Outside that range, cards show a placeholder image and the nowave
                // page instead of a live code.
                if ((lpartida>4) || (lpartida<-4)) { bpartidaOpen=false; }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jIngresso = jArray.getJSONObject(i);
                    boolean estatico = false;
                    // A ticket typed "estático" is passed to the code page as bestatico=true.
                    if (jIngresso.getString("type_code_format").equals("estático")) { estatico = true; }
                    bUsed[i] = false;
                    // org.json returns the text "null" for JSON null, so any real access time
                    // marks the ticket as used.
                    if (!jIngresso.getString("date_hour_access").equals("null")) { bUsed[i] = true; }
                    // An unused ticket is also shown as used once CheckPartidaOpen reports -4 or
                    // less.
                    if ((jIngresso.getString("date_hour_access").equals("null")) && (lpartida<=(-4))) { bUsed[i] = true; }
                    String tmpvalor = jIngresso.getString("ticket value");
                    // The last two characters are dropped, then commas and dots are swapped
                    // through a "*" placeholder so the two replacements don't collide. For example
                    // "50.0000" becomes "50.00" and then "R$ 50,00".
                    String valor = "R$ " + tmpvalor.substring(0, tmpvalor.length() - 2).replace(",", "*").replace(".", ",").replace("*", ".");
                    // A value such as ".0000" becomes "R$ ,00" after the swap and is given its
                    // leading zero here.
                    if (valor.equals("R$ ,00")) {
                        valor = "R$ 0,00";
                    }
                    valor = TextUtils.htmlEncode(valor);
                    String p = TextUtils.htmlEncode(jIngresso.getString("access_gate"));
                    String hs = "";
                    // Gate, sector and subsector labels use the alias when one is present. The
                    // subsector label falls back to the word "Subsetor".
                    if (!jIngresso.getString("alias_access_gate").equals("null")) {
                        hs = hs + TextUtils.htmlEncode(jIngresso.getString("alias_access_gate"));
                    }
                    String setor = "";
                    if (!jIngresso.getString("alias_setor").equals("null")) {
                        setor = setor + TextUtils.htmlEncode(jIngresso.getString("alias_setor")) + " ";
                    }
                    setor = setor + TextUtils.htmlEncode(jIngresso.getString("sector"));
                    String hss = "";
                    if (!jIngresso.getString("alias_subsetor").equals("null")) {
                        hss = hss + TextUtils.htmlEncode(jIngresso.getString("alias_subsetor"));
                    } else {
                        hss = "Subsetor";
                    }
                    String ss = TextUtils.htmlEncode(jIngresso.getString("subsector"));
                    String f = TextUtils.htmlEncode(jIngresso.getString("row"));
                    String l = TextUtils.htmlEncode(jIngresso.getString("seat"));
                    String hostTeam = TextUtils.htmlEncode(jObject.getString("host_team"));
                    String visitorTeam = TextUtils.htmlEncode(jObject.getString("visitor_team"));
                    String clientName = TextUtils.htmlEncode(jIngresso.getString("client_name").toUpperCase());
                    String clientCpf = TextUtils.htmlEncode(cms.FormataCPF(jIngresso.getString("client_cpf")));
                    String ticketType = TextUtils.htmlEncode(jIngresso.getString("ticket_type"));
                    String ticketId = TextUtils.htmlEncode(jIngresso.getString("ticket_id"));
                    // Insurer and policy number are joined into one line under the ticket data.
                    String insurance = TextUtils.htmlEncode(jObject.getString("insurance_company")) + " - " + TextUtils.htmlEncode(jObject.getString("insurance_policy"));
                    String ticketHash = TextUtils.htmlEncode(jIngresso.getString("ticket_hash"));
                    // Unused tickets get a card with a code area on top. Used tickets get a layout
                    // with a perforated-edge image and a narrow "usado" column that the sizing
                    // script widens.
                    if (!bUsed[i]) {
                        DescETck[i] = "<table width=100% height=100% border=0 cellpadding=0 cellspacing=0 class=ingresso  style=\"background-color:#ffffff;border:1px solid #cccccc;border-top:0px;box-shadow: 4px 4px 6px #cdcdcd;\">";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_1 style=\"height:10px;\" align=center valign=top>";
                        if (bpartidaOpen) {
                            // BARCODE loads barcode.html at 90% width, "2D" loads 2d.html, and any
                            // other format falls back to qrcode.html; each receives the ticket
                            // hash and the static flag in the query string.
                            if (TipoEtk.equals("BARCODE")) {
                                DescETck[i] += "<center><iframe id=codigo" + String.valueOf(i) + "A style=\"border:0px;overflow:hidden;width:90%;height:95%;\" src=\"file:///android_asset/gradiente/barcode.html?code=" + ticketHash + "&bestatico=" + String.valueOf(estatico) + "\"></iframe></center>";
                            } else if (TipoEtk.equals("2D")) {
                                DescETck[i] += "<center><iframe id=codigo" + String.valueOf(i) + "A style=\"border:0px;overflow:hidden;width:42%;height:95%;\" src=\"file:///android_asset/gradiente/2d.html?code=" + ticketHash + "&bestatico=" + String.valueOf(estatico) + "\"></iframe></center>";
                            } else {
                                DescETck[i] += "<center><iframe id=codigo" + String.valueOf(i) + "A style=\"border:0px;overflow:hidden;width:42%;height:95%;\" src=\"file:///android_asset/gradiente/qrcode.html?code=" + ticketHash + "&bestatico=" + String.valueOf(estatico) + "\"></iframe></center>";
                            }
                        } else {
                            // While the match is not open, no code is shown, only a fixed "not
                            // available" image.
                            DescETck[i] += "<center><div id=codigo" + String.valueOf(i) + "A style=\"overflow:hidden;width:42%;height:95%;\"><img src=\"file:///android_asset/orders/qrcode-naodisponivel.jpg\" id=qrcode" + String.valueOf(i) + "A style=\"width:100%;\"></div></div></center>";
                        }
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_2 style=\"line-height:150%;height:10px;background-color:#565656;color:#ffffff;\" valign=middle align=center><div id=divlinha" + String.valueOf(i) + "_2 style=\"width:100%;max-width:100%;height:auto;overflow:hidden;\">";
                        DescETck[i] += "<span style=\"font-size:130%;\"><b>" + hostTeam + "&nbsp;&nbsp;<span style=\"font-size:110%;\">X</span>&nbsp;&nbsp;<b>" + visitorTeam + "</span><br>";
                        DescETck[i] += Championship + "<br>";
                        DescETck[i] += data + " - " + hora + "<br>";
                        DescETck[i] += "</div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_3 style=\"height:10px;\" valign=middle align=center>";
                        if (bpartidaOpen) {
                            // The seat details go to wave.htm in the query string; the iframe
                            // starts at zero size and gets its height and width from the sizing
                            // script.
                            DescETck[i] += "<div style=\"width:100%;display:table;overflow:hidden;-webkit-overflow-scrolling:touch;\"><div id=divauxscroll" + String.valueOf(i) + " style=\"width:100%;height:0px;position:fixed;top:0px;left:0px;z-index:500;\"></div><iframe id=ifr" + String.valueOf(i) + " src=\"file:///android_asset/gradiente/wave.htm?e=" + local + "&p=" + p + "&hs=" + hs + "&s=" + setor + "&hss=" + hss + "&ss=" + ss + "&f=" + f + "&l=" + l + "\" style=\"width:0px;height:0px;border:0px;scroll:hidden;z-index:300;\"></iframe></div>";
                        } else {
                            DescETck[i] += "<div style=\"width:100%;display:table;overflow:hidden;-webkit-overflow-scrolling:touch;\"><div id=divauxscroll" + String.valueOf(i) + " style=\"width:100%;height:0px;position:fixed;top:0px;left:0px;z-index:500;\"></div><iframe id=ifr" + String.valueOf(i) + " src=\"file:///android_asset/gradiente/nowave.htm?e=" + local + "&p=" + p + "&hs=" + hs + "&s=" + setor + "&hss=" + hss + "&ss=" + ss + "&f=" + f + "&l=" + l + "\" style=\"width:0px;height:0px;border:0px;scroll:hidden;z-index:300;\"></iframe></div>";
                        }
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_4 style=\"height:10px;background-color:#efefef;border-top:1px solid #666666;border-bottom:1px solid #666666;\" valign=middle align=center><div id=divlinha" + String.valueOf(i) + "_4 style=\"width:98%;max-width:98%;height:auto;overflow:hidden;\">";
                        DescETck[i] += "<table id=tbldados" + String.valueOf(i) + " style=\"width:95%;height:0px;\" cellpadding=0 cellspacing=0 border=0><tbody style=\"color:#333333;font-size:90%;\">";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_1 style=\"height:0px;\"><td colspan=3 align=center valign=middle><b>" + clientName + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_2 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">Documento: </td><td align=left valign=middle><b>" + clientCpf + "</b></td><td align=right valign=middle style=\"width:1px;white-space:nowrap;\">Valor:&nbsp;&nbsp;<b>" + valor + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_3 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">Tipo Ingresso:&nbsp;&nbsp;</td><td  style=\"width:1px;white-space:nowrap;\" colspan=2 align=left valign:middle><b>" + ticketType + "</b></td></tr>";
                        // The order line reads "<order> - <n>/<total> - <ticket id>", for example
                        // "12 - 2/3 - ..." for the second of three tickets.
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_4 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">N&deg; Pedido: </td><td  style=\"width:1px;white-space:nowrap;\" colspan=2 align=left valign:middle><b>" + pedido + " - " + String.valueOf(i + 1) + "/" + String.valueOf(jArray.length()) + " - " + ticketId + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_5 style=\"height:0px;\"><td colspan=3 align=left valign=middle>" + insurance + "</td></tr>";
                        DescETck[i] += "</tbody></table></div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_5 style=\"height:10px;\" valign=middle align=center>";
                        DescETck[i] += "<div style=\"width:100%;\"><img src=\"file:///android_asset/orders/logo-fc.jpg\" style=\"width:42%;\"></div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "</table>";

                    } else {
                        DescETck[i] = "<table width=100% height=100% border=0 cellpadding=0 cellspacing=0 class=ingresso  style=\"border:0px;\">";
                        DescETck[i] += "<tr><td colspan=2 id=linha" + String.valueOf(i) + "_1 align=center valign=top>";
                        DescETck[i] += "<center><div id=codigo" + String.valueOf(i) + "A style=\"overflow:hidden;width:100%;\"><img src=\"file:///android_asset/orders/Picote-completo.png\" id=qrcode" + String.valueOf(i) + "A style=\"display:block;width:100%;\"></div></div></center>";
                        DescETck[i] += "</td></tr><tr><td id=usado" + String.valueOf(i) + " style=\"max-width:0px;width:0px;min-width:0px;\"></td><td><table cellpadding=0 cellspacing=0 style=\"background-color:#ffffff;border:1px solid #cccccc;border-top:0px;box-shadow: 4px 4px 6px #cdcdcd;border-top:0px;\">";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_2 style=\"line-height:150%;height:10px;background-color:#565656;color:#ffffff;\" valign=middle align=center><div id=divlinha" + String.valueOf(i) + "_2 style=\"width:100%;max-width:100%;height:auto;overflow:hidden;\">";
                        DescETck[i] += "<span style=\"font-size:130%;\"><b>" + hostTeam + "&nbsp;&nbsp;<span style=\"font-size:110%;\">X</span>&nbsp;&nbsp;<b>" + visitorTeam + "</span><br>";
                        DescETck[i] += Championship + "<br>";
                        DescETck[i] += data + " - " + hora + "<br>";
                        DescETck[i] += "</div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_3 style=\"height:10px;\" valign=middle align=center>";
                        // Used tickets always load nowave.htm, whatever the match timing.
                        DescETck[i] += "<div style=\"width:100%;display:table;background-color:red;overflow:hidden;-webkit-overflow-scrolling:touch\"><div id=divauxscroll" + String.valueOf(i) + " style=\"width:100%;height:0px;position:fixed;top:0px;left:0px;z-index:500;\"></div><iframe id=ifr" + String.valueOf(i) + " src=\"file:///android_asset/gradiente/nowave.htm?e=" + local + "&p=" + p + "&hs=" + hs + "&s=" + setor + "&hss=" + hss + "&ss=" + ss + "&f=" + f + "&l=" + l + "\" style=\"width:0px;height:0px;border:0px;scroll:hidden;z-index:300;\"></iframe></div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_4 style=\"height:10px;background-color:#efefef;border-top:1px solid #666666;border-bottom:1px solid #666666;\" valign=middle align=center><div id=divlinha" + String.valueOf(i) + "_4 style=\"width:98%;max-width:98%;height:auto;overflow:hidden;\">";
                        DescETck[i] += "<table id=tbldados" + String.valueOf(i) + " style=\"width:95%;height:0px;\" cellpadding=0 cellspacing=0 border=0><tbody style=\"color:#333333;font-size:90%;\">";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_1 style=\"height:0px;\"><td colspan=3 align=center valign=middle><b>" + clientName + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_2 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">Documento: </td><td align=left valign=middle><b>" + clientCpf + "</b></td><td align=right valign=middle style=\"width:1px;white-space:nowrap;\">Valor:&nbsp;&nbsp;<b>" + valor + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_3 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">Tipo Ingresso:&nbsp;&nbsp;</td><td  style=\"width:1px;white-space:nowrap;\" colspan=2 align=left valign:middle><b>" + ticketType + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_4 style=\"height:0px;\"><td align=left valign=middle style=\"width:1px;white-space:nowrap;\">N&deg; Pedido: </td><td  style=\"width:1px;white-space:nowrap;\" colspan=2 align=left valign:middle><b>" + pedido + " - " + String.valueOf(i + 1) + "/" + String.valueOf(jArray.length()) + " - " + ticketId + "</b></td></tr>";
                        DescETck[i] += "<tr id=tbldados" + String.valueOf(i) + "_5 style=\"height:0px;\"><td colspan=3 align=left valign=middle>" + insurance + "</td></tr>";
                        DescETck[i] += "</tbody></table></div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "<tr><td id=linha" + String.valueOf(i) + "_5 style=\"height:10px;\" valign=middle align=center>";
                        DescETck[i] += "<div style=\"width:100%;\"><img src=\"file:///android_asset/orders/logo-fc.jpg\" style=\"width:42%;\"></div>";
                        DescETck[i] += "</td></tr>";
                        DescETck[i] += "</table></td></tr></table>";
                    }
                    // Counts rendered cards; the page-building loop below reads DescETck only up
                    // to this count.
                    TotalETckt++;
                }
            }
        } catch (Exception e){ FnErro(); return StrRetorno; }
        try {
            StrRetorno = "";
            // The order's data has been rendered; from here the page shell is assembled around the
            // cards.
            StrRetorno += "<html>\n\r";
        } catch (Exception e){ FnErro(); return StrRetorno; }
        try {
            StrRetorno += " <head>\n\r";
            StrRetorno += "        <meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">\n\r";
            StrRetorno += "\t    <meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height\" />\n\r";
            StrRetorno += "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.min.js\"></script>";
            StrRetorno += "\n\r";
            StrRetorno += "<script src=\"file:///android_asset/js/carousel/jquery.bxslider.min.js\"></script>";
            StrRetorno += "<link href=\"file:///android_asset/js/carousel/jquery.bxslider.css\" rel=\"stylesheet\"/>";
            StrRetorno += "<script language=\"javascript\">";
            // The viewport size is read once when the script runs and used as the slide width.
            StrRetorno += "w=document.documentElement.clientWidth;";
            StrRetorno += "h=document.documentElement.clientHeight;";
            StrRetorno += "$(document).ready(function(){";
            StrRetorno += "function insertCount(slide_curr){";
            StrRetorno += "        document.getElementById('numingresso').innerHTML=slide_curr;";
            StrRetorno += "};";
            // Slides move one at a time with no arrow controls and no wrap-around. After each move
            // the counter shows the current index plus one, because getCurrentSlide is zero-based.
            StrRetorno += "var slider = $('.slider1').bxSlider({";
            StrRetorno += "controls: false,";
            StrRetorno += "            adaptiveHeight: false,";
            StrRetorno += "            slideWidth: w,";
            StrRetorno += "            minSlides: 1,";
            StrRetorno += "            maxSlides: 1,";
            StrRetorno += "            infiniteLoop: false,";
            StrRetorno += "            onSlideAfter: function ($slideElement, oldIndex, newIndex){";
            StrRetorno += "                var slide_curr = slider.getCurrentSlide();";
            StrRetorno += "                insertCount(slide_curr+1);";
            StrRetorno += "            },";
            StrRetorno += "            slideMargin: 0,";
            StrRetorno += "});";
            StrRetorno += "});";
            StrRetorno += "</script>";
            StrRetorno += "  <style type=\"text/css\">\n\r";
            StrRetorno += "html\n\r";
            StrRetorno += "{\n\r";
            StrRetorno += "  height: 100%;width:100%;color:#000;\n\r";
            StrRetorno += "  margin:0px; scroll-behavior: smooth;  -webkit-overflow-scrolling: touch; scroll-snap-type: mandatory;\n\r";
            StrRetorno += "}\n\r";
            StrRetorno += "\n\r";
            StrRetorno += "body {\n\r";
            StrRetorno += "  font-size:1vw; height: 100%;width:100%;\n\r";
            StrRetorno += "  margin:0px; padding:0px;\n\r";
            StrRetorno += "  background: #eeeeee; font-family:calibri;\n\r";
            // Long-press callouts and text selection are disabled across the page.
            StrRetorno += "  -webkit-touch-callout: none;\n\r";
            StrRetorno += "  -webkit-user-select: none;\n\r";
            StrRetorno += "  -khtml-user-select: none;\n\r";
            StrRetorno += "  -moz-user-select: none;\n\r";
            StrRetorno += "  -ms-user-select: none;\n\r";
            StrRetorno += "  user-select: none;\n\r";
            StrRetorno += "}\n\r";
            StrRetorno += "table.ingresso td {font-size:80%;}";
            StrRetorno += "td.card {\n\r";
            StrRetorno += "  background-color:#ffffff;\n\r";
            StrRetorno += "}\n\r";
            StrRetorno += "  </style>\n\r";
            StrRetorno += " </head>\n\r";
            StrRetorno += " <body id=bb>\n\r";
            // The "Ingresso N de total" counter starts at 1, and the closing script moves it near
            // the bottom of the screen.
            StrRetorno += "<div id=ingresso style=\"z-index:50;text-align:center;vertical-align:middle;float:center;font-size:100%;color:#ffffff;position:fixed;top:500px;left:0px;width:auto;\"><table width=100% height=100% cellpadding=0 cellspacing=0><tr><td align=center valign=middle style=\"color:#333333;\"><b>Ingresso <span id=numingresso>1</span> de " + String.valueOf(TotalETckt) + " </b></td></tr></table></div>";
            StrRetorno += "<div id=navegacao style=\"display:none;z-index:50;text-align:center;vertical-align:middle;float:center;font-size:100%;color:#ffffff;position:fixed;top:100px;left:0px;width:300px;height:100px;\"><table width=100% height=100% border=0 cellpadding=0 cellspacing=0><tr><td align=center valign=middle style=\"color:#333333;\"><b><span id=bolinha></span></b></td></tr></table></div>";
            StrRetorno += "<div class=\"slider1\" style=\"width:100%;background-color:#eeeeee;margin:0px;\">\n\r";
            // Script that sizes each card in the page, starting with the JS StrB reset
            StrB="StrB=\"\";";
            for (int i = 0; i < TotalETckt; i++) {
                int multiplica = 1;
                // The last slide is doubled in width margin because it also carries a right margin
                // cell, margemD; its lower rows span one extra column to match.
                if (i == (TotalETckt - 1)) { multiplica = 2; }
                StrRetorno += "<div class=\"slide\" id=col" + String.valueOf(i) + " style=\"background-color:#eeeeee;width:100%;height:100%;\">\n\r";
                StrRetorno += "  <table cellspacing=0 cellpadding=0 id=tbl" + String.valueOf(i) + " style=\"width:auto;height:auto;\">\n\r";
                StrRetorno += "      <tr><td id=margemL" + String.valueOf(i) + " style=\"padding:0px;width:300px;\">&nbsp;</td>\n\r";
                StrRetorno += "      <td colspan=2 id=cartao" + String.valueOf(i) + " style=\"padding:0px;padding-top:0.5%;width:0px;\" valign=top align=center>";
                StrRetorno += "<table id=tblcartao" + String.valueOf(i) + "  cellspacing=0 cellpadding=0 style=\"border:0px solid black;width:100px;height:100%;\">";
                // Only unused tickets get the frame image row above the card; the sizing script
                // checks the same flag before touching that row.
                if (!bUsed[i]) {
                    StrRetorno += "<tr><td id=tblcartaolA" + String.valueOf(i) + " style=\"height:10px;\"><div style=\"width:100%;padding:0px;margin:0px;\"><img src=\"file:///android_asset/orders/molduraa.gif\" style=\"width:100%;\"></td></tr>";
                }
                StrRetorno += "<tr>";
                StrRetorno += "<td style=\"border:0px;\">";
                StrRetorno += DescETck[i];
                StrRetorno += "</td>";
                StrRetorno += "</tr>";
                StrRetorno += "</table>";
                StrRetorno += "</td>\n\r";
                if (i == (TotalETckt - 1)) {
                    StrRetorno += "<td id=margemD style=\"padding:0px;width:0px;\">&nbsp;</td>\n\r";
                }
                StrRetorno += "    </tr>\n\r";
                StrRetorno += "    <tr>\n\r";
                StrRetorno += "      <td colspan=" + String.valueOf(multiplica + 1) + " id=lingresso" + String.valueOf(i) + " style=\"padding:0.5%;color:#333333;text-align:center;padding:0.5%;height:0px;\">";
                StrRetorno += "</td>\n\r";
                StrRetorno += "    </tr>\n\r";
                StrRetorno += "    <tr><td colspan=" + String.valueOf(multiplica + 1) + " id=lnavegacao" + String.valueOf(i) + " style=\"padding:0.5%;color:#ffffff;text-align:center;padding:0.5%;height:50px;font-size:110%;color:#333333;\"></td></tr>\n\r";
                StrRetorno += "  </table>\n\r";
                StrRetorno += "</div>\n\r";
                // Each slide is sized to the card width plus its margins and to 90% of the
                // viewport height.
                StrB += "document.getElementById(\"col" + String.valueOf(i) + "\").style.width=(TamanhoCard+(Margem*" + String.valueOf(multiplica) + "))+\"px\";";
                StrB += "document.getElementById(\"col" + String.valueOf(i) + "\").style.height=htabela+\"px\";";
                StrB += "document.getElementById(\"lingresso" + String.valueOf(i) + "\").style.height=(0.05*h)+\"px\";";
                StrB += "document.getElementById(\"lnavegacao" + String.valueOf(i) + "\").style.height=(0.05*h)+\"px\";";
                StrB += "document.getElementById(\"tbl" + String.valueOf(i) + "\").style.height=htabela+\"px\";";
                StrB += "document.getElementById(\"tbl" + String.valueOf(i) + "\").style.width=(TamanhoCard+(Margem*" + String.valueOf(multiplica) + "))+\"px\";";
                StrB += "document.getElementById(\"margemL" + String.valueOf(i) + "\").style.width=Margem+\"px\";";
                StrB += "document.getElementById(\"cartao" + String.valueOf(i) + "\").style.width=TamanhoCard+\"px\";";
                StrB += "document.getElementById(\"tblcartao" + String.valueOf(i) + "\").style.width=TamanhoCard+\"px\";";
                StrB += "document.getElementById(\"tblcartao" + String.valueOf(i) + "\").style.height=hcard+\"px\";";
                if (!bUsed[i]) {
                    // The frame row's height scales with the card width, so the frame image keeps
                    // its shape.
                    StrB += "document.getElementById(\"tblcartaolA" + String.valueOf(i) + "\").style.height=(0.026165167*(1.802062868*TamanhoCard))+\"px\";";
                }
                if (!bUsed[i]) {
                    // Unused cards size their code row from the card height. Used cards instead
                    // give the "usado" column a fixed share of the card width, and width, min and
                    // max are all set so the table cannot stretch it.
                    StrB += "document.getElementById(\"linha" + String.valueOf(i) + "_1\").style.height=(0.26612903*hcard)+\"px\";";
                } else {
                    StrB += "document.getElementById(\"usado" + String.valueOf(i) + "\").style.width=(0.041184479*TamanhoCard)+\"px\";";
                    StrB += "document.getElementById(\"usado" + String.valueOf(i) + "\").style.maxWidth=(0.041184479*TamanhoCard)+\"px\";";
                    StrB += "document.getElementById(\"usado" + String.valueOf(i) + "\").style.minWidth=(0.041184479*TamanhoCard)+\"px\";";
                }
                // The remaining card rows each take a fixed fraction of hcard, so the whole card
                // scales with one value.
                StrB += "document.getElementById(\"linha" + String.valueOf(i) + "_2\").style.height=(0.16687345*hcard)+\"px\";";
                StrB += "document.getElementById(\"linha" + String.valueOf(i) + "_3\").style.height=(0.24131514*hcard)+\"px\";";
                // The seat iframe is given the same height as its row and the full card width.
                StrB += "document.getElementById(\"ifr" + String.valueOf(i) + "\").style.height=(0.24131514*hcard)+\"px\";";
                StrB += "document.getElementById(\"ifr" + String.valueOf(i) + "\").style.width=TamanhoCard+\"px\";";
                StrB += "document.getElementById(\"divauxscroll" + String.valueOf(i) + "\").style.height=htabela+\"px\";";
                StrB += "document.getElementById(\"linha" + String.valueOf(i) + "_4\").style.height=(0.22394541*hcard)+\"px\";";
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "\").style.height=(0.97*(0.22394541*hcard))+\"px\";";
                // The five data rows each take one fifth of the data table, which itself is 97% of
                // row 4's height.
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "_1\").style.height=(0.2*(0.97*(0.22394541*hcard)))+\"px\";";
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "_2\").style.height=(0.2*(0.97*(0.22394541*hcard)))+\"px\";";
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "_3\").style.height=(0.2*(0.97*(0.22394541*hcard)))+\"px\";";
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "_4\").style.height=(0.2*(0.97*(0.22394541*hcard)))+\"px\";";
                StrB += "document.getElementById(\"tbldados" + String.valueOf(i) + "_5\").style.height=(0.2*(0.97*(0.22394541*hcard)))+\"px\";";
                StrB += "document.getElementById(\"divlinha" + String.valueOf(i) + "_2\").style.maxWidth=(0.98*TamanhoCard)+\"px\";";
                StrB += "document.getElementById(\"divlinha" + String.valueOf(i) + "_4\").style.maxWidth=(0.98*TamanhoCard)+\"px\";";
                StrB += "document.getElementById(\"linha" + String.valueOf(i) + "_5\").style.height=(0.117866*hcard)+\"px\";";
                // Builds, in the page's own StrB variable, one dot symbol span per ticket, with
                // ids bl0, bl1 and so on.
                StrB += "StrB=StrB+'<span id=bl" + String.valueOf(i) + " style=\"color:#666464;font-size:150%;\">&nbsp;&#9702;&nbsp;</span>';";
            }
            StrRetorno += "   </tr>\n\r";
        } catch (Exception e){ FnErro(); return StrRetorno; }
        try {
            StrRetorno += "  </table>\n\r";
            StrRetorno += "</div>\n\r";
            StrRetorno += "\n\r";
            // This script sits at the end of the body, so every element it looks up by id already
            // exists.
            StrRetorno += "<script language=\"javascript\">";
            StrRetorno += "w=document.documentElement.clientWidth;";
            StrRetorno += "h=document.documentElement.clientHeight; htabela=0.90*h;";
            // Cards are 80% of the viewport width and 1.735 times as tall. If that height passes
            // 80% of the viewport, hcard is capped there and the width is recomputed with the
            // reciprocal factor, so the shape is kept. For example, w=400 and h=600 give 320 by
            // about 555, which is capped to about 277 by 480.
            StrRetorno += "TamanhoCard=0.8*w; hcard=(1.735265225*TamanhoCard);";
            // With several tickets each card gets a fixed 8% side margin, so the next card peeks
            // in. A single ticket is centred by splitting the leftover width evenly.
            if (TotalETckt > 1) {
                StrRetorno += "Margem=0.08*w;";
            } else {
                StrRetorno += "Margem=(w-TamanhoCard)/2;";
            }
            StrRetorno += "TamanhoColuna=TamanhoCard+(Margem);";
            StrRetorno += "if (hcard>(0.80*h)) {";
            StrRetorno += "hcard=0.80*h;";
            StrRetorno += "TamanhoCard=0.576280781*hcard;";
            StrRetorno += "}";
            StrRetorno += "document.getElementById(\"ingresso\").style.height=(0.05*h)+\"px\";";
            StrRetorno += "document.getElementById(\"ingresso\").style.width=w+\"px\"; ";
            StrRetorno += "document.getElementById(\"ingresso\").style.top=(0.88*h)+\"px\";";
            StrRetorno += "document.getElementById(\"navegacao\").style.height=(0.05*h)+\"px\";";
            StrRetorno += "document.getElementById(\"navegacao\").style.width=w+\"px\";";
            StrRetorno += "document.getElementById(\"navegacao\").style.top=(0.90*h)+\"px\";";
            StrRetorno += "document.getElementById(\"margemD\").style.width=(Margem)+\"px\";";
            // The per-slide sizing must come after the variables above, since every line in StrB
            // reads them.
            StrRetorno += StrB;
            StrRetorno += "</script>";
            StrRetorno += " </body>\n\r";
            StrRetorno += "</html>\n\r";
        } catch (Exception e){ FnErro(); }
        return StrRetorno;
    }
    /**
     * Leaves the ticket screen: offline it opens the order list, online it opens BaseApp.
     */
    public void MeusPedidos()
    {
        if (!AppStatus.getInstance(this).isOnline(true,this)) {
            startActivity(new Intent(this, MeusPedidos.class));
        }
        else { startActivity(new Intent(this,BaseApp.class)); }
    }
    public void FnLogin()
    {
        // The URL carries the app key, the device's ANDROID_ID and the token; it is stored with
        // GravaHistory before BaseApp starts.
        String urltmp=cms.HttpWeb+"?chkey="+cms.chkey+"&sistema=ANDROID&appid="+ Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID)+"&token="+cms.TokenId;
        cms.GravaHistory(this,urltmp,false);
        startActivity(new Intent(this,BaseApp.class));
    }
    /**
     * Any rendering failure is handled by trying to show the order online through LinkNet.
     */
    public void FnErro() { LinkNet(); }
    public void LinkNet()
    {
        if (AppStatus.getInstance(this).isOnline(true,this)) {
            // Without an incoming URL, one is built from the order number and asks for the first
            // ticket. "&breloadapp=T" is always appended before the URL is stored for BaseApp.
            if (urlpedido.equals("")) { urlpedido=cms.LinkETicket+"?hash="+NumPedido+"&ticket=1"; }
            urlpedido=urlpedido+"&breloadapp=T";
            cms.GravaHistory(this,urlpedido,false);
            startActivity(new Intent(this,BaseApp.class));
        }
        else { cms.MostraMsg("","Para realizar essa operação é necessário uma conexão de internet ativa.\nPor favor confira suas configurações e tente novamente!",this); }
    }
    /**
     * Button handler; unlike Reload(), it does not rebuild the page locally but goes through
     * LinkNet to the online view.
     */
    public void Reload(View v) { LinkNet(); }
    /**
     * Close button: online it opens BaseApp, offline the order list, which is the reverse order of
     * the branches in MeusPedidos.
     */
    public void Fecha(View v) { if (AppStatus.getInstance(this).isOnline(true, this)) {
        startActivity(new Intent(this,BaseApp.class));
    }
    else { startActivity(new Intent(this,MeusPedidos.class)); }
    }
    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c){mContext=c;}
        @android.webkit.JavascriptInterface
        public String JsCkInternet()
        {
            String retorno="F";
            if (AppStatus.getInstance(mContext).isOnline(true,mContext)) { retorno="T"; }
            return retorno;
        }
    }
}
