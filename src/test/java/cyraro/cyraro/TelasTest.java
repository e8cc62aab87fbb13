/*
 * Checks two screens without any server: BaseApp opens the address kept through comuns, HttpWeb
 * when none, and hands only e-ticket links to ETicket; MeusPedidos lists the fcard files in sorted
 * order and opens the chosen order.
 */
package cyraro.cyraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class TelasTest {
    Application app = RuntimeEnvironment.getApplication();
    comuns cms = new comuns();

    @Test
    public void baseAppAbreOEnderecoGuardadoEPassaOLinkAoETicket() {
        // Before any GravaHistory the first open loads HttpWeb.
        assertEquals(cms.HttpWeb, shadowOf(Robolectric.setupActivity(BaseApp.class).WebApp).getLastLoadedUrl());
        cms.GravaHistory(app, cms.HttpWeb + "?pagina=2", false);
        BaseApp base = Robolectric.setupActivity(BaseApp.class);
        WebView web = base.WebApp;
        assertEquals(cms.HttpWeb + "?pagina=2", shadowOf(web).getLastLoadedUrl());
        // Ordinary links return false and stay in the WebView; only a link starting with
        // LinkETicket is taken over.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cms.HttpWeb + "?pagina=3"));
        String link = cms.LinkETicket + "?hash=Y3lyYjMwMjdiMQ==";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent it = shadowOf(base).getNextStartedActivity();
        assertEquals(ETicket.class.getName(), it.getComponent().getClassName());
        // A link carries no order number, only the whole URL.
        assertEquals("", it.getStringExtra("NOrder"));
        assertEquals(link, it.getStringExtra("URL"));
    }

    @Test
    public void meusPedidosListaOsGuardadosEAbreOEscolhido() throws Exception {
        // Empty files are enough, since only names are read; outro.txt must be left out, and
        // writing 1010 first checks the sort.
        for (String arquivo : new String[] {"fcard_1010.fdr", "fcard_1009.fdr", "outro.txt"}) {
            OutputStream out = app.openFileOutput(arquivo, 0);
            out.close();
        }
        MeusPedidos lista = Robolectric.setupActivity(MeusPedidos.class);
        assertEquals(2, lista.getListAdapter().getCount());
        assertEquals("1009", lista.getListAdapter().getItem(0));
        // After sorting, row 1 is order 1010.
        shadowOf(lista.getListView()).performItemClick(1);
        Intent it = shadowOf(lista).getNextStartedActivity();
        assertEquals(ETicket.class.getName(), it.getComponent().getClassName());
        assertEquals("1010", it.getStringExtra("NOrder"));
        assertEquals("", it.getStringExtra("URL"));
    }
}
