// Stand-in for the order server, which can't be had: answers GET /pedidos/<order> with the file
// <order>.json of the folder it is given, and "not found" for any other order.
// Start: java stubs/servidor/ServidorPedidos.java <folder> [port, 8080 when none]
package servidor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServidorPedidos {

    public static HttpServer inicia(final File pasta, int porta) throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/pedidos/", troca -> {
            String pedido = troca.getRequestURI().getPath().substring("/pedidos/".length());
            File arquivo = new File(pasta, pedido + ".json");
            byte[] corpo = "not found".getBytes();
            int status = 404;
            if (pedido.matches("-?\\d+") && arquivo.isFile()) {
                corpo = Files.readAllBytes(arquivo.toPath());
                status = 200;
            }
            troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
            try (OutputStream out = troca.getResponseBody()) { out.write(corpo); }
        });
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws Exception {
        HttpServer servidor = inicia(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Servidor de pedidos em http://localhost:" + servidor.getAddress().getPort() + "/pedidos/");
    }
}
