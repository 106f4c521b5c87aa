// Stand-in for the game's ranking and upload server, which can't be had here: a small JDK
// HttpServer on this machine. It answers the two URLs that Statistics and Ranking build, sent to
// it as proxy-form requests (the app's JVM runs with http.proxyHost/http.proxyPort pointing here),
// so the hosts in the app stay as written. Nothing is canned: every board row comes from uploads.
// Start: java stubs/rankingserver/RankingServer.java PORT
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
	/** The boards of ranking.php's tg, and the upload's score fields of the same names. */
	private static final String[] BOARDS = { "cl", "it", "ti", "ni", "clto", "itto", "tito", "nito" };
	private static final long ENCRYPTION_KEY = 0x5A5A5A5AL;
	private static final int COLUMNS = 6;

	private static class Player {
		String name, model, locale, date;
		final Map<String, Integer> scores = new HashMap<>();
	}

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final HttpServer server;

	public RankingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/newblockoon/upload.php", exchange -> answer(exchange, upload(query(exchange))));
		server.createContext("/newblockoon/ranking.php", exchange -> answer(exchange, ranking(query(exchange))));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The upload: the device's records by aid, each score as the app's encryption() sends it. */
	private synchronized String upload(Map<String, String> query) {
		String aid = query.get("aid");
		if (aid == null || query.get("name") == null) return null;
		Player player = new Player();
		for (String board : BOARDS) {
			Integer score = decode(query.get(board));
			if (score == null) return null;
			player.scores.put(board, score);
		}
		player.name = cell(query.get("name"));
		player.model = cell(query.getOrDefault("model", ""));
		player.locale = cell(query.getOrDefault("locale", ""));
		player.date = LocalDate.now().toString();
		players.put(aid, player);
		return "ok";
	}

	/** sum rows of 6 cells, best first, then the record count, the device's score and its rank. */
	private synchronized String ranking(Map<String, String> query) {
		String board = query.get("tg");
		if (board == null || !List.of(BOARDS).contains(board)) return null;
		int rows;
		try {
			rows = Integer.parseInt(query.getOrDefault("sum", "100"));
		} catch (NumberFormatException e) {
			return null;
		}

		List<Map.Entry<String, Player>> ranked = new ArrayList<>();
		for (Map.Entry<String, Player> entry : players.entrySet())
			if (entry.getValue().scores.get(board) > 0) ranked.add(entry);
		ranked.sort((a, b) -> b.getValue().scores.get(board) - a.getValue().scores.get(board));

		List<String> cells = new ArrayList<>();
		int myScore = 0, myRank = 0;
		for (int row = 0; row < ranked.size(); row++) {
			if (ranked.get(row).getKey().equals(query.get("aid"))) {
				myScore = ranked.get(row).getValue().scores.get(board);
				myRank = row + 1;
			}
		}
		for (int row = 0; row < rows; row++) {
			if (row < ranked.size()) {
				Player player = ranked.get(row).getValue();
				cells.addAll(List.of(String.valueOf(row + 1), player.name, String.valueOf(player.scores.get(board)),
						player.model, player.locale, player.date));
			} else {
				for (int column = 0; column < COLUMNS; column++) cells.add("");
			}
		}
		cells.add(String.valueOf(ranked.size()));
		cells.add(String.valueOf(myScore));
		cells.add(String.valueOf(myRank));
		return String.join(",", cells);
	}

	/** Reverses the app's encryption(); null for text that no score encodes to. */
	static Integer decode(String text) {
		try {
			long value = Long.parseLong(text, 36) ^ ENCRYPTION_KEY;
			if (value < 17 || (value - 17) % 31 != 0 || (value - 17) / 31 > Integer.MAX_VALUE) return null;
			return (int) ((value - 17) / 31);
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	// A comma would split the reply's cells.
	private static String cell(String value) {
		return value.replace(",", " ");
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int split = pair.indexOf('=');
			if (split < 0) continue;
			query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	// null refuses the request
	private static void answer(HttpExchange exchange, String reply) throws IOException {
		byte[] body = (reply == null ? "bad request" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		RankingServer server = new RankingServer(Integer.parseInt(args[0]));
		System.out.println("ranking server stand-in on 127.0.0.1:" + server.port());
	}
}
