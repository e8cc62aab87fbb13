// The start: runs the app under Robolectric, doing Android's part and no more. It takes its steps
// from -Dpassos, separated by ';', and after each prints what the screen shows:
//   open [Activity] [name=value ...]   (the launcher when no activity is named)
//   offline | online | click <view id> | back | row <n> | link <url in BaseApp's page>
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
public class Inicio {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager rede = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network present at start, kept so that online can restore it after offline has cleared
     * it.
     */
    NetworkInfo conectada = rede.getActiveNetworkInfo();
    /**
     * Stack of open screens whose top is the current one: started screens are pushed, finished
     * ones popped.
     */
    ArrayDeque<Activity> telas = new ArrayDeque<>();
    /**
     * The dialog already printed, so an old dialog isn't printed again after later steps.
     */
    AlertDialog ultimoDialogo;
    /**
     * Counter naming the saved pages pagina1.html, pagina2.html and so on, one for each step whose
     * screen shows loaded HTML.
     */
    int paginas;

    @Test
    public void inicia() throws Exception {
        // All steps run in one Robolectric test, so screens, network state and files carry from
        // one step to the next; with no property it only opens the launcher.
        for (String passo : System.getProperty("passos", "open").split(";")) {
            // Splits at the first run of spaces only, so link keeps its URL whole and open ETicket
            // NOrder=1009 leaves ETicket NOrder=1009 as the argument.
            String[] p = passo.trim().split("\\s+", 2);
            String arg = p.length > 1 ? p[1] : "";
            System.out.println("\n> " + passo.trim());
            switch (p[0]) {
                case "open": abre(arg); break;
                case "offline": shadowOf(rede).setActiveNetworkInfo(null); break;
                case "online": shadowOf(rede).setActiveNetworkInfo(conectada); break;
                case "click":
                    // Turns the id name, such as BtReload, into its resource id in the app's
                    // package and looks it up on the top screen.
                    View v = telas.peek().findViewById(app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                    if (v == null) { throw new IllegalArgumentException("no view " + arg + " on this screen"); }
                    v.performClick();
                    break;
                case "back": telas.peek().onBackPressed(); break;
                // Works only when the top screen is a ListActivity; n is the 0-based position
                // printed as Row n.
                case "row": shadowOf(((ListActivity) telas.peek()).getListView()).performItemClick(Integer.parseInt(arg)); break;
                case "link":
                    WebView web = webView(telas.peek().getWindow().getDecorView());
                    // Acts as the WebView would: a link its client takes over starts another
                    // activity, any other link is loaded in place.
                    if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) { web.loadUrl(arg); }
                    break;
                default: throw new IllegalArgumentException("unknown step: " + passo);
            }
            mostra();
        }
    }

    void abre(String arg) throws Exception {
        // Only the first word can name an activity, as a simple class name in the app's package;
        // every word with = becomes a string extra split at the first =, so open ETicket
        // NOrder=1009 URL= gives NOrder 1009 and an empty URL.
        String[] partes = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        // Without a named activity, the manifest's launcher intent is used.
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (partes.length > 0 && !partes[0].contains("=")) { it = new Intent().setClassName(app, app.getPackageName() + "." + partes[0]); }
        for (String extra : partes) {
            if (extra.contains("=")) { it.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1)); }
        }
        sobe(it);
    }

    /** Brings up an activity as Android would, then any that it starts. */
    void sobe(Intent it) throws Exception {
        Class<? extends Activity> classe = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the new screen up to resume, and it becomes the top screen.
        telas.push(Robolectric.buildActivity(classe, it).setup().get());
    }

    void mostra() throws Exception {
        // Follows every start the top screen made, then the starts of each new top, until none
        // remain, so a chain from ETicket to BaseApp ends on BaseApp.
        for (Intent it; (it = shadowOf(telas.peek()).getNextStartedActivity()) != null; ) { sobe(it); }
        // Drops finished screens but always keeps one, so a last screen that finished is still
        // printed and marked finished.
        while (telas.peek().isFinishing() && telas.size() > 1) { telas.pop(); }
        Activity tela = telas.peek();
        System.out.println("Activity: " + tela.getClass().getSimpleName() + (tela.isFinishing() ? " (finished)" : ""));
        WebView web = webView(tela.getWindow().getDecorView());
        // A page given as HTML data is written to a file, while a page loaded by address is
        // printed as that address.
        if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            // Written under target/inicio relative to the working directory; the counter gives
            // each such step a new file.
            File arquivo = new File("target/inicio/pagina" + (++paginas) + ".html").getAbsoluteFile();
            arquivo.getParentFile().mkdirs();
            Files.write(arquivo.toPath(), shadowOf(web).getLastLoadDataWithBaseURL().data.getBytes(StandardCharsets.UTF_8));
            System.out.println("Page: " + arquivo);
        } else if (web != null) {
            System.out.println("Page address: " + shadowOf(web).getLastLoadedUrl());
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed only on the first step where it is the newest one.
        if (dialogo != null && dialogo != ultimoDialogo) {
            System.out.println("Dialog: " + shadowOf(dialogo).getMessage());
            ultimoDialogo = dialogo;
        }
        if (tela instanceof ListActivity) {
            ListView lista = ((ListActivity) tela).getListView();
            for (int i = 0; i < lista.getCount(); i++) { System.out.println("Row " + i + ": " + lista.getItemAtPosition(i)); }
        }
    }

    WebView webView(View v) {
        if (v instanceof WebView) { return (WebView) v; }
        // Depth-first search that returns the first WebView in the view tree; for a view that
        // isn't a group the loop never runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) v).getChildAt(i));
            if (web != null) { return web; }
        }
        return null;
    }
}
