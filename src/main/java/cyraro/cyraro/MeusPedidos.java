/*
 * Lists the orders saved on the device by scanning the app's private files, and opens ETicket for
 * the chosen one with an empty URL, so that ETicket gets only the order number.
 */
package cyraro.cyraro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The orders kept on the device (the fcard_<order>.fdr files of comuns.GravaPedidos); choosing
 * one opens its e-ticket.
 */
public class MeusPedidos extends ListActivity {
    ArrayList<String> Pedidos = new ArrayList<String>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String arquivo : fileList()) {
            // Keeps only names like fcard_1009.fdr and cuts the six-character prefix and the
            // four-character suffix, leaving 1009.
            if (arquivo.matches("fcard_.*\\.fdr")) { Pedidos.add(arquivo.substring(6, arquivo.length() - 4)); }
        }
        // Sorting is by text, so 1010 comes before 999; the click handler reads positions from
        // this same sorted list.
        Collections.sort(Pedidos);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Pedidos));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, ETicket.class).putExtra("NOrder", Pedidos.get(position)).putExtra("URL", ""));
    }
}
