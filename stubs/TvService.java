/*
 * Stand-in for the TV service's web API, which can't be had here. It is not the real service: a
 * plain sign-in and channel service for this machine that answers the calls of
 * hu.priverix.levelsott.WebService from the data in stubs/tvservice.txt, with the JDK alone.
 * Start it from the project's root with `java stubs/TvService.java [port]`: it prints its URL,
 * which the app's preference "apiurl" points at. Tests start it in-process with start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TvService {

	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, String[]> channels = new LinkedHashMap<>();
	private final List<String[]> guide = new ArrayList<>();
	// token -> identifier of the user who signed in with it
	private final Map<String, String> tokens = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	public static HttpServer start(int port) throws IOException {
		TvService service = new TvService();
		for (String line : Files.readAllLines(Paths.get("stubs", "tvservice.txt"), UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("user")) {
				service.users.put(f[1], new String[] { f[2], f[3] });
			} else if (f[0].equals("channel")) {
				service.channels.put(f[1], new String[] { f[2], f[3] });
			} else if (f[0].equals("guide")) {
				service.guide.add(Arrays.copyOfRange(f, 1, 5));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", service::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		byte[] reply = answer(params).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private synchronized String answer(Map<String, String> params) {
		String action = params.getOrDefault("do", "");
		if (action.equals("userLogin")) {
			String[] user = users.get(params.get("identifier"));
			if (user == null || !user[0].equals(params.get("password"))) {
				return "{\"succes\":1,\"loginok\":0,\"errormsg\":\"Hibás azonosító vagy jelszó.\"}";
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, params.get("identifier"));
			return "{\"succes\":1,\"loginok\":1,\"newtoken\":\"" + token + "\"}";
		}

		String identifier = tokens.get(params.get("token"));
		if (identifier == null) {
			return error("Érvénytelen vagy lejárt token, lépjen be újra.");
		}
		List<String> mine = Arrays.asList(users.get(identifier)[1].split(","));
		if (action.equals("getChannelsList")) {
			StringJoiner list = new StringJoiner(",", "{\"succes\":1,\"channels\":[", "]}");
			for (Map.Entry<String, String[]> channel : channels.entrySet()) {
				if (!"1".equals(params.get("onlymychannels")) || mine.contains(channel.getKey())) {
					list.add("{\"id\":" + channel.getKey() + ",\"name\":" + quote(channel.getValue()[0]) + "}");
				}
			}
			return list.toString();
		} else if (action.equals("getHls")) {
			if (!mine.contains(params.get("channelid"))) {
				return error("Ez a csatorna nem szerepel az előfizetésében.");
			}
			return "{\"succes\":1,\"hls\":" + quote(channels.get(params.get("channelid"))[1]) + "}";
		} else if (action.equals("getTvGuide")) {
			int day = Integer.parseInt(params.get("day"));
			StringJoiner list = new StringJoiner(",", "{\"succes\":1,\"day\":" + day + ",\"guide\":[", "]}");
			for (String[] entry : guide) {
				if (entry[0].equals(Integer.toString(day)) && mine.contains(entry[1])) {
					list.add("{\"channelid\":" + entry[1] + ",\"start\":" + quote(entry[2]) + ",\"title\":"
							+ quote(entry[3]) + "}");
				}
			}
			return list.toString();
		}
		return error("Ismeretlen művelet.");
	}

	private static String error(String msg) {
		return "{\"succes\":0,\"errormsg\":" + quote(msg) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
