// Stand-in for the two outside servers the app calls, which can't be reached from here: the land-price
// query page (http://www.land.moi.gov.tw/chhtml/quehl.asp), answered from trades.tsv, and the chart
// renderer (http://chart.apis.google.com/chart), which answers a plain PNG filled with the asked colour
// and draws no chart. It listens on 127.0.0.1 and points the JVM's http proxy setting at itself, so
// the app's own URLs reach it.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
	private static final String[] TITLES = { "街道/地段", "路寬", "臨街情形", "用途", "建物型態", "完成年月",
			"移轉樓層", "總樓層", "使用分區", "土地面積", "建物面積", "總價" };
	private static ServerSocket mServer;
	/** One line per request, path and query, as printed. */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once and points http.proxyHost and http.proxyPort at it. */
	public static synchronized void start() throws IOException {
		if (mServer == null) {
			System.setProperty("java.awt.headless", "true");
			mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(StandInServer::serve, "stand-in server");
			accept.setDaemon(true);
			accept.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getLocalPort()));
	}

	/** A plain socket server, because the chart URL holds '|', which a strict URI parser refuses. */
	private static void serve() {
		while (true) {
			try {
				Socket socket = mServer.accept();
				Thread connection = new Thread(() -> answer(socket), "stand-in connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Answers the requests of one connection, which stays open for the next, as HTTP/1.1 has it. */
	private static void answer(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.ISO_8859_1));
			for (String request; (request = in.readLine()) != null;) {
				while (!in.readLine().isEmpty())
					;
				// A proxied request names the absolute URL; the path decides which server answers.
				String line = request.split(" ")[1].replaceFirst("^http://[^/]*", "");
				System.out.println("stand-in server: " + line);
				REQUESTS.add(line);
				int q = line.indexOf('?');
				String path = q < 0 ? line : line.substring(0, q);
				String query = q < 0 ? "" : line.substring(q + 1);
				if (path.equals("/chhtml/quehl.asp"))
					send(socket, "200 OK", "text/html", answerQuery(params(query, "Big5")));
				else if (path.equals("/chart"))
					send(socket, "200 OK", "image/png", answerChart(params(query, "UTF-8")));
				else
					send(socket, "404 Not Found", "text/plain", new byte[0]);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static Map<String, String> params(String query, String charset) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), Charset.forName(charset)));
		}
		return params;
	}

	private static byte[] answerQuery(Map<String, String> q) throws IOException {
		String[] wanted = { q.get("Icity"), q.get("Ivillage"), q.get("hyear"), q.get("season"), q.get("para1") };
		StringBuilder page = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" "
				+ "content=\"text/html; charset=big5\"><title>quehl</title></head><body><table>\n");
		appendRow(page, TITLES, 0);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("/trades.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t");
				boolean match = f.length == 17;
				for (int i = 0; match && i < wanted.length; i++)
					match = f[i].equals(wanted[i]);
				if (match)
					appendRow(page, f, wanted.length);
			}
		}
		page.append("</table></body></html>\n");
		return page.toString().getBytes("Big5");
	}

	private static void appendRow(StringBuilder page, String[] cells, int from) {
		page.append("<tr>");
		for (int i = from; i < cells.length; i++)
			page.append("<td>").append(cells[i]).append("</td>");
		page.append("</tr>\n");
	}

	private static byte[] answerChart(Map<String, String> q) throws IOException {
		String[] size = q.getOrDefault("chs", "320x200").split("x");
		BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(q.getOrDefault("chco", "4669AD"), 16)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(Socket socket, String status, String type, byte[] body) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
