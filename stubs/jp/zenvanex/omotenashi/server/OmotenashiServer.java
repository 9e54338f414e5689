// Stand-in for the Omotenashi ad server, on 127.0.0.1: prints each request's endpoint and fields and
// keeps them for a test to read, answers /Ad with the images in stubs/ads/<AD_TYPE>/, and serves
// those images. Run alone: java -cp target/classes jp.zenvanex.omotenashi.server.OmotenashiServer 18089
package jp.zenvanex.omotenashi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OmotenashiServer {
	/** Each request's fields, in the order they came, with its path under "PATH". */
	public static final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
	/** When set, /Ad answers this text instead of the images' list. */
	public static volatile String adAnswer;
	private static HttpServer sServer;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static synchronized void start(int port) throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			sServer.createContext("/", OmotenashiServer::handle);
			sServer.start();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new TreeMap<String, String>();
		for (String query : new String[] {exchange.getRequestURI().getRawQuery(),
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)}) {
			for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " " + fields);
		fields.put("PATH", path);
		received.add(fields);

		byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
		if (path.equals("/Ad")) {
			StringBuilder ads = new StringBuilder();
			File[] images = new File("stubs/ads/" + fields.get("AD_TYPE")).listFiles();
			images = (images == null) ? new File[0] : images;
			Arrays.sort(images);
			for (File image : images) {
				String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ads/" + fields.get("AD_TYPE") + "/" + image.getName();
				ads.append(ads.length() == 0 ? "" : ",").append("{\"IMAGE_URL\":\"").append(url)
						.append("\",\"LINK_URL\":\"https://example.com/").append(image.getName()).append("\"}");
			}
			body = (adAnswer != null ? adAnswer : "[" + ads + "]").getBytes(StandardCharsets.UTF_8);
		} else if (exchange.getRequestMethod().equals("GET")) {
			File file = new File("stubs" + path);
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
