// Stand-in for the game's version server (plain): answers getversion_shangcheng.php on 127.0.0.1
// with the versions JSON that its caller gives it. From a file:
//   java stubs/java/com/bf/versionserver/VersionServer.java versions.json 8080
package com.bf.versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VersionServer {
	public static HttpServer start(int port, String json) throws IOException {
		final byte[] body = json.getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/getversion_shangcheng.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				exchange.getRequestBody().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[1]), new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
	}
}
