/*
 * Stand-in for the court's list service (Lista_Acuerdos), which can't be reached from here. It
 * answers the form that ListadoAcuerdos posts with the acuerdos of acuerdos.tsv that match it, as
 * a JSON array of objects with the keys Cuie, Fecha, Sentido, Juicio and Juzgado.
 * Start it from the project root: java stubs/ServidorAcuerdos.java <puerto>
 */
package com.example.listadeacuerdos.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorAcuerdos {
	public static final String RUTA = "/index.php/Lista_Acuerdos/index";
	private static final Path DATOS = Paths.get("stubs", "acuerdos.tsv");
	private static final String[] CLAVES = {"Cuie", "Fecha", "Sentido", "Juicio", "Juzgado"};

	// Columns of the data file: tab, oficina, then the five values of CLAVES.
	private final List<String[]> acuerdos = new ArrayList<String[]>();

	private ServidorAcuerdos(List<String> lineas) {
		for (String linea : lineas.subList(1, lineas.size())) {
			acuerdos.add(linea.split("\t"));
		}
	}

	/** Listens on 127.0.0.1 at the given port (0 takes a free one) until stop is called. */
	public static HttpServer iniciar(int puerto) throws IOException {
		ServidorAcuerdos servidor = new ServidorAcuerdos(Files.readAllLines(DATOS, StandardCharsets.UTF_8));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext(RUTA, servidor::atender);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = iniciar(Integer.parseInt(args[0]));
		System.out.println("http://127.0.0.1:" + http.getAddress().getPort() + RUTA);
	}

	private void atender(HttpExchange intercambio) throws IOException {
		String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : cuerpo.split("&")) {
			String[] nombreValor = par.split("=", 2);
			if (nombreValor.length == 2) {
				campos.put(URLDecoder.decode(nombreValor[0], StandardCharsets.UTF_8),
						URLDecoder.decode(nombreValor[1], StandardCharsets.UTF_8));
			}
		}
		byte[] respuesta = json(buscar(campos)).getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		intercambio.sendResponseHeaders(200, respuesta.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(respuesta);
		}
	}

	/** A CUIE other than "0" matches across all tables; else office, date and table must match. */
	private List<String[]> buscar(Map<String, String> campos) {
		String cuie = campos.getOrDefault("cuie1", "0");
		List<String[]> encontrados = new ArrayList<String[]>();
		for (String[] acuerdo : acuerdos) {
			boolean coincide = !cuie.equals("0") ? acuerdo[2].equals(cuie)
					: acuerdo[0].equals(campos.get("tab1")) && acuerdo[1].equals(campos.get("juzgado1"))
							&& acuerdo[3].equals(campos.get("fecha1"));
			if (coincide) {
				encontrados.add(Arrays.copyOfRange(acuerdo, 2, 7));
			}
		}
		if (encontrados.isEmpty()) {
			encontrados.add(new String[] {" No se encontraron  ", "", "", "", ""});
		}
		return encontrados;
	}

	/** Writes non-ASCII characters as \\u escapes, so the reader's charset doesn't matter. */
	private static String json(List<String[]> filas) {
		StringBuilder json = new StringBuilder("[");
		for (String[] fila : filas) {
			json.append(json.length() > 1 ? ",{" : "{");
			for (int i = 0; i < CLAVES.length; i++) {
				json.append(i > 0 ? ",\"" : "\"").append(CLAVES[i]).append("\":\"");
				for (char c : fila[i].toCharArray()) {
					if (c == '"' || c == '\\') {
						json.append('\\').append(c);
					} else if (c < 0x20 || c > 0x7e) {
						json.append(String.format("\\u%04x", (int) c));
					} else {
						json.append(c);
					}
				}
				json.append('"');
			}
			json.append('}');
		}
		return json.append(']').toString();
	}
}
