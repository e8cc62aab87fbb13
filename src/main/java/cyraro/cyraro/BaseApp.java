package cyraro.cyraro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web app: opens the address that comuns.GravaHistory kept (HttpWeb when none). An e-ticket
 * link followed in its page opens ETicket with that URL.
 */
public class BaseApp extends Activity {
    private comuns cms = new comuns();
    WebView WebApp;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebApp = new WebView(this);
        setContentView(WebApp);
        WebApp.getSettings().setJavaScriptEnabled(true);
        WebApp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(cms.LinkETicket)) { return false; }
                startActivity(new Intent(BaseApp.this, ETicket.class).putExtra("NOrder", "").putExtra("URL", url));
                return true;
            }
        });
        WebApp.loadUrl(cms.LeHistory(this));
    }
}
