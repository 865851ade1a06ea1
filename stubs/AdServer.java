/*
 * Stand-in for the ad server and its hosts (ad requests, tracking, error URLs, images); the real
 * ad service is not rebuilt here. It listens on 127.0.0.1 at the given port and is reached
 * through the JVM's http.proxyHost / http.proxyPort setting, so the SDK's fixed hosts stay as
 * they are. /pp gets the ad document from the given file, a .png path a small solid-colour PNG
 * (sent as application/octet-stream), anything else an empty 200. Each request URL is printed.
 *
 * Run: java stubs/AdServer.java PORT AD_FILE
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class AdServer {

	public static void main(String[] args) throws Exception {
		final byte[] ad = Files.readAllBytes(Paths.get(args[1]));

		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, 0x2E7D32);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] pngBytes = png.toByteArray();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			System.out.println("request " + exchange.getRequestURI());
			byte[] body = path.equals("/pp") ? ad : path.endsWith(".png") ? pngBytes : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "application/octet-stream" : "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("ad server stand-in on 127.0.0.1:" + args[0]);
	}
}
